/*
 * Draws a guitar tuner display on a SurfaceView: a column grid, a colored background, two
 * scrolling water waves under a foreground image, text labels, and a pointer circle that moves
 * left or right of center. setChannelValue is the entry point for readings. It computes the fret
 * offset and pointer position, then setRightState decides whether the reading is in tune and
 * starts the water-level animation. Every visible change goes through redraw, which locks the
 * surface canvas and paints all layers in a fixed order. The animators drive it by calling the
 * leveLine, waveMoveProprety and pointerOffsetX setters by name. Sizes are computed once in
 * setupViews from a 394 by 513 design grid and shared by all drawing methods.
 */
package me.evtatia.app.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.audio.ToneRecognizer;
import me.evtatia.app.audio.ToneRecognizer.GuitarString;
import me.evtatia.app.util2.ScreenMetrics;

/**
 * 调音显示界面，用来显示调音反馈
 * <p>
 * <b>比例全部按照 394:513 来布局</b>
 */
public class TunerShowBoardView extends SurfaceView {
	// 设计稿尺寸，单位像素
	private final int designWidth=394;

	/**
	 * Each design value is multiplied by scale = height / designHeight in setupViews and used
	 * nowhere else.
	 */
	private final int designHeight=513;

	private final int designGridWidth=369;

	private final int designLineLength=261;

	private final int designTop=105;

	private final int designPointerRadius=27;
	private final int designPointerSize=24;

	private final int designTriangleHalf=9;
	private final int designTriangleHeight=23;

	/**
	 * drawForeground stretches this bitmap over the whole view after the waves, so the waves
	 * appear beneath it.
	 */
	protected Bitmap foreBitmap;
	/** 调音正确 */
	protected Bitmap rightStateBitmap;

	/**
	 * The color fields hold resource ids, not ARGB values. Every drawing method resolves them
	 * through getResources().getColor at draw time.
	 */
	protected int highColor;

	protected int gridLineColor;

	protected int gridCenterLineColor;

	protected int waveColor;

	protected int textDefaultColor;

	protected int stringNameColor;

	protected int btnStrokeColor;

	protected int tunerTextColor;

	protected Path path;

	protected Paint paint;
	protected WaveLine leftWave;

	protected WaveLine rightWave;

	/** View 的宽度 */
	protected float width;

	/** View 的高度 */
	protected float height;

	/** 网格线长度 */
	protected float lineLength;

	/** 网格的总长度 */
	protected float gridTotalWidth;

	/**
	 * Horizontal gap on each side between the view edge and the grid area, equal to half of width
	 * minus gridTotalWidth.
	 */
	protected float gridMarginX;

	/**
	 * Y coordinate of the grid's top edge. It is also the pointer circle's center and the highest
	 * point the water level rises to.
	 */
	protected float gridTop;

	/** 指针中心点的 X 坐标 */
	protected float centerX;

	protected float pointerY;

	/** 圆半径 */
	protected float pointerRadius;

	/** 圆心到三角形底边的距离 */
	protected float pointerSize;

	/**
	 * The drawn triangle base is this full value wide, since drawPointer offsets each base corner
	 * by half of it.
	 */
	protected float triangleHalfWidth;

	/** 三角形高度 */
	protected float triangleHeight;

	/** 数字字体大小 */
	protected float numberTextSize;

	/** 标签字体大小 */
	protected float labelTextSize;

	/** 弦名字体大小 */
	protected float stringTextSize;

	/**
	 * Y coordinate of the water surface, where smaller values mean a higher level. Its rest value
	 * is gridTop + 0.7 * lineLength.
	 */
	protected float leveLine;

	/** 网格的个数 */
	protected int gridCount = 14;

	/**
	 * Each animator is created lazily on first use and then reused. Each one targets this view and
	 * changes a property through the setter named by its property name.
	 */
	private ObjectAnimator waveAnimator;

	private ObjectAnimator levelUpAnimator;

	private ObjectAnimator levelResetAnimator;

	private ObjectAnimator pointerAnimator;

	protected int defaultBgColor;

	protected int lowColor;

	protected int rightColor;

	/**
	 * Time of the last confirmed in-tune reading. setChannelValue ignores readings for 2000 ms
	 * after it, then sets it back to 0.
	 */
	private long lastChannelTime = 0l;

	/**
	 * Set on the second in-tune reading in a row. It is cleared 500 ms after a finished rise or by
	 * resetLevelLine. While set, the pointer is pinned at center and drawn in rightColor.
	 */
	private boolean tuning;

