package me.evtatia.app.player.decorate;

import android.graphics.Canvas;

/**
 * 形状抽象类
 * 
 * 
 * @param <T>
 */
public abstract class Shape<T> {
	/**
	 * Shared layout helper that supplies sizes, offsets and colors for drawing.
	 */
	protected AutoShapeHelper shapeHelper;

	public Shape(AutoShapeHelper shapeHelper) {
		this.shapeHelper = shapeHelper;
	}

	public AutoShapeHelper getShapeHelper() {
		return shapeHelper;
	}
	
	/**
	 * 画图形
	 * 
	 * @param canvas
	 *            画布
	 * @param t
	 *            附加参数
	 */
	public abstract void onDraw(Canvas canvas, T... t);
}
