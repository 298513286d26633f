/*
 * Custom view that draws progress as an arc running clockwise from the top, inside the largest
 * square that fits at its top-left corner. The constructor reads the progress color and stroke
 * width from styled attributes. onDraw rebuilds the square and the arc on every frame from
 * progress, maxProgress, showMode and showPercentText. Only setProgress and
 * setProgressNotInUiThread request a redraw; the other setters take effect at the next draw.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmetro.evtatia.R;

public class CircleProgressBar extends View {
    /**
     * Denominator of the sweep in onDraw. At zero, the float division yields Infinity or NaN
     * instead of an angle.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private int progressColor;

    private int progressStrokeWidth = 4;


    private boolean showPercentText = false;

    /**
     * A value of 1 selects a filled pie with an outline; any other value draws only the stroked
     * arc.
     */
    private int showMode = 0;
    /**
     * ARGB value with alpha 0xcc, about 80% opaque, used only as the pie background in mode 1.
     */
    private int progressBackgroundColor = 0xccFFFFFF;
    private int textColor = 0xffFFFFFF;

    RectF arcBounds = new RectF();

    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read as the stroke width (default 4 px) and index 1 as the progress color,
        // both relative to the R.styleable.CircleProgressBar array.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        progressColor = ta.getColor(1, Color.parseColor("#2ecc71"));
        progressStrokeWidth = ta.getDimensionPixelSize(0, 4);
        paint.setColor(progressColor);
    }

    public void setShowMode(int mode) {
        this.showMode = mode;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int length = viewHeight;
        int width = viewWidth;
        // Clamps to the shorter side so the arc stays circular. For example, a 300x200 view draws
        // within the 200x200 square at its left edge.
        if (viewWidth != viewHeight) {
            if (viewWidth > viewHeight) {
                length = viewHeight;
                width = viewHeight;
            } else {
                length = viewWidth;
                width = viewWidth;
            }
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insets by half the stroke so the stroke stays inside the square. This is integer
        // division, so a stroke of 5 insets by 2 px.
        arcBounds.left = progressStrokeWidth / 2; // Shape starting x coordinate
        arcBounds.top = progressStrokeWidth / 2; // Shape starting y coordinate
        arcBounds.right = width - progressStrokeWidth / 2; //Shape end x coordinates
        arcBounds.bottom = length - progressStrokeWidth / 2; //Shape end y coordinates


        if (showMode == 1) {
            paint.setColor(this.progressBackgroundColor);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Mode 1 draws three layers in order: a full 360-degree wedge in the background color,
            // the progress wedge over it, then the same sweep again as an outline of
            // progressStrokeWidth.
            canvas.drawArc(arcBounds, -90, 360, true, paint);

            paint.setColor(this.progressColor);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The sweep is in degrees. Progress 25 of max 100 gives 90, a quarter turn clockwise
            // from -90, which is the top.
            canvas.drawArc(arcBounds, -90, ((float) progress / (float) maxProgress) * 360, true, paint);


            paint.setColor(this.progressColor);
            paint.setStrokeWidth(progressStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(arcBounds, -90, ((float) progress / (float) maxProgress) * 360, false, paint);

        } else {
            paint.setColor(progressColor);
            // Paint is still STROKE with progressStrokeWidth from the setup above, so this path
            // draws only the arc and no background ring.
            canvas.drawArc(arcBounds, -90, ((float) progress / (float) maxProgress) * 360, false, paint);
        }

        // Text size is a quarter of the square's side, and the baseline sits half that below
        // center. For side 200 that gives size 50 at y = 125, with x centered by the measured
        // width. The paint still holds progressColor here.
        if (showPercentText) {
            paint.setStrokeWidth(1);
            String text = this.progress + "%";
            int textHeight = length / 4;
            paint.setTextSize(textHeight);
            int textWidth = (int) paint.measureText(text, 0, text.length());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, width / 2 - textWidth / 2, length / 2 + textHeight / 2, paint);
        }
    }

    public void setShowPercentText(boolean showPercentText) {
        this.showPercentText = showPercentText;
    }

    public int getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public void setProgressStrokeWidth(int progressStrokeWidth) {
        this.progressStrokeWidth = progressStrokeWidth;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Sets the current progress and redraws; call this on the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets the current progress and schedules a redraw with postInvalidate, for use off the UI thread.
     */
    public void setProgressNotInUiThread(int propress) {
        // postInvalidate only queues the redraw, so the new value appears on the next UI-thread
        // frame.
        this.progress = propress;
        this.postInvalidate();
    }

}