	private boolean showStringName;

	private GuitarString channel = GuitarString.E1;
	/** 调音值 */
	private float channelValue = channel.openFrequency;

	/**
	 * Horizontal pointer displacement from centerX in pixels; a negative value moves the pointer
	 * left.
	 */
	private float pointerOffsetX;

	/** 与当前弦之间的品格偏移量 */
	private int centerOffset = 0;

	/**
	 * Whether the latest reading was within 1 of the open frequency. previousRight keeps the value
	 * from before the last setRightState call, so two in-range readings in a row can be detected.
	 */
	private boolean right;

	private boolean previousRight;

	/**
	 * Set once the rising water first passes gridTop + 0.2 * lineLength, so the ok sound plays at
	 * most once per rise. It is cleared when the level is reset.
	 */
	private boolean levelAlerted;

	private SoundPool soundPool;

	private int okSoundId;

	private TunerRightListener rightListener;

	/**
	 * Driven by waveAnimator but only stored; the redraw in its setter is what moves the waves
	 * each frame.
	 */
	private int waveMoveProprety;
	
	public TunerShowBoardView(Context context) {
		this(context, null);
	}

	public TunerShowBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TunerShowBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the layout params with the width and height computed in setupViews after the
		// normal measure pass.
		updateLayoutParams();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// setupViews already loads the sound, so this only reloads it after a detach has released
		// the pool.
		if (soundPool == null) {
			loadSound();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (soundPool != null) {
			// The null lets onAttachedToWindow reload the pool and lets the level animator skip
			// playback.
			soundPool.release();
			soundPool = null;
		}
	}

	// ------------------------- Decorate drawing -------------------

