/*
 * Draws a filled crescent tie in the numbered-notation colour that bows upward or downward
 * depending on upOrDown. onDraw draws it at a width given by the caller so that it ends at the
 * current origin. createUnitShapeBitmap draws it at the full beat width without any offset.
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

public class UnitShapeNumberedTied extends UnitShape {

	/**
	 * Fixed per instance; the manager uses it as this shape's cache key.
	 */
	final boolean upOrDown;
	
	public boolean isUpOrDown() {
		return upOrDown;
	}

	public UnitShapeNumberedTied(Context ctx, AutoShapeHelper shapeHelper, boolean upOrDown) {
		super(ctx, shapeHelper);
		
		this.upOrDown = upOrDown;
		this.mWidth = shapeHelper.fullBeatWidth;
		// The height is 40% of a six-line unit, and the crescent's thickness scales with it.
		this.mHeight = shapeHelper.mSixlineUnitHeight*0.4f;
	}
	
	@Override
	public void onDraw(Canvas canvas, Object[] args) {
		if (args == null || args.length==0) {
			throw new NullPointerException("must give shape draw width(type float)");
		}
		// args[0] must be a Float width; missing args throw above, and any other type fails this
		// cast.
		float shapeWidth = ((Float)args[0]).floatValue();
		canvas.save();
		
		if(upOrDown) {
			// Shifts left by the width so the tie ends at the origin. The upward tie is also
			// raised by its height so its baseline lies on the origin, while the downward tie
			// hangs below it.
			canvas.translate(-shapeWidth, -mHeight);
		} else {
			canvas.translate(-shapeWidth, 0);
		}
		
		drawTiedShape(canvas, shapeWidth, mHeight);
		
		canvas.restore();
	}

	@Override
	Bitmap createUnitShapeBitmap() {
		Bitmap ret = Bitmap.createBitmap( (int)Math.ceil(mWidth), (int)Math.ceil(mHeight), Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		drawTiedShape(canvas, mWidth, mHeight);
	    return ret;
	}
	
	private void drawTiedShape(Canvas canvas, float shapeWidth, float shapeHeight){
		if (upOrDown) {
			Path fillPath = new Path();
			fillPath.reset();
			fillPath.moveTo(0, shapeHeight);
			// The outer curve peaks at h/2 in the middle and the inner curve at 3h/4, so the
			// crescent is h/4 thick at its centre. For example, with h = 20 the edges are at y 10
			// and 15.
			fillPath.quadTo(shapeWidth*0.5f, 0, shapeWidth, shapeHeight);
			fillPath.quadTo(shapeWidth*0.5f, shapeHeight*0.5f, 0, shapeHeight);
			fillPath.close();

			mPaint.setStyle(Style.FILL);
			mPaint.setColor(shapeHelper.getColors().getSixline_numbered_notation_color());
			canvas.drawPath(fillPath, mPaint);
			
		} else {
			Path fillPath = new Path();
			fillPath.reset();
	        fillPath.moveTo(0, 0);
	        // This mirrors the upward case: the edges reach y h/4 and h/2 in the middle, again h/4
	        // apart.
	        fillPath.quadTo(shapeWidth*0.5f, shapeHeight*0.5f, shapeWidth, 0);
	        fillPath.quadTo(shapeWidth*0.5f, shapeHeight, 0, 0);
	        fillPath.close();

	        mPaint.setStyle(Style.FILL);
	        mPaint.setColor(shapeHelper.getColors().getSixline_numbered_notation_color());
	        canvas.drawPath(fillPath, mPaint);
		}
	}

	public float getWidth() {
		return mWidth;
	}
	
	public float getHeight() {
		return mHeight;
	}
}
