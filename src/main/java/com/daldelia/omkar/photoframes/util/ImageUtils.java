package com.daldelia.omkar.photoframes.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    //This Method Scales the Bitmap to be shown on an ImageView By Pic Size
    public static Bitmap scaleToHeight(Bitmap original, int wallHeight) {
        // The longer side is fixed to wallHeight and the other follows the aspect ratio. For
        // example, a 1000x500 bitmap with wallHeight 400 gives a ratio of 2.0 and a 400x200
        // result, and a 500x1000 one gives 200x400.
        float ratio = (float) original.getWidth() / original.getHeight();
        int finalWidth = wallHeight;
        int finalHeight = wallHeight;
        if (ratio > 1.0f) {
            finalHeight = (int) (wallHeight / ratio);
        } else {
            finalWidth = (int) (wallHeight * ratio);
        }
        return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
    }

    public static Bitmap applyExifRotation(Bitmap pic, Uri picUri) throws IOException{
        // The tag is read from the URI's path, so only a local file is turned. A content URI
        // without a file path keeps the bitmap as it is.
        if (ContentResolver.SCHEME_CONTENT.equals(picUri.getScheme()))
            return pic;
        ExifInterface exifInterface = new ExifInterface(picUri.getPath());
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degree = 0;
        switch (orientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270; break;
            // Flipped and unknown orientations fall through to no rotation.
            default:
                degree = 0;
        }

        // With no rotation the same bitmap comes back. Otherwise the input is recycled and must
        // not be drawn again.
        if (degree == 0)
            return pic;
        else
            return rotateBitmap(pic, degree);
    }


    //GET THE NAMED FOLDER IN THE APP'S PICTURES DIRECTORY, CREATING IT IF NEEDED
    public static File getFramesDirectory(Context context, String folderName){
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
        // The return value is ignored because mkdirs returns false when the folder already exists.
        // Callers check isDirectory instead.
        dir.mkdirs();
        return dir;
    }

    //ROTATE BITMAP BY GIVEN DEGREE
    private static Bitmap rotateBitmap(Bitmap original, int degree){
        Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            Bitmap rotated = Bitmap.createBitmap(original , 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);

            // The source is recycled straight after the copy, so callers keep only the returned
            // bitmap.
            original.recycle();
            return rotated;
    }
}