	protected void setupViews() {
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		loadSound();
		rightStateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_state);
		foreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tuner_show_board_fore_img);
		// 初始化颜色值
		defaultBgColor = R.color.tuner_bg_default_color;
		rightColor = R.color.tuner_bg_right_state_color;
		highColor = R.color.tuner_bg_high_state_color;
		lowColor = R.color.tuner_bg_low_state_color;
		gridLineColor = R.color.tuner_grid_line_defult_color;
		gridCenterLineColor = R.color.tuner_grid_center_line_defult_color;
		textDefaultColor = R.color.text_default_color;
		stringNameColor = R.color.text_default_color;
		waveColor = R.color.tuner_wave_color;
		btnStrokeColor = R.color.tuner_btn_stroke_color;
		tunerTextColor = R.color.tuner_text_color;

		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridCount = 14;
		// Height is 80% of the long screen side, and width follows the 394:513 ratio. For example,
		// a height of 1026 gives scale 2, width 788, gridTop 210, lineLength 522, gridTotalWidth
		// 738 and gridMarginX 25.
		height = getTunerShowBoardHeight();
		float scale=height/designHeight;
		width = designWidth*scale;
		lineLength = designLineLength*scale;
		gridTotalWidth = designGridWidth*scale;
		gridMarginX = 0.5f * (width - gridTotalWidth);
		gridTop = designTop*scale;
		centerX = 0.5f * width;
		pointerY = gridTop;
		pointerRadius = designPointerRadius*scale;
		pointerSize = designPointerSize*scale;
		triangleHalfWidth = designTriangleHalf*scale;
		triangleHeight = designTriangleHeight*scale;
		numberTextSize = 0.04f * width;
		labelTextSize = 0.06f * width;
		stringTextSize = 0.12f * width;

		// The rest level sits 70% of the way down the grid. The waves must be built after
		// waveColor and these sizes are set, because the WaveLine constructor reads waveColor and
		// places its points from baseY.
		leveLine = gridTop + lineLength - 0.3f * lineLength;
		// The left wave moves 50 px per advance, with a period of 2.5 widths and an amplitude of
		// 6% of lineLength. The right wave is slower, with a shorter period and smaller amplitude.
		// Both fill down to the grid bottom.
		leftWave = new WaveLine(50f, (int) width, (int) (gridTop + lineLength),
				2.5f * width, 0.06f * lineLength, leveLine);
		rightWave = new WaveLine(20f, (int) width, (int) (gridTop + lineLength),
				1.5f * width, 0.05f * lineLength, leveLine);

	}

	/**
	 * 加载音频
	 */
	@SuppressWarnings("deprecation")
	protected void loadSound() {
		// Allows up to four simultaneous streams on the music stream. SoundPool loads
		// asynchronously, so the id is returned before the sound is ready.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		okSoundId = soundPool.load(getContext(), R.raw.ok, 1);
	}

	/**
	 * 水位线高度（动画属性 leveLine）
	 */
	public float getLeveLine() {
		// ObjectAnimator reads this getter for the start value when it is given only an end value.
		return leveLine;
	}

	public void setLeveLine(float leveLine) {
		this.leveLine = leveLine;
		// The waves pick up the new base line on their next advance, which this redraw triggers.
		leftWave.setBaseY(leveLine);
		rightWave.setBaseY(leveLine);
		redraw();
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message triggers a full redraw, and its content is ignored.
			redraw();
		}
	};

	// ---------------------Animation and Event Handling------------------
	/**
	 * 调音正确的动画
	 */
	@SuppressLint("NewApi")
	public void startRightAnimation() {
		// The rise animator and its listeners are built once. The update listener plays the ok
		// sound, and the end listener schedules the drain.
		if (levelUpAnimator == null) {
			levelUpAnimator = new ObjectAnimator();
			levelUpAnimator.setPropertyName("leveLine");
			levelUpAnimator.setDuration(300);
			levelUpAnimator.setInterpolator(new LinearInterpolator());
			levelUpAnimator.setTarget(this);
			levelUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 水位第一次升到该高度时才播放提示音
					if (!levelAlerted && (leveLine < gridTop + lineLength * 0.2f) ) {
						// Only the full rise to gridTop crosses this threshold, because the half
						// rise stops at gridTop + 0.35 * lineLength. With gridTop 210 and
						// lineLength 522, the threshold is 314.4 and the half rise ends at 392.7.
						levelAlerted = true;
						if (soundPool != null) {
							soundPool.play(okSoundId, 1, 1, 1, 0, 1);
						}
					}
				}
			});
			levelUpAnimator.addListener(new Animator.AnimatorListener() {

				// cancel() reports a cancel before the end, so this flag keeps a cancelled rise
				// from scheduling the drain.
				boolean cancelled;

				@Override
				public void onAnimationStart(Animator animation) {
					cancelled = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!cancelled) {
						// A completed rise holds for 500 ms, then clears tuning and drains the
						// level back to rest.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								tuning = false;
								resetLevelLine();
							}
						}, 500);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}
			});
		}
		// A running drain would compete with the rise for the same property, so it is stopped
		// first.
		if (levelResetAnimator != null) {
			levelResetAnimator.cancel();
		}
		// When tuning is set, the rise restarts toward gridTop from the current level. With a
		// single value, the animator takes its start from getLeveLine.
		if (tuning) {
			levelUpAnimator.cancel();
			levelUpAnimator.setFloatValues(gridTop);
			levelUpAnimator.start();

		} else {
			// This evaluates to gridTop + 0.35 * lineLength, halfway between the top and the rest
			// level.
			levelUpAnimator.setFloatValues((gridTop + lineLength + gridTop - 0.3f
					* lineLength) * 0.5f);
			levelUpAnimator.start();
		}
	}

	/**
	 * 重置水位线
	 */
	@SuppressLint("NewApi")
	public void resetLevelLine() {
		// Clears tuning immediately, so drawPointer stops pinning the pointer even while the drain
		// is running.
		tuning = false;
		if (levelResetAnimator == null) {
			levelResetAnimator = new ObjectAnimator();
			levelResetAnimator.setPropertyName("leveLine");
			levelResetAnimator.setDuration(300);
			levelResetAnimator.setInterpolator(new LinearInterpolator());
			levelResetAnimator.setTarget(this);
		}
		// Does nothing if the level already equals the rest value. Otherwise it restarts the drain
		// from the current level and clears levelAlerted, so the next full rise can play the sound
		// again.
		if (leveLine != gridTop + lineLength - 0.3f * lineLength) {
			levelResetAnimator.cancel();
			levelAlerted = false;
			levelResetAnimator.setFloatValues(gridTop + lineLength - 0.3f
					* lineLength);
			levelResetAnimator.start();
		}
	}

	public void startWaveAnimation() {
		// Property animators need API 11; on older systems the waves move only when something else
		// calls redraw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (waveAnimator == null) {
				waveAnimator = new ObjectAnimator();
				waveAnimator.setPropertyName(  "waveMoveProprety");
				waveAnimator.setDuration(2000);
				waveAnimator.setInterpolator(new LinearInterpolator());
				waveAnimator.setTarget(this);
				// Repeats until cancelAnimations runs. The 40 to 160 to 40 values matter only in
				// that each change calls setWaveMoveProprety and so redraws.
				waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
			}
			waveAnimator.setIntValues(40,160, 40);

			waveAnimator.start();
		}
	}

	public void startPointerAnimation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (pointerAnimator == null) {
				pointerAnimator = new ObjectAnimator();
				pointerAnimator.setPropertyName("pointerOffsetX");
				// Slides the pointer back to center over 100 ms, starting from its current offset.
				pointerAnimator.setDuration(100);
				pointerAnimator.setInterpolator(new LinearInterpolator());
				pointerAnimator.setTarget(this);
				pointerAnimator.addListener(new Animator.AnimatorListener() {

					boolean cancelled = false;

					@Override
					public void onAnimationStart(Animator animation) {
						cancelled = false;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Only a slide that finishes resets the reading state: the in-tune flags,
						// the string name, the stored value (back to the open frequency) and the
						// offset number.
						if (!cancelled) {
							right = false;
							previousRight = false;
							showStringName = false;
							channelValue = channel.openFrequency;
							centerOffset = 0;
						}
						cancelled = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}
				});
			}
			pointerAnimator.setFloatValues(pointerOffsetX, 0f);
			pointerAnimator.start();
		}
	}

	public void cancelPointerAnimation() {
		if (pointerAnimator != null) {
			// Cancelling sets the listener's cancelled flag, so the reading state set by
			// setChannelValue is kept.
			if (pointerAnimator.isRunning()) {
				pointerAnimator.cancel();
			}
		}
	}
	
	public int getWaveMoveProprety() {
		return waveMoveProprety;
	}

	public void setWaveMoveProprety(int waveMoveProprety) {
		this.waveMoveProprety = waveMoveProprety;
		redraw();
	}

	// ---------------------Decorate drawing------------------------------

	public void updateLayoutParams() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// With no params yet, new ones are created at the computed size; otherwise the existing
		// ones are resized in place.
		if (params == null) {
			params = new ViewGroup.LayoutParams((int) width, (int) height);
		} else {
			params.height = (int) height;
			params.width = (int) width;
		}
		setLayoutParams(params);
	}

	public void redraw() {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface is unavailable, and in that case the frame is
		// skipped.
		if (canvas == null)
			return;
		// 清空背景
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		// draw background
		drawBackground(canvas);
		// draw grid
		drawGrid(canvas, 0f);
		// draw center line
		drawCenterLine(canvas);
		// draw waves
		drawWaves(canvas);
		// Layers are painted in this order so each covers the previous one. The foreground image
		// sits over the waves, and the labels, string name and pointer sit on top of it.
		drawForeground(canvas);

		// draw standard label
		drawStandardLabel(canvas);

		// draw high label
		drawHighLabel(canvas);

		// draw low label
		drawLowLabel(canvas);

		// draw string
		drawChannelName(canvas);
		// draw pointer
		drawPointer(canvas);

		// Every successful lockCanvas must be paired with this call to post the frame.
		holder.unlockCanvasAndPost(canvas);
	}

	protected void drawWaves(Canvas canvas) {
		// Each frame moves both waves by their speed in pixels, so wave speed depends on how often
		// redraw runs, not on elapsed time.
		rightWave.advance();
		leftWave.advance();

		rightWave.drawWave(canvas);
		leftWave.drawWave(canvas);
	}

	/**
	 * 绘制指针
	 * 
	 * @param canvas
	 */
	protected void drawPointer(Canvas canvas) {
		// While tuning, any slide back is stopped and the pointer sits exactly at center.
		if (tuning) {
			cancelPointerAnimation();
			pointerOffsetX = 0f;
		}
		float pointerXPos = pointerOffsetX + centerX;
		int borderColor = R.color.tuner_pointer_stroke_color;
		// In tune or tuning, rightColor is used for both border and fill. Otherwise a positive
		// offset uses highColor and a negative one lowColor. A zero offset keeps the default fill
		// with the pointer stroke color.
		int fillColor = defaultBgColor;
		if (tuning || right) {
			borderColor = rightColor;
			fillColor = rightColor;
		} else {
			if (centerOffset > 0) {
				borderColor = highColor;
				fillColor = highColor;
			} else if (centerOffset < 0) {
				borderColor = lowColor;
				fillColor = lowColor;
			}
		}
		// draw triangle
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(borderColor));
		path.reset();
		// The triangle points down, with its apex triangleHeight below a base that lies at
		// pointerY + pointerSize.
		path.moveTo(pointerXPos, pointerY + pointerSize + triangleHeight);
		path.lineTo(pointerXPos - 0.5f * triangleHalfWidth, pointerY
				+ pointerSize);
		path.lineTo(pointerXPos + 0.5f * triangleHalfWidth, pointerY
				+ pointerSize);
		path.close();
		canvas.drawPath(path, paint);

		// draw pointer
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(fillColor));
		// The circle is filled, then stroked in the border color with the stroke width that
		// drawCenterLine left at 2.
		canvas.drawCircle(pointerXPos, pointerY, pointerRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(borderColor));
		canvas.drawCircle(pointerXPos, pointerY, pointerRadius, paint);

		if (tuning || right) {
			paint.setColor(getResources().getColor(rightColor));
			Rect src = new Rect(0, 0, rightStateBitmap.getWidth(),
					rightStateBitmap.getHeight());
			// The check bitmap is scaled into a square of side pointerSize centered on the
			// pointer.
			RectF dst = new RectF(pointerXPos - 0.5f * pointerSize, pointerY
					- 0.5f * pointerSize, pointerXPos + 0.5f * pointerSize,
					pointerY + 0.5f * pointerSize);

			canvas.drawBitmap(rightStateBitmap, src, dst, paint);
		} else {
			if (centerOffset != 0) {
				// Only the magnitude is printed, since color already shows the side; for example,
				// an offset of -3 prints 3 on a low-colored pointer.
				String number = "" + Math.abs(centerOffset);
				paint.setTextSize(numberTextSize);
				paint.setColor(getResources().getColor(R.color.white));
				float textWidth = ScreenMetrics.measureTextWidth(paint, number);
				float textHeight = ScreenMetrics.measureTextHeight(paint,
						number);
				// The text is centered horizontally, with its baseline half a text height below
				// the pointer center.
				canvas.drawText(number, pointerXPos - 0.5f * textWidth, pointerY
						+ 0.5f * textHeight, paint);
			}
		}
	}

	/**
	 * 绘制琴弦
	 * 
	 * @param canvas
	 */
	protected void drawChannelName(Canvas canvas) {
		if (showStringName) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(stringTextSize);
			paint.setColor(getResources().getColor(stringNameColor));
			float textWidth = ScreenMetrics.measureTextWidth(paint,
					channel.noteName);
			// Centered horizontally, with the baseline at the vertical middle of the grid.
			float textX = 0.5f * width - 0.5f * textWidth;
			float textY = gridTop + 0.5f * lineLength;
			canvas.drawText(channel.noteName, textX, textY, paint);
		}
	}

	/**
	 * 绘制标准调音label
	 * 
	 * @param canvas
	 */
	protected void drawStandardLabel(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(labelTextSize);
		paint.setColor(getResources().getColor(textDefaultColor));
		String label = "标准调音";
		float textWidth = ScreenMetrics.measureTextWidth(paint, label);
		float textX = 0.5f * width - 0.5f * textWidth;
		// The baseline sits two radii above the pointer center, clearing the circle's top edge at
		// gridTop - pointerRadius.
		float textY = gridTop - 2f * pointerRadius;
		canvas.drawText(label, textX, textY, paint);
	}

	/**
	 * 绘制高 label
	 * 
	 * @param canvas
	 */
	protected void drawHighLabel(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(labelTextSize);
		paint.setColor(getResources().getColor(textDefaultColor));
		String label = "高";
		float textWidth = ScreenMetrics.measureTextWidth(paint, label);
		float textHeight = ScreenMetrics.measureTextHeight(paint, label);
		// Right-aligned to the grid area's right edge, with the baseline two text heights below
		// the grid bottom. The low label mirrors this on the left.
		float textX = width - gridMarginX - textWidth;
		float textY = gridTop + lineLength + 2f * textHeight;
		canvas.drawText(label, textX, textY, paint);
	}

	/**
	 * 绘制低 label
	 * 
	 * @param canvas
	 */
	protected void drawLowLabel(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(labelTextSize);
		paint.setColor(getResources().getColor(textDefaultColor));
		String label = "低";
		float textHeight = ScreenMetrics.measureTextHeight(paint, label);
		float textX = gridMarginX;
		float textY = gridTop + lineLength + 2f * textHeight;
		canvas.drawText(label, textX, textY, paint);
	}

	/**
	 * 绘制前景层
	 * 
	 * @param canvas
	 */
	protected void drawForeground(Canvas canvas) {
		int w = foreBitmap.getWidth();
		int h = foreBitmap.getHeight();
		Rect src = new Rect(0, 0, w, h);
		// The whole bitmap is stretched to the view size, whatever its own aspect ratio.
		RectF dst = new RectF(0, 0, width, height);
		canvas.drawBitmap(foreBitmap, src, dst, paint);
	}

	/**
	 * 根据相对偏移值绘制表格
	 * 
	 * @param canvas
	 * @param relativeOffset
	 *            表格Y轴相对于起始位置的偏移
	 */
	protected void drawGrid(Canvas canvas, float relativeOffset) {
		// The stroke width is reset each frame because drawCenterLine leaves it at 2 on the shared
		// paint.
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		// 绘制网格空间
		float singleWidth = getSingleGridWidth();
		float canvasWidth = lineLength;
		float canvasHeight = lineLength;
		// startX holds the vertical start (gridTop), and startY holds the horizontal start
		// (gridMarginX).
		float startX = gridTop;
		float startY = gridMarginX;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(gridLineColor));
		// Draws gridCount + 1 vertical lines, placed one to gridCount + 1 cells from the margin,
		// which leaves an empty cell at each side. With gridCount 14 and gridTotalWidth 738, cells
		// are 46.125 wide and the lines run from x 71.125 to 716.875.
		for (int i = 0; i < gridCount + 1; i++) {
			canvas.drawLine(startY + (i + 1) * singleWidth, startX, startY
					+ (i + 1) * singleWidth, startX + canvasHeight, paint);
		}
		// With lineLength 522 and cells of 46.125, the count is 11 + 1 = 12, so the loop below
		// tries 13 positions.
		int gridLineCount = (int) (canvasWidth / singleWidth) + 1;
		if (relativeOffset < -singleWidth) {
			relativeOffset += (((int) (relativeOffset / singleWidth) + 1) * singleWidth);
		}
		// Folds a positive offset into one cell; for example, 100 with cells of 46.125 becomes
		// 7.75. redraw passes 0, so neither branch runs there.
		if (relativeOffset > singleWidth) {
			relativeOffset -= ((int) (relativeOffset / singleWidth) * singleWidth);
		}
		for (int i = 0; i < gridLineCount + 1; i++) {
			float y = i * singleWidth + startX - relativeOffset;
			// Lines at or above the grid top are skipped, as are lines near the view bottom. With
			// offset 0, the line at gridTop itself is skipped.
			if (y < startX + 1 || y > height + relativeOffset - 1) {
				continue;
			}
			// Each horizontal line spans exactly from the first to the last vertical line.
			canvas.drawLine(startY + singleWidth, y, width - singleWidth
					- startY, y, paint);
		}
	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	protected void drawBackground(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		float startA = gridTop;
		paint.setColor(getResources().getColor(defaultBgColor));
		// The fill starts at gridTop and reaches past the view bottom, so everything below the
		// grid top is covered.
		canvas.drawRect(
				new RectF(0, startA, width - 0, height + startA),
				paint);
	}

	/**
	 * 画中间的(参考)线
	 * 
	 * @param canvas
	 */
	protected void drawCenterLine(Canvas canvas) {
		float singleWidth = getSingleGridWidth();
		float startX = gridTop;
		float startY = gridMarginX;
		float canvasHeight = lineLength;
		paint.setColor(getResources().getColor(gridCenterLineColor));
		paint.setStyle(Paint.Style.STROKE);
		// For an even gridCount, this lands on the middle line drawGrid draws: index 7 of 0..14
		// here, and 10 of 0..20 in the portrait view.
		int centerLineIndex = gridCount / 2;
		paint.setStrokeWidth(1f * 2);
		canvas.drawLine(startY + singleWidth * (centerLineIndex + 1), startX,
				(startY + singleWidth * (centerLineIndex + 1)), startX
						+ canvasHeight, paint);
	}

	/**
	 * 获取单个单元格的宽度。
	 */
	protected float getSingleGridWidth() {
		// Dividing by gridCount + 2 leaves one spare cell at each side of the drawn columns.
		return gridTotalWidth / (gridCount + 2);
	}
	

	// ----------------- Public Bus and getters/setters ----------
	public GuitarString getTunerChannel() {
		return channel;
	}

	public void setTunerChannel(GuitarString channel,boolean autoTune) {
		// Switching strings resets the value to the new string's open frequency; setting the same
		// string again keeps the current value.
		if (this.channel != channel) {
			this.channel = channel;
			channelValue = this.channel.openFrequency;
		}
	}

	public float getChannelValue() {
		return channelValue;
	}

	public void setChannelValue(float channelValue) {
		// After a confirmed in-tune reading, all readings are dropped for 2 s so the right state
		// stays on screen.
		if (System.currentTimeMillis() - lastChannelTime < 2000) {
			return;
		}
		// Clearing the stamp means only a new confirmation can start another hold.
		lastChannelTime = 0l;

		this.channelValue = channelValue;
		centerOffset = ToneRecognizer.getInstance().computeFretOffset(
				this.channelValue, channel);
		// A new reading overrides any slide back to center.
		cancelPointerAnimation();
		// Readings more than 1 away from the open frequency count as out of tune. For an open
		// frequency of 110, readings of 108.5 and 111.2 move the pointer and redraw, while 109.4
		// takes the in-tune branch.
		if (channelValue < channel.openFrequency - 1) {
			setRightState(false);
			setPointerOffsetX(ToneRecognizer.getInstance().scaleOffset(
					centerOffset, gridCount * getSingleGridWidth()));
		} else if (channelValue > channel.openFrequency + 1) {
			setRightState(false);
			setPointerOffsetX(ToneRecognizer.getInstance().scaleOffset(
					centerOffset, gridCount * getSingleGridWidth()));
		} else {
			setRightState(true);
			// Assigned directly, without the redraw that setPointerOffsetX would trigger.
			pointerOffsetX = ToneRecognizer.getInstance().scaleOffset(
					centerOffset, gridCount * getSingleGridWidth());
		}
	}

	public float getPointerOffsetX() {
		return pointerOffsetX;
	}

	public void setPointerOffsetX(float pointerOffset) {
		this.pointerOffsetX = pointerOffset;
		redraw();
	}

	/**
	 * 设置调音状态
	 * 
	 */
	public void setRightState(boolean right) {
		// Two true calls in a row confirm the tuning: tuning starts, readings are held off, the
		// listener receives the string's index, and the level rises to the top. A single true
		// lifts the level halfway, and only when not already tuning. A false call only records the
		// state.
		previousRight = this.right;
		this.right = right;
		if (this.right) {
			if (previousRight) {
				tuning = true;
				lastChannelTime = System.currentTimeMillis();
				if (rightListener != null) {
					rightListener.onRight(ToneRecognizer.STANDARD_STRINGS
							.indexOf(channel));
				}
				startRightAnimation();
			} else {
				if (!tuning) {
					startRightAnimation();
				}
			}
		}
	}

	public void setShowStringName(boolean showStringName) {
		// Takes effect on the next redraw, and is cleared again when a pointer slide back
		// finishes.
		this.showStringName = showStringName;
	}

	public void restartPointerAnimation() {
		// Cancels first, so the old slide's end handler does not reset the reading state before
		// the new slide starts from the current offset.
		cancelPointerAnimation();
		startPointerAnimation();
	}

	// -------------------- Utilities ------------------------
	private float getTunerShowBoardHeight() {
		// The board height is 80% of the long screen side, and setupViews derives the width from
		// it.
		return ScreenMetrics.getInstance().getLongSide() * 0.8f;
	}

	// ------------------------- Inner Topics ----------------

	class WaveLine {
		/**
		 * The distance in pixels moved per advance call; the constructor replaces this default.
		 */
		public float speed = 1.7f;
		private int waveWidth;
		private int bottomY;
		private List<WavePoint> points;
		private Path wavePath;
		private float amplitude;
		private float period;
		private float startX;
		private float baseY;
		/** 水波纹已经移动的距离 */
		private float scrollOffset;

		private Paint wavePaint;

		public WaveLine(float speed, int waveWidth, int bottomY, float period,
				float amplitude, float baseY) {
			this.speed = speed;
			this.waveWidth = waveWidth;
			this.bottomY = bottomY;
			this.period = period;
			this.amplitude = amplitude;
			// startX tracks the first point's x and is used to close the filled shape on the left.
			this.startX = -period;
			this.baseY = baseY;
			wavePath = new Path();
			points = new ArrayList<TunerShowBoardView.WavePoint>();
			wavePaint = new Paint();
			wavePaint.setAntiAlias(true);
			wavePaint.setStyle(Paint.Style.FILL);
			wavePaint.setColor(getResources().getColor(waveColor));
			buildPoints();
		};

		/**
		 * 构建各个点
		 */
		private void buildPoints() {
			// Builds enough points to reach one period past each side. For the left wave,
			// round(0.4 + 0.5) = 1, giving 9 points a quarter period apart, from x = -period to x
			// = period.
			int pointCount = (int) Math.round(waveWidth / period + 0.5);
			for (int i = 0; i < pointCount * 4 + 5; i++) {
				float currentX = i * period / 4 - period;
				float currentY = 0f;
				// The pattern repeats every four points: rest, amplitude below, rest, amplitude
				// above. In drawWave, the odd points act as curve controls.
				switch (i % 4) {
				case 0:
				case 2:
					currentY = baseY;
					break;
				case 1:
					currentY = baseY + amplitude;
					break;
				case 3:
					currentY = baseY - amplitude;
					break;
				default:
					break;
				}
				WavePoint point = new WavePoint(currentX, currentY);
				points.add(point);
			}
		}

		private void resetPoints() {
			// Moves the points back to the x positions buildPoints gave them.
			startX = -period;
			for (int i = 0; i < points.size(); i++) {
				float x = i * period / 4 - period;
				points.get(i).setX(x);
			}
		}

		void setBaseY(float baseY) {
			this.baseY = baseY;
		}

		void advance() {
			// scrollOffset counts movement since the last reset, and after a full period the
			// points jump back. The left wave, with speed 50 and period 1970, resets on its 40th
			// call.
			scrollOffset += speed;
			startX += speed;
			for (int i = 0; i < points.size(); i++) {
				points.get(i).setX(points.get(i).getX() + speed);
				// Y values are reapplied on each call, so a changed baseY takes effect at once.
				switch (i % 4) {
				case 0:
				case 2:
					points.get(i).setY(baseY);
					break;
				case 1:
					points.get(i).setY(baseY + amplitude);
					break;
				case 3:
					points.get(i).setY(baseY - amplitude);
					break;
				default:
					break;
				}
			}
			if (scrollOffset >= period) {
				scrollOffset = 0;
				resetPoints();
			}
		}

		protected void drawWave(Canvas canvas) {
			wavePath.reset();
			wavePath.moveTo(points.get(0).getX(), points.get(0).getY());
			int index = 0;
			// Each step draws a quadratic curve through an odd control point to the next even
			// point. With 9 points, index stops at 8, the last point.
			for (; index < points.size() - 2; index += 2) {
				wavePath.quadTo(points.get(index + 1).getX(), points
						.get(index + 1).getY(), points.get(index + 2).getX(),
						points.get(index + 2).getY());
			}
			// The shape goes down to bottomY at the last point, back along the bottom to startX,
			// then closes at the first point.
			wavePath.lineTo(points.get(index).getX(), bottomY);
			wavePath.lineTo(startX, bottomY);
			wavePath.close();

			canvas.drawPath(wavePath, wavePaint);
			// The same shape is drawn a second time, 5 px lower, with the same paint.
			canvas.save();
			canvas.translate(0f, 5);
			canvas.drawPath(wavePath, wavePaint);
			canvas.restore();
		}
	}

	class WavePoint {
		/**
		 * advance and resetPoints update these values in place.
		 */
		private float x;
		private float y;

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public WavePoint(float x, float y) {
			super();
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * 停止水波与水位线动画
	 * 
	 */
	public void cancelAnimations() {
		// Stops the wave, drain and rise animators; the pointer animator is stopped separately by
		// cancelPointerAnimation.
		if (waveAnimator != null) {
			waveAnimator.cancel();
		}
		if (levelResetAnimator != null)
			levelResetAnimator.cancel();
		if (levelUpAnimator != null)
			levelUpAnimator.cancel();
	}
	
	public interface TunerRightListener {
		/**
		 * Receives the index of the confirmed string in ToneRecognizer.STANDARD_STRINGS.
		 */
		void onRight(int channelIndex);
	}
	
	public void setOnTunerRightListener(TunerRightListener listener) {
		// Only one listener is kept: a new one replaces the old, and null stops the callbacks.
		rightListener = listener;
	}
}
