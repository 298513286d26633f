/*
 * An expandable list that overlays an optional IndexBar. The bar is drawn on top of the list, gets
 * the first claim on touches, and is kept in step with the list's adapter and size. The
 * fast-scroll flag is only stored and returned here, and the base implementation is not called.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class IndexableExpandableListView extends ExpandableListView {

    private GestureDetector gestureDetector;
    /**
     * May be null; each forwarding method checks it before use.
     */
    IndexBar indexBar;
    private boolean fastScrollEnabled;

    protected IndexableExpandableListView() {
        super(null);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        this.fastScrollEnabled = fastScrollEnabled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the bar lies over the list rows.
        if (this.indexBar != null) {
            indexBar.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch the bar consumes never reaches the gesture detector or the list.
        if (this.indexBar != null && this.indexBar.onTouchEvent(ev))
            return true;

        // The detector is created lazily, on the first touch the bar leaves alone.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(),
                    new GestureListener(this));
        }
        // Its result is ignored, so the list still handles every event it is given.
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (this.indexBar != null) {
            this.indexBar.setAdapter(adapter);
        }
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged( w,  h,  oldw,  oldh);
		if (this.indexBar != null) {
			indexBar.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
