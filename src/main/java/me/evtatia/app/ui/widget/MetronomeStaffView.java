/*
 * Draws a ruler: a horizontal baseline as wide as the screen's short side, with ticks every
 * spacing pixels. Every fifth tick is a tall major tick reaching the top, and the rest are short
 * minor ticks rising from the baseline.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.ScreenMetrics;

public class MetronomeStaffView extends View {
	private Paint paint;
	private int colorRes;
	private int width;
	private int spacing;
	private final int groupSize = 5;
	private int lineWidth = 2;
	private int tickWidth = 2;
	private int majorTickWidth = 4;
	private int minorTickLength = 6;
	private int baselineY = 10;
	
	public MetronomeStaffView(Context context) {
		this(context, null);
	}
	
	public MetronomeStaffView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MetronomeStaffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		colorRes = R.color.metronoment_stroke_color;
		width = ScreenMetrics.getInstance().getShortSide();
		paint = new Paint();
		spacing = 15;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getLayoutParams().width = width;
		// The height is the baseline position plus half its stroke, 10 + 1 = 11, so the lower half
		// of the baseline is not cut off; the view must already have layout params.
		getLayoutParams().height = (int) (baselineY + lineWidth * 0.5f);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		paint.setColor(getResources().getColor(colorRes));
		paint.setStrokeWidth(lineWidth);
		canvas.drawLine(0, 0 + baselineY, width, 0 + baselineY, paint);
		int count = 0;
		int x = 0;
		// 刻度从第一个间距处开始绘制，每 groupSize 个画一条长刻度
		while (x < width) {
			x += spacing;
			// count starts at 0, so the first tick, at x = spacing, is major, then every fifth
			// tick after it: with spacing 15 that gives x = 15, 90, 165.
			if ((count++) % groupSize == 0) {
				paint.setStrokeWidth(majorTickWidth);
				canvas.drawLine(x, 0, x, baselineY, paint);
			}
			else {
				paint.setStrokeWidth(tickWidth);
				canvas.drawLine(x, baselineY - minorTickLength, x, baselineY, paint);	
			}
		}
		canvas.restore();
	}
}
