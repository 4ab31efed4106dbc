/*
 * Home screen with two swipeable tabs, "All Frames" and "My Frames", tied to a TabLayout. A "TAB2"
 * string extra on the launching intent opens the second tab, and confirming exit clears the shared
 * FrameResources.framePaths list before finishing.
 */
package com.daldelia.omkar.photoframes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.daldelia.omkar.photoframes.fragments.MyFramesFragment;
import com.daldelia.omkar.photoframes.fragments.SourceChooserFragment;
import com.daldelia.omkar.photoframes.util.FrameResources;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Fragments and titles sit in parallel lists where the same index is one tab; addFragment adds
     * to both, so they stay the same length.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The order of addFragment calls sets the tab positions: 0 is All Frames and 1 is My Frames,
     * which setCurrentItem(1) below relies on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SourceChooserFragment(), "All Frames");
        adapter.addFragment(new MyFramesFragment(), "My Frames");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Do you want to exit the app").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FrameResources.framePaths.clear();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager vp = findViewById(R.id.viewpager);
        setupViewPager(vp);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(vp);


        // Any non-null value selects the My Frames tab; the content of the extra is not read.
        if (getIntent().getStringExtra("TAB2") != null) {
            vp.setCurrentItem(1);
        }
    }
}
