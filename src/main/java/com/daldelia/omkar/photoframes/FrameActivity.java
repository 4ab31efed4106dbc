/*
 * Shows a chosen photo behind a frame overlay, lets the user drag, pinch-scale and twist the
 * photo, and saves the composed screen as an image file. onCreate loads the photo named by the
 * "uri" extra and the frame at the "position" extra. It then wires the edit, change-frame and
 * change-photo buttons and the photo's touch listener. Request 200 (the external editor) and
 * request 201 (the camera/gallery chooser) both return through onActivityResult and replace
 * imageUri and the shown photo. Saving snapshots captureLayout on the main thread, writes it in
 * the background, appends the path to the shared FrameResources.framePaths list and opens
 * ViewFrameActivity at that index.
 */
package com.daldelia.omkar.photoframes;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.daldelia.omkar.photoframes.adapters.FrameListAdapter;
import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FrameActivity extends AppCompatActivity implements FrameListAdapter.ItemClickListener {

    /**
     * frameImageView holds the frameIds image and croppedImageView the cwFrameIds image for the
     * same index, and both are changed together. photoImageView is the photo the touch listener
     * moves, scales and rotates.
     */
    ImageView frameImageView, photoImageView, croppedImageView;
    /**
     * The drawing cache of this layout becomes the saved image, so what it shows on screen is what
     * gets written.
     */
    ConstraintLayout captureLayout;
    Bitmap photoBitmap;
    /**
     * Source of the current photo; it is passed to the editor and kept across recreation under
     * "pic_uri".
     */
    Uri imageUri;
    ProgressDialog progressDialog;
    /**
     * Index into FrameResources.frameIds and cwFrameIds, taken from the "position" extra with 0 as
     * default.
     */
    int framePosition;
    FrameLayout frameChooserLayout;
    RecyclerView frameRecyclerView;
    FrameListAdapter frameAdapter;

    /**
     * Last scale a pinch accepted; pinch moves also add it to the margins.
     */
    float lastScale;
    float scale;
    FrameLayout.LayoutParams layoutParams;
    int initialWidth, initialHeight;
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch and rotate; ACTION_DOWN,
     * ACTION_POINTER_DOWN and ACTION_POINTER_UP switch it.
     */
    private int touchMode = 0;
    /**
     * Finger distance at which the current scale was last set; each accepted scale step moves it
     * to the new span.
     */
    private float initialSpan = 1f;
    /**
     * Finger angle in degrees at the previous two-finger event, the base for the next rotation
     * step.
     */
    private float initialAngle = 0;
    private float angle = 0f;
    /**
     * Distance from the raw touch point to the photo's left/top margin at ACTION_DOWN, so the
     * finger keeps its spot on the photo. For example, raw x 300 with leftMargin 100 gives offset
     * 200, and moving to 350 sets leftMargin 150.
     */
    float touchOffsetX = 0, touchOffsetY = 0;
    float rawX = 0, rawY = 0;
    float rotationDelta = 0f;

    private LinearLayout editButtonLayout, changeFrameButtonLayout, changeImageFrameLayout;


    /**
     * Straight-line distance between the first two pointers, so the event must have at least two.
     * For example, points (0,0) and (30,40) give 50.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Asks the content resolver for the DATA column of the picked URI and turns a returned path
     * into a file URI. A null cursor returns the URI unchanged.
     */
    private Uri getFileUri(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null)
            return uri;

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // No rows, or no such column, gives null, and the fallback below keeps the original URI.
        String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();

        // A document or cloud provider has no file path, and its content URI is used as it is.
        return picturePath == null ? uri : Uri.fromFile(new File(picturePath));
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180 via atan2. For
     * example, dx 10 and dy 10 give 45.
     */
    private float getFingerAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Opens the editor activity on imageUri with request code 200; onActivityResult case 200 takes
     * the edited URI it returns.
     */
    private void openEditor() {
        Intent intent = new Intent(this, IxmeNiaActivity.class);
        intent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY");
        intent.setData(imageUri);
        startActivityForResult(intent, 200);
    }

    /**
     * Runs in three steps: snapshot the layout on the main thread, write the file in the
     * background, then report back and move on to the viewer on the main thread.
     */
    private void saveImage() {

        new AsyncTask<Void, Void, Void>() {
            String savedPath;
            // Stays -1 unless the file was written and listed, which is the success test in
            // onPostExecute.
            int savedIndex = -1;
            Bitmap b;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // The drawing cache is enabled only long enough to copy it, on the main thread
                // that draws the view. The copy keeps the bitmap after the cache is released.
                captureLayout.setDrawingCacheEnabled(true);
                b = Bitmap.createBitmap(captureLayout.getDrawingCache());
                captureLayout.setDrawingCacheEnabled(false);
            }

            @Override
            protected Void doInBackground(Void... v) {
                // Every saved image goes into the directory ImageUtils gives for "PhotoFrames".
                File dir = ImageUtils.getFramesDirectory(FrameActivity.this, "PhotoFrames");
                try {
                    Random rand = new Random();
                    // The number 0–9999 is zero-padded to four digits. For example, 42 gives
                    // Img_0042.jpg. A name already taken is drawn again.
                    File f;
                    do {
                        f = new File(dir, "Img_" + String.format("%04d", rand.nextInt(10000)) + ".jpg");
                    } while (f.exists());
                    savedPath = f.getAbsolutePath();
                    // The finally closes the stream even when compress throws. An exception skips
                    // the list update below and leaves savedIndex at -1.
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        b.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // Only a written file is listed. ViewFrameActivity receives this index as the
                    // "INDEX" extra.
                    FrameResources.framePaths.add(savedPath);
                    savedIndex = FrameResources.framePaths.indexOf(savedPath);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void aVoid) {

                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                // A failed write keeps this screen open, so the user can save again.
                if (savedIndex < 0) {
                    Toast.makeText(FrameActivity.this, "Image could not be saved", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(FrameActivity.this, "Image saved successfully to My Frames", Toast.LENGTH_LONG).show();

                // Calling finish after starting the viewer removes this screen, so back from the
                // viewer does not return to the editing screen.
                startActivity(new Intent(FrameActivity.this, ViewFrameActivity.class).putExtra("INDEX", savedIndex).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        }.execute();
    }

    /**
     * Always the same placeholder.png in the app's external cache directory. Camera apps write
     * there through EXTRA_OUTPUT, and getImageUriFromResult reads it back. Returns null when
     * getExternalCacheDir has no directory, for example when external storage is not mounted.
     */
    private Uri getPlaceholderUri() {
        File dir = getExternalCacheDir();

        if (dir != null) {
            File file = new File(dir.getPath(), "placeholder.png");
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Deletes every entry directly inside the editor's folder on external storage. It asks the
     * media scanner to rescan each deleted path so the media index drops it, then deletes the
     * folder.
     */
    private void clearEditorFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DS_Photo_Editor");
        // listFiles returns null when the path is not a readable directory, so the loop only runs
        // over a real listing.
        if (dir.exists() && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                file.delete(); // delete each file
                MediaScannerConnection.scanFile(this,
                        new String[]{file.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // Nothing needs doing after a scan; the listener only satisfies the
                            // scanFile signature.
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
            dir.delete(); // delete the folder
        }
    }

    public Uri getImageUriFromResult(Intent data) {

        // A camera result comes back with no intent, no data URI or the IMAGE_CAPTURE action. The
        // photo is then in the placeholder file.
        boolean isCamera = (data == null || data.getData() == null ||
                data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));

        // Otherwise the picked URI goes through getFileUri, which yields a file URI when the
        // provider reports a path. The result is null only in the camera case with no external
        // cache directory.
        if (isCamera) {
            return getPlaceholderUri();
        } else {
            return getFileUri(data.getData());
        }
    }

    @Override
    public void onItemClick(int itemID) {

        // itemID indexes both frameIds and cwFrameIds, which keeps the frame and its cropped
        // overlay on the same entry.
        frameImageView.setImageResource(FrameResources.frameIds[itemID]);
        croppedImageView.setImageResource(FrameResources.cwFrameIds[itemID]);
    }

    /**
     * Builds one explicit intent per camera activity, each told to write into the placeholder
     * file, and one per GET_CONTENT image handler. One of these becomes the chooser's main intent
     * and the rest are its extra initial intents.
     */
    public Intent createImageChooser() {
        Uri outputFileUri = getPlaceholderUri();
        Intent cameraIntent = null;

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for (ResolveInfo res : listCam) {
            cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntents.add(cameraIntent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {

            Intent pickIntent = new Intent(galleryIntent);
            pickIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            pickIntent.setPackage(res.activityInfo.packageName);
            allIntents.add(pickIntent);
        }
        // The default main intent is the last one added, which is the last gallery handler when
        // there is one.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);

        // The system document picker is preferred as the main intent; the loop stops at the first
        // match.
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }

        // The main intent is removed from the extras so it is not listed twice in the chooser.
        allIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // The editor returns the edited image as the data URI, and it is shown
                    // directly without the decode and scale steps used for request 201.
                    imageUri = data.getData();
                    photoImageView.setImageURI(imageUri);
                    break;

                case 201:
                    if (getImageUriFromResult(data) != null) {
                        imageUri = getImageUriFromResult(data);
                        try {
                            // Same steps as in onCreate: decode, rotate by the EXIF orientation,
                            // then scale to a height of 500.
                            photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            photoBitmap = ImageUtils.applyExifRotation(photoBitmap, imageUri);
                            photoBitmap = ImageUtils.scaleToHeight(photoBitmap, 500);
                            photoImageView.setImageBitmap(photoBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Used when no URI could be built: the bitmap that camera apps put in the
                        // "data" extra is shown instead.
                        photoBitmap = (Bitmap) data.getExtras().get("data");
                        photoImageView.setImageBitmap(photoBitmap);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the frame chooser is open, back only closes it; otherwise the user must choose to
        // save or discard.
        if (frameChooserLayout.getVisibility() == View.VISIBLE) {
            frameChooserLayout.setVisibility(View.GONE);
        } else {
            new AlertDialog.Builder(this).setMessage("Do you want to save the image?").setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearEditorFolder();
                    saveImage();
                }
            }).setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(FrameActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                    // Discarding empties the shared list of saved paths, so earlier indexes into
                    // it no longer match entries.
                    FrameResources.framePaths.clear();
                }
            }).show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        frameChooserLayout = findViewById(R.id.changeframeslayout);
        frameRecyclerView = findViewById(R.id.recyclerview);
        frameRecyclerView.setHasFixedSize(true);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        frameAdapter = new FrameListAdapter(this);
        frameRecyclerView.setAdapter(frameAdapter);

        frameImageView = findViewById(R.id.frame_imageview);
        photoImageView = findViewById(R.id.image_imageview);
        croppedImageView = findViewById(R.id.croped_imageview);
        captureLayout = findViewById(R.id.constraint_layout);
        progressDialog = new ProgressDialog(this);

        // Must be a valid index into both frame arrays, because it is used as one right below.
        framePosition = getIntent().getIntExtra("position", 0);

        frameImageView.setImageResource(FrameResources.frameIds[framePosition]);
        croppedImageView.setImageResource(FrameResources.cwFrameIds[framePosition]);

        // The launching intent must carry a "uri" string extra. A recreated screen shows the photo
        // it last had.
        imageUri = savedInstanceState != null ? savedInstanceState.getParcelable("pic_uri")
                : Uri.parse(getIntent().getStringExtra("uri"));

        // An IOException is only logged and leaves the photo view without the new bitmap.
        try {
            photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            photoBitmap = ImageUtils.applyExifRotation(photoBitmap, imageUri);
            photoBitmap = ImageUtils.scaleToHeight(photoBitmap, 500);

            photoImageView.setImageBitmap(photoBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //------------------------ICONS------------------------//
        editButtonLayout = findViewById(R.id.edit_button_layout);
        changeFrameButtonLayout = findViewById(R.id.change_frame_button_layout);
        changeImageFrameLayout = findViewById(R.id.change_image_frame_layout);

        editButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor();
            }
        });
        changeFrameButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameChooserLayout.setVisibility(frameChooserLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        changeImageFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(createImageChooser(), 201);
            }
        });

        photoImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                ImageView imageView = (ImageView) view;
                ((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);

                // ACTION_MASK strips the pointer-index bits, so second-finger events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    // A second finger records the span and angle as the baseline. Pinch mode
                    // starts only when the fingers are more than 10 px apart, because the span
                    // later divides the new span.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        initialSpan = getFingerSpacing(motionEvent);
                        if (initialSpan > 10f) {
                            touchMode = 2;
                        }
                        initialAngle = getFingerAngle(motionEvent);
                        break;

                    // Lifting either finger ends all movement; the remaining finger does not drag
                    // again until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // These layout params are the object that the move cases change and apply
                        // again. initialWidth and initialHeight keep the size at touch-down.
                        layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        initialWidth = layoutParams.width;
                        initialHeight = layoutParams.height;
                        touchOffsetX = motionEvent.getRawX() - layoutParams.leftMargin;
                        touchOffsetY = motionEvent.getRawY() - layoutParams.topMargin;
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == 2) {
                            // Only moves with exactly two pointers act; with three or more fingers
                            // down, moves are ignored.
                            if (motionEvent.getPointerCount() == 2) {
                                angle = getFingerAngle(motionEvent);
                                // The rotation is measured from the angle of the last move, or of
                                // ACTION_POINTER_DOWN at first, so each move turns by its own part.
                                rotationDelta = angle - initialAngle;
                                initialAngle = angle;

                                rawX = motionEvent.getRawX();
                                rawY = motionEvent.getRawY();
                                float span = getFingerSpacing(motionEvent);
                                if (span > 10f) {
                                    // The scale is relative to the current scale and the span it
                                    // was set at. For example, span 300 / initial 200 × 1.0 = 1.5.
                                    scale = (span / initialSpan) * imageView.getScaleX();
                                    // Steps that would shrink to 0.6 or less are dropped and
                                    // initialSpan is kept, so the next move measures again from
                                    // the last accepted span.
                                    if (scale > 0.6) {
                                        initialSpan = span;
                                        lastScale = scale;
                                        imageView.setScaleX(scale);
                                        imageView.setScaleY(scale);
                                    }
                                }
                                // A zero-duration rotationBy applies the step at once, and the
                                // steps add up to the total twist.
                                imageView.animate().rotationBy(rotationDelta).setDuration(0).setInterpolator(new LinearInterpolator()).start();

                                // getRawX and getRawY give the first pointer's screen position, so
                                // the photo follows that finger.
                                rawX = motionEvent.getRawX();
                                rawY = motionEvent.getRawY();
                                layoutParams.leftMargin = (int) ((rawX - touchOffsetX) + (lastScale));
                                layoutParams.topMargin = (int) ((rawY - touchOffsetY) + (lastScale));
                                layoutParams.rightMargin = 0;
                                layoutParams.bottomMargin = 0;
                                layoutParams.rightMargin = layoutParams.leftMargin + (5 * layoutParams.width);
                                layoutParams.bottomMargin = layoutParams.topMargin + (10 * layoutParams.height);
                                imageView.setLayoutParams(layoutParams);
                            }

                        } else if (touchMode == 1) {
                            rawX = motionEvent.getRawX();
                            rawY = motionEvent.getRawY();
                            // The photo's top-left sits at the finger position minus the offset
                            // from ACTION_DOWN.
                            layoutParams.leftMargin = (int) (rawX - touchOffsetX);
                            layoutParams.topMargin = (int) (rawY - touchOffsetY);
                            layoutParams.rightMargin = 0;
                            layoutParams.bottomMargin = 0;
                            layoutParams.rightMargin = layoutParams.leftMargin + (5 * layoutParams.width);
                            layoutParams.bottomMargin = layoutParams.topMargin + (10 * layoutParams.height);
                            imageView.setLayoutParams(layoutParams);
                        }
                        break;
                }
                return true;

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frame, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save asks for confirmation first; "Edit" only closes the dialog and leaves the screen as
        // it is.
        if (id == R.id.menu_save) {
            new AlertDialog.Builder(this).setMessage("Are you sure you want to save?").setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearEditorFolder();
                    saveImage();
                }
            }).setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Reads the same "pic_uri" key that onCreate reads, after onCreate has run.
        imageUri = state.getParcelable("pic_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Keeps the photo source so a recreated screen reloads the same photo.
        outstate.putParcelable("pic_uri", imageUri);
    }
}
