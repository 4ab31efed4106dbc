/*
 * Robolectric tests for the app's main screen: its two tabs, the exit dialog and the permission
 * request made at start. They also cover the two-column grid of fourteen frames and the path from
 * a tapped frame through the photo chooser to FrameActivity. sourceChooser finds the All Frames
 * fragment among the activity's support fragments, and frameGrid reads the grid from that
 * fragment's view. FrameResources.framePaths is static and is cleared before each test.
 */
package com.daldelia.omkar.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.fragments.SourceChooserFragment;
import com.daldelia.omkar.photoframes.util.FrameResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void noFramePathsLeftByOtherTests() {
        FrameResources.framePaths.clear();
    }

    private static SourceChooserFragment sourceChooser(MainActivity activity) {
        // The search covers only the fragments attached now, so it needs an activity that has been
        // set up.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SourceChooserFragment) {
                return (SourceChooserFragment) fragment;
            }
        }
        // An AssertionError names the missing fragment, instead of letting a caller fail later on
        // null.
        throw new AssertionError("no All Frames fragment");
    }

    private static RecyclerView frameGrid(MainActivity activity) {
        return sourceChooser(activity).getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void startShowsBothTabsAndTab2OpensMyFrames() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All Frames", tabs.getTabAt(0).getText());
        assertEquals("My Frames", tabs.getTabAt(1).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // The TAB2 extra makes the pager open on the second page, index 1.
        MainActivity onTab2 = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB2", "tab2")).setup().get();
        assertEquals(1, ((ViewPager) onTab2.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void backAsksToExitAndYesClearsFramePathsAndCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The path needs no file behind it; the test only follows whether exiting clears the list.
        FrameResources.framePaths.add("/saved/Img_0001.jpg");

        activity.onBackPressed();
        AlertDialog dialog = Phone.latestDialog();
        assertEquals("Do you want to exit the app", Phone.message(dialog));
        // No keeps the app open and the list as it was.
        Phone.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(1, FrameResources.framePaths.size());

        activity.onBackPressed();
        // Yes finishes the activity and empties framePaths.
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(FrameResources.framePaths.isEmpty());
    }

    @Test
    public void allFramesAsksForUngrantedPermissionsAndAgainAfterRationale() {
        // Granting SET_WALLPAPER first leaves three ungranted permissions, asked in this order;
        // the list comparison depends on that order.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SET_WALLPAPER);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The mask keeps the low 16 bits. A request made from a support fragment carries its own
        // code there, with the fragment's index in the bits above.
        assertEquals(107, request.requestCode & 0xffff);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // Refused, with a rationale due: the dialog explains, and its OK asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA, true);
        // All three are refused, and CAMERA is flagged as needing a rationale, which leads to the
        // explaining dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = Phone.latestDialog();
        assertEquals("These permissions are mandatory for the application. Please allow access.",
                Phone.message(dialog));
        Phone.click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // The repeated request carries the same code and starts again with CAMERA.
        assertEquals(107, again.requestCode & 0xffff);
        assertEquals(Manifest.permission.CAMERA, again.requestedPermissions[0]);
    }

    @Test
    public void allFramesShowsFourteenThumbnailsInTwoColumns() {
        RecyclerView grid = frameGrid(Robolectric.setupActivity(MainActivity.class));
        assertEquals(14, grid.getAdapter().getItemCount());
        // Two spans are what put the fourteen thumbnails in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tapOnFrameChoosesPhotoAndOpensItInFrameActivity() throws Exception {
        Phone.installCameraAndGallery();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // findViewHolderForAdapterPosition only returns a holder for a position that is laid out,
        // so the grid must be laid out before position 3 is clicked.
        Phone.idle();
        frameGrid(activity).findViewHolderForAdapterPosition(3).itemView.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the recorded starts after taking the chooser means later getNextStartedActivity
        // calls see only what the result handling starts.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent main = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Class names go into a set because either app may be the main intent, with the other
        // among the initial intents.
        Set<String> apps = new HashSet<>();
        apps.add(main.getComponent().getClassName());
        for (Parcelable other : others) {
            Intent intent = (Intent) other;
            apps.add(intent.getComponent().getClassName());
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                // The camera intent is told to write to placeholder.png in the external cache, the
                // same URI a camera result resolves to.
                assertEquals(Uri.fromFile(new File(activity.getExternalCacheDir(), "placeholder.png")),
                        intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(Phone.CAMERA.getClassName(), Phone.GALLERY.getClassName())), apps);

        // A cancelled pick stays.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled result starts nothing and keeps the main screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        frameGrid(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // The photo is written before the result arrives, so the returned pick points at a
        // readable file.
        File photo = Phone.writePhoto(new File(activity.getFilesDir(), "gallery/photo.jpg"), 40, 20, 1);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Phone.galleryResult(photo));
        Intent framing = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), framing.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo).toString(), framing.getStringExtra("uri"));
        // The clicked grid position 3 travels as the position extra, and FrameActivity turns it
        // into w4 below.
        assertEquals(3, framing.getIntExtra("position", -1));
        // Opening the framing screen also finishes the main one.
        assertTrue(activity.isFinishing());

        FrameActivity framed = Robolectric.buildActivity(FrameActivity.class, framing).setup().get();
        assertEquals(R.drawable.w4, shadowOf(
                ((ImageView) framed.findViewById(R.id.frame_imageview)).getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) framed.findViewById(R.id.image_imageview)).getDrawable());
    }

    @Test
    public void cameraResultsResolveToThePlaceholderAndPathlessPicksToTheirOwnUri() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SourceChooserFragment chooser = sourceChooser(activity);
        Uri placeholder = Uri.fromFile(new File(activity.getExternalCacheDir(), "placeholder.png"));
        // Null data, a capture action and an empty intent all resolve to the placeholder.
        assertEquals(placeholder, chooser.resolveImageUri(null));
        assertEquals(placeholder, chooser.resolveImageUri(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
        assertEquals(placeholder, chooser.resolveImageUri(new Intent()));

        // A document provider has no file path: its own URI stands.
        Phone.installCameraAndGallery();
        // The file need not exist, since the expected answer is the document URI itself.
        Intent document = Phone.galleryResult(new File("photo.jpg"));
        Phone.GalleryProvider.path = null;
        assertEquals(document.getData(), chooser.resolveImageUri(document));
    }
}
