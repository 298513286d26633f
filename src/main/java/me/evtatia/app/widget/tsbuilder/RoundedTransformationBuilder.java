/*
 * Collects corner radius, border width, border colour and an oval flag through chained setters,
 * then builds an immutable Picasso Transformation from them. The transform paints the source
 * bitmap through a shader into a same-sized bitmap, clipped to a rounded rectangle or an oval, and
 * can stroke a border on top. Its key encodes every setting, so Picasso's cache keeps each
 * combination apart.
 */
package me.evtatia.app.widget.tsbuilder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation that gives a loaded bitmap rounded corners (or an oval) and an
 * optional border.
 */
public class RoundedTransformationBuilder {
    /**
     * Stored in pixels; the setters convert from dp.
     */
    private float cornerRadius;
    private float borderWidth;
    private int borderColor = 0xFF000000;
    private boolean oval;

    /**
     * Uses the system display metrics, so no Context is needed; 8dp at density 2 gives 16 pixels.
     */
    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        cornerRadius = dp(radius);
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        borderWidth = dp(width);
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        borderColor = color;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // Copies the settings into finals, so changing the builder later does not alter a
        // Transformation already built.
        final float radius = cornerRadius;
        final float border = borderWidth;
        final int color = borderColor;
        final boolean isOval = oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The clamped shader fills only the drawn shape, so pixels outside the rounded
                // shape or oval stay transparent in the new bitmap.
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
                if (border > 0) {
                    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
                    stroke.setStyle(Paint.Style.STROKE);
                    stroke.setStrokeWidth(border);
                    stroke.setColor(color);
                    // The stroke straddles its path, so insetting by half its width keeps the
                    // whole border inside the bitmap; a 4px border is drawn on a rect 2px in from
                    // each edge.
                    rect.inset(border / 2, border / 2);
                    if (isOval) {
                        canvas.drawOval(rect, stroke);
                    } else {
                        canvas.drawRoundRect(rect, radius, radius, stroke);
                    }
                }
                // createBitmap returned a new bitmap, so the source is recycled here, as Picasso
                // expects of a transform that returns a different bitmap.
                if (output != source) {
                    source.recycle();
                }
                return output;
            }

            @Override
            public String key() {
                // In oval mode the radius is not drawn but is still part of the key.
                return "rounded(r=" + radius + ", b=" + border + ", c=" + color + ", oval=" + isOval + ")";
            }
        };
    }
}
