/*
 * Checks that PlayerPager keeps turning pages on a timer when its adapter of three pages is set
 * only after the timer's first run on the main looper.
 */
package me.evtatia.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The plain Application class replaces the app's own, so none of the app's startup runs for this
 * widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPagerTest {

    @Test
    public void pagesGivenAfterTheFirstLookStillTurnEveryFiveSeconds() {
        PlayerPager pager = new PlayerPager(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle(); // the slideshow's first look finds no pages
        // Three plain pages; instantiateItem adds each view and returns it, so isViewFromObject
        // can match pages by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // at 5 s the first page, at 10 s the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven seconds of looper time let the turns due at 5 s and 10 s run, leaving the pager
        // on page 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
