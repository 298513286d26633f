/*
 * A grid that asks for enough height to show every row at once, so an enclosing scrolling list
 * does all the scrolling. On each lifted finger it passes the cell position to an optional
 * listener, which may claim the tap before GridView handles it.
 */
package me.evtatia.app.ui.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that shows all its cells (for use inside a scrolling list) and tells a listener
 * where a tap landed, so a tap beside the cells can be given to the row.
 */
public class NoScrollGirdView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * position: the cell under the finger, or a negative value outside every cell. Returns
         * true when the tap was taken care of.
         */
        boolean onTouchInvalidPosition(int position);
    }

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public NoScrollGirdView(Context context) {
        super(context);
    }

    public NoScrollGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGirdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so this is the largest size it can
        // carry; with AT_MOST the grid takes the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchInvalidPositionListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // pointToPosition gives INVALID_POSITION (-1) for a point between or beside the cells.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // The listener hears every up, on a cell or not; returning true keeps GridView from
            // seeing it.
            if (onTouchInvalidPositionListener.onTouchInvalidPosition(position)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
