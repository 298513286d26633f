/*
 * Checks that CollapsibleTextView limits a long text to five lines and that its switch label
 * toggles between the full and the collapsed display. After each text change or click, the view is
 * measured and laid out again before its line count, label and height are checked.
 */
package me.evtatia.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollapsibleTextViewTest {

    @Test
    public void longTextCollapsesToFiveLinesAndTheSwitchTogglesIt() {
        Application app = RuntimeEnvironment.getApplication();
        CollapsibleTextView view = new CollapsibleTextView(app);
        // Ten lines, more than the five-line limit, so the switch must appear.
        view.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        TextView op = (TextView) view.findViewById(R.id.desc_op);

        measure(view);
        assertEquals(View.VISIBLE, op.getVisibility());
        assertEquals("全文", op.getText().toString());
        assertEquals(5, view.contentText.getLineCount());
        // The collapsed height is kept to show that expanding grows the view and collapsing
        // returns it to exactly this height.
        int collapsed = view.getMeasuredHeight();

        op.performClick();
        measure(view);
        assertEquals("收起", op.getText().toString());
        assertEquals(10, view.contentText.getLineCount());
        assertTrue(view.getMeasuredHeight() > collapsed);

        op.performClick();
        measure(view);
        assertEquals("全文", op.getText().toString());
        assertEquals(collapsed, view.getMeasuredHeight());

        // a short text shows no switch
        view.setText("one line");
        measure(view);
        assertEquals(View.GONE, op.getVisibility());
    }

    private static void measure(View view) {
        // Exactly 400 px wide with unbounded height, so the measured height follows the number of
        // lines shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
