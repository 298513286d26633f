/*
 * A LinearLayout that measures in sizeMode, AT_MOST by default, and always takes the full height
 * offered. In vertical orientation it keeps the first child at the top and spreads the other
 * visible children evenly down the rest of the height.
 */
package me.evtatia.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TitleLinearLayout extends LinearLayout {

    private int sizeMode = MeasureSpec.AT_MOST;

    public TitleLinearLayout(Context context) {
        super(context);
    }

    public TitleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public TitleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public TitleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the offered height but forces the mode, so an EXACTLY 500 reaches the children as
        // AT_MOST 500.
        if (MeasureSpec.getMode(heightMeasureSpec) != sizeMode) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), sizeMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // The layout's own height is always the offered size, whatever the children need.
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getOrientation() == HORIZONTAL || getChildCount() < 2) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int childCount = getChildCount(), visibleChildCount = 0;
        // Counting starts at 1 because the first child is the fixed header and never shares the
        // spare height.
        for (int i = 1; i < childCount; i++) {
            visibleChildCount += getChildAt(i).getVisibility() != GONE ? 1 : 0;
        }
        if (visibleChildCount < 2) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // For example, a height of 600, a first child of 100 and two other visible children give
        // each child a 250-pixel band.
        int scrollY = (getMeasuredHeight() - getChildAt(0).getMeasuredHeight()) / visibleChildCount;
        int top = 0, width, height;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                if (i == 0) {
                    top = height;
                    child.layout(0, 0, width, height);
                } else {
                    // This equals top + scrollY, so each child's bottom sits at the bottom of its
                    // band: 350, then 600, in the example. Children are placed at x 0, with no
                    // padding or gravity applied.
                    top = top + scrollY - height + height;
                    child.layout(0, top - height, width, top);
                }
            }
        }
    }

    /**
     * The layout request makes the next measure use the new mode.
     */
    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
        postInvalidate();
        requestLayout();
    }
}
