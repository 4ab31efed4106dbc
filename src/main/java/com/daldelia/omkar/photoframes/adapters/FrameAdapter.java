/*
 * Grid adapter for saved frame images. A short tap goes to the FrameClickListener with the adapter
 * position. A long press starts a multi-select action mode, in which taps toggle a dark tint and
 * membership in selectedPaths. The mode's menu offers select all, unselect all, and a confirmed
 * delete that removes matching files from the PhotoFrames folder and matching entries from
 * FrameResources.framePaths. However the mode ends, the selection and tints are cleared and all
 * cells are rebound. Selection reads FrameResources.framePaths while binding reads the paths list,
 * so both must hold the same items in the same order.
 */
package com.daldelia.omkar.photoframes.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.R;
import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.GridHolder> {

    Context context;
    List<String> paths;
    /**
     * Each bind adds its view here, so a recycled view is added again every time it is rebound;
     * selectAll tints everything in this list.
     */
    List<ImageView> imageViews = new ArrayList<>();

    FrameClickListener itemListener;

    /**
     * Set in onCreateActionMode. toggleSelection and unselectAll call finish on it and change the
     * two menu items, so they must only run while the mode exists.
     */
    private ActionMode actionMode;
    private MenuItem selectAllItem;
    private MenuItem unselectAllItem;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // With this flag raised, later taps toggle selection instead of opening an item.
            selectionMode = true;
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.menu_actionmode_callback, menu);
            selectAllItem = menu.findItem(R.id.menu_select_all);
            unselectAllItem = menu.findItem(R.id.menu_unselect_all);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the mode the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch(item.getItemId()){
                case R.id.menu_delete:
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to delete?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each selected path is compared by exact string equality with
                                    // the absolute path of each file in the folder listing.
                                    File[] files = ImageUtils.getFramesDirectory(context, "PhotoFrames").listFiles();
                                    int fileCount = files.length;
                                    for (String path : selectedPaths){
                                        for (int i=0; i<fileCount; i++){
                                            if (path.equals(files[i].getAbsolutePath())){
                                                files[i].delete();
                                            }
                                        }
                                    }
                                    for (String path : selectedPaths){
                                        for (int i=0; i<FrameResources.framePaths.size(); i++){
                                            // A list entry is dropped when the selected path
                                            // contains it, which is a substring test rather than
                                            // equality.
                                            if (path.contains(FrameResources.framePaths.get(i))){
                                                FrameResources.framePaths.remove(i);
                                            }
                                        }
                                    }
                                    // Finishing the mode runs onDestroyActionMode, which clears
                                    // the selection and rebinds the grid.
                                    mode.finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This clears the same state that onDestroyActionMode clears;
                                    // when the mode finishes, that callback repeats the work on
                                    // the now-empty lists.
                                    selectionMode = false;
                                    selectedPaths.clear();
                                    for (ImageView view : selectedViews) {
                                        view.setColorFilter(Color.argb(0,0,0,0));
                                    }
                                    selectedViews.clear();
                                    mode.finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
                case R.id.menu_select_all:
                    selectAll();
                    break;
                case R.id.menu_unselect_all:
                    unselectAll();
                    break;
            }
            // The click is always reported as handled, including for ids not listed above.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionMode = false;
            selectedPaths.clear();
            for (ImageView view : selectedViews) {
                view.setColorFilter(Color.argb(0,0,0,0));
            }
            selectedViews.clear();
            // Rebinding every cell redraws each tint from the now-empty selectedPaths, so no cell
            // stays dark.
            notifyDataSetChanged();
        }
    };

    public interface FrameClickListener{
        void onItemClick(int pos);
    }
    /**
     * Declares no methods; the adapter only stores the instance.
     */
    public interface FramesListener{

    }

    FramesListener selectionListener;

    public FrameAdapter(Context context, List<String> paths, FrameClickListener listener, FramesListener selectionListener){
        this.context = context;
        this.paths = paths;
        this.itemListener = listener;
        this.selectionListener = selectionListener;
    }

    List<String> selectedPaths = new ArrayList<>();
    List<ImageView> selectedViews = new ArrayList<>();

    /**
     * Selects the path at pos and tints its view, or unselects and untints it if it was already
     * selected. Example with three paths: once all three are selected, containsAll is true and
     * only unselect all shows. Untapping one swaps the menu back, and untapping the other two
     * empties the list and finishes the mode.
     */
    private void toggleSelection(int pos, ImageView imageView){
        Log.d("MyFramesAdapter ", ""+pos);
        // The path is looked up by adapter position in the shared list, not in paths.
        String path = FrameResources.framePaths.get(pos);
        if (!selectedPaths.contains(path)){
            selectedPaths.add(path);
            selectedViews.add(imageView);
            // Black at alpha 200 over the image is the selected look; alpha 0 removes it.
            imageView.setColorFilter(Color.argb(200, 0,0,0));
            if (selectedPaths.containsAll(FrameResources.framePaths)){
                selectAllItem.setVisible(false);
                unselectAllItem.setVisible(true);
            }
        } else {
            selectedPaths.remove(path);
            selectedViews.remove(imageView);
            imageView.setColorFilter(Color.argb(0,0,0,0));
            if (selectedPaths.size()==0){
                actionMode.finish();
            }
            if (!selectedPaths.containsAll(FrameResources.framePaths)){
                selectAllItem.setVisible(true);
                unselectAllItem.setVisible(false);
            }
        }
    }

    /**
     * Leaves the action mode open with every path in the shared list selected.
     */
    private void selectAll(){
        // Paths selected before are dropped first, so that each is held once.
        selectedPaths.removeAll(FrameResources.framePaths);
        selectedPaths.addAll(FrameResources.framePaths);
        // Only views bound so far are added and tinted here. Cells bound later get the filter in
        // bindItem.
        selectedViews.addAll(imageViews);
        for (ImageView view : selectedViews) {
            view.setColorFilter(Color.argb(200,0,0,0));
        }
        selectAllItem.setVisible(false);
        unselectAllItem.setVisible(true);
    }

    /**
     * Also finishes the mode, so unselect all leaves selection mode entirely rather than just
     * emptying it.
     */
    private void unselectAll(){
        selectedPaths.clear();
        for (ImageView view : selectedViews) {
            view.setColorFilter(Color.argb(0,0,0,0));
        }
        selectedViews.clear();
        selectAllItem.setVisible(true);
        unselectAllItem.setVisible(false);
        actionMode.finish();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * True from the creation of the action mode until it is destroyed; it decides whether taps
     * select or open.
     */
    boolean selectionMode = false;

    public class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        FrameLayout frameLayout;
        ImageView imageView;

        public GridHolder(View itemView){
            super(itemView);
            frameLayout = itemView.findViewById(R.id.framelayout);
            imageView = itemView.findViewById(R.id.imageview);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selectionMode){
                toggleSelection(getAdapterPosition(), imageView);
            } else {
                itemListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selectionMode){
                ((AppCompatActivity)context).startSupportActionMode(actionModeCallback);
            }
            // In selection mode a long press toggles the item just as a tap does.
            toggleSelection(getAdapterPosition(), imageView);
            // Returning true consumes the press, so no click follows it.
            return true;
        }
    }

    public void bindItem(GridHolder holder, int pos){
        // Each bind records its view so selectAll can tint it. A recycled view takes the tint of
        // its new position.
        imageViews.add(holder.imageView);
        holder.imageView.setImageURI(Uri.parse(paths.get(pos)));
        // The tint follows selectedPaths, so cells scrolled into view or recycled show their own
        // selection state.
        holder.imageView.setColorFilter(selectedPaths.contains(paths.get(pos)) ? Color.argb(200,0,0,0) : Color.argb(0,0,0,0));
    }

    /**
     * Swaps the list the grid draws from and redraws it; selectedPaths and selectedViews are left
     * as they are.
     */
    public void setPaths(List<String> paths){
        this.paths = paths;
        notifyDataSetChanged();
    }

    public GridHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new GridHolder(view);
    }
}
