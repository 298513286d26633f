/*
 * Draws a speech-bubble shape made of a rounded rectangle and a triangular arrow on one side,
 * sized from styled attributes or setters. Each onDraw builds both paths with their origin at
 * zero. drawRoundRectAndArrow then translates and rotates the canvas to place them, once with a
 * stroke paint and once with a fill paint. arrowDirection picks the side (2 top, 3 right, 4
 * bottom, anything else left). arrowGravity picks the spot along that side (-1 start plus margin,
 * 0 centre, anything else end minus margin).
 */
package me.evtatia.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmetro.evtatia.R;

/**
 * 圆角矩形气泡
 */
public class RoundRectWithArrow extends View
{
    // 箭头描边颜色
    private int arrowStrokeColor;
    // 箭头背景色
    private int arrowBackgroundColor;
    // 箭头方向
    private int arrowDirection;
    // 箭头对齐方式
    private int arrowGravity;
    // 箭头描边大小
    private float arrowStrokeWidth;
    // 箭头高度
    private float arrowHeight;
    // 箭头底部长度
    private float arrowBottomWidth;
    // 箭头距离边缘距离,用于箭头对齐方式
    private float arrowMargin;
    // 圆角矩形X轴半径
    private float radioX;
    // 圆角矩形y轴半径
    private float radioY;

    public RoundRectWithArrow(Context context)
    {
        super(context);
    }

