/*
 * Checks that PagerSlidingTabStrip builds one tab per pager page, keeps the selected tab in step
 * with the pager, and turns a tab tap into a page change. The pager's adapter makes plain views
 * for three titled pages. The strip is attached with setViewPager, and page selections are
 * recorded through the listener set on the strip.
 */
package me.evtatia.app.widget.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tabsFollowThePagerAndATapShowsItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(app);
        final String[] titles = {"Feeds", "Videos", "Songs"};
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return titles.length; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return titles[position]; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(app);
        final List<Integer> selected = new ArrayList<>();
        // The listener is set on the strip, which passes on the pager's page changes.
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { selected.add(position); }
        });
        strip.setViewPager(pager);
        // The strip's first child is the container that holds one tab view per page.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Tab titles are shown in upper case, so Videos becomes VIDEOS.
        assertEquals("VIDEOS", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Page 0 is selected when the strip is attached, but no onPageSelected call is recorded
        // for it, which is why the record starts at 2.
        assertTrue(tabs.getChildAt(0).isSelected());

        // Changing the page from the pager moves the selection to tab 2 and clears it from tab 0.
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // One entry per page change, in order: 2 from setCurrentItem, then 1 from the tap.
        assertEquals("[2, 1]", selected.toString());
    }
}
