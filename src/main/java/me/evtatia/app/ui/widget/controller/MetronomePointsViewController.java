/*
 * Custom view drawing a row of pointCount filled circles, the one at actionPosition in the active
 * colour and the rest in the default colour. Both setters redraw through invalidate(), and
 * changing the count also moves the highlight back to the first point. The colours are kept as
 * resource ids and resolved on every draw.
 */
package me.evtatia.app.ui.widget.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.LayoutDimens;
import me.evtatia.app.util.DisplayUtils;

public class MetronomePointsViewController extends View {

    private Paint paint;
    private int defaultColor;
    private int activeColor;
    private int pointCount = 4;

    private int actionPosition =0;

    public MetronomePointsViewController(Context context) {
        this(context, null);
    }

    public MetronomePointsViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetronomePointsViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the default measured width and height is a fifteenth of the short screen side,
        // whatever the parent offers.
        setMeasuredDimension(getMeasuredWidth(), (int) LayoutDimens.getDimens().getShortSideFifteenth());
    }

    public int getPointCounts(){
        return pointCount;
    }

    public void setPointCounts(int count) {
        pointCount = count;
        actionPosition = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pointCount; i++) {
            // A position outside 0 to pointCount - 1 highlights no point, and a count of zero
            // draws nothing.
            if (i == actionPosition) {
                paint.setColor(getResources().getColor(activeColor));
            } else {
                paint.setColor(getResources().getColor(defaultColor));
            }
            float totalWidth = DisplayUtils.getScreenWidth();
            // Half the smaller of two limits. Example: a 1080 px screen width, 4 points and a 72
            // px fifteenth give min(1080 / 6.5 = 166.2, 43.2) * 0.5 = 21.6.
            float radius = Math.min(totalWidth / (pointCount + (pointCount + 1) * 0.5f),
                    LayoutDimens.getDimens().getShortSideFifteenth() * 0.6f) * 0.5f;

            // Centres the row on the screen width, not the view width: n diameters plus n - 1 gaps
            // of one radius span (3n - 1) radii. With r = 21.6 and 4 points the span is 237.6, the
            // first centre 442.8 and each next 64.8 further right.
            canvas.drawCircle((totalWidth - (pointCount * 2 + (pointCount - 1)) * radius) * 0.5f + radius + i * 3 * radius, getMeasuredHeight() *0.5f, radius, paint);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
        defaultColor = R.color.metronome_point_default_color;
        activeColor = R.color.green_color;
    }

    public int getActionPosition() {
        return actionPosition;
    }

    public void setActionPosition(int position) {
        actionPosition = position;
        invalidate();
    }


}
