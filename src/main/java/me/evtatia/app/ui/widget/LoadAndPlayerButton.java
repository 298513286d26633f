/*
 * Draws one of three looks for a circular player button, chosen by state: a filled play triangle
 * inside an outlined oval, a spinner of twelve fading spokes, or a pause icon with a green
 * progress arc. onMeasure sizes the view and derives the stroke width that all three drawings
 * share. onDraw picks the drawing from state. Callers drive the view through the setters: setState
 * switches the look, setLoadingDegree turns the spinner, and setCurrentTime advances the arc
 * against totalTime.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Button that shows a play icon, a loading spinner or a playback progress ring.
 */
public class LoadAndPlayerButton extends View {
	/**
	 * These are the values setState accepts; any other value, including the initial 0, makes
	 * onDraw draw nothing.
	 */
	private static final int STATE_PLAY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_RECEORDING = 3;

	private float strokeWidth;
	private int width;
	private int height;
	/**
	 * One Paint is shared by every drawing, so each draw method sets the color and stroke it
	 * needs, and drawSpinner restores full alpha when it finishes.
	 */
	private Paint paint = new Paint();
	private long currentTime;
	private long totalTime;
	private int defaultSize;
	private int loadingDegree;
	private int state;

	protected LoadAndPlayerButton() {
		super(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.width = measureWidth(widthMeasureSpec);
		this.height = measureHeight(heightMeasureSpec);

		// The stroke is one twentieth of the measured width, so a 100 px view draws 5 px lines.
		strokeWidth = this.width / 20f;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		switch (state) {
		case STATE_PLAY:
			drawPlayIcon(canvas);
			break;
		case STATE_LOADING:
			drawSpinner(canvas);
			break;
		case STATE_RECEORDING:
			drawProgressRing(canvas);
			break;
		}
	}

	private void drawSpinner(Canvas canvas) {
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0xffffffff);

		canvas.save();
		canvas.rotate(loadingDegree, width * 0.5f, height * 0.5f);
		for (int degree = 0; degree < 360; degree += 30) {
			canvas.save();
			// Alpha grows with each spoke's angle, from 0 at 0° up to 255*330/360 ≈ 233 at 330°,
			// which gives the spinner a fading tail.
			paint.setAlpha((int) (255 * degree / 360f));
			canvas.rotate(degree, width * 0.5f, height * 0.5f);
			canvas.translate(width / 2f, height / 10f);
			canvas.drawLine(0, 0, 0, height / 6f, paint);
			canvas.restore();
		}
		canvas.restore();
		paint.setAlpha(0xff);
	}

	private void drawProgressRing(Canvas canvas) {
		// radius holds 80% of the view width and the local width holds 80% of the height, so the
		// background oval spans those extents around the center; length and space size the pause
		// bars.
		float radius = this.width * 0.8f;
		float width = this.height * 0.8f;
		float length = radius / 3;
		float space = width / 4;
		
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.save();
		
		// 背景圆
		canvas.translate(this.width * 0.5f, this.height * 0.5f);
		canvas.translate(-0.5f * radius, -0.5f * width);
		canvas.drawArc(new RectF(0, 0, radius, width), 0f, 360f, false, paint);

		canvas.restore();
		
		paint.setStrokeWidth(strokeWidth);
		// 暂停图标
		canvas.save();
		canvas.translate(this.width * 0.5f, this.height * 0.5f);
		canvas.translate(-0.5f * space, -0.5f * length);
		canvas.drawLine(0, 0, 0, length, paint);
		canvas.restore();

		canvas.save();
		canvas.translate(this.width * 0.5f, this.height * 0.5f);
		canvas.translate(0.5f * space, -0.5f * length);
		canvas.drawLine(0, 0, 0, length, paint);
		canvas.restore();
		
		paint.setColor(0xff00ff00);
		
		// The sweep is currentTime's share of totalTime in degrees, so 30 of 120 gives 90°.
		// totalTime must be non-zero, or the float division yields infinity or NaN.
		float degree = currentTime * 360f / totalTime;
		canvas.save();
		// Turning the canvas by -90° moves the arc's 0° start from three o'clock to twelve, so
		// progress grows clockwise from the top.
		canvas.rotate(-90, this.width * 0.5f, this.height * 0.5f);
		// 进度条
		canvas.drawArc(
				new RectF(0 + strokeWidth, 0 + strokeWidth, this.width - strokeWidth, 
						this.height - strokeWidth), 0f, degree, false, paint);

		canvas.restore();
	}

	private void drawPlayIcon(Canvas canvas) {
		float radius = this.width * 0.8f;
		float width = this.height * 0.8f;
		float length = radius / 3;
		float space = width / 4;

		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		
		canvas.save();
		
		// 背景圆
		canvas.translate(this.width * 0.5f, this.height * 0.5f);
		canvas.translate(-0.5f * radius, -0.5f * width);
		canvas.drawArc(new RectF(0, 0, radius, width), 0f, 360f, false, paint);

		canvas.restore();
		
		// 播放图标
		canvas.save();
		canvas.translate(this.width * 0.5f, this.height * 0.5f);
		// The triangle's tip sits half a space right of center and its base a full space left of
		// the tip, so the icon is centered horizontally; FILL closes the open path.
		canvas.translate(0.5f * space, 0);

		Path path = new Path();
		path.lineTo(-space, -0.5f * length);
		path.lineTo(-space, 0.5f * length);

		paint.setStyle(Paint.Style.FILL);	
		
		canvas.drawPath(path, paint);

		canvas.restore();
	}

	private int measureWidth(int measureSpec) {
		int specSize = 0;
		int specMode = MeasureSpec.getMode(measureSpec);

		// EXACTLY takes the parent's size; otherwise defaultSize is used, capped by the offered
		// size under AT_MOST, so a defaultSize of 200 with AT_MOST 150 gives 150.
		if (specMode == MeasureSpec.EXACTLY) {
			specSize = MeasureSpec.getSize(measureSpec);
		} else {
			specSize = defaultSize;
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(specSize, MeasureSpec.getSize(measureSpec));
			}
		}
		return specSize;
	}

	private int measureHeight(int measureSpec) {
		int specSize = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			specSize = MeasureSpec.getSize(measureSpec);
		} else {
			specSize = defaultSize;
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(specSize, MeasureSpec.getSize(measureSpec));
			}
		}
		return specSize;
	}

	/**
	 * This setter does not redraw, so set it before setCurrentTime, which invalidates and reads
	 * both values.
	 */
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
		invalidate();
	}

	public void setState(int state) {
		this.state = state;
		invalidate();
	}

	public int getLoadingDegree() {
		return loadingDegree;
	}

	public void setLoadingDegree(int loadingDegree) {
		this.loadingDegree = loadingDegree;
		invalidate();
	}

	public int getState() {
		return state;
	}
}
