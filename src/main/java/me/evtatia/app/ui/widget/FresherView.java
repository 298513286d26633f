/*
 * Draws a full-screen guide overlay: a translucent mask, a centred close image and, for the step
 * at currentStep, a speech bubble with a title, wrapped body text and a button, whose triangle
 * points at the union of one or more target views. Steps are queued with addStep, and refresh (run
 * from onMeasure and on every layout change) computes each step's target bounds, then its bubble
 * and button rectangles, then the close rectangle. onDraw renders only the current step.
 * onTouchEvent records which region a press started in and, on release in that same region,
 * reports the target views, an array holding this view, or null to the StepClickListener. Moving
 * to another step is left to the caller through setStep and finish.
 */
package me.evtatia.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class FresherView extends View {


	/**
	 * Filled from the display metrics in onMeasure, not from the measured view size; while either
	 * is zero, refresh and onDraw do nothing.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Index into steps; any value at or past steps.size() means no bubble is drawn or hit-tested.
	 */
	private int currentStep;
	private Paint paint;
	private int bubbleWidth;

	private Bitmap closeTipsBitmap;;

	private ArrayList<FresherStep> steps = new ArrayList<FresherStep>();

	private RectF closeTipsRect = new RectF();
	private RectF maskRect = new RectF();

	public FresherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FresherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FresherView(Context context) {
		super(context);
		init();
	}

	private void init() {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metric);
		// Font size is 4% of the shorter screen side, e.g. 1080x1920 gives 43.2px; this replaces
		// the field's initial 40, since field initializers run before the constructor body calls
		// init.
		textSize = Math.min(metric.heightPixels, metric.widthPixels) * 0.04f;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setStrokeJoin(Paint.Join.ROUND);

		closeTipsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_tips);

		addLayoutListener();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addLayoutListener() {
		addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Target views may have moved, so every layout pass recomputes all step geometry.
				refresh();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metric);
		// The whole display size is the default that measureWidth and measureHeight fall back to.
		viewWidth = metric.widthPixels;
		viewHeight = metric.heightPixels;

		// Bubbles are 70% of the shorter display side, e.g. 1080 gives 756px.
		bubbleWidth = (int) (Math.min(viewWidth, viewHeight) * 0.7f);

		setMeasuredDimension(measureWidth(widthMeasureSpec, viewWidth), measureHeight(heightMeasureSpec, viewHeight));
		// Lays out steps that were added before the first measure.
		refresh();
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST caps the default (AT_MOST 800 with default 1080 gives
	 * 800), UNSPECIFIED keeps the default.
	 */
	private int measureWidth(int measureSpec, int defaultSize) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = defaultSize;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec, int defaultSize) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = defaultSize;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		}
		return result;
	}

	/**
	 * Set on ACTION_DOWN; ACTION_UP fires a callback only when the release lands in the same
	 * region that was pressed.
	 */
	boolean tappedOnItem;
	boolean tappedOnNext;
	boolean tappedOnClose;
	float touchX;
	float touchY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Step bounds come from getLocationOnScreen and are compared directly with these
		// view-local coordinates, so they match when the view's top-left sits at the screen
		// origin.
		touchX = event.getX();
		touchY = event.getY();

		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedStep = null;
			tappedOnItem = false;
			tappedOnNext = false;
			tappedOnClose = false;
			// 判断是否按下目标

			for (int i = 0; i < steps.size(); i++) {
				FresherStep step = steps.get(i);
				if (touchX < step.bounds.right && touchX > step.bounds.left && touchY > step.bounds.top && touchY < step.bounds.bottom) {
					pressedStep = step;
					tappedOnItem = true;
					break;
				}
			}

			// Only the current step's bubble is tested, and only when no target was hit.
			if (pressedStep == null) {
				// 判断是否按下当前step的气泡
				if (currentStep < steps.size() && steps.size() > 0) {
					FresherStep step = steps.get(currentStep);
					if (touchX < step.bubbleRect.right && touchX > step.bubbleRect.left && touchY > step.bubbleRect.top && touchY < step.bubbleRect.bottom) {
						pressedStep = step;
						tappedOnNext = true;
						// This break leaves the switch, skipping the close test, which would not
						// run anyway once pressedStep is set.
						break;
					}
				}
			}

			// Tested last, so a target or bubble covering the screen centre takes precedence over
			// the centred close image.
			if (pressedStep == null) {
				// 判断是否按下关闭按钮
				if (touchX < closeTipsRect.right && touchX > closeTipsRect.left && touchY > closeTipsRect.top && touchY < closeTipsRect.bottom) {
					tappedOnClose = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedStep != null) {
				// touchX and touchY now hold the release position, so a press dragged off the
				// target fires nothing.
				if (tappedOnItem && touchX < pressedStep.bounds.right && touchX > pressedStep.bounds.left && touchY > pressedStep.bounds.top && touchY < pressedStep.bounds.bottom) {
					// 按下并释放在目标上，则跳转
					if (clickListener != null) {
						clickListener.onStepClick(pressedStep.views);
					}
				} else if (steps.size() > 0 && currentStep < steps.size() && steps.get(currentStep) == pressedStep) {
					if (tappedOnNext && touchX < pressedStep.bubbleRect.right && touchX > pressedStep.bubbleRect.left && touchY > pressedStep.bubbleRect.top
							&& touchY < pressedStep.bubbleRect.bottom) {
						// 按下并释放在当前的气泡上， 则进入下一步
						if (clickListener != null) {
							// An array holding this view tells the listener the bubble's button
							// area was tapped, as opposed to a target.
							clickListener.onStepClick(new View[] { this });
						}

					}
				}

			} else if (tappedOnClose) {
				// 按下并释放在关闭按钮上
				if (touchX < closeTipsRect.right && touchX > closeTipsRect.left && touchY > closeTipsRect.top && touchY < closeTipsRect.bottom) {
					if (clickListener != null) {
						// A null array tells the listener the close image was tapped.
						clickListener.onStepClick(null);
					}
				}
			}
			break;

		default:
			break;
		}
		// Every event is consumed, so nothing reaches the views beneath the overlay.
		return true;
	}

	/**
	 * Inner (non-static) class that reads the outer paint, steps, currentStep, bubbleWidth and
	 * viewWidth while laying itself out.
	 */
	public class FresherStep {
		RectF bounds; // 目标的bounds
		View[] views;
		RectF bubbleRect; // 气泡的区域
		float centerX;
		float anchorY; // 依附在item上的锚点的y坐标
		boolean placeBelow;// 锚点是否位于底部
		String title; // 标题
		String text; 
		List<String> lines = new ArrayList<String>();
		String buttonText;
		RectF buttonRect;

		public FresherStep(boolean placeBelow, View[] views, String title, String text) {
			super();
			this.title = title;
			this.placeBelow = placeBelow;
			this.views = views;
			this.text = text;
		}
		/**
		 * 定位目标
		 */
		void layoutTarget() {
			// Takes the union of the views' screen rectangles using measured sizes; views at
			// (100,200,300,260) and (320,200,400,260) give bounds (100,200,400,260) and centerX
			// 250. At least one view is needed because rects[0] seeds the union.
			int[] array = new int[2];
			RectF[] rects = new RectF[views.length];
			for (int i = 0; i < views.length; i++) {
				View view = views[i];
				view.getLocationOnScreen(array);
				rects[i] = new RectF(array[0], array[1], array[0] + view.getMeasuredWidth(), array[1] + view.getMeasuredHeight());
			}
			float left = rects[0].left;
			float top = rects[0].top;
			float right = rects[0].right;
			float bottom = rects[0].bottom;
			for (int i = 0; i < rects.length; i++) {
				left = Math.min(left, rects[i].left);
				top = Math.min(top, rects[i].top);
				right = Math.max(right, rects[i].right);
				bottom = Math.max(bottom, rects[i].bottom);
			}
			bounds = new RectF(left, top, right, bottom);
			centerX = (left + right) / 2;
			anchorY = placeBelow ? bottom : top;   
		}
		/**
		 * 定位 气泡
		 */
		void layoutBubble() {
			// The label depends on the outer currentStep, so every step gets the finishing label
			// once the index reaches the last step, and it is recomputed only on refresh.
			buttonText = steps.size()-1 == currentStep ? "完成" : "下一步";
			
			float buttonTextWidth = ScreenMetrics.measureTextWidth(paint, buttonText);
			float buttonTextHeight = ScreenMetrics.measureTextHeight(paint, buttonText);
			
			float titleTextWidth = ScreenMetrics.measureTextWidth(paint, title);
			float titleTextHeight = ScreenMetrics.measureTextHeight(paint, title);
			
			// Room is left for padding at the left, between text and button, and at the right,
			// plus the button's inner padding on both sides: 756 - 90 - 40 - 80 = 546.
			float maxTextWidth = bubbleWidth - padding * 3 - buttonPadding*2 - buttonTextWidth;
			
			
			// Greedy wrapping grows the candidate one character at a time until it overflows, then
			// cuts; each cut sets endOffset to startOffset, so the next pass measures an empty
			// string and endOffset++ resumes one character on. If 10 characters fit, overflow at
			// endOffset 11 gives a line of characters 0 to 9 and startOffset 10.
			lines = new ArrayList<String>();
			int startOffset = 0;
			int endOffset = 1;
			while (endOffset <= text.length()) {
				String substring = text.substring(startOffset, endOffset);
				float currentWidth = ScreenMetrics.measureTextWidth(paint, substring);
				if (currentWidth > maxTextWidth) {
					// 行尾不留左括号
					if ("(".contains(text.substring(endOffset - 2, endOffset - 1))) {
						lines.add(text.substring(startOffset, endOffset - 2));
						startOffset = endOffset - 2;
						endOffset = startOffset;
						continue;
					}
					// 行首不留这些标点，连同前面的字一起移到下一行
					if ("、）；，：".contains(text.substring(endOffset - 1, endOffset))) {
						lines.add(text.substring(startOffset, endOffset - 3));
						startOffset = endOffset - 3;
						endOffset = startOffset;
						continue;
					}
					// 这些标点留在本行末尾
					if ("/。".contains(text.substring(endOffset - 1, endOffset))) {
						lines.add(text.substring(startOffset, endOffset - 0));
						startOffset = endOffset - 0;
						endOffset = startOffset;
						continue;
					}
					// Default cut falls just before the overflowing character.
					lines.add(text.substring(startOffset, endOffset - 1));
					startOffset = endOffset - 1;
					endOffset = startOffset;
					continue;
				}
				endOffset++;
				// The tail is appended once the whole remaining text has been measured and fits.
				// Every earlier cut is made only on overflow, so the last fitting piece is added here.
				if (endOffset > text.length() && endOffset - 1 > startOffset) {
					String rest = text.substring(startOffset, endOffset - 1);
					lines.add(rest);
					break;
				}
			}
			
			float textBoxHeight = 0;
			if (lines.size() == 0) {
				textBoxHeight = 0;
			} else {
				// Every line is given the first line's height plus lineSpacing.
				textBoxHeight = (ScreenMetrics.measureTextHeight(paint, lines.get(0)) + lineSpacing)*lines.size();
			}
			
			float boxWidth = bubbleWidth;
			// Height is padding, title, text block, padding; the button is not counted because it
			// is centred vertically. With padding 30, title 40 and two lines of 40+10 that gives
			// 200.
			float bubbleHeight = textBoxHeight + (padding + titleTextHeight) + padding;

			// The bubble starts arrowHeight below the anchor when placed below, or ends
			// arrowHeight above it, leaving room for the triangle.
			float top = placeBelow ? anchorY + arrowHeight : anchorY - arrowHeight
					- bubbleHeight;
			float left;
			left = centerX - boxWidth / 2;
			// Clamped to a 10px margin, left first, then right; centerX 100 with width 756 gives
			// left 10, right 766. A bubble wider than viewWidth - 20 ends with the right edge at
			// its margin and the left edge past its own.
			if (left < 10) {
				left = 10;
			}
			float right = left + boxWidth;
			if (right > viewWidth - 10) {
				right = viewWidth - 10;
				left = right - boxWidth;
			}
			float bottom = top + bubbleHeight;

			bubbleRect = new RectF(left, top, right, bottom);
			
			
			// The button is right-aligned at padding from the bubble's right edge, vertically
			// centred, and as wide as its text plus buttonPadding on each side.
			buttonRect = new RectF(right-padding-buttonPadding -buttonTextWidth - buttonPadding, top+bubbleHeight/2 - buttonTextHeight/2 - buttonPadding, right-padding, top+bubbleHeight/2 + buttonTextHeight/2 + buttonPadding);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing, not even the mask, is drawn before the first measure.
		if (viewWidth != 0 && viewHeight != 0) {
			paint.setStyle(Paint.Style.FILL);

			if (steps.size() > 0) {// 满足条件才显示气泡
				if (currentStep < steps.size()) {

					FresherStep step = steps.get(currentStep);
					
					// （0）阴影蒙板 
					
					paint.setColor(getResources().getColor(R.color.black_color_half_88));
					// The mask is one plain rectangle over the whole view, drawn under the bubble.
					canvas.drawRect(maskRect, paint);
					
					// （1）绘制关闭按钮的tips
					Rect src = new Rect(0, 0, closeTipsBitmap.getWidth(), closeTipsBitmap.getHeight());
					// The whole bitmap is drawn into closeTipsRect, which layoutSteps sizes to the
					// bitmap's own pixel size.
					canvas.drawBitmap(closeTipsBitmap, src, closeTipsRect, paint);

					
					
					// （2）底层气泡
					paint.setColor(getResources().getColor(bubbleColor));
					canvas.drawRoundRect(step.bubbleRect, 10, 10, paint);

					// Triangle with its apex on the target's anchor edge and its base arrowHeight
					// away, touching the bubble edge.
					Path path1 = new Path();
					path1.moveTo(step.centerX, step.anchorY);
					path1.lineTo(step.centerX + arrowWidth / 2, step.anchorY + (step.placeBelow ? 1 : -1) * arrowHeight);
					path1.lineTo(step.centerX - arrowWidth / 2, step.anchorY + (step.placeBelow ? 1 : -1) * arrowHeight);
					path1.close();// 使这些点构成封闭的多边形
					canvas.drawPath(path1, paint);

					// （3）绘制标题  
					paint.setColor(getResources().getColor(titleColor));
					String title = step.title;
					
				
					float titleHeight = ScreenMetrics.measureTextHeight(paint, title);
					// drawText takes the baseline, so the title baseline sits padding plus its
					// height below the bubble top.
					canvas.drawText(title, step.bubbleRect.left + padding, step.bubbleRect.top + padding + titleHeight, paint);

					// （4）绘制正文
					float textLineHeight = step.lines.size() == 0 ? 0 : ScreenMetrics.measureTextHeight(paint, step.lines.get(0));
					for (int i = 0; i < step.lines.size(); i++) {
						String line = step.lines.get(i);
						paint.setColor(getResources().getColor(bodyColor));
						// Line i's baseline is (i+1) steps of lineSpacing plus line height below
						// the title baseline.
						canvas.drawText(line, step.bubbleRect.left + padding, step.bubbleRect.top + padding + titleHeight + (lineSpacing+textLineHeight)*(i+1), paint);
					}
					
					
					// （5）绘制按钮
					paint.setColor(getResources().getColor(buttonColor));
					canvas.drawRoundRect(step.buttonRect, 10, 10, paint);
					
					String text = step.buttonText;
					paint.setColor(getResources().getColor(buttonTextColor));
					// Text is inset buttonPadding from the button's left edge and its baseline is
					// buttonPadding above the bottom.
					canvas.drawText(text, step.buttonRect.left + buttonPadding, step.buttonRect.bottom - buttonPadding, paint);
					
					paint.setColor(getResources().getColor(bubbleColor));
				}
			}

		}
	}

	/**
	 * Set on ACTION_DOWN and read on ACTION_UP.
	 */
	FresherStep pressedStep = null;

	/**
	 * These hold colour resource ids, resolved with getColor on every draw.
	 */
	private int bubbleColor = R.color.shape_fresh_view_bg_color;
	private int titleColor = R.color.green_color;
	private int bodyColor = R.color.black;
	
	private int buttonTextColor = R.color.white;
	private int buttonColor = R.color.green_color;

	/**
	 * Arrow size and spacing values are raw pixels, not scaled by screen density.
	 */
	private int arrowWidth = 20;
	private int arrowHeight = 25;

	private StepClickListener clickListener;
	
	private int lineSpacing = 10;
	private int buttonPadding = 20;
	private int padding = 30;
	private float textSize = 40;

	/**
	 * Only changes the index; call refresh so the button label and drawing follow it.
	 */
	public void setStep(int step) {
		currentStep = step;
	}

	public void setOnFreshClickListener(StepClickListener listener) {
		this.clickListener = listener;
	}

	public View[] getCurrentItemView() {
		// ArrayList.get throws when currentStep is at or past steps.size(), e.g. after finish.
		return steps.get(currentStep).views;
	}

	/**
	 * 重新定位
	 */
	public void refresh() {
		// Skipped until onMeasure has filled the sizes.
		if (viewHeight != 0 && viewWidth !=0) {
			layoutSteps();
			invalidate();
		}
	}

	/**
	 * Leaves currentStep unchanged and does not redraw.
	 */
	public void clearSteps() {
		steps.clear();
	}
	private void updateMaskRect(){
		maskRect = new RectF(0,0,viewWidth,viewHeight);
	}

	public void layoutSteps() {
		// 更新锚点项目的t/l/b/r
		for (int i = 0; i < steps.size(); i++) {
			FresherStep step = steps.get(i);
			step.layoutTarget();
		}
		updateMaskRect();
		// 更新step气泡的位置
		for (int i = 0; i < steps.size(); i++) {
			FresherStep step = steps.get(i);
			step.layoutBubble();
		}
		
		// 更新关闭按钮的位置
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// Centred at the bitmap's pixel size using integer division: width 1080 and bitmap 200
		// give left 440, right 640.
		closeTipsRect = new RectF((viewWidth-closeTipsBitmap.getWidth())/2, (viewHeight-closeTipsBitmap.getHeight())/2
				, (viewWidth+closeTipsBitmap.getWidth())/2, (viewHeight+closeTipsBitmap.getHeight())/2);

	}

	/**
	 * 添加一个引导步骤
	 * 
	 * @param placeBelow
	 *            气泡是否显示在目标下方
	 * @param title
	 *            标题
	 * @param text
	 *            正文
	 * @param views
	 *            目标view
	 */
	public void addStep(boolean placeBelow, String title, String text, View... views) {
		// The new step has no geometry until the next refresh.
		steps.add(new FresherStep(placeBelow, views, title, text));
	}

	public boolean isLastStep() {
		// True only when currentStep equals steps.size() and is positive, i.e. the index has moved
		// past the final step, as after finish.
		return currentStep > 0 && steps.size() == currentStep;
	}

	public void finish() {
		// Moving the index past the end stops onDraw from drawing; no invalidate is issued here.
		currentStep = steps.size();
	}

	public interface StepClickListener {
		/**
		 * Receives the pressed target's views, an array holding this view for the bubble, or null
		 * for the close image.
		 */
		void onStepClick(View[] views);
	}

}
