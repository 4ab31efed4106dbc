/*
 * Shows the image files listed in the shared FrameResources.framePaths list as swipeable pages. It
 * starts at the page given by the INDEX extra, and arrow buttons move one page back or forward.
 * The action bar menu can share the current page's file through a FileProvider content URI. After
 * a confirmation dialog, it can also decode that file and set it as the device wallpaper on a
 * background task. The activity and its pager adapter read the same list object, so the list must
 * be filled before the activity starts; going back empties it and restarts MainActivity.
 */
package com.daldelia.omkar.photoframes;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixmenia.sdk.view.TouchImageView;
import com.daldelia.omkar.photoframes.util.FrameResources;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ViewFrameActivity extends AppCompatActivity{

    /**
     * This is the same list object as FrameResources.framePaths, not a copy. The adapter, share
     * and wallpaper actions all index it by the pager's current item.
     */
    List<String> frames;

    ViewPager viewPager;

    FramePagerAdapter pagerAdapter;

    ImageView leftArrow;
    ImageView rightArrow;

    /**
     * The start page comes from the INDEX extra and is used only once, during creation.
     */
    int pageIndex;

    /**
     * Written by instantiateItem with the file URI of the page it builds. That page can be an
     * offscreen neighbour the pager prepares ahead, not the one on screen.
     */
    private Uri currentUri;

    /**
     * Both arrows show in every case except a one-page list at position 0. With two or more pages
     * both stay visible even at either end, where a tap asks the pager for an out-of-range item,
     * which it clamps.
     */
    private void updateArrowVisibility(int pos){
        // hide the arrows when the first page is the only one
        if (pos == 0 && frames.size()==1){
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The clear-top and clear-task flags start MainActivity as the only activity in a fresh
        // task, and the TAB2 extra is passed for it to read.
        startActivity(new Intent(ViewFrameActivity.this, MainActivity.class).putExtra("TAB2", "tab2").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Emptying the shared list also empties frames and the adapter's list, since all three are
        // the same object.
        FrameResources.framePaths.clear();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_frame);

        frames = FrameResources.framePaths;
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);

        // Falls back to the first page when no INDEX extra is present.
        pageIndex = getIntent().getIntExtra("INDEX", 0);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new FramePagerAdapter(frames);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter so the pager has pages to move to; an index past the end is
        // clamped to the last page.
        viewPager.setCurrentItem(pageIndex);

        // This only sets the initial state; instantiateItem calls it again each time the pager
        // builds a page.
        updateArrowVisibility(pageIndex);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page from whatever is showing, with animation; at page 0 the
                // request is clamped and nothing moves.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_frame, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The content URI from FileProvider, together with the read-grant flag below, lets
                // the chosen app open the file. getUriForFile throws if the authority matches no
                // declared provider or the file lies outside its configured paths.
                Uri uri = FileProvider.getUriForFile(this, "com.example.photoframes.provider",
                        new File(frames.get(viewPager.getCurrentItem())));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                return true;
            case R.id.menu_set_wallpaper:
                // The dialog only confirms the action; the wallpaper work starts from Yes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to set this frame as your wallpaper?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // The decode and setBitmap run here, off the main thread. Only
                                // the toast is posted to it.
                                WallpaperManager manager = WallpaperManager.getInstance(ViewFrameActivity.this);
                                try {
                                    // The page is read when the task runs, not when Yes is
                                    // tapped. On IOException the wallpaper stays as it was and no
                                    // toast appears.
                                    manager.setBitmap( MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(frames.get(viewPager.getCurrentItem())))));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ViewFrameActivity.this, "New wallpaper set", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No only dismisses the dialog and changes nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
                return true;
        }
        // Menu items not handled above get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one zoomable image page for each path in the list it is given, which is the
     * activity's shared list.
     */
    public class FramePagerAdapter extends PagerAdapter {

        List<String> frames;

        public FramePagerAdapter(List<String> frames){
            this.frames = frames;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(ViewFrameActivity.this).inflate(R.layout.viewpager_item, container, false);

            TouchImageView imageView = view.findViewById(R.id.imageview);
            // The image loads from the raw path string; the file URI built next is only stored in
            // currentUri.
            imageView.setImageURI(Uri.parse(frames.get(position)));
            currentUri = Uri.fromFile(new File(frames.get(position)));
            // Calling this as each page is built keeps the arrows in step with the list size. The
            // position passed here can belong to an offscreen neighbour.
            updateArrowVisibility(position);
            // The view must be added to the container and returned, because isViewFromObject
            // matches pages by view identity.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so removing it from the container is all the
            // cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // The count is read live from the shared list, so clearing that list leaves the pager
            // with zero pages.
            return frames.size();
        }

    }
}
