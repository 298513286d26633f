/*
 * Base for small marks that carry their own anti-aliased paint, size and optional cached bitmap.
 * The onDraw(x, y) overloads translate the canvas to that point, pass any extra value on to the
 * subclass's varargs onDraw, and then restore the canvas.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 根据尺寸和默认宽高生成对应的位图
 * 
 */
public abstract class UnitShape extends Shape {
	public UnitShape(Context context, AutoShapeHelper shapeHelper) {
		super(shapeHelper);
		mContext = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	protected Bitmap mBitmap;
	protected Context mContext;

	protected Paint mPaint;
	protected float mWidth;
	protected float mHeight;

	public void onDraw(Canvas canvas, float x, float y) {
		canvas.save();
		canvas.translate(x, y);
		onDraw(canvas);
		canvas.restore();
	}
	
	public void onDraw(Canvas canvas, float x, float y ,boolean isVerSus) {
		canvas.save();
		canvas.translate(x, y);
		onDraw(canvas,isVerSus);
		canvas.restore();
	}

	public void onDraw(Canvas canvas, float x, float y ,float stringHeight) {
		canvas.save();
		canvas.translate(x, y);
		onDraw(canvas,stringHeight);
		canvas.restore();
	}
	
	protected final boolean drawShapeWithoutUseBitmapCache = true;

	abstract Bitmap createUnitShapeBitmap();

	/**
	 * Recycles the cached bitmap and nulls the field, so calling release a second time does
	 * nothing.
	 */
	public void release() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
