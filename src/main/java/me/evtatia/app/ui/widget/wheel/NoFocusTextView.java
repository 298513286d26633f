/*
 * Lets a text view with tappable spans sit inside a clickable list row: a tap on a span runs it,
 * and every other touch is reported as unhandled so it reaches the row. The view's onTouchEvent
 * lets TextView pass the touch to its movement method, then returns the linkHit flag that the
 * shared LinkMovement instance recorded for that touch. The flag therefore describes this view's
 * touches only when LinkMovement.getInstance() is its movement method.
 */
package me.evtatia.app.ui.widget.wheel;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links can be tapped without it taking the row's touches: a tap on a link runs
 * the link, any other touch goes on to the parent (the list row), so the row stays clickable.
 */
public class NoFocusTextView extends TextView {

    public NoFocusTextView(Context context) {
        super(context);
    }

    public NoFocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the movement method tells whether the touch was on a link
        super.onTouchEvent(event);
        return LinkMovement.getInstance().linkHit;
    }

    /**
     * Reporting nothing focusable keeps a list that holds this view treating the whole row as
     * clickable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * Runs a tapped ClickableSpan and reports a touch outside the links as not handled.
     */
    public static class LinkMovement extends LinkMovementMethod {
        private static LinkMovement instance;
        /**
         * Shared by every view that uses the single instance; it holds the result of the latest
         * down or up event.
         */
        boolean linkHit;

        public static LinkMovement getInstance() {
            if (instance == null) {
                instance = new LinkMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // The touch position is turned into layout coordinates by removing the padding and
                // adding the scroll, so it matches the text layout's offsets.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                ClickableSpan[] links = new ClickableSpan[0];
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    links = buffer.getSpans(off, off, ClickableSpan.class);
                }
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        // On a down the link is only selected, so it shows as pressed; the click
                        // itself waits for the up.
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    linkHit = true;
                    return true;
                }
                Selection.removeSelection(buffer);
                linkHit = false;
                return false;
            }
            // Moves and other actions repeat the last answer, so a gesture that began on a link
            // stays with this view.
            return linkHit;
        }
    }
}
