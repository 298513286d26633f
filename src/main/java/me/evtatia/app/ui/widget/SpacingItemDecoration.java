/*
 * Adds a top gap to every RecyclerView item except the one at adapter position 0, so space appears
 * only between items; the dp value is converted to pixels once, in the constructor.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.evtatia.app.util.DisplayUtils;

/**
 * 此类用于将RecyclerView中的ItemView竖直间隔开，space为间隔dp值
 *
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacingItemDecoration(int space) {
        this.space = DisplayUtils.dpToPx(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = space;
        }
    }
}
