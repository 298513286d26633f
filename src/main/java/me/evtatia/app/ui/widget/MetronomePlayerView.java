/*
 * Builds a circular tempo dial by stacking, centered in a FrameLayout, a background circle, a tick
 * dial, a rotating cursor image and a play button. Dragging anywhere turns the cursor to the touch
 * angle, measured clockwise from the top. The rounded angle becomes the value, clamped by
 * setValue, and is reported to the listener while the finger moves and again on release. A shared
 * touch listener on the button and dial flags a press on play so the drag logic ignores it.
 * initDegreeScale must run before initViews, which hands the scale to the dial view.
 */
package me.evtatia.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.widget.MetronomeDegreeScaleView.DegreeScale;
import me.evtatia.app.util2.LayoutDimens;

public class MetronomePlayerView extends FrameLayout {
	private ImageView cursorView;
	private MetronomeDegreeScaleView degreeScaleView;
	private DegreeScale degreeScale;
	private ImageView background;
	private Button btnPlay;
	//底下是当用户拨动那个选择速度的View时，记录滑动轨迹的数据
	//是否正在拨动
	private boolean dragging;
	//当前的位置
	private float touchX;
	private float touchY;
	
	private float startX;
	private float startY;
	private float startAngle;
	private float currentAngle;
	private float baseRotation;

	/**
	 * touchListener sets this while a press on btnPlay is down; onTouchEvent ignores the gesture
	 * while it is true.
	 */
	private boolean buttonPressed;
	
	//选择的值，默认30
	private int value = 30;
	private OnValueChangeListener selectedChangeListener;
	
