/*
 * Clips the image to a rounded rectangle or an oval, lets ImageView draw inside that clip, and
 * then draws the border on top without the clip. Each setter only stores the value and redraws,
 * because none of them changes the view's size.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

/**
 * An ImageView drawn inside rounded corners (or an oval) with an optional border: attributes
 * riv_corner_radius, riv_border_width, riv_border_color, riv_oval.
 */
public class RoundedImageView extends ImageView {
    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.BLACK;
    private boolean oval;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        // Both default to 0, so without attributes the corners are square and there is no border.
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
        borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds and path are built again on every draw, so a change of size needs no other
        // handling.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore keep the clip to the image alone, so the border is drawn after it and
        // is not cut by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            float half = borderWidth / 2;
            // A stroke is centered on its outline, so insetting by half the width keeps it inside
            // the view: a 4px border is drawn on an outline 2px in from each edge.
            bounds.inset(half, half);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            if (oval) {
                canvas.drawOval(bounds, borderPaint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }
}
