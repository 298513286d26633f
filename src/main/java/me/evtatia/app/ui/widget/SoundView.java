/*
 * Draws five vertical bars rising from the bottom edge, each as tall as its level percent of the
 * view height. The width is cut into 11 equal slots and the bars sit in the odd ones, so gaps and
 * bars alternate. Levels are read from the Bar objects on every draw.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class SoundView extends View {
	
	private int measuredHeight;
	private int measuredWidth;
	private int defaultSize;
	private float barWidth;
	private Paint barPaint = new Paint();
	
	private Bar[] bars = new Bar[5];
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = measureWidth(widthMeasureSpec);
		measuredHeight = measureHeight(heightMeasureSpec);
		// Integer division: width 110 gives slots of 10, width 50 gives 4 and leaves 6 pixels
		// unused.
		barWidth = measuredWidth / 11;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1.3 slots wide, so each bar spills 0.15 slot into the gaps beside it.
		barPaint.setStrokeWidth(barWidth * 1.3F);
		for (int i = 0; i < 11; i++) {
			if (i % 2 != 0) {
				canvas.save();
				// Slot i is centered at (i + 0.5) slots, and i / 2 maps slots 1, 3, 5, 7, 9 to
				// bars 0 to 4; the origin moves to the bottom so a negative y rises, e.g. level 50
				// at height 200 draws up 100.
				canvas.translate((0.5F + i) * barWidth, measuredHeight);
				canvas.drawLine(0, 0, 0, - bars[i/2].level / 100.0F * measuredHeight, barPaint);
				canvas.restore();
			}
		}
	}
	
	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {			
			// Without EXACTLY the size falls back to defaultSize, capped by the limit under
			// AT_MOST.
			result = defaultSize;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {			
			result = defaultSize;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	protected SoundView() {
		super(null);
		for (int i = 0; i < bars.length; i++) {
			bars[i] = new Bar();
		}
	}
	
	class Bar {
		public int level;
	}
}
