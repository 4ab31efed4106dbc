/*
 * Lists the image files saved in the app's frames folder and shows them as a two-column grid.
 * onCreateView empties the static FrameResources.framePaths list, refills it with the absolute
 * path of each file in that folder, and hands that same list to the FrameAdapter. The "no frames"
 * text stays visible only when the folder yields no paths. A click on a grid item opens
 * ViewFrameActivity with the clicked position. onResume gives the adapter the shared list again.
 */
package com.daldelia.omkar.photoframes.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelia.omkar.photoframes.R;
import com.daldelia.omkar.photoframes.ViewFrameActivity;
import com.daldelia.omkar.photoframes.adapters.FrameAdapter;
import com.daldelia.omkar.photoframes.util.FrameResources;
import com.daldelia.omkar.photoframes.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFramesFragment extends Fragment implements FrameAdapter.FrameClickListener,
FrameAdapter.FramesListener{

    /**
     * Set in onCreateView. The click handler and onResume use context and adapter, so they depend
     * on the view having been created first.
     */
    RecyclerView recyclerView;
    FrameAdapter adapter;
    Context context;
    List<String> framePaths;
    File[] frameFiles;
    TextView noFramesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_frames, container, false);
        context = getActivity();

        framePaths = new ArrayList<>();
        // The list is static and outlives this fragment. Without clearing it, each new view
        // creation would append the same paths a second time and the grid would show duplicates.
        if (FrameResources.framePaths.size() > 0)
            FrameResources.framePaths.clear();
        //if dir is available then retrieve the frames available in the dir
        File framesDir = ImageUtils.getFramesDirectory(context, "PhotoFrames");
        // The folder helper calls mkdirs, so an existing folder normally passes this check. An
        // empty folder leaves the list empty and the placeholder text visible.
        if (framesDir.isDirectory()){
            frameFiles = framesDir.listFiles();
            for (int i = 0; i < frameFiles.length; i++){
                Log.d("MyFramesFragment", frameFiles[i].getAbsolutePath());
                FrameResources.framePaths.add(frameFiles[i].getAbsolutePath());
            }
        }

        noFramesView = rootView.findViewById(R.id.no_frames_textview);
        if (FrameResources.framePaths.size() > 0)
            noFramesView.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The fragment is passed as both listeners. The adapter gets the shared static list and
        // not the local framePaths field, so both read the same entries.
        adapter = new FrameAdapter(context, FrameResources.framePaths, this, this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // The extra is the grid position, so the receiving screen has to index the same path list
        // in the same order.
        startActivity(new Intent(context, ViewFrameActivity.class)
        .putExtra("INDEX", position));
    }

    @Override
    public void onResume() {
        // In the fragment lifecycle onResume runs after onCreateView, so the adapter is already
        // built at this point.
        super.onResume();
        // The adapter is handed the shared list again each time onResume runs.
        adapter.setPaths(FrameResources.framePaths);
    }
}