	//底下是当用户点击播放按钮时，不允许拨动速度选择
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {	
			// Returning false for the button lets it still process its own press and click; for
			// the dial view the listener returns true and consumes the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view == btnPlay) {
					buttonPressed = true;
					return false;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Any UP clears the flag. This runs during child dispatch, before onTouchEvent, so
				// the UP branch there also runs after a tap on play and reports the current value
				// again.
				buttonPressed = false;
				if (view == btnPlay) {
					return false;
				}
			}
			return true;
		}
	};
	
	public MetronomePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDegreeScale();
		initViews();
	}
	
	public MetronomePlayerView(Context context) {
		super(context);
		initDegreeScale();
		initViews();
	}
	
	/**
	 * 获得(x1, y1)到(x2, y2)两点的角度
	 */
	private float angleBetween(float x1, float y1, float x2, float y2) {
		// Screen y grows downward, so the result is the clockwise angle of (x2, y2) from straight
		// above (x1, y1). Up-right at 45° gives 45, down-right 135, down-left 225, up-left 315,
		// and straight up gives 360 rather than 0.
		float x = x2 - x1;
		float y = y2 - y1;
		
		float alphaRange;
		
		double z = Math.sqrt(x * x + y * y);
		
		//求出alpha的弧度
		double radian = Math.asin(x / z);
		//将弧度转为角度
		alphaRange = (float) (radian * 360.0d / (2 * Math.PI));
		//可以保证alpha范围在0~360度
		if (alphaRange <= 0){
			alphaRange = 360 + alphaRange;
		}
		//判断所在的象限
		if (x > 0 && y > 0){
			alphaRange = 180 - alphaRange;
		}else if (x < 0 && y > 0){
			alphaRange = 360 - alphaRange + 180;
		}
		return alphaRange;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, so touchListener has already updated buttonPressed when
		// onTouchEvent runs. onTouchEvent is then called whether or not a child consumed the
		// event.
		boolean dispatch = super.dispatchTouchEvent(ev);
		
		onTouchEvent(ev);

		return dispatch;
	}

	public int getValue() {
		return value;
	}
	
	public void updateValue(int val) {
		setValue(val);
		// Unlike a drag, this moves the cursor without notifying the listener.
		cursorView.setRotation(value);
		cursorView.invalidate();
	}
	
	public void setValue(int val) {
		value = val;
		// Values of 15 or less become 360 and values from 16 to 29 become 30, so 10 becomes 360,
		// 20 becomes 30, and 200 stays 200.
		if (value <= 15){
			value = 360;
		}
		if (value > 15 && value < 30) {
			value = 30;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		
		if (!buttonPressed) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragging = true;
				//更新最新的位置
				touchX = event.getX();
				touchY = event.getY();
				//记录最初点击的位置
				startX = touchX;
				startY = touchY;
				//计算出最初点击位置到中心点的角度
				startAngle = angleBetween(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f, startX, startY);
				//旋转游标到角度
				cursorView.setRotation(startAngle);
				//记录当前的角度
				baseRotation = cursorView.getRotation();
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (dragging) {
					//最新的触点
					touchX = event.getX();
					touchY = event.getY();
					//最新角度，和最初计算的角度比较，得到旋转角度
					currentAngle = angleBetween(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f, touchX, touchY);
					// baseRotation equals startAngle after the jump, so the cursor follows the
					// finger's absolute angle; a press at 90 and a move to 120 gives 120.
					cursorView.setRotation(baseRotation + (currentAngle - startAngle));
					// Live updates are sent only at 30° or more, so small angles near the top are
					// not reported as 360 while the finger moves; the release still applies the
					// clamp.
					if (selectedChangeListener != null && Math.round(cursorView.getRotation())>=30) {
						setValue(Math.round(cursorView.getRotation()));
						selectedChangeListener.onValueChanging(this, value);
					}
					cursorView.invalidate();
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				setValue(Math.round(cursorView.getRotation()));
				// On release the cursor snaps to the clamped integer value, so a rotation of 12.4
				// ends at 360.
				cursorView.setRotation(value);
				cursorView.invalidate();
				if (selectedChangeListener != null) {
					selectedChangeListener.onValueChanged(this, value);
				}
			}
		}
		return ret;
	}
	
	public interface OnValueChangeListener {
		void onValueChanging(MetronomePlayerView view, int value);
		void onValueChanged(MetronomePlayerView view, int value);
	}
	
	private void initViews() {
		// Removing earlier children lets setDegreeScale rebuild the whole stack.
		removeAllViews();
		
		//底部圆圈的背景
		background = new ImageView(getContext());
		addView(background);
		// addView comes first because FrameLayout gives the child its default layout params, which
		// these lines then edit.
		background.getLayoutParams().height = (int) LayoutDimens.getDimens().getBaseSize();
		background.getLayoutParams().width = (int) LayoutDimens.getDimens().getBaseSize();
		background.setBackgroundResource(R.drawable.shape_circle_fill_metronome_btn);
		((LayoutParams) background.getLayoutParams()).gravity = Gravity.CENTER;
		
		//表盘
		degreeScaleView = new MetronomeDegreeScaleView(getContext());
		degreeScaleView.setOnTouchListener(touchListener);
		addView(degreeScaleView);
		degreeScaleView.getLayoutParams().height = (int) LayoutDimens.getDimens().getBaseSize();
		degreeScaleView.getLayoutParams().width = (int) LayoutDimens.getDimens().getBaseSize();
		degreeScaleView.setDegreeScale(degreeScale);
		((FrameLayout.LayoutParams) degreeScaleView.getLayoutParams()).gravity = Gravity.CENTER;
		
		//游标
		cursorView = new ImageView(getContext());
		addView(cursorView);
		cursorView.getLayoutParams().height = (int) (LayoutDimens.getDimens().getPanelSize() - (LayoutDimens.getDimens().getSmallMargin() * 2));
		cursorView.getLayoutParams().width = (int) (LayoutDimens.getDimens().getPanelSize() - (LayoutDimens.getDimens().getSmallMargin() * 2));
		cursorView.setBackgroundResource(R.drawable.bg_cursor_scale_replace);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			cursorView.setRotation(value);
		}
		((LayoutParams) cursorView.getLayoutParams()).gravity = Gravity.CENTER;
		
		//播放按钮
		btnPlay = new Button(getContext());
		addView(btnPlay);
		btnPlay.getLayoutParams().height = (int) LayoutDimens.getDimens().getShortSideQuarter();
		btnPlay.getLayoutParams().width = (int) LayoutDimens.getDimens().getShortSideQuarter();
		btnPlay.setBackgroundResource(R.drawable.btn_tempo_play_replace);
		btnPlay.setOnTouchListener(touchListener);
		((LayoutParams) btnPlay.getLayoutParams()).gravity = Gravity.CENTER;
	}
	
	private void initDegreeScale() {
		degreeScale = new DegreeScale();
		// 60 segments put a tick every 6°. A center at half the base size matches the dial view,
		// which is also sized to the base size.
		degreeScale.setSegments(60);
		degreeScale.setRadius(LayoutDimens.getDimens().getHalfPanelSize());
		degreeScale.setOuterRadius(LayoutDimens.getDimens().getMargin());
		degreeScale.setInnerOffset(LayoutDimens.getDimens().getSmallMargin());
		degreeScale.setStyle(1);
		degreeScale.setDotSize(2);
		degreeScale.setStrokeWidth(3);
		degreeScale.setMarks(degreeScale.getSegments());
		degreeScale.setColor(getResources().getColor(R.color.metronoment_scale_bg_color));
		degreeScale.setCenterX(LayoutDimens.getDimens().getBaseSize() * 0.5);
		degreeScale.setCenterY(LayoutDimens.getDimens().getBaseSize() * 0.5);
	}

	public MetronomeDegreeScaleView getDegreeScaleView() {
		return degreeScaleView;
	}

	public void setDegreeScaleView(MetronomeDegreeScaleView degreeScaleView) {
		this.degreeScaleView = degreeScaleView;
	}

	public ImageView getCursorView() {
		return cursorView;
	}

	public DegreeScale getDegreeScale() {
		return degreeScale;
	}

	public void setDegreeScale(DegreeScale degreeScale) {
		this.degreeScale = degreeScale;
		initViews();
	}

	public Button getBtnPlay() {
		return btnPlay;
	}

	public OnValueChangeListener getSelectedChangeListener() {
		return selectedChangeListener;
	}

	public void setSelectedChangeListener(OnValueChangeListener selectedChangeListener) {
		this.selectedChangeListener = selectedChangeListener;
	}
}
