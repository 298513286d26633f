/*
 * Sizes the tuner board for the portrait layout by replacing only setupViews, which the base
 * constructor calls; drawing, animation and sound stay in TunerShowBoardView. The long screen side
 * becomes the board width, and every other dimension is scaled from a 750 by 652 design grid. The
 * base setupViews is not run, so this one must assign every bitmap, color, paint and size field
 * that the base drawing code reads. It must also create the waves after waveColor is set.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.ScreenMetrics;

public class TunerShowBoardPortraitView extends TunerShowBoardView {
	// 以下单位都是像素
	private final int designWidth=750;

	private final int designHeight=652;
	
	private final int designGridWidth=622;

	private final int designLineLength=262;

	private final int designTop=268;
	
	private final int designPointerRadius=34;
	private final int designPointerSize=30;
	
	private final int designTriangleHalf=12;
	private final int designTriangleHeight=31;
	
	public TunerShowBoardPortraitView(Context context) {
		this(context,null);
	}

	public TunerShowBoardPortraitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TunerShowBoardPortraitView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setupViews() {
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		loadSound();
		rightStateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_state);
		foreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tuner_show_board_portrait_fore_img);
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
		// Twenty columns here instead of fourteen, so each cell is gridTotalWidth / 22 wide.
		gridCount = 20;
		width = getTunerShowViewPortraitWidth();
		// This is float division because width is a float. A 1500 px long side gives scale 2,
		// height 1304, gridTop 536, gridTotalWidth 1244 and gridMarginX 128.
		float scale=width/designWidth;
		height = designHeight*scale;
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
		// Text takes a smaller share of width than in the base class, whose board is narrower than
		// the long side.
		numberTextSize = 0.03f * width;
		labelTextSize = 0.04f * width;
		stringTextSize = 0.07f * width;

		leveLine = gridTop + lineLength - 0.3f * lineLength;
		leftWave = new WaveLine(50f, (int) width, (int) (gridTop + lineLength),
				2.5f * width, 0.06f * lineLength, leveLine);
		rightWave = new WaveLine(20f, (int) width, (int) (gridTop + lineLength),
				1.5f * width, 0.05f * lineLength, leveLine);

	}
	/**
	 * 获取调音显示 view 的宽度
	 */
	public float getTunerShowViewPortraitWidth() {
		// The full long side is used, with no 0.8 factor as in the base height.
		return ScreenMetrics.getInstance().getLongSide();
	}

}
