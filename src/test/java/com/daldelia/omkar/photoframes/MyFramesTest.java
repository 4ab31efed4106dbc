/*
 * Robolectric tests for the My Frames tab. saveFrames writes JPEGs into the PhotoFrames folder
 * from ImageUtils.getFramesDirectory, and then the main screen is opened on that tab. The tab
 * lists those files and fills FrameResources.framePaths. Helpers find a grid cell by adapter
 * position, recognise a selected cell by its dark color filter and look for a shown action-bar
 * button by menu id. With them the tests follow long-press selection, Select all and Unselect all,
 * and Delete with its confirm dialog.
 */
package com.daldelia.omkar.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.fragments.MyFramesFragment;
import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFramesTest {

    @Before
    public void noFramePathsLeftByOtherTests() {
        FrameResources.framePaths.clear();
    }

    /**
     * The first ten names run from Img_0000.jpg to Img_0009.jpg. From 10 on, the fixed prefix
     * gives five digits, so 11 becomes Img_00011.jpg, still distinct.
     */
    private static File[] saveFrames(int count) throws Exception {
        File folder = ImageUtils.getFramesDirectory(RuntimeEnvironment.getApplication(), "PhotoFrames");
        File[] frames = new File[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Phone.writePhoto(new File(folder, "Img_000" + i + ".jpg"), 20, 10,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        return frames;
    }

    private static MainActivity openMyFrames() {
        // The TAB2 extra opens the pager on My Frames, and Phone.idle runs before any test reads
        // the tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB2", "tab2")).setup().get();
        Phone.idle();
        return activity;
    }

    private static View myFrames(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFramesFragment) {
                // Returns the fragment's view, where the grid and the no-frames text are found.
                return fragment.getView();
            }
        }
        throw new AssertionError("no My Frames fragment");
    }

    private static View cell(MainActivity activity, int position) {
        // A holder exists only for a position that is laid out. A cell off screen gives null, and
        // the itemView access then throws.
        Phone.idle();
        RecyclerView grid = myFrames(activity).findViewById(R.id.recyclerview);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean darkened(View cell) {
        // Selection is read from the cell's image. Its filter must equal a new filter of black at
        // alpha 200 with SRC_ATOP, compared by color and mode; a cell with no filter gives null
        // and false.
        return new PorterDuffColorFilter(Color.argb(200, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) cell.findViewById(R.id.imageview)).getColorFilter());
    }

    /** The shown button of the selection's action bar for that menu item, or null. */
    private static ActionMenuItemView action(View view, int itemId) {
        // Depth-first over the view tree. Only an ActionMenuItemView that is shown and bound to
        // that item id matches, so a hidden Select all counts as absent.
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = action(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ActionMenuItemView action(MainActivity activity, int itemId) {
        Phone.idle();
        // Starting at the decor view covers the action bar wherever the window places it.
        return action(activity.getWindow().getDecorView(), itemId);
    }

    @Test
    public void listsSavedFramesInTwoColumnsAndNoFramesTextOnlyWhenNone() throws Exception {
        View empty = myFrames(openMyFrames());
        // With nothing saved, the no-frames text is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_frames_textview).getVisibility());

        saveFrames(3);
        // A fresh activity is opened after the files are written, and its grid lists all three.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB2", "tab2")).setup();
        Phone.idle();
        View frames = myFrames(controller.get());
        RecyclerView grid = frames.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getChildCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, frames.findViewById(R.id.no_frames_textview).getVisibility());

        // On resume the adapter gets the list again, and shows what it holds now.
        controller.pause();
        // remove(2) drops the entry at index 2. The file stays on disk; only the list shrinks.
        FrameResources.framePaths.remove(2);
        controller.resume();
        Phone.idle();
        // Two children after resume show that the adapter took the shortened list.
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void tapOpensViewerAtThatIndex() throws Exception {
        saveFrames(2);
        MainActivity activity = openMyFrames();
        cell(activity, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewFrameActivity.class.getName(), viewer.getComponent().getClassName());
        // The tapped cell's adapter position is sent as INDEX.
        assertEquals(1, viewer.getIntExtra("INDEX", -1));
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilTheLastIsUnselected() throws Exception {
        saveFrames(2);
        MainActivity activity = openMyFrames();
        // A long press selects cell 0 and darkens it. With one of two chosen, Select all is
        // offered and Unselect all is not.
        assertTrue(cell(activity, 0).performLongClick());
        assertTrue(darkened(cell(activity, 0)));
        assertNotNull(action(activity, R.id.menu_select_all));
        assertNull(action(activity, R.id.menu_unselect_all));

        cell(activity, 1).performClick();
        assertTrue(darkened(cell(activity, 1)));
        // With both cells selected, the bar swaps to Unselect all.
        assertNull(action(activity, R.id.menu_select_all));
        assertNotNull(action(activity, R.id.menu_unselect_all));

        cell(activity, 1).performClick();
        assertFalse(darkened(cell(activity, 1)));
        assertNotNull(action(activity, R.id.menu_select_all));

        // Unselecting the last ends selection: a tap opens the frame again.
        cell(activity, 0).performClick();
        assertFalse(darkened(cell(activity, 0)));
        // Delete is gone once nothing is selected, which shows that selection has ended.
        assertNull(action(activity, R.id.menu_delete));
        cell(activity, 0).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectAllAndUnselectAllSwap() throws Exception {
        saveFrames(2);
        MainActivity activity = openMyFrames();
        cell(activity, 0).performLongClick();
        // Select all darkens cell 1 too.
        action(activity, R.id.menu_select_all).performClick();
        assertTrue(darkened(cell(activity, 1)));
        assertNull(action(activity, R.id.menu_select_all));

        action(activity, R.id.menu_unselect_all).performClick();
        assertFalse(darkened(cell(activity, 0)));
        // Unselect all ends selection as well, so Delete is no longer shown.
        assertNull(action(activity, R.id.menu_delete));

        // A cell selected before Select all and unselected after it is kept by Delete.
        cell(activity, 0).performLongClick();
        action(activity, R.id.menu_select_all).performClick();
        cell(activity, 0).performClick();
        // kept is the path at list index 0, which is expected to survive because cell 0 was
        // unselected.
        String kept = FrameResources.framePaths.get(0);
        action(activity, R.id.menu_delete).performClick();
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(kept).exists());
        // Only the other file was deleted, so the list now holds just kept.
        assertEquals(Collections.singletonList(kept), FrameResources.framePaths);
    }

    @Test
    public void scrolledCellsShowTheirOwnSelection() throws Exception {
        saveFrames(12);
        MainActivity activity = openMyFrames();
        cell(activity, 0).performLongClick();
        RecyclerView grid = myFrames(activity).findViewById(R.id.recyclerview);
        // Views bound toward position 11 must not carry cell 0's dark filter, even when they are
        // recycled from it.
        grid.scrollToPosition(11);
        Phone.idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertFalse(darkened(grid.getChildAt(i)));
        }
        grid.scrollToPosition(0);
        // Back at the top, cell 0 is darkened again, so selection follows the position, not the
        // view.
        assertTrue(darkened(cell(activity, 0)));
    }

    @Test
    public void deleteAsksAndYesDeletesTheSelectedWhileNoClearsTheSelection() throws Exception {
        File[] frames = saveFrames(2);
        MainActivity activity = openMyFrames();
        cell(activity, 0).performLongClick();
        String selected = FrameResources.framePaths.get(0);
        action(activity, R.id.menu_delete).performClick();
        assertEquals("Are you sure you want to delete?", Phone.message(Phone.latestDialog()));
        // No keeps both files and clears the selection, so Delete disappears.
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(frames[0].exists() && frames[1].exists());
        assertFalse(darkened(cell(activity, 0)));
        assertNull(action(activity, R.id.menu_delete));

        cell(activity, 0).performLongClick();
        action(activity, R.id.menu_delete).performClick();
        Phone.click(Phone.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Yes deletes the selected file and drops it from both framePaths and the adapter, leaving
        // one.
        assertFalse(new File(selected).exists());
        assertEquals(1, FrameResources.framePaths.size());
        assertFalse(FrameResources.framePaths.contains(selected));
        assertEquals(1, ((RecyclerView) myFrames(activity).findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
