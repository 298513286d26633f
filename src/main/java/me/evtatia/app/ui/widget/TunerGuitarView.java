/*
 * Draws a guitar background bitmap with six circular, labeled string buttons and reports taps on
 * them. All geometry is given in a 627 by 722 reference frame and scaled by guitarHeight / 722 in
 * updateLayout, which every constructor calls and which takes guitarHeight from the screen size
 * and the mode. The selected button is filled in manual mode, or in auto mode while running; the
 * others are outlined, with labels colored by the right flag that setResultRight sets.
 * dispatchTouchEvent hit-tests the scaled circles and selects a button when DOWN and UP land on
 * the same index.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmetro.evtatia.R;
import me.evtatia.app.audio.ToneRecognizer.GuitarString;
import me.evtatia.app.util2.ScreenMetrics;

public class TunerGuitarView extends View {

	private boolean running;//开始调音 running == true ,结束调音 running == false;
	private final StringButton[] stringButtons;
	/**
	 * 0 after updateLayout(true), 1 otherwise; picks the sizing table in getmTunerGuitarHeight.
	 */
	private byte tunerMode = 0;
	/**
	 * These color fields hold resource ids, resolved through getResources().getColor each time
	 * onDraw paints.
	 */
	private int strokeColor;
	private int selectedColor;
	private int rightColor;
	private int textColor;
	private int wrongColor;

	/**
	 * Reference-frame coordinates, scaled into scaledPositions by updateLayout; the middle and
	 * lower tables follow the same pattern.
	 */
	public static final int[][] stringPositions = { { 382, 423 }, { 376, 292 },
			{ 379, 167 }, { 244, 167 }, { 248, 292 }, { 248, 423 } };

	public static final int[][] stringPositionsMiddle = { { 381, 572 },
			{ 357, 572 }, { 332, 572 }, { 304, 572 }, { 276, 572 },
			{ 248, 572 } };
	public static final int[][] stringPositionsLower = { { 381, 722 },
			{ 357, 722 }, { 332, 722 }, { 304, 722 }, { 276, 722 },
			{ 248, 722 } };

	/**
	 * Button centers in the reference frame, in stringButtons order; 74 / 4 * 3 is 55.5.
	 */
	private static final float[][] stringCenters = { { 571.5f, 408.0f },
			{ 571.5f, 292.0f }, { 571.5f, 159.0f },
			{ 74.0f / 4 * 3, 159.0f }, { 74.0f / 4 * 3, 292.0f },
			{ 74.0f / 4 * 3, 408.0f } };

	/**
	 * Scaled into strokeWidths; onDraw paints the background bitmap with the selected string's
	 * entry.
	 */
	public static final int[] stringStrokeWidths = { 2, 3, 3, 5, 6, 6 };
	/**
	 * Index into stringButtons and strokeWidths; setSelectedStringIndex does no range check, so a
	 * value outside 0 to 5 makes onDraw throw.
	 */
	private int selectedString = 0;
	private float[] strokeWidths;
	private float[][] scaledPositions;
	private float[][] scaledPositionsMiddle;
	private float[][] scaledPositionsLower;
	private float measuredHeight;
	private float measuredWidth;
	private float ringRadius;
	private float guitarWidth;
	private float guitarHeight;
	private float guitarLeft;
	private float guitarTop;
	/**
	 * -1 means the last DOWN hit no button.
	 */
	private int pressedString;
	private float labelSize;
	private float ringStrokeWidth;

	private boolean autoMode;

	private StringClickListener stringClickListener;

	/**
	 * Short and long screen sides, so the sizes compare as landscape whatever the orientation;
	 * read once at construction.
	 */
	private final int screenHeight;
	private final int screenWidth;

	public TunerGuitarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeWidths = new float[stringStrokeWidths.length];
		scaledPositions = new float[stringPositions.length][2];
		scaledPositionsMiddle = new float[stringPositionsMiddle.length][2];
		scaledPositionsLower = new float[stringPositionsLower.length][2];
		// The 103 diameter here is replaced when updateLayout calls setGeometry, which receives
		// ringRadius as its diameter, so at scale 1 the hit radius is 51.5.
		stringButtons = new StringButton[] {
				new StringButton(GuitarString.E1, 0, 103f, stringCenters[0][0],
						stringCenters[0][1]),
				new StringButton(GuitarString.B, 1, 103f, stringCenters[1][0],
						stringCenters[1][1]),
				new StringButton(GuitarString.G, 2, 103f, stringCenters[2][0],
						stringCenters[2][1]),
				new StringButton(GuitarString.D, 3, 103f, stringCenters[3][0],
						stringCenters[3][1]),
				new StringButton(GuitarString.A, 4, 103f, stringCenters[4][0],
						stringCenters[4][1]),
				new StringButton(GuitarString.E, 5, 103f, stringCenters[5][0],
						stringCenters[5][1]) };
		pressedString = -1;
		autoMode = true;
		screenHeight = ScreenMetrics.getInstance().getShortSide();
		screenWidth = ScreenMetrics.getInstance().getLongSide();
		// Starts in mode 0; calling updateLayout(false) later rescales everything for mode 1.
		updateLayout(true);
	}

	public TunerGuitarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidths = new float[stringStrokeWidths.length];
		scaledPositions = new float[stringPositions.length][2];
		scaledPositionsMiddle = new float[stringPositionsMiddle.length][2];
		scaledPositionsLower = new float[stringPositionsLower.length][2];
		stringButtons = new StringButton[] {
				new StringButton(GuitarString.E1, 0, 103f, stringCenters[0][0],
						stringCenters[0][1]),
				new StringButton(GuitarString.B, 1, 103f, stringCenters[1][0],
						stringCenters[1][1]),
				new StringButton(GuitarString.G, 2, 103f, stringCenters[2][0],
						stringCenters[2][1]),
				new StringButton(GuitarString.D, 3, 103f, stringCenters[3][0],
						stringCenters[3][1]),
				new StringButton(GuitarString.A, 4, 103f, stringCenters[4][0],
						stringCenters[4][1]),
				new StringButton(GuitarString.E, 5, 103f, stringCenters[5][0],
						stringCenters[5][1]) };
		pressedString = -1;
		autoMode = true;
		screenHeight = ScreenMetrics.getInstance().getShortSide();
		screenWidth = ScreenMetrics.getInstance().getLongSide();
		updateLayout(true);
	}

	public TunerGuitarView(Context context) {
		super(context);
		strokeWidths = new float[stringStrokeWidths.length];
		scaledPositions = new float[stringPositions.length][2];
		scaledPositionsMiddle = new float[stringPositionsMiddle.length][2];
		scaledPositionsLower = new float[stringPositionsLower.length][2];
		stringButtons = new StringButton[] {
				new StringButton(GuitarString.E1, 0, 103f, stringCenters[0][0],
						stringCenters[0][1]),
				new StringButton(GuitarString.B, 1, 103f, stringCenters[1][0],
						stringCenters[1][1]),
				new StringButton(GuitarString.G, 2, 103f, stringCenters[2][0],
						stringCenters[2][1]),
				new StringButton(GuitarString.D, 3, 103f, stringCenters[3][0],
						stringCenters[3][1]),
				new StringButton(GuitarString.A, 4, 103f, stringCenters[4][0],
						stringCenters[4][1]),
				new StringButton(GuitarString.E, 5, 103f, stringCenters[5][0],
						stringCenters[5][1]) };
		pressedString = -1;
		autoMode = true;
		screenHeight = ScreenMetrics.getInstance().getShortSide();
		screenWidth = ScreenMetrics.getInstance().getLongSide();
		updateLayout(true);
	}

	/**
	 * Nothing in this class clears the flag, so the label keeps the right color from then on; the
	 * button also becomes selected and is redrawn.
	 */
	public void setResultRight(int selectedStringIdx) {
		stringButtons[selectedStringIdx].right = true;
		setSelectedStringIndex(selectedStringIdx);
	}

	public void updateLayout(boolean isMainActivity) {
		this.tunerMode = isMainActivity ? (byte) 0 : (byte) 1;
		strokeColor = R.color.tuner_btn_stroke_color;
		selectedColor = R.color.green_color;
		rightColor = R.color.tuner_bg_right_state_color;
		textColor = R.color.white;
		wrongColor = strokeColor;
		guitarHeight = getmTunerGuitarHeight();
		// Example: a 1280 by 720 screen in mode 0 gives guitarHeight 640 and a scale of about
		// 0.886, so the view measures about 556 by 640 and ringRadius is about 91.3.
		float scaleFactor = guitarHeight / 722.0f;
		guitarWidth = 405.0f * scaleFactor;
		// Always equal to guitarHeight, since 722 cancels out.
		measuredHeight = 722.0f * scaleFactor;
		measuredWidth = 627.0f * scaleFactor;
		ringRadius = 103.0f * scaleFactor;
		guitarLeft = 111.0f * scaleFactor;
		guitarTop = 0 * scaleFactor;
		labelSize = 50.0f * scaleFactor;
		ringStrokeWidth = 4.0f * scaleFactor;

		for (int i = 0; i < stringButtons.length; i++) {
			stringButtons[i].setGeometry(ringRadius, stringCenters[i][0]
					* scaleFactor, stringCenters[i][1] * scaleFactor);
			strokeWidths[i] = stringStrokeWidths[i] * scaleFactor;
			scaledPositions[i][0] = stringPositions[i][0] * scaleFactor;
			scaledPositions[i][1] = stringPositions[i][1] * scaleFactor;
			scaledPositionsMiddle[i][0] = stringPositionsMiddle[i][0]
					* scaleFactor;
			scaledPositionsMiddle[i][1] = stringPositionsMiddle[i][1]
					* scaleFactor;
			scaledPositionsLower[i][0] = stringPositionsLower[i][0]
					* scaleFactor;
			scaledPositionsLower[i][1] = stringPositionsLower[i][1]
					* scaleFactor;
		}
		// Needed so onMeasure reports the new size, which it reads from these fields instead of
		// from the specs.
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pressedString = findStringAt(event.getX(), event.getY());
			// A DOWN on a button is consumed here and never reaches super.
			return pressedString < 0 ? super.dispatchTouchEvent(event)
					: true;
		case MotionEvent.ACTION_UP:
			// An UP whose hit-test index equals the one recorded at DOWN is a click: the listener
			// fires, the index becomes selected and the view redraws.
			if (pressedString == findStringAt(event.getX(), event.getY())) {
				if (stringClickListener != null) {
					stringClickListener.onStringClick(this, pressedString);
				}
				selectedString = pressedString;
				invalidate();
				return true;
			};
		// Reached from ACTION_UP when the indices differ, as well as by every other action.
		default:
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * Compares squared distance with squared radius, so no square root is taken; the first button
	 * in index order wins when circles overlap.
	 */
	private int findStringAt(float x, float y) {
		for (int i = 0; i < stringButtons.length; i++) {
			if ((stringButtons[i].centerX - x) * (stringButtons[i].centerX - x)
					+ (stringButtons[i].centerY - y)
					* (stringButtons[i].centerY - y) <= stringButtons[i].radius
					* stringButtons[i].radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both specs and truncates the scaled reference size to whole pixels.
		int measuredHeight = (int) this.measuredHeight;
		int measuredWidth = (int) this.measuredWidth;
		super.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One paint serves every draw below, so each branch sets its own style, color and width
		// rather than relying on what the previous button left behind.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeWidths[selectedString]);
		Bitmap guitarBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.guitar_background);
		RectF dst = new RectF(guitarLeft, guitarTop, guitarLeft + guitarWidth,
				guitarTop + guitarHeight);
		canvas.drawBitmap(guitarBmp, new Rect(0, 0, guitarBmp.getWidth(),
				guitarBmp.getHeight()), dst, paint);
		for (int i = 0; i < stringButtons.length; i++) {
			paint.setTextSize(labelSize);
			String pitchName = stringButtons[i].pitch.noteName;
			boolean isRight = stringButtons[i].right;
			float textWidth;
			float textHeight;
			// Labels are centered by shifting left half the text width and down half the measured
			// value plus 4.
			textWidth = ScreenMetrics.measureTextWidth(paint,
					pitchName);
			textHeight = ScreenMetrics.measureTextWidth(paint,
					pitchName);

			// 1.手动模式下选中的点亮按钮 2.自动模式下running=true（相应bar为绿色且对错未知）
			if ((!autoMode && i == selectedString)
					|| (autoMode && running && i == selectedString)) {
				// 按钮颜色为正确颜色
				paint.setStyle(Paint.Style.FILL);
				// Selected button: a filled disc in the selected color with a label in the text
				// color.
				paint.setColor(getResources().getColor(selectedColor));
				canvas.drawCircle(stringButtons[i].centerX,
						stringButtons[i].centerY, stringButtons[i].radius,
						paint);
				paint.setColor(getResources().getColor(textColor));
				canvas.drawText(pitchName, stringButtons[i].centerX + -0.5f
						* textWidth, stringButtons[i].centerY + 0.5f
						* textHeight + 4.0f, paint);
			} else {
				// 按钮颜色为上次对错颜色
				// Draw ring
				paint.setStyle(Paint.Style.STROKE);
				// The ring width stays on the shared paint for this label and for the next
				// button's drawing.
				paint.setStrokeWidth(ringStrokeWidth);
				paint.setColor(getResources().getColor(strokeColor));
				canvas.drawCircle(stringButtons[i].centerX,
						stringButtons[i].centerY, stringButtons[i].radius,
						paint);
				paint.setStyle(Paint.Style.FILL);
				// wrongColor equals strokeColor, so a label without a right result matches its
				// ring.
				paint.setColor(isRight ? getResources().getColor(rightColor)
						: getResources().getColor(wrongColor));
				canvas.drawText(pitchName, stringButtons[i].centerX + -0.5f
						* textWidth, stringButtons[i].centerY + 0.5f
						* textHeight + 4.0f, paint);
			}
		}
	}

	public void setSelectedStringIndex(int i) {
		this.selectedString = i;
		invalidate();
	}

	/**
	 * Mode 0 scales the long side and mode 1 the short side; for 800 by 480 that gives 320 and
	 * 384, while sizes not listed get 0.5 and 0.9.
	 */
	public float getmTunerGuitarHeight()

	{
		switch (tunerMode) {
		case 0: {
			if (screenWidth == 800 && screenHeight == 480) {
				return screenWidth * 0.4f;
			} else if (screenWidth == 960 && screenHeight == 540) {
				return screenWidth * 0.5f;
			} else if (screenWidth == 1280 && screenHeight == 720) {
				return screenWidth * 0.5f;
			} else if (screenWidth == 1920 && screenHeight == 1080) {
				return screenWidth * 0.5f;
			} else if (screenWidth == 320 && screenHeight == 240) {
				return screenWidth * 0.4f;
			} else if (screenWidth == 1280 && screenHeight == 800) {
				return screenWidth * 0.4f;
			}else{
				return screenWidth * 0.5f;
			}
		}
		case 1: {
			if (screenWidth == 800 && screenHeight == 480) {
				return screenHeight * 0.8f;
			} else if (screenWidth == 960 && screenHeight == 540) {
				return screenHeight * 0.9f;
			} else if (screenWidth == 1280 && screenHeight == 720) {
				return screenHeight * 0.9f;
			} else if (screenWidth == 1920 && screenHeight == 1080) {
				return screenHeight * 0.9f;
			} else if (screenWidth == 320 && screenHeight == 240) {
				return screenHeight * 0.8f;
			} else if (screenWidth == 1280 && screenHeight == 800) {
				return screenHeight * 0.8f;
			} else {
				return screenHeight * 0.9f;
			}
		}
		}
		// Reached only for a mode other than 0 or 1, which updateLayout never sets.
		return screenWidth * 0.5f;
	}

	public int getSelectedStringIndex() {
		return selectedString;
	}

	// 自动等于true 手动为false
	public void setIsAudo(boolean isAuto) {
		// Redraws only when the mode actually changes.
		if (isAuto != this.autoMode) {
			this.autoMode = isAuto;
			invalidate();
		}
	}

	// 开始调音 running == true ,结束调音 running == false
	public void setIsRunning(boolean isStart) {
		if (isStart != this.running) {
			this.running = isStart;
			invalidate();
		}
	}

	/**
	 * The listener receives the index that dispatchTouchEvent matched on UP.
	 */
	public void setOnButtonsClickListener(
			StringClickListener stringClickListener) {
		this.stringClickListener = stringClickListener;
	}

	/**
	 * One tappable circle: its label comes from pitch.noteName, and right records a correct tuning
	 * result.
	 */
	private static class StringButton {

		private final GuitarString pitch;
		private final int index;
		private float diameter;
		private float radius;
		private float centerX;
		private float centerY;
		private boolean right;

		public StringButton(GuitarString pitch, int index, float diameter,
				float centerX, float centerY) {
			this.pitch = pitch;
			this.index = index;
			this.diameter = diameter;
			this.radius = 0.5f * diameter;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		/**
		 * Radius is always derived as half the passed diameter.
		 */
		public void setGeometry(float diameter, float centerX, float centerY) {
			this.diameter = diameter;
			this.radius = 0.5f * diameter;
			this.centerX = centerX;
			this.centerY = centerY;
		}

	}

	/**
	 * buttonIndex follows stringButtons order: E1, B, G, D, A, E.
	 */
	public interface StringClickListener {
		void onStringClick(TunerGuitarView buttonsView, int buttonIndex);
	}
}
