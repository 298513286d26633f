/*
 * Grid view that measures its full content height instead of scrolling internally.
 */
package me.evtatia.app.ui.widget;

import android.widget.GridView;

public class ScrolledGridView extends GridView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
        // thirty.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected ScrolledGridView() {
        super(null);
    }
}