    public RoundRectWithArrow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundRectWithArrow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public RoundRectWithArrow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Reads the RoundRectWithArrow styleable by index. Colours default to 0 (fully transparent)
     * and direction to 1 (left); every other value defaults to its current field value, which is 0
     * from a constructor, so gravity defaults to centred. The Context-only constructor skips this
     * and leaves every field 0.
     */
    private void initAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectWithArrow);
        arrowStrokeColor = typedArray.getColor(1, 0x00000000);
        arrowBackgroundColor = typedArray.getColor(4, 0x00000000);
        arrowGravity = typedArray.getInt(8, arrowGravity);
        arrowDirection = typedArray.getInt(9, 1);
        arrowStrokeWidth = typedArray.getDimension(0, arrowStrokeWidth);
        arrowHeight = typedArray.getDimension(2, arrowHeight);
        arrowBottomWidth = typedArray.getDimension(3, arrowBottomWidth);
        arrowMargin = typedArray.getDimension(5, arrowMargin);
        radioX = typedArray.getDimension(6, radioX);
        radioY = typedArray.getDimension(7, radioY);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Path roundRectPath = getRoundRectPath();
        Path arrowPath = getArrowPath();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(arrowStrokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arrowStrokeWidth);
        // Stroke first, then fill with the same paths: the fill covers the inner half of each
        // centred stroke, and the arrow's closing base edge lies on the rectangle's edge, so the
        // two fills hide it and leave one outline around the joined shape.
        drawRoundRectAndArrow(canvas, roundRectPath, arrowPath, paint);
        paint.setColor(arrowBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        drawRoundRectAndArrow(canvas, roundRectPath, arrowPath, paint);
        roundRectPath.reset();
        arrowPath.reset();
    }

    private void drawRoundRectAndArrow(Canvas canvas, Path roundRectPath, Path arrowPath, Paint paint)
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The arrow's height comes out of the axis it sticks out along: left and right arrows
        // shrink the width, top and bottom arrows the height; e.g. width 200, padding 10 per side,
        // arrowHeight 20 and direction 1 give contentWidth 160.
        float contentWidth = width - paddingLeft - paddingRight - ((arrowDirection == 1 || arrowDirection == 3) ? arrowHeight : 0);
        float contentHeight = height - paddingTop - paddingBottom - ((arrowDirection == 2 || arrowDirection == 4) ? arrowHeight : 0);
        // 画圆角矩形
        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        // Only left (1) and top (2) arrows push the rectangle past the arrow; for right and bottom
        // arrows the arrow sits in the space left after the rectangle.
        canvas.translate(arrowDirection == 1 ? arrowHeight : 0, arrowDirection == 2 ? arrowHeight : 0);
        canvas.drawPath(roundRectPath, paint);
        canvas.restore();
        // 画箭头
        // 对齐方式
        canvas.save();
        switch (arrowDirection)
        {
            // The arrow path points toward negative x, and each rotation turns the canvas
            // clockwise, so the translate that follows works in rotated axes. After 90 degrees,
            // local (paddingTop, -x) lands on screen at (x, paddingTop); e.g. width 200, padding
            // 10, arrowHeight 20 and gravity 0 give contentWidth 180 and a tip at (100, 10).
            case 2:
                //箭头方向，上
                canvas.rotate(90, 0, 0);
                canvas.translate(paddingTop, 0 - (arrowGravity == -1 ? paddingLeft + arrowMargin : arrowGravity == 0 ? paddingLeft + contentWidth / 2 : width - paddingRight - arrowMargin));
                break;
            case 3:
                //箭头方向，右
                canvas.rotate(180, 0, 0);
                // After 180 degrees both axes flip, so the negated offsets put the tip at (width -
                // paddingRight, chosen y), with the base extending left.
                canvas.translate(0 - (width - paddingRight), 0 - (arrowGravity == -1 ? paddingTop + arrowMargin : arrowGravity == 0 ? paddingTop + contentHeight / 2 : height - paddingBottom - arrowMargin));
                break;
            case 4:
                //箭头方向，下
                canvas.rotate(270, 0, 0);
                // After 270 degrees local x runs up the screen and local y runs right, so the tip
                // lands at (chosen x, height - paddingBottom), with the base above it.
                canvas.translate(0 - (height - paddingBottom), arrowGravity == -1 ? paddingLeft + arrowMargin : arrowGravity == 0 ? paddingLeft + contentWidth / 2 : width - paddingRight - arrowMargin);
                break;
            default:
                //箭头方向，左
                canvas.translate(paddingLeft, arrowGravity == -1 ? paddingTop + arrowMargin : arrowGravity == 0 ? paddingTop + contentHeight / 2 : height - paddingBottom - arrowMargin);
                break;
        }
        canvas.drawPath(arrowPath, paint);
        canvas.restore();
    }

    private Path getArrowPath()
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        float contentWidth = width - paddingLeft - paddingRight - ((arrowDirection == 1 || arrowDirection == 3) ? arrowHeight : 0);
        float contentHeight = height - paddingTop - paddingBottom - ((arrowDirection == 2 || arrowDirection == 4) ? arrowHeight : 0);
        Path path = new Path();
        // When padding and arrow leave no room, both path builders return empty paths, so nothing
        // is drawn.
        if (contentWidth <= 0 || contentHeight <= 0)
        {
            return path;
        }
        // 箭头描边
        path.moveTo(arrowHeight, 0 - arrowBottomWidth / 2);
        path.lineTo(0, 0);
        path.lineTo(arrowHeight, arrowBottomWidth / 2);
        path.close();
        return path;
    }

    private Path getRoundRectPath()
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        float contentWidth = width - paddingLeft - paddingRight - ((arrowDirection == 1 || arrowDirection == 3) ? arrowHeight : 0);
        float contentHeight = height - paddingTop - paddingBottom - ((arrowDirection == 2 || arrowDirection == 4) ? arrowHeight : 0);
        Path roundRectPath = new Path();
        if (contentWidth <= 0 || contentHeight <= 0)
        {
            return roundRectPath;
        }
        // 圆角矩形描边
        RectF rectF = new RectF(0, 0, contentWidth, contentHeight);
        roundRectPath.addRoundRect(rectF, radioX, radioY, Path.Direction.CW);
        return roundRectPath;
    }

    /**
     * These setters only store the value; it is read the next time onDraw runs.
     */
    public void setArrow_stroke_color(int arrow_stroke_color)
    {
        this.arrowStrokeColor = arrow_stroke_color;
    }

    public void setArrow_background_color(int arrow_background_color)
    {
        this.arrowBackgroundColor = arrow_background_color;
    }

    /**
     * Values other than 2, 3 and 4 draw a left arrow, but only 1 also reserves the arrow's height
     * and shifts the rectangle right.
     */
    public void setArrow_direction(int arrow_direction)
    {
        this.arrowDirection = arrow_direction;
    }

    public void setArrow_gravity(int arrow_gravity)
    {
        this.arrowGravity = arrow_gravity;
    }

    public void setArrow_stroke_width(float arrow_stroke_width)
    {
        this.arrowStrokeWidth = arrow_stroke_width;
    }

    public void setArrow_height(float arrow_height)
    {
        this.arrowHeight = arrow_height;
    }

    public void setArrow_bottom_width(float arrow_bottom_width)
    {
        this.arrowBottomWidth = arrow_bottom_width;
    }

    public void setArrow_margin(float arrow_margin)
    {
        this.arrowMargin = arrow_margin;
    }

    public void setRadioX(float radioX)
    {
        this.radioX = radioX;
    }

    public void setRadioY(float radioY)
    {
        this.radioY = radioY;
    }
}
