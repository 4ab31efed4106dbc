/*
 * Prepares Robolectric's simulated phone for the tests: it registers camera and gallery activities
 * with the package manager, serves one picked photo through a content provider, writes test JPEGs,
 * builds multi-touch events and reaches the latest dialog. galleryResult stores the photo's path
 * in GalleryProvider.path, and the provider returns that path from every query, so galleryResult
 * must run before the app queries the returned URI. Wallpaper and DecodingMedia take effect only
 * when a test lists them in its @Config shadows. Wallpaper keeps the last bitmap, and the thread
 * that set it, in static fields that tests read and reset.
 */
package com.daldelia.omkar.photoframes;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.app.WallpaperManager;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The phone around the app, for tests: its camera and gallery apps, photos, dialogs. */
public final class Phone {

    /**
     * The gallery's package, test.gallery, is the same string that installCameraAndGallery
     * registers as GalleryProvider's authority.
     */
    public static final ComponentName CAMERA = new ComponentName("test.camera", "test.camera.Capture");
    public static final ComponentName GALLERY = new ComponentName("test.gallery", "test.gallery.Pick");

    private Phone() {
    }

    public static void installCameraAndGallery() {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        // addDataType declares a checked exception for malformed types; it is rethrown unchecked
        // so callers need no throws clause.
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        install(CAMERA, capture);
        install(GALLERY, pick);
        Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
    }

    /**
     * Adds the activity before its filter so the filter has a known component to attach to.
     * addActivityIfNotPresent keeps a second install of the same app from adding it twice.
     */
    public static void install(ComponentName app, IntentFilter filter) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    public static File writePhoto(File file, int width, int height, int orientation) throws IOException {
        // Creates missing parent folders, so callers may pass a path in a folder that does not
        // exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Colours columns with x < width / 2 red. For width 21, columns 0 to 9 are red and 10 to
        // 20 are blue, so an odd width gives its extra column to blue.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        // Quality 100 is the least lossy JPEG setting, which keeps the two halves' colours close
        // to pure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Bitmap.compress writes no EXIF, so the orientation tag is added afterwards by reopening
        // the saved file; saveAttributes rewrites it in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** What the gallery app returns for a picked photo: its MediaStore row's URI. */
    public static Intent galleryResult(File photo) {
        // Every query returns this one static path whatever the URI, so the id 1 in the URI is
        // never read. A later call also changes the photo behind URIs handed out earlier.
        GalleryProvider.path = photo.getAbsolutePath();
        return new Intent().setData(Uri.parse("content://test.gallery/images/1"));
    }

    /** A touch event with one pointer for each x, y pair. */
    public static MotionEvent touch(int action, float... xy) {
        // Pairs up the varargs. touch(action, 60, 200, 260, 200) gives two pointers, ids 0 and 1,
        // at (60, 200) and (260, 200); an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments are meta state 0, button
        // state 0, x and y precision 1, and device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static AlertDialog latestDialog() {
        // Returns null if no dialog has been shown, and throws ClassCastException if the latest
        // one is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        // Reads the message view from the dialog's view tree, so the dialog must have a message
        // view holding text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_* constant. Idling afterwards runs what the click
        // posted to the main thread before the test checks its effects.
        dialog.getButton(which).performClick();
        idle();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's MediaStore: one row whose DATA column is the picked photo's path. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. It stays null until
         * galleryResult sets it, so earlier queries return a null DATA value.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection, selection, arguments and order: every query gets the
            // same one-row cursor with only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // true reports a successful start; there is nothing to load.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The gallery is read-only: inserts return null, and deletes and updates change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone's wallpaper service, keeping the wallpaper set. Robolectric's own shadow of
     * WallpaperManager names a class that SDK 35 lacks, so WallpaperManager can't load with it.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so tests can read the result without reaching the shadow instance. Tests set
         * bitmap to null before acting, so a stale value from an earlier test cannot pass.
         */
        static Bitmap bitmap;
        static Thread thread;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // Keeps the bitmap as given, ignoring the crop hint, the backup flag and which. It
            // records the calling thread so a test can check the work ran off the main thread.
            bitmap = fullImage;
            thread = Thread.currentThread();
            // WallpaperManager gives 0 for a failed set, so a non-zero value reads as success to
            // the caller.
            return 1;
        }
    }

    /** Decodes the file behind the URI, as a device does, where Robolectric's gives a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Goes through the resolver, so both file and content URIs open. decodeStream gives
            // null for data it can't decode, and the stream is closed either way.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
