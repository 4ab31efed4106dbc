package com.daldelia.omkar.photoframes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothTabsAndTab2OpensMyFrames() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All Frames", tabs.getTabAt(0).getText());
        assertEquals("My Frames", tabs.getTabAt(1).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        MainActivity onTab2 = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB2", "tab2")).setup().get();
        assertEquals(1, ((ViewPager) onTab2.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
