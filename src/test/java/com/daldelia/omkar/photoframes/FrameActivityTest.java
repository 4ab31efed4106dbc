/*
 * Robolectric tests that drive FrameActivity the way a user would. Each test writes a photo file
 * of a chosen size and EXIF orientation and opens it with the extras SourceChooserFragment sends.
 * It then clicks views, menu items and dialog buttons, or sends touches. The checks cover the
 * shown bitmap, the frame resource ids, the started intents, the toasts and
 * FrameResources.framePaths. Phone supplies the photo writing, touch events, dialog access and
 * idling, and its DecodingMedia shadow is installed for every test here.
 */
package com.daldelia.omkar.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;
import com.ixmenia.sdk.activity.IxmeNiaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics mode makes decoded and drawn bitmaps hold real pixels, which the size and
 * red-pixel checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.DecodingMedia.class)
public class FrameActivityTest {

    /**
     * framePaths is static, so entries added by another test in the same process would change
     * counts such as size() == 1. Clearing it first keeps each test independent of run order.
     */
    @Before
    public void noFramePathsLeftByOtherTests() {
        FrameResources.framePaths.clear();
    }

    /**
     * The file sits in the app's own files folder, so the activity under test can open its file
     * URI.
     */
    private static File photo(String name, int width, int height, int orientation) throws Exception {
        return Phone.writePhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), name),
                width, height, orientation);
    }

    /** FrameActivity as SourceChooserFragment opens it. */
    private static ActivityController<FrameActivity> framing(File photo, Integer position) {
        // The photo travels as a string extra, not as intent data. position is left out when null,
        // and the first test shows that no position gives the w1 frame.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("uri", Uri.fromFile(photo).toString());
        if (position != null) {
            intent.putExtra("position", position);
        }
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        // Phone.idle runs before the controller is returned, so every helper built on this reads
        // the activity only after it.
        Phone.idle();
        return controller;
    }

    private static FrameActivity frame(File photo, Integer position) {
        return framing(photo, position).get();
    }

    /**
     * The casts assume the photo view holds a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    private static Bitmap shown(FrameActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_imageview)).getDrawable()).getBitmap();
    }

    /**
     * A threshold is used instead of an exact color, because JPEG encoding shifts channel values a
     * little.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static int resourceId(FrameActivity activity, int viewId) {
        // Robolectric's drawable shadow records the resource a drawable was loaded from, so the
        // shown frame is checked by id without comparing pixels.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The pointer-down action for a second finger puts pointer index 1 in the index bits. With
     * ACTION_POINTER_DOWN 5 and a shift of 8, the value is 5 | 256 = 261.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void showsPhotoRotatedAndScaledUnderFrameOfPosition() throws Exception {
        FrameActivity activity = frame(photo("p.jpg", 200, 100, ExifInterface.ORIENTATION_ROTATE_90), 4);
        Bitmap shown = shown(activity);
        // The EXIF turn makes the 200 by 100 photo 100 by 200. It is shown scaled by 2.5 to 250 by
        // 500, which keeps the 1:2 shape.
        assertEquals(250, shown.getWidth());
        assertEquals(500, shown.getHeight());
        // Turned a quarter clockwise: the red left half is now on top.
        assertTrue(red(shown.getPixel(125, 100)));
        assertFalse(red(shown.getPixel(125, 400)));
        // Position 4 picks w5 and cw5, one number above the position. The second photo, opened
        // without a position, gets w1 and cw1.
        assertEquals(R.drawable.w5, resourceId(activity, R.id.frame_imageview));
        assertEquals(R.drawable.cw5, resourceId(activity, R.id.croped_imageview));

        FrameActivity first = frame(photo("q.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), null);
        assertEquals(R.drawable.w1, resourceId(first, R.id.frame_imageview));
        assertEquals(R.drawable.cw1, resourceId(first, R.id.croped_imageview));
    }

    @Test
    public void oneFingerDragsAndTwoFingersScaleAndRotate() throws Exception {
        FrameActivity activity = frame(photo("p.jpg", 200, 100, ExifInterface.ORIENTATION_NORMAL), 0);
        ImageView photo = activity.findViewById(R.id.image_imageview);
        // Dragging from 10,10 to 60,40 moves the view by the finger's difference, 50 across and 30
        // down, stored as layout margins.
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, 60, 40));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photo.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(30, params.topMargin);
        // The up ends the drag, so the next down starts a fresh gesture with no offset carried
        // over.
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_UP, 60, 40));

        // Fingers 100px apart at 0 degrees move to 200px apart at 90 degrees, by way of 150px.
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_DOWN, 100, 0));
        // Each event carries two points, the first finger and then the second at 0,0. At this down
        // they are 100 apart along x.
        photo.dispatchTouchEvent(Phone.touch(SECOND_DOWN, 100, 0, 0, 0));
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, 0, 150, 0, 0));
        Phone.idle();
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, 0, 200, 0, 0));
        Phone.idle();
        // Scale 2 is the end distance over the start distance, 200 / 100. The 90 degrees is the
        // turn of the line between the fingers, from along x to along y.
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
        assertEquals(90f, photo.getRotation(), 0.01f);

        // A pinch to a quarter would give 0.5: never 0.6 or less, so the scale stays.
        photo.dispatchTouchEvent(Phone.touch(SECOND_DOWN, 200, 0, 0, 0));
        // The second finger goes down 200 from the first, and the first then moves to 50,0. Their
        // distance drops to 50, a quarter of 200.
        photo.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, 50, 0, 0, 0));
        assertEquals(2f, photo.getScaleX(), 0.01f);
    }

    @Test
    public void framesButtonTogglesStripWhoseFrameReplacesTheShownOneAndBackClosesIt() throws Exception {
        FrameActivity activity = frame(photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), 0);
        View strip = activity.findViewById(R.id.changeframeslayout);
        View button = activity.findViewById(R.id.change_frame_button_layout);
        // The frame strip starts hidden, and each click on the button flips its visibility.
        assertEquals(View.GONE, strip.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        Phone.idle();

        RecyclerView frames = activity.findViewById(R.id.recyclerview);
        // Fourteen frames, the same count as the All Frames grid on the main screen.
        assertEquals(14, frames.getAdapter().getItemCount());
        // Position 2 gives w3 and cw3, the same one-up numbering as the position extra.
        frames.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.drawable.w3, resourceId(activity, R.id.frame_imageview));
        assertEquals(R.drawable.cw3, resourceId(activity, R.id.croped_imageview));

        // With the strip open, back only hides it and no save dialog appears. This differs from
        // back with the strip closed.
        activity.onBackPressed();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(null, Phone.latestDialog());
        // Two clicks open and then close the strip, so it ends hidden.
        button.performClick();
        button.performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void imageButtonChoosesAnotherPhotoThatReplacesTheShownOne() throws Exception {
        // Installed before the click, so the chooser the activity builds holds both a gallery and
        // a camera intent.
        Phone.installCameraAndGallery();
        ActivityController<FrameActivity> controller = framing(photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), 0);
        FrameActivity activity = controller.get();
        activity.findViewById(R.id.change_image_frame_layout).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Picking another photo uses request code 201; the editor uses 200.
        assertEquals(201, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the gallery intent as its main intent and puts the camera intent first
        // among the extra choices.
        assertEquals(Phone.GALLERY, gallery.getComponent());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera writes its photo where EXTRA_OUTPUT points and returns no data.
        Phone.writePhoto(new File(output.getPath()), 300, 100, ExifInterface.ORIENTATION_NORMAL);
        // A result with null data stands for the camera. The photo then comes from the file at
        // EXTRA_OUTPUT, which is why the 300 by 100 size shows next.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The 300 by 100 photo is shown 500 wide: 100 * 500 / 300 = 166.67, kept as 166.
        assertEquals(500, shown(activity).getWidth());
        assertEquals(166, shown(activity).getHeight());

        // Turning the phone recreates the screen, which keeps showing the new photo.
        controller.recreate();
        Phone.idle();
        assertEquals(166, shown(controller.get()).getHeight());
    }

    @Test
    public void editButtonOpensEditorWhoseResultBecomesTheShownPhoto() throws Exception {
        File photo = photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL);
        FrameActivity activity = frame(photo, 0);
        activity.findViewById(R.id.edit_button_layout).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(activity).getNextStartedActivityForResult();
        // Editing starts IxmeNiaActivity for a result with request code 200, passing the current
        // photo's file URI as intent data.
        assertEquals(200, editing.requestCode);
        assertEquals(IxmeNiaActivity.class.getName(), editing.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), editing.intent.getData());

        // Only create is run on the editor. The result it has set by then is passed back with its
        // own result code.
        IxmeNiaActivity editor = Robolectric.buildActivity(IxmeNiaActivity.class, editing.intent).create().get();
        Intent result = shadowOf(editor).getResultIntent();
        shadowOf(activity).receiveResult(editing.intent, shadowOf(editor).getResultCode(), result);
        // The editor's result URI becomes imageUri. The shown drawable is 20 wide, the width of
        // the 20 by 10 source.
        assertEquals(result.getData(), activity.imageUri);
        assertEquals(20, ((ImageView) activity.findViewById(R.id.image_imageview)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void saveWritesCaptureAreaToMyFramesAndOpensIt() throws Exception {
        // AsyncTask work runs inline on the calling thread, so a save triggered by a dialog button
        // has finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An edited.jpg left in DS_Photo_Editor lets the test see that a successful save removes
        // that folder.
        File editorFolder = new File(Environment.getExternalStorageDirectory(), "DS_Photo_Editor");
        editorFolder.mkdirs();
        assertTrue(new File(editorFolder, "edited.jpg").createNewFile());
        FrameActivity activity = frame(photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), 0);

        // A file where the folder should be makes the write fail: that is told, and nothing is listed.
        File folder = ImageUtils.getFramesDirectory(activity, "PhotoFrames");
        // delete must succeed on the still-empty folder before createNewFile puts a plain file
        // with the same name there; && stops at the first failure.
        assertTrue(folder.delete() && folder.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(FrameResources.framePaths.isEmpty());
        // A failed save starts no viewer and leaves the activity open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Removing the file lets the folder be made again for the next save.
        assertTrue(folder.delete());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        AlertDialog dialog = Phone.latestDialog();
        assertEquals("Are you sure you want to save?", Phone.message(dialog));
        // The negative button cancels: nothing is saved and the activity stays.
        Phone.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(FrameResources.framePaths.isEmpty());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(editorFolder.exists());
        assertEquals(1, FrameResources.framePaths.size());
        File saved = new File(FrameResources.framePaths.get(0));
        assertEquals(ImageUtils.getFramesDirectory(activity, "PhotoFrames"), saved.getParentFile());
        assertTrue(saved.getName().matches("Img_\\d{4}\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        View captureArea = activity.findViewById(R.id.constraint_layout);
        // The saved image matches the pixel size of constraint_layout, the capture area.
        assertEquals(captureArea.getWidth(), image.getWidth());
        assertEquals(captureArea.getHeight(), image.getHeight());
        assertEquals("Image saved successfully to My Frames", ShadowToast.getTextOfLatestToast());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewFrameActivity.class.getName(), viewer.getComponent().getClassName());
        // INDEX 0 points at the only entry of framePaths, the new file. The viewer opened with
        // this intent has a pager of one page.
        assertEquals(0, viewer.getIntExtra("INDEX", -1));
        assertTrue(activity.isFinishing());
        ViewFrameActivity opened = Robolectric.buildActivity(ViewFrameActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void backAsksToSaveAndDiscardReturnsToMainScreen() throws Exception {
        FrameActivity activity = frame(photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), 0);
        // The path needs no file behind it; it only shows that discarding clears framePaths.
        FrameResources.framePaths.add("/saved/Img_0001.jpg");
        activity.onBackPressed();
        AlertDialog dialog = Phone.latestDialog();
        assertEquals("Do you want to save the image?", Phone.message(dialog));
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button, which discards, starts MainActivity and finishes this screen.
        Phone.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FrameResources.framePaths.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exifRotationTurnsByTheTaggedAngle() throws Exception {
        // Each row traces the 40 by 20 photo, red on its left half, shrunk to 4 by 2 so that
        // columns 0 and 1 are red. A quarter turn clockwise puts them on top at (0,0), half a turn
        // moves them right to (3,0), and three quarters puts them at the bottom at (0,3).
        int[][] cases = {
                // orientation, width after, height after, x and y of the red corner after
                {ExifInterface.ORIENTATION_ROTATE_90, 2, 4, 0, 0},
                {ExifInterface.ORIENTATION_ROTATE_180, 4, 2, 3, 0},
                {ExifInterface.ORIENTATION_ROTATE_270, 2, 4, 0, 3},
        };
        for (int[] c : cases) {
            File file = photo("r" + c[0] + ".jpg", 40, 20, c[0]);
            // Scaling without filtering keeps each pixel wholly red or not, so blending does not
            // blur the corner checks.
            Bitmap small = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 4, 2, false);
            Bitmap rotated = ImageUtils.applyExifRotation(small, Uri.fromFile(file));
            assertEquals(c[1], rotated.getWidth());
            assertEquals(c[2], rotated.getHeight());
            assertTrue(red(rotated.getPixel(c[3], c[4])));
        }
        File normal = photo("n.jpg", 40, 20, ExifInterface.ORIENTATION_NORMAL);
        Bitmap bitmap = BitmapFactory.decodeFile(normal.getPath());
        // An upright photo comes back as the very same Bitmap object, not a copy.
        assertSame(bitmap, ImageUtils.applyExifRotation(bitmap, Uri.fromFile(normal)));
        // A content URI without a file path has no tag to read.
        assertSame(bitmap, ImageUtils.applyExifRotation(bitmap, Uri.parse("content://test.gallery/images/1")));
    }

    @Test
    public void imageResultResolvesToCameraFileOrGalleryFile() throws Exception {
        FrameActivity activity = frame(photo("p.jpg", 20, 10, ExifInterface.ORIENTATION_NORMAL), 0);
        Uri placeholder = Uri.fromFile(new File(activity.getExternalCacheDir(), "placeholder.png"));
        // A camera result, or one with no data, resolves to placeholder.png in the external cache,
        // where the camera intent was told to write.
        assertEquals(placeholder, activity.getImageUriFromResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
        assertEquals(placeholder, activity.getImageUriFromResult(new Intent()));

        Phone.installCameraAndGallery();
        File picked = photo("g.jpg", 4, 2, ExifInterface.ORIENTATION_NORMAL);
        // A gallery pick that has a file path resolves to the file URI of that path.
        assertEquals(Uri.fromFile(picked), activity.getImageUriFromResult(Phone.galleryResult(picked)));
        // A document provider has no file path: its own URI stands.
        Intent document = Phone.galleryResult(picked);
        // path is cleared after galleryResult built the intent, so the same pick now answers
        // without a file path.
        Phone.GalleryProvider.path = null;
        assertEquals(document.getData(), activity.getImageUriFromResult(document));
    }
}
