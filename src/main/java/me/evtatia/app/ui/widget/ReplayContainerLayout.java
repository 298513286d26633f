/*
 * Measures itself at the full screen width, with the height derived from that width, whatever
 * constraints the parent passes.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.evtatia.app.util.DisplayUtils;

/**
 * 容器，宽度为屏幕宽度，宽高比固定为720:405
 */
public class ReplayContainerLayout extends FrameLayout
{
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // These hold plain pixel sizes despite their names; e.g. a 1080 px screen gives 1080 × 405
        // / 720 = 607.5, truncated to 607, and FrameLayout then sets these exact sizes, replacing
        // the ones set above.
        int childWidthMeasureSpec = DisplayUtils.getScreenWidth();
        int childHeightMeasureSpec = (int) ((float) childWidthMeasureSpec * 405 / 720);
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.EXACTLY));
    }

    protected ReplayContainerLayout()
    {
        super(null);
    }

    public ReplayContainerLayout(Context context)
    {
        super(context);
    }

    public ReplayContainerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
