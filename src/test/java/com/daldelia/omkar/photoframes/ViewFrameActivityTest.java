/*
 * Drives ViewFrameActivity under Robolectric with native graphics, checking paging with the
 * arrows, pinch zoom, hiding the arrows for a single frame, sharing through a chooser, the
 * confirm-then-background wallpaper path, and Back. Each test writes real JPEG frames, puts their
 * paths in the static FrameResources.framePaths list, and passes the starting page in the INDEX
 * extra. Phone.DecodingMedia makes pages decode real pixels, and Phone.Wallpaper records what the
 * app sets as the wallpaper.
 */
package com.daldelia.omkar.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;
import com.ixmenia.sdk.view.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.DecodingMedia.class, Phone.Wallpaper.class})
public class ViewFrameActivityTest {

    // framePaths is static, so paths left by an earlier test would add pages here; clearing it
    // keeps each test's page count exact.
    @Before
    public void noFramePathsLeftByOtherTests() {
        FrameResources.framePaths.clear();
    }

    /** The viewer as My Frames opens it: framePaths holds the saved frames, INDEX the tapped one. */
    private static ViewFrameActivity view(int count, int index) throws Exception {
        // Frame i is 20 + i pixels wide, so frames are told apart by width. With view(2, 1) the
        // shown page is 21 wide, the width the share and wallpaper tests check.
        File folder = ImageUtils.getFramesDirectory(RuntimeEnvironment.getApplication(), "PhotoFrames");
        for (int i = 0; i < count; i++) {
            // Normal orientation, so no rotation swaps the widths compared later.
            File frame = Phone.writePhoto(new File(folder, "Img_000" + i + ".jpg"), 20 + i, 10,
                    ExifInterface.ORIENTATION_NORMAL);
            FrameResources.framePaths.add(frame.getAbsolutePath());
        }
        // setup takes the activity through create, start and resume. Idling afterwards runs what
        // those steps posted before the test looks at the pages.
        ViewFrameActivity activity = Robolectric.buildActivity(ViewFrameActivity.class,
                new Intent().putExtra("INDEX", index)).setup().get();
        Phone.idle();
        return activity;
    }

    private static int page(ViewFrameActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void pagesFromIndexWithArrowsAndTwoFingersZoom() throws Exception {
        // Three frames opened at index 1 put the viewer in the middle, where both arrows show.
        // Right moves to page 2, and two lefts move back to page 0.
        ViewFrameActivity activity = view(3, 1);
        assertEquals(1, page(activity));
        View left = activity.findViewById(R.id.left_arrow);
        View right = activity.findViewById(R.id.right_arrow);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals(2, page(activity));
        left.performClick();
        left.performClick();
        assertEquals(0, page(activity));

        // The cast expects the pager's first child view to be a TouchImageView.
        TouchImageView image = (TouchImageView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0);
        float[] before = new float[9];
        float[] after = new float[9];
        image.getImageMatrix().getValues(before);
        // A pinch: pointer 0 goes down, then pointer 1 joins, with its index shifted into the
        // action. Then both fingers spread. The gap goes 200, 240, 360, a 1.8-fold spread, and the
        // test asks only that the x scale grow by more than 1.4 times.
        image.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_DOWN, 60, 200));
        image.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                60, 200, 260, 200));
        image.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, 40, 200, 280, 200));
        image.dispatchTouchEvent(Phone.touch(MotionEvent.ACTION_MOVE, -20, 200, 340, 200));
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > 1.4f * before[Matrix.MSCALE_X]);
    }

    @Test
    public void arrowsHideForExactlyOneFrame() throws Exception {
        // With a single frame, both arrows are GONE, not merely INVISIBLE.
        ViewFrameActivity activity = view(1, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.left_arrow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.right_arrow).getVisibility());
    }

    @Test
    public void shareOffersThePageThroughTheFileProviderWithAReadGrant() throws Exception {
        // An app accepting image ACTION_SEND, installed before the share so the send intent has an
        // activity to resolve to.
        ComponentName messenger = new ComponentName("test.messenger", "test.messenger.Send");
        Phone.install(messenger, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        ViewFrameActivity activity = view(2, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(messenger.getClassName(),
                activity.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI under the app's provider authority, not a file URI.
        assertEquals("com.example.photoframes.provider", stream.getAuthority());
        // Opening the URI through the resolver proves it leads back to the frame file: width 21
        // belongs to frame 1, the page shown.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(21, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void wallpaperAsksAndYesSetsThePageOffTheMainThread() throws Exception {
        // AsyncTasks run on this single background thread, so the test can wait for them and then
        // compare threads.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Wallpaper.bitmap is static, so it is cleared in case an earlier test set it.
        Phone.Wallpaper.bitmap = null;
        ViewFrameActivity activity = view(2, 1);

        shadowOf(activity).clickMenuItem(R.id.menu_set_wallpaper);
        AlertDialog dialog = Phone.latestDialog();
        assertEquals("Do you want to set this frame as your wallpaper?", Phone.message(dialog));
        // Answering No must leave both the wallpaper and the toast unset.
        Phone.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(Phone.Wallpaper.bitmap);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_set_wallpaper);
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // shutdown lets the queued task finish, and awaitTermination waits up to 10 seconds for
        // it. idle then runs the result the task posted back to the main thread, which shows the
        // toast.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        Phone.idle();
        assertEquals(21, Phone.Wallpaper.bitmap.getWidth());
        // setBitmap must have run on the executor's thread, not the test's main thread.
        assertNotSame(Thread.currentThread(), Phone.Wallpaper.thread);
        assertEquals("New wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensMyFramesAndClearsFramePaths() throws Exception {
        ViewFrameActivity activity = view(2, 0);
        // onBackPressed is called directly. The started intent is only recorded by the shadow, so
        // MainActivity is never created.
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tab2", main.getStringExtra("TAB2"));
        assertTrue(FrameResources.framePaths.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
