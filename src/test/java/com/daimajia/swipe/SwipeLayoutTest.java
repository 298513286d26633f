/*
 * Builds two identical 300 by 80 SwipeLayout rows and binds them to a RecyclerSwipeAdapter's
 * swipeManager at positions 0 and 1. It checks that opening the first moves its views by the 100
 * pixels of the narrow child. Opening the second must close the first, and closeAllItems must put
 * the second's surface back at 0.
 */
package com.daimajia.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeLayoutTest {

    /**
     * Measured and laid out at exactly 300 by 80, so child positions can be asserted without a
     * parent.
     */
    private static SwipeLayout row() {
        SwipeLayout layout = new SwipeLayout(RuntimeEnvironment.getApplication());
        // 42 matches what getSwipeLayoutResourceId returns below.
        layout.setId(42);
        layout.addView(new View(layout.getContext()), new FrameLayout.LayoutParams(100, 80));
        layout.addView(new View(layout.getContext()), new FrameLayout.LayoutParams(300, 80));
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 80);
        return layout;
    }

    /**
     * Calls computeScroll 100 times about 16 ms apart, roughly 1.6 seconds, so a settling
     * animation can finish before the next assertion.
     */
    private static void settle(SwipeLayout layout) {
        for (int i = 0; i < 100; i++) {
            SystemClock.sleep(16);
            layout.computeScroll();
        }
    }

    @Test
    public void opensOneRowAtATimeAndClosesThemAll() {
        // Only its swipeManager is used; the test binds rows through it directly, not through a
        // RecyclerView.
        RecyclerSwipeAdapter<RecyclerView.ViewHolder> adapter = new RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
            @Override
            public int getSwipeLayoutResourceId(int position) {
                return 42;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };
        SwipeLayout first = row();
        SwipeLayout second = row();
        adapter.swipeManager.bindView(first, 0);
        adapter.swipeManager.bindView(second, 1);

        first.open(false);
        assertEquals(SwipeLayout.Status.Open, first.getOpenStatus());
        // The 300-wide surface moves left by the 100-pixel width of the first child, which ends at
        // 200, in the uncovered space.
        assertEquals(-100, first.getSurfaceView().getLeft());
        assertEquals(200, first.getBottomView().getLeft());

        second.open(false);
        // first is expected to close as a result of second opening, so its scroll is advanced
        // before the check.
        settle(first);
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());
        assertEquals(SwipeLayout.Status.Open, second.getOpenStatus());

        adapter.swipeManager.closeAllItems();
        settle(second);
        assertEquals(0, second.getSurfaceView().getLeft());
    }
}
