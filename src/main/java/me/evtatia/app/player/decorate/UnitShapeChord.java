/*
 * Draws a guitar chord diagram: the chord name on top, a fret grid below it, open-string rings,
 * muted-string crosses, coloured finger dots and a row of finger numbers along the bottom. The
 * constructor copies the chord's fret values and runs invoke once to fix the starting fret and the
 * number of rows, and drawChordShape reads both later to place the dots. onDraw draws either the
 * name alone or the whole diagram, depending on a Boolean argument. createUnitShapeBitmap renders
 * the whole diagram into an offscreen bitmap. All drawing shares the inherited mPaint, so most
 * steps set their own style, colour, stroke width or text size before drawing.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;

import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.player.parse.covert.ChordInfor;

public class UnitShapeChord extends UnitShape{
	
	private final ChordInfor mChordInfor;
	/**
	 * Copy of fretArr with one entry per string: 0 is drawn as a hollow ring above the grid, -1 as
	 * a cross, and any other value as a dot in the grid.
	 */
	private final byte[] mChordStringsWithIndex;
	
	/**
	 * Fret shown by the top row of the grid; it is labelled beside the grid only when greater than
	 * 1.
	 */
	private final int baseLine;
	/**
	 * Number of fret rows in the grid; invoke never makes it less than 3.
	 */
	private final int lines;
	
	/**
	 * Indexed by fingerArr entries, so those entries must be -1 or 0..5; the last colour is the
	 * fallback for -1 or a missing fingerArr.
	 */
	private final int[] colors;
	
	public ChordInfor getmChordInfor() {
		return mChordInfor;
	}
	@Override
	public void onDraw(Canvas canvas, Object[] args) {
		if(args != null && args.length>0){
			// args[0] must be a Boolean: true draws only the name, and false draws the full
			// diagram, which includes the name. Null or empty args draw nothing.
			boolean drawType = (Boolean) args[0];
			if(drawType) {
				// 画和弦名称
				drawChordName(canvas);
			} else {
				// 画和弦图形
				drawChordShape(canvas);
				
			}
		}
	}
	
	public UnitShapeChord(Context ctx,final ChordInfor info,AutoShapeHelper autoShapeHelper) {
		super(ctx, autoShapeHelper);
		this.mChordInfor = info;
		// info must be non-null with a non-empty fretArr, because both this copy and invoke index
		// into it.
		mChordStringsWithIndex = getChordStringWithIndex(mChordInfor);
		int[] limitArr = new int[2];
		invoke(limitArr, mChordStringsWithIndex);
		baseLine = limitArr[0]; // 弦图基础线
		lines = limitArr[1]; // 最小横线数
		
		// The total height is the name band plus the diagram area; the diagram's coordinates below
		// are offset by mChordNameHeight.
		this.mWidth = autoShapeHelper.mChordInforWidth;
		this.mHeight = autoShapeHelper.mChordNameHeight + autoShapeHelper.mChordInforHeight; 
		// initial chord finger colors
		colors = new int[] {
				autoShapeHelper.getColors().getSixline_chord_point_indigo_color(), 
				autoShapeHelper.getColors().getSixline_chord_point_purple_color(), 
				autoShapeHelper.getColors().getSixline_chord_point_sky_blue_color(), 
				autoShapeHelper.getColors().getSixline_chord_point_orange_color(), 
				autoShapeHelper.getColors().getSixline_chord_point_megenta_color(), 
				autoShapeHelper.getColors().getSixline_chord_point_default_color()};
	}

	@Override
	protected Bitmap createUnitShapeBitmap() {
		// Rounds up so that fractional sizes do not clip the right or bottom edge.
		Bitmap ret = Bitmap.createBitmap((int)Math.ceil(mWidth), (int)Math.ceil(mHeight), Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		drawChordShape(canvas);
		return ret;
	}
	
	/**
	 * 获取和弦字符
	 */
	private byte[] getChordStringWithIndex(ChordInfor info){
		byte[] ret = new byte[info.fretArr.length];
		System.arraycopy(info.fretArr, 0, ret, 0, ret.length);
		return ret;
	}
	
	private void drawChordShape(Canvas canvas){
		if(mChordInfor == null) {
            return;
        }
		// 画和弦名称
		drawChordName(canvas);
		
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(shapeHelper.mChordGridStroke);
		// The width is split into eight columns, and the grid spans columns 2 to 7, which gives
		// six string positions one lineW apart. For example, a width of 160 gives lineW 20, a grid
		// from x 40 to 140, and a grid from nameHeight+20 to nameHeight+120 vertically.
		float lineW = shapeHelper.mChordInforWidth / 8f; // 和弦格宽度
		float left = lineW * 2; // 为弦格左边距
		float right = left + 5 * lineW; // 弦格右边距
		float top = shapeHelper.mChordNameHeight + lineW; // 弦格上边距
		float bottom = top + 5 * lineW; // 弦格下边距(以上为弦格区域)
		
		// 画弦边框(圆角)
		canvas.drawRoundRect(new RectF(left, top, right, bottom), 0.3f*lineW, 0.3f*lineW, mPaint);
		
		// 画纵线
		for(int n = 1; n < 5; n++){
			float l = left + n * lineW;
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(shapeHelper.getColors().getSixline_chord_grid_color());
			canvas.drawLine(l, top, l, bottom, mPaint);
		}
		
		// The square grid is divided evenly into rows; for example, 100 px of height with 4 rows
		// gives 25 px per row.
		float nodeHeight = (bottom - top) / this.lines;//弦格内每一个横线条之间的距离
		
		// 基础品位大于1时画品位数字
		if(this.baseLine > 1) {
            mPaint.setStyle(Style.FILL);
            // Uses the title text size left by drawChordName and the grid colour set in the loop
            // above.
            canvas.drawText(String.valueOf(this.baseLine), 0, top + nodeHeight, mPaint);
        }
		
		// 画横线
		for(int i = 1; i < this.lines; i++){
			float l = top + i*nodeHeight;
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(shapeHelper.getColors().getSixline_chord_grid_color());
			mPaint.setStrokeWidth(2);
			canvas.drawLine(left, l, right, l, mPaint);
		}
		
		// 指点大小（圈）
		float fingerPointSize = lineW * 0.7f;
		byte[] fingerArr = mChordInfor.fingerArr; // 手指编号
		
		// 绘制横\竖坐标的数字 画指点圈
		for(int i=0; i<mChordStringsWithIndex.length; i++){
			// Strings run right to left, so index 0 sits on the right edge. l is the left edge of
			// a marker box centred on that string.
			float l = right - 0.5f*fingerPointSize -i*lineW;
			if(mChordStringsWithIndex[i] == 0){
				// 0弦画空心圆圈 左边距离 前横线top-0.5f*lineW-0.5f*fingerPointSize 
				mPaint.setStyle(Style.STROKE);
				 float t = top - 0.5f*lineW -0.5f*fingerPointSize;
				mPaint.setColor(shapeHelper.getColors().getSixline_chord_point_empty_fret_color());
				canvas.drawOval(new RectF(l, t, l+fingerPointSize, t+fingerPointSize), mPaint);
			} else if(mChordStringsWithIndex[i] == -1){
				// 画叉 left+0.0f top + 0.0f -> left+ fingerPointSize top+fingerPointSize
				//      left+fingerPointSize top+0.0f -> left+ 0.0f, top+fingerPointSize
				float t = top - 0.5f*lineW -0.5f*fingerPointSize;
				mPaint.setStyle(Style.STROKE);
				mPaint.setColor(shapeHelper.getColors().getSixline_chord_point_empty_fret_color());
				canvas.drawLine(l+0.0f, t + 0.0f, l+fingerPointSize, t+fingerPointSize, mPaint);
				canvas.drawLine(l+fingerPointSize, t+0.0f, l+0.0f, t+fingerPointSize, mPaint);
			} else {
				// Converts the absolute fret to a grid row. For example, fret 5 with baseLine 3
				// gives row 3, and the dot centre is at top + 2.5*nodeHeight.
				int value = mChordStringsWithIndex[i] - this.baseLine + 1;
				// 画实心圆圈
				mPaint.setStyle(Style.FILL_AND_STROKE);
				mPaint.setColor(fingerArr != null ? ((fingerArr[i] != -1) ? colors[fingerArr[i]] : colors[colors.length-1]) : colors[colors.length-1]);
				canvas.drawCircle((right - i*lineW), (top + value*nodeHeight - nodeHeight/2), 0.5f*fingerPointSize, mPaint);
			}
		}
		
		// 画指法
		mPaint.setTextSize(shapeHelper.mChordInforTextSize);
		mPaint.setColor(shapeHelper.getColors().getSixline_chord_finger_value_color());
		mPaint.setStyle(Style.FILL);

		// 画每根弦的手指编号
		for(int i=0;fingerArr != null && i<fingerArr.length; i++){
			float l = right - i*lineW;
			byte fingerIndex = fingerArr[i];
			// Positive finger numbers are printed, and 0 or negative values show "-". Each is
			// centred under its string on the baseline at mHeight.
			String value = fingerIndex > 0 ? String.valueOf(fingerIndex) : "-";
			float strDis = ScreenMetrics.measureTextWidth(mPaint, value)/2;
			canvas.drawText(value, l-strDis, mHeight, mPaint); // 画指法编号
		}
	}

	/**
	 * 画和弦名
	 */
	private void drawChordName(Canvas canvas){
		mPaint.setTextSize(shapeHelper.mChordTitleTextSize);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(shapeHelper.getColors().getSixline_chord_name_color());
		float nameWDis = ScreenMetrics.measureTextWidth(mPaint, mChordInfor.name)/2;
		float nameHDis = ScreenMetrics.measureTextHeight(mPaint, mChordInfor.name);
		// Baseline at (textHeight + bandHeight)/2 vertically centres the text in the name band.
		// For example, a band of 40 and text height 20 put the baseline at 30, so the text spans
		// 10..30.
		canvas.drawText(mChordInfor.name, (mWidth/2) - nameWDis, (nameHDis + shapeHelper.mChordNameHeight)/2, mPaint);
	}
	
	public String getName() {
		return mChordInfor.name;
	}

	/**
	 * Returns a copy so that callers cannot alter the frets this shape draws from.
	 */
	public byte[] getChordStringWithIndex() {
		byte[] ret = new byte[mChordStringsWithIndex.length];
		System.arraycopy(mChordStringsWithIndex, 0, ret, 0, ret.length);
		return ret;
	}
	
	/**
	 * 计算弦图的基础品位和横线数，结果写入 ret[0] 和 ret[1]
	 */
	public void invoke(int[] ret, byte[] chordStringsWithIndex){
		// Until a positive value is seen, minValue takes each element as it comes; after that,
		// only positive frets can lower it, so 0 and -1 are ignored. For example, [-1,3,2,0,1,0]
		// ends with min 1 and max 3. The array must not be empty.
		byte minValue = chordStringsWithIndex[0];
		byte maxValue = chordStringsWithIndex[0];
		for (int i=0; i<chordStringsWithIndex.length; i++){
			if(minValue > 0){
				if(chordStringsWithIndex[i] > 0) {
                    minValue = (byte)Math.min(chordStringsWithIndex[i], minValue);
                }
			} else {
				minValue = chordStringsWithIndex[i];
			}
			maxValue = (byte) Math.max(maxValue, chordStringsWithIndex[i]);
		}
		
		// baseLine 为弦图的基础品位, 跨度不足3品时向下移动(最低到1)
		// many 为琴弦的横线数, 最低值是3
		int baseLine = minValue;
		int many = maxValue - minValue + 1;
		
		
		// Shifts the start fret down, but not below 1, so a narrow chord still gets three rows.
		// For example, [0,0,5,5,5,0] gives min 5 and span 1, and the loop lowers baseLine 5→4→3.
		for(;many < 3; many++){
			if(baseLine > 1){
				baseLine--;
			} else {
				break;
			}
		}
		
		// The row count is recomputed from the span alone, so the example above ends as [3,3]. An
		// all-open chord gives baseLine 0 with 3 rows.
		many = Math.max(3, (maxValue - minValue + 1));
		ret[0] = baseLine;
		ret[1] = many;
	}
}
