/*
 * Draws a rounded-rectangle outline around a centered text view, stroked in the current text
 * color. Every constructor path reaches loadAttributes, which may replace the stroke width and
 * corner radius defaults with styled attribute values. onDraw strokes the outline after the text
 * is drawn, and skips it when the text is null or empty.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class RoundStrockTextView extends TextView {

    /**
     * Defaults in pixels, kept when the matching attribute is absent, since getDimension returns
     * its fallback argument in that case.
     */
    private float strokeWidth = 2;
    private float cornerRadius = 8;

    public RoundStrockTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public RoundStrockTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        loadAttributes(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public RoundStrockTextView(Context context) {
        this(context, null);
        loadAttributes(context, null);
    }

    public RoundStrockTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Attribute values come back from getDimension already converted to pixels; an unset index
        // yields the current field value, so calling this again with null attrs changes nothing.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundStrockTextView);
        // index 0: stroke width, index 1: corner radius
        strokeWidth = typedArray.getDimension(0, strokeWidth);
        cornerRadius = typedArray.getDimension(1, cornerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int strokeAdjust;
        // Rounding up to a whole pixel keeps the integer inset below in step with the painted
        // width; a stroke is centered on the rectangle edge, so without the inset half of it would
        // be clipped at the view bounds.
        strokeAdjust = (int) Math.ceil(strokeWidth);
        paint.setStrokeWidth(strokeAdjust);
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.STROKE);
        // Inset is half the stroke rounded up, e.g. strokeWidth 2.5 gives strokeAdjust 3 and an
        // inset of (3+1)/2 = 2 on every side.
        RectF oval = new RectF(0 + (strokeAdjust + 1) / 2, 0 + (strokeAdjust + 1) / 2, w - (strokeAdjust + 1) / 2, h - (strokeAdjust + 1) / 2);
        canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);
    }
}
