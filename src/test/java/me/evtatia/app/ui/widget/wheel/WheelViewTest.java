/*
 * Checks WheelView's touch scrolling and its layout. The first test builds a 10-item wheel that
 * shows 5 rows and is centred on item 4. It drags the wheel with synthetic touch events and
 * expects the item nearest the centre to become current and to be reported to the changing
 * listener. The second test starts with an empty adapter, so the wheel measures to zero height,
 * and checks that filling the adapter asks for a new layout.
 */
package me.evtatia.app.ui.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void dragPicksTheRowNearestTheCentreAndReportsTheChange() {
        Application app = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(app);
        wheel.setViewAdapter(new AbstractWheelAdapter(app, 0, 0) {
            @Override public int getItemsCount() { return 10; }
            @Override protected CharSequence getItemText(int index) { return "item " + index; }
        });
        // With 5 visible rows the measured height is exactly 5 row heights, which the assertion
        // below checks.
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(4);
        final List<Integer> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(WheelView w, int oldValue, int newValue) { changes.add(newValue); }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        int row = wheel.getItemHeight();
        assertEquals(5 * row, wheel.getHeight());

        // finger up by two rows and a third: the row two below the old one is now nearest the centre
        float y = wheel.getHeight() / 2f;
        // The drag starts at the vertical centre; touch fixes x at 150, the middle of the 300 px
        // width.
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        // Moving up by 2⅓ rows scrolls the content up, so item 4 + 2 = 6 is now nearest the
        // centre; the leftover third of a row is less than half.
        touch(wheel, MotionEvent.ACTION_MOVE, y - 2 * row - row / 3f);
        assertEquals(6, wheel.getCurrentItem());
        // two thirds past the next row: that one is nearer
        touch(wheel, MotionEvent.ACTION_MOVE, y - 3 * row + row / 3f);
        // At 2⅔ rows the remainder is past half a row, so the wheel settles on 4 + 3 = 7.
        assertEquals(7, wheel.getCurrentItem());
        // The listener was told of the change, and the last new value it got is 7.
        assertEquals(7, (int) changes.get(changes.size() - 1));
    }

    @Test
    public void wrapContentWheelGrowsWhenItsEmptyAdapterIsFilled() {
        Application app = RuntimeEnvironment.getApplication();
        // The item count lives in a one-element array, so the anonymous adapter reads the value
        // the test changes later.
        final int[] count = {0};
        AbstractWheelAdapter adapter = new AbstractWheelAdapter(app, 0, 0) {
            @Override public int getItemsCount() { return count[0]; }
            @Override protected CharSequence getItemText(int index) { return "item " + index; }
        };
        WheelView wheel = new WheelView(app);
        wheel.setViewAdapter(adapter);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        // With no items and an unspecified height spec, the wheel measures to zero height.
        assertEquals(0, wheel.getHeight());

        count[0] = 10;
        adapter.notifyDataChangedEvent();
        // the data change must ask for a new measure, or the wheel keeps its zero height
        assertTrue(wheel.isLayoutRequested());
    }

    /**
     * Sends the event straight to onTouchEvent with meta state 0, skipping dispatch. The event is
     * recycled afterwards because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
