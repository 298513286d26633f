/*
 * Draws a beat-effect marker: the given name inside a ring, with a thin filled arc underneath. An
 * empty or null name drops the ring so that only the arc remains. onDraw draws it above the
 * current origin at a width given by the caller. createUnitShapeBitmap draws it into a bitmap at
 * the full beat width.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.text.TextUtils;

import me.evtatia.app.util2.ScreenMetrics;

public class UnitShapeSPH extends UnitShape {
	// use to draw
	private final String name;
	private final float shtTiedHeight;
	private final float nameSize;
	private final float strokeWidth;
	private final float circleRadius;
	
	public UnitShapeSPH(Context ctx,String name, AutoShapeHelper shapeHelper) {
		super(ctx,shapeHelper);
		this.name = name;
		this.shtTiedHeight = shapeHelper.mSixlineUnitHeight*0.5f;
		this.nameSize = shapeHelper.mEffectTextSize*0.8f;
		this.strokeWidth = shapeHelper.circleStrokeWidth;
		// An empty name gives a radius of 0, so the height shrinks to the arc alone.
		this.circleRadius = TextUtils.isEmpty(name)? 0: shapeHelper.mSixlineUnitHeight*0.5f;
	    this.mWidth = shapeHelper.fullBeatWidth;
	    // Two radii for the ring plus half a unit height for the arc; for example, a unit height
	    // of 40 gives 20*2 + 20 = 60.
	    this.mHeight = circleRadius * 2 + shtTiedHeight;
	}

	@Override
	public void onDraw(Canvas canvas, Object[] args) {
		if (args == null || args.length == 0) {
			throw new NullPointerException(
					"must give shape draw width(type float)");
		}
		// args[0] must be a Float width; missing args throw above.
		float shapeWidth = ((Float) args[0]).floatValue();
		canvas.save();
		// Lifts the shape by its full height so that its bottom edge sits on the origin; unlike
		// the tie, there is no horizontal shift.
		canvas.translate(0, -mHeight);
		drawShtShape(canvas, shapeWidth, mHeight);
		canvas.restore();
	}

	@Override
	Bitmap createUnitShapeBitmap() {
		Bitmap ret = Bitmap.createBitmap((int) Math.ceil(mWidth), (int) Math.ceil(mHeight), Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		drawShtShape(canvas, mWidth, mHeight);
		return ret;
	}

	/**
	 * 画圆圈内的名称和下方的弧线
	 */
	private void drawShtShape(Canvas canvas, float shapeWidth, float shapeHeight) {
        // 设置颜色
		mPaint.setColor(shapeHelper.getColors().getSixline_beat_effect_shp_color());
		mPaint.setTextSize(nameSize);
		mPaint.setStrokeWidth(strokeWidth);

		if(!TextUtils.isEmpty(name)){
			canvas.save();
			// Moves to the ring centre, horizontally centred and pushed down by twice the stroke
			// width so that the top of the stroke is not cut off.
			canvas.translate(shapeWidth/2, circleRadius + strokeWidth*2); // +自定义的strokeWidth
			mPaint.setStyle(Style.STROKE);
			canvas.drawCircle(0, 0, circleRadius, mPaint);
			
            // 画内部的字符
	        float nameWidth = ScreenMetrics.measureTextWidth(mPaint, name);
	        float nameHeight = ScreenMetrics.measureTextHeight(mPaint, name);
	        mPaint.setStyle(Style.FILL);
	        // Starts half the measured width to the left and puts the baseline half the measured
	        // height below the centre, which roughly centres the name in the ring.
	        canvas.drawText(name, -nameWidth * 0.5f, nameHeight * 0.5f, mPaint);
			canvas.restore();
		}

		// 画弧线
		canvas.save();
		// The arc is built upward from the bottom edge, so its y values are negative.
		canvas.translate(0, shapeHeight);
		Path fillPath = new Path();
		fillPath.reset();
		fillPath.moveTo(0, 0);
		// The outer edge peaks at shtTiedHeight/4 above the bottom and the inner edge at
		// shtTiedHeight/2. For example, a height of 20 gives edges 5 and 10 px up.
		fillPath.quadTo(shapeWidth * 0.5f, -shtTiedHeight * 0.5f, shapeWidth, 0);
		fillPath.quadTo(shapeWidth * 0.5f, -shtTiedHeight, 0, 0);
		fillPath.close();

		mPaint.setStyle(Style.FILL);
		canvas.drawPath(fillPath, mPaint);
		canvas.restore();
	}

	public String getName() {
		return name;
	}

	public float getWidth() {
		return mWidth;
	}
}
