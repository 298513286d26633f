/*
 * Draws one measure of a six-line staff onto an Android Canvas. The measure's parts are grid
 * lines, barlines, a header with capo, time signature, tempo and key, the measure number, its
 * beats, duration stems and beams, tuplet brackets, an optional numbered-notation and lyric row,
 * and a selection highlight. Callers set layout, neighbour and selection state through setters,
 * then call onDraw. onDraw shifts the canvas to the measure's left edge and runs the helpers in a
 * fixed order, each wrapped in save/restore. All helpers share one Paint and one Path, so each one
 * sets its own style, color and stroke. Tails of beats that cross a barline are drawn by
 * translating to neighbouring BeatShapes through their single-line x positions.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.calmetro.evtatia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.MeasureInfor;
import me.evtatia.app.player.parse.duration.DrawInfor;
import me.evtatia.app.player.parse.duration.ParseInfor;
import me.evtatia.app.player.parse.duration.TupletInfor;
import me.evtatia.app.player.parse.render.MeasureRender;

/**
 * 题注：对每个小节（一个竖线到下一个竖线为一个小节）的描画 主要负责 小节头/小节尾的绘制
 */
public class MeasureShape extends Shape {

	protected Context context;
	/**
	 * Shared by every draw helper. Each helper overwrites style, color, stroke or text size before
	 * use, because the previous helper leaves them changed.
	 */
	protected Paint paint;
	protected Path path;
	private MeasureInfor measureInfor; // 当前小节的小节信息
	/**
	 * Compared with measureInfor by initInfor and setMeasureRenders to decide whether the header
	 * must be drawn; null means there is no earlier measure, which forces the header.
	 */
	private MeasureInfor preMeasureInfor; // 前一小节的小节信息
	private MeasureInfor nextMeasureInfor; // 后一小节的小节信息
	private MeasureRender measureRender; // 当前小节的小节信息
	private MeasureRender preMeasureRender; // 前一小节的小节信息
	private MeasureRender nextMeasureRender; // 后一小节的小节信息

	/**
	 * Read by drawSupplementSHT to draw the part of the previous measure's last beat that spills
	 * into this measure; null skips that step.
	 */
	private MeasureShape preMeasureShape; // 当前小节的前一小节
	/**
	 * Zero-based. drawMeasureNumber shows measureIndex + 1, and only index 0 can show the capo
	 * line.
	 */
	private int measureIndex; // 本小节在歌曲中的小节排序

	/**
	 * Used for the right barline and right markers at width - 1, and as the width of the selection
	 * fill.
	 */
	private float width; // 该小节的最终宽度
	private float height; // 该小节的最终高度

	private float baseWidth;
	private float baseHeight;

	/**
	 * isSelected alone gates drawSelectedState; the start and end flags only add the left or right
	 * bracket on top of the fill.
	 */
	private boolean isSelected; // 是否选中
	private boolean isSelectedStart; // 是否选中开始
	private boolean isSelectedEnd; // 是否选中结束
	private boolean isStartInGroup;
	private boolean isEndInGroup;

	/**
	 * onDraw translates by this value, so every other x in this class is relative to the measure's
	 * left edge.
	 */
	private float positionStartXInGroup; // 小节开始的x轴左边位置
	private float positionEndXInGroup; // 小节终点的x轴左边位置
	private float positionStartY; // 小节开始的y轴坐标
	private float positionEndY; // 小节终点的y轴坐标
	private int measureIndexInGroup; // 本小节在当前组的小节排序
	private int measureCount; // 当前组内包含的小节的数量
	private int groupCount; // 全曲组的数量

	/**
	 * Written by initInfor, setMeasureRenders and setIsNeadDrawNumeratorAndDenominator; whichever
	 * runs last decides.
	 */
	private boolean isNeedDrawHeader; // 是否需要画出小节头部的拍号和速率和调性

	/**
	 * onDraw reads element 0 and the last element, so the array must be non-empty before drawing.
	 */
	private BeatShape[] beatShapes; // 拍子的形状
	private int beatCount; // 小节内包含的拍子的数量

	/**
	 * Differences between these single-line starts, for this measure and for a neighbouring beat,
	 * give the canvas offset that draws that beat relative to this measure.
	 */
	private float positionStartXInTotalAsSingleLine;// 所有小节为一行接排，该小节起始x坐标
	private float positionEndXInTotalAsSingleLine;// 所有小节为一行接排，该小节结束x坐标
	private float positionStartXInMeasure;// 小节内，第一个开始x坐标
	/**
	 * End of the horizontal staff lines that continue past the last beat up to the measure's right
	 * edge.
	 */
	private float positionEndXInMeasure;// 小节内，最后一个结束x坐标

	private double startTime; // 小节定位时间轴开始
	private double endTime; // 小节定位时间轴结束

	private byte capo;
	/**
	 * The numbered-notation helpers read this shape's measureInfor and beatShapes, not this
	 * measure's own, so beat indices there refer to that shape.
	 */
	private MeasureShape numberNotationMeasureShape; // 数字谱所在的小节
	private boolean drawNumeration; // 标记是否需要画数字谱

	/**
	 * Maps a key code to the label text shown after "1" in the header. Thirty entries, matching
	 * the initial capacity.
	 */
	private static final Map<Integer, String> TONALITY_MAP = new HashMap<Integer, String>(
			30);

	static {
		// Positive and negative codes in the twenties are major keys.
		TONALITY_MAP.put(20, " = C");
		TONALITY_MAP.put(21, " = G");
		TONALITY_MAP.put(22, " = D");
		TONALITY_MAP.put(23, " = A");
		TONALITY_MAP.put(24, " = E");
		TONALITY_MAP.put(25, " = B");
		TONALITY_MAP.put(26, " = F#");
		TONALITY_MAP.put(27, " = G#");
		TONALITY_MAP.put(-21, " = F");
		TONALITY_MAP.put(-22, " = Bb");
		TONALITY_MAP.put(-23, " = Eb");
		TONALITY_MAP.put(-24, " = Ab");
		TONALITY_MAP.put(-25, " = Db");
		TONALITY_MAP.put(-26, " = Gb");
		TONALITY_MAP.put(-27, " = Cb");

		// Codes in the tens are minor keys, with the same sign pattern.
		TONALITY_MAP.put(10, " = Am");
		TONALITY_MAP.put(11, " = Em");
		TONALITY_MAP.put(12, " = Bm");
		TONALITY_MAP.put(13, " = F#m");
		TONALITY_MAP.put(14, " = C#m");
		TONALITY_MAP.put(15, " = G#m");
		TONALITY_MAP.put(16, " = D#m");
		TONALITY_MAP.put(17, " = A#m");
		TONALITY_MAP.put(-11, " = Dm");
		TONALITY_MAP.put(-12, " = Gm");
		TONALITY_MAP.put(-13, " = Cm");
		TONALITY_MAP.put(-14, " = Fm");
		TONALITY_MAP.put(-15, " = Bbm");
		TONALITY_MAP.put(-16, " = Enm");
		TONALITY_MAP.put(-17, " = Abm");
	}

	public MeasureShape(Context context, AutoShapeHelper mShapeHelper) {
		super(mShapeHelper);
		this.context = context;
		// Anti-aliasing is on for every line, circle and text drawn through this paint.
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.path = new Path();
	}

	public BeatShape[] getBeatShapes() {
		return beatShapes;
	}

	// need: float positionStartXInGroup
	@Override
	public void onDraw(Canvas canvas, Object... objects) {
		// Move the origin to the measure's left edge; the final restore undoes this and every save
		// made below.
		canvas.save();
		canvas.translate(positionStartXInGroup, 0);

		// 可能需要绘制的起始节线
		drawSixLinesHorizontal(canvas, 0, getBeatShape(0)
				.getPositionStartXInMeasure());
		// 可能需要绘制的结束节线
		drawSixLinesHorizontal(
				canvas,
				getBeatShape(beatShapes.length - 1)
						.getPositionEndXInMeasure(), positionEndXInMeasure);
		// 起始太垂线
		drawSixLinesVertical(canvas, 0);
		// 结束台垂线
		drawSixLinesVertical(canvas, width - 1);

		// Order matters: the grid, header, number, beats, duration marks and tuplets are painted
		// first, and the selection fill last, so the fill lies over everything before it.
		drawMeasureHeaderInfor(canvas); // 绘制节拍头部信息
		drawMeasureNumber(canvas);// 绘制节拍序号
		drawBeats(canvas);// 绘制一个小节的全部内容
		drawSupplementNoteTie(canvas);// 绘制结尾补全区域的各个符杠
		drawSupplementSHT(canvas);// 绘制跳弦区域
		drawDurationArea(canvas);// 绘制时值区域的连杠
		drawTumpletArea(measureInfor, measureInfor.parseInfor, canvas);// 绘制着对应小节的连音线
		// Numbered notation and its ties are drawn only when the helper's container check for this
		// flag passes.
		if (shapeHelper.container(268435456L)) {
			drawNumberedNotationArea(canvas);
			drawNumberedNotationTie(canvas);
		}
		drawSelectedState(canvas); // 绘制选中状态

		canvas.restore();
	}

	/**
	 * 展示简谱区域
	 * 
	 * @param canvas
	 */
	private void drawNumberedNotationArea(Canvas canvas) {
		// Nothing to draw without a source shape for the numbered row.
		if (numberNotationMeasureShape == null)
			return;
		// These locals hide the fields of the same name, so every index below refers to the source
		// shape's beats and parse data.
		MeasureInfor measureInfor = numberNotationMeasureShape.measureInfor;
		BeatShape[] beatShapes = numberNotationMeasureShape.beatShapes;

		// Parse data and group sizes are required; the method exits before save, so no restore is
		// needed on this path.
		if (measureInfor.parseInfor == null || beatShapes == null
				|| measureInfor.parseInfor.groupArr == null)
			return;
		canvas.save();

		// STROKE for the two short vertical markers; switched to FILL before the digits and dots.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(shapeHelper.getColors()
				.getSixline_numbered_notation_color());

		// 首尾绘制竖线，提示简谱区域
		canvas.drawLine(0,
				shapeHelper.mNumberNotationAreaOffsetY
						+ shapeHelper.mNumberNotationAreaHeigth * 0.4f, 0,
				shapeHelper.mNumberNotationAreaOffsetY
						+ shapeHelper.mNumberNotationAreaHeigth * 0.8f, paint);
		// The right marker uses width - 1, the same x as the right barline in onDraw.
		canvas.drawLine(width - 1,
				shapeHelper.mNumberNotationAreaOffsetY
						+ shapeHelper.mNumberNotationAreaHeigth * 0.4f, width
						- 1, shapeHelper.mNumberNotationAreaOffsetY
						+ shapeHelper.mNumberNotationAreaHeigth * 0.8f, paint);

		// Vertical center of the digits, at 60% of the numbered area; for example offset 100 and
		// height 50 give 130.
		float centerY = shapeHelper.mNumberNotationAreaOffsetY
				+ shapeHelper.mNumberNotationAreaHeigth * 0.6f;

		// Lyric baseline, at 60% of the lyric area.
		float lyricAreaCeterY = shapeHelper.mLyricAreaOffsetY
				+ shapeHelper.mLyricAreaHeight * 0.6f;

		// 绘制简谱开始
		float pointRadius = shapeHelper.pointRadius;
		float pointDivider = shapeHelper.pointDivider;

		// Local y for underlines and low-octave dots: the bottom of the markers at 80% plus 5 px.
		// With offset 100 and height 50 this gives 145.
		float mDurationAreaOffsetY = shapeHelper.mNumberNotationAreaOffsetY
				+ shapeHelper.mNumberNotationAreaHeigth * 0.8f + 5;

		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < beatShapes.length; i++) {
			BeatShape beatShape = beatShapes[i];
			BeatInfor beatInfor = beatShape.getBeatInfor();
			// The numbered-notation digit for this beat.
			String number = String.valueOf(beatInfor.numbered); // 得到简谱文字信息（数字）
			paint.setTextSize(shapeHelper.mNumberNotationTextSize);
			// Measured at the numbered text size so that width1 and heigth1 match the digit as
			// drawn.
			float heigth1 = ScreenMetrics.measureTextHeight(paint, number);
			float width1 = ScreenMetrics.measureTextWidth(paint, number);// 简谱文字宽度
			// Center of the beat's fret column, used as the horizontal anchor for the digit,
			// accidentals, dots and lyric.
			float centerX = beatShape.getPositionStartXInMeasure()
					+ shapeHelper.mNoteFretWidth / 2;

			// The baseline sits half the text height below centerY, which centers the digit
			// vertically on centerY.
			drawText(shapeHelper.mNumberNotationTextSize, shapeHelper
					.getColors().getSixline_numbered_notation_color(), number,
					canvas, centerX - width1 / 2, centerY + heigth1 / 2);// 绘制简谱数字信息

			// 半音表示
			if (beatInfor.isAsc) { // 增调
				// The accidental starts 1.5 digit widths left of center, one full digit width
				// before the digit's left edge, with its baseline on the center line. isAsc takes
				// priority over isDesc.
				drawText(shapeHelper.mNumberNotationTextSize, shapeHelper
						.getColors().getSixline_numbered_notation_color(), "#",
						canvas, centerX - width1 * 3 / 2, centerY); // 绘制简谱半音信息
			} else if (beatInfor.isDesc) { // 降调
				drawText(shapeHelper.mNumberNotationTextSize, shapeHelper
						.getColors().getSixline_numbered_notation_color(), "b",
						canvas, centerX - width1 * 3 / 2, centerY); // 绘制简谱半音信息
			}

			// 一个点 两个点 的简谱效果
			int dotTimes = beatInfor.duration < 4 ? 0 // 低于四分音符 不能设置附点
					: beatInfor.isDotted ? 1 // 一个点
							: beatInfor.isDoubleDotted ? 2 // 两个点
									: 0; // 不显示
			// dotTimes is 0 for durations below 4, and otherwise 1 for dotted or 2 for double
			// dotted; isDotted wins if both flags are set. A single dot sits 10 px right of the
			// digit; a double dot is stacked pointDivider above and below the center line.
			if (dotTimes == 1) {
				canvas.drawCircle(centerX + width1 / 2 + 10, centerY,
						pointRadius, paint);
			} else if (dotTimes == 2) {
				canvas.drawCircle(centerX + width1 / 2 + pointDivider * 2,
						centerY - pointDivider, pointRadius, paint);
				canvas.drawCircle(centerX + width1 / 2 + pointDivider * 2,
						centerY + pointDivider, pointRadius, paint);
			}

			// 升降8度的简谱显示效果 高8度就是小圆点上放，低8度就是小圆点下方
			for (int j = 0; j < Math.abs(beatInfor.octave); j++) {
				// A positive octave stacks one dot per octave upward from the digit's top,
				// pointDivider apart. A negative octave stacks them down from
				// mDurationAreaOffsetY, shifted by 5 px per underline, round(log2(duration/4)).
				// Duration 16 gives 2, so the dots start 10 px lower and clear both underlines.
				canvas.drawCircle(centerX,
						beatInfor.octave > 0 ? // 如果升高八度
								centerY - heigth1 / 2 - pointDivider * (j + 1) // 画在上面
								: mDurationAreaOffsetY + pointDivider * j + // 降低八度的话画在下面
										5
										* (Math.round(Math.log(beatInfor.duration / 4.0)
												/ Math.log(2))), pointRadius,
						paint);
			}

			// The lyric is centered under the digit; drawText skips it when it is empty or the
			// literal "null".
			String lyric = beatShape.getLyric();
			paint.setTextSize(shapeHelper.mLyricTextSize);
			drawText(shapeHelper.mLyricTextSize, shapeHelper.getColors()
					.getSixline_lyrics_color(), lyric, canvas, centerX
					- ScreenMetrics.measureTextWidth(paint, lyric) / 2,
					lyricAreaCeterY);
		}

		// Restores the numbered color after the lyric color left on the paint.
		paint.setColor(shapeHelper.getColors()
				.getSixline_numbered_notation_color());
		// =====================绘制简谱结尾=====================

		// =====================绘制简谱区域修饰=====================
		int[] groupArr = measureInfor.parseInfor.groupArr;
		// Prefix sums give each group's first beat index; groupArr {2,1,3} becomes {0,2,3}.
		int[] accGroupArr = new int[groupArr.length];
		List<?> drawInforArr = measureInfor.parseInfor.drawInforArr;

		int tmpAccGroup = 0;
		for (int i = 0; i < accGroupArr.length; i++) {
			accGroupArr[i] = tmpAccGroup;
			tmpAccGroup += groupArr[i];
		}

		// Horizontal step between the dashes that follow whole and half notes.
		float durationPointWidth = shapeHelper.unitNumberNotationWidth; // 一个单元宽度，用于绘制全音符、二分音符后的各个小线段
		float numberNotationLineEffectWidth = shapeHelper.unitNumberNotationEffectWidth;
		paint.setStyle(Paint.Style.STROKE);
		// Each entry of groupArr is one group of beats, either a single beat or a beamed run.
		for (int i = 0, len = groupArr.length; i < len; i++) {
			int groupCount = groupArr[i];

			float startX = 0;
			// A single, unbeamed beat: long values get dashes after the digit and short values get
			// underlines.
			if (groupCount == 1) { // 不成组
				int startIndex = accGroupArr[i];
				BeatShape startBeatShape = numberNotationMeasureShape
						.getBeatShape(startIndex);
				BeatInfor startBeatInfor = startBeatShape.getBeatInfor();

				startX = startBeatShape.getPositionStartXInMeasure()
						+ shapeHelper.mNoteFretWidth / 2;
				paint.setStrokeWidth(shapeHelper.mNumberedNotationLargeStroke);
				paint.setColor(shapeHelper.getColors()
						.getSixline_numbered_notation_color());
				// Duration 1 draws three dashes at 1, 2 and 3 steps right of center. A dotted half
				// gets two, a plain half one, and durations 4 or below get none.
				if (startBeatInfor.duration == 1) {
					canvas.drawLine(startX + durationPointWidth,
							centerY,
							startX + durationPointWidth
									+ numberNotationLineEffectWidth, centerY,
							paint);
					canvas.drawLine(startX + durationPointWidth * 2,
							centerY,
							startX + durationPointWidth * 2
									+ numberNotationLineEffectWidth, centerY,
							paint);
					canvas.drawLine(startX + durationPointWidth * 3,
							centerY,
							startX + durationPointWidth * 3
									+ numberNotationLineEffectWidth, centerY,
							paint);
				} else if (startBeatInfor.duration == 2) {
					if (startBeatInfor.isDotted) {
						canvas.drawLine(startX + durationPointWidth,
								centerY,
								startX + durationPointWidth
										+ numberNotationLineEffectWidth,
								centerY, paint);
						canvas.drawLine(startX + durationPointWidth * 2,
								centerY,
								startX + durationPointWidth * 2
										+ numberNotationLineEffectWidth,
								centerY, paint);
					} else {
						canvas.drawLine(startX + durationPointWidth,
								centerY,
								startX + durationPointWidth
										+ numberNotationLineEffectWidth,
								centerY, paint);
					}
				} else if (startBeatInfor.duration == 4
						|| startBeatInfor.duration < 4) {

				} else {
					// Underline count is round(log2(duration/4)) with integer division: 8 gives 1
					// and 16 gives 2. The lines stack 5 px apart, each centered on startX and one
					// effect width long.
					paint.setStrokeWidth(shapeHelper.mNumberedNotationSmallStroke);
					long height = Math.round(Math.log(startBeatInfor.duration
							/ 4)
							/ Math.log(2));
					for (int j = 0; j < height; j++) {
						canvas.drawLine(startX - numberNotationLineEffectWidth
								/ 2
								+ durationPointWidth
								* 0
								+ 0
								* numberNotationLineEffectWidth, mDurationAreaOffsetY
								+ j * 5,
								startX - numberNotationLineEffectWidth / 2
										+ durationPointWidth * 0
										+ 1 * numberNotationLineEffectWidth,
								mDurationAreaOffsetY + j * 5, paint);
					}
				}
			} else {
				// A beamed group. The first underline level joins neighbouring beats, and deeper
				// levels come from each DrawInfor's statusArr.
				paint.setStrokeWidth(shapeHelper.mNumberedNotationSmallStroke);
				for (int j = accGroupArr[i]; j < accGroupArr[i] + groupArr[i]; j++) {// 遍历组内每个拍子
					// Null draw info for a beat skips all of its underline levels.
					DrawInfor beatInfor = (DrawInfor) drawInforArr.get(j);
					if (beatInfor == null)
						continue;
					// 绘制短线
					if (j < groupArr[i] + accGroupArr[i] - 1) {
						// The first-level segment runs from half an effect width left of this
						// beat's center to half an effect width right of the next beat's center.
						// The last beat in the group has no segment of its own.
						float singleStartX = beatShapes[j]
								.getPositionStartXInMeasure()
								+ shapeHelper.mNoteFretWidth * 0.5f
								- numberNotationLineEffectWidth / 2;
						float singleEndX = beatShapes[j + 1]
								.getPositionStartXInMeasure()
								+ shapeHelper.mNoteFretWidth * 0.5f
								+ numberNotationLineEffectWidth / 2;
						canvas.drawLine(singleStartX, mDurationAreaOffsetY,
								singleEndX, mDurationAreaOffsetY, paint);
					}

					// Level k of the underlines sits at mDurationAreaOffsetY + 5 + 5k, one level
					// below the first.
					for (int k = 0; beatInfor.statusArr != null
							&& k < beatInfor.statusArr.length; k++) {
						float kCenterY = mDurationAreaOffsetY + 5 + 5 * k;
						float kStartX, kEndX;
						// Status 0 is a full link: direct 1 joins back to beat j - 1, which must
						// exist in the group, and any other direct value joins forward to j + 1.
						// Any other status draws a stub one effect width long under this beat
						// only.
						if (beatInfor.statusArr[k] == 0) {
							if (beatInfor.direct == 1) {
								kStartX = numberNotationLineEffectWidth / 2
										+ beatShapes[j]
												.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
								kEndX = beatShapes[j - 1]
										.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f
										- numberNotationLineEffectWidth / 2;
							} else {
								kStartX = beatShapes[j]
										.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f
										- numberNotationLineEffectWidth / 2;
								kEndX = numberNotationLineEffectWidth / 2
										+ beatShapes[j + 1]
												.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
							}
						} else {
							kStartX = beatShapes[j]
									.getPositionStartXInMeasure()
									+ shapeHelper.mNoteFretWidth * 0.5f
									- numberNotationLineEffectWidth / 2;
							kEndX = kStartX + numberNotationLineEffectWidth;
						}
						canvas.drawLine(kStartX, kCenterY, kEndX, kCenterY,
								paint);
						// 绘制串联线
						if (j < accGroupArr[i] + groupArr[i] - 1) {
							// Bridge: this beat links back (direct 1), the next beat links forward
							// (direct 0), and both are full at level k. The extra segment joins
							// the two centers so the level stays unbroken across the pair.
							DrawInfor drawInfor = (DrawInfor) drawInforArr.get(j + 1);
							if (beatInfor.statusArr[k] == 0
									&& drawInfor.statusArr != null
									&& drawInfor.statusArr.length > k
									&& drawInfor.statusArr[k] == 0
									&& beatInfor.direct == 1
									&& drawInfor.direct == 0) {
								float baseStartX = beatShapes[j]
										.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f
										- numberNotationLineEffectWidth / 2;
								float baseEndX = numberNotationLineEffectWidth
										/ 2
										+ beatShapes[j + 1]
												.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
								canvas.drawLine(baseStartX, kCenterY, baseEndX,
										kCenterY, paint);
							}
						}
					}
				}
			}
		}
		// =====================绘制简谱区域修饰End=====================

		canvas.restore();
	}

	/**
	 * 绘制时值区域
	 * 
	 * @param canvas
	 */
	private void drawDurationArea(Canvas canvas) {
		// The stems and beams need the group layout; the method exits before save.
		if (measureInfor.parseInfor == null || beatShapes == null
				|| measureInfor.parseInfor.groupArr == null)
			return;
		canvas.save();

		// From here y = 0 is the top of the duration area, so stems reaching up into the staff use
		// negative y.
		canvas.translate(0, shapeHelper.mDurationAreaOffsetY); // 整体位移

		float pointRadius = shapeHelper.pointRadius; // 点半径
		float horizontal_line_stroke = shapeHelper.mDurationLineHorizontalStroke; // 水平线条宽度
		float vertical_line_stroke = shapeHelper.mDurationLineVerticalStroke; // 垂直线条宽度

		paint.setColor(shapeHelper.getColors().getSixline_duration_color());
		// =====================绘制时值区域连杠开始=====================
		int[] groupArr = measureInfor.parseInfor.groupArr; // 分组后的数组
		// Length of a flag stub or a partial beam: a quarter of the base beat width.
		float subLineWidth = shapeHelper.baseBeatWidth * 0.25f; // 水平小线条长度
		// Vertical step between stacked flag or beam levels, 20% of the area height.
		float gap = shapeHelper.mDurationAreaHeight * 0.2f; // 层级的跨越高度gap

		// 在成组情况下对应的拍子所在分组的起始位置
		int[] accGroupArr = new int[groupArr.length]; // 求和完毕的数组
		List<?> drawInforArr = measureInfor.parseInfor.drawInforArr; // 绘制信息

		// Prefix sums of group sizes, the same as in the numbered area, give each group's first
		// beat index.
		int tmpAccGroup = 0;
		for (int i = 0; i < accGroupArr.length; i++) {
			accGroupArr[i] = tmpAccGroup;
			tmpAccGroup += groupArr[i];
		}

		for (int i = 0, len = groupArr.length; i < len; i++) { // 遍历每个分组
			int groupCount = groupArr[i];

			float startX, startY, endX, endY;

			// A lone beat gets its own stem, flags and dots, with no beam.
			if (groupCount == 1) { // 不成组，只需要画一个旗杆和/或附点
				int startIndex = accGroupArr[i];
				// Rests (isEmpty) and whole notes get no stem at all.
				if (beatShapes[startIndex].getBeatInfor().isEmpty
						|| beatShapes[startIndex].getBeatInfor().duration == 1)
					continue;
				// A half note gets a short stem from mid-area to the bottom, with any dots one gap
				// above the bottom.
				if (beatShapes[startIndex].getBeatInfor().duration == 2) { // 2分音符只需要画个旗杆和附点即可
					startX = beatShapes[startIndex]
							.getPositionStartXInMeasure()
							+ shapeHelper.mNoteFretWidth * 0.5f;
					startY = shapeHelper.mDurationAreaHeight * 0.5f;
					endX = startX;
					endY = shapeHelper.mDurationAreaHeight;
					paint.setStrokeWidth(vertical_line_stroke);

					canvas.drawLine(startX, startY, endX, endY, paint);

					// isDotted is checked first, so a beat flagged both ways shows a single dot.
					int dotTimes = beatShapes[startIndex].getBeatInfor().isDotted ? 1
							: beatShapes[startIndex].getBeatInfor().isDoubleDotted ? 2
									: 0; // 计算点的个数
					for (int j = 0; j < dotTimes; j++) {
						paint.setStyle(Paint.Style.FILL); // 着色
						// Dots start 3 radii right of the stem and are spaced 3 radii apart.
						canvas.drawCircle(startX + pointRadius * 3
								+ pointRadius * 3 * j,
								shapeHelper.mDurationAreaHeight
										- horizontal_line_stroke * 0.5f - gap,
								pointRadius, paint);
					}
				} else { // 画 旗杆+旗帜+附点
					// The stem rises from the last note in noteInforArr, which must be non-empty.
					// With index 3 and unit height 20, startY = -(5.2 - 3) * 20 = -44, above the
					// area's top.
					startX = beatShapes[startIndex]
							.getPositionStartXInMeasure()
							+ shapeHelper.mNoteFretWidth * 0.5f;
					startY = 0
							- (5.2f - beatShapes[startIndex].getBeatInfor().noteInforArr
									.get(beatShapes[startIndex].getBeatInfor().noteInforArr
											.size() - 1).index)
							* shapeHelper.mSixlineUnitHeight;
					endX = startX;
					endY = shapeHelper.mDurationAreaHeight;

					paint.setStrokeWidth(vertical_line_stroke);

					canvas.drawLine(startX, startY, endX, endY, paint);

					// Flags are duration / 8 in integer division: 8 gives 1, 16 gives 2, and 4
					// gives none.
					int flagTimes = beatShapes[startIndex].getBeatInfor().duration / 8; // 旗帜的条数
					for (int j = 0; j < flagTimes; j++) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(horizontal_line_stroke);
						// Flags stack upward from the bottom edge, one gap per flag, each a stub
						// of subLineWidth to the right.
						float quangoY = shapeHelper.mDurationAreaHeight
								- horizontal_line_stroke * 0.5f - j * gap;
						canvas.drawLine(startX, quangoY, startX
								+ subLineWidth, quangoY, paint);
					}

					// Dots sit above the topmost flag, or one gap up when there are no flags.
					int dotTimes = beatShapes[startIndex].getBeatInfor().isDotted ? 1
							: beatShapes[startIndex].getBeatInfor().isDoubleDotted ? 2
									: 0; // 计算点的个数
					for (int j = 0; j < dotTimes; j++) {
						paint.setStyle(Paint.Style.FILL); // 着色
						canvas.drawCircle(startX + pointRadius * 3
								+ pointRadius * 3 * j,
								shapeHelper.mDurationAreaHeight
										- horizontal_line_stroke * 0.5f
										- (flagTimes == 0 ? 1 : flagTimes)
										* gap, pointRadius, paint);
					}
				}
			} else { // 成组
				// ==============第一步：绘制各个的旗杆====================
				for (int j = 0; j < groupCount; j++) { // 遍历的是分组的第几个
					// Absolute beat index of the j-th member of group i.
					int kIndex = accGroupArr[i] + j;

					startX = beatShapes[kIndex]
							.getPositionStartXInMeasure()
							+ shapeHelper.mNoteFretWidth * 0.5f;
					// The beam runs to this beat's start plus its real width, which is where the
					// next beat's center lies when beats are laid out edge to edge.
					endX = startX + beatShapes[kIndex].getRealWidth(); // 终点为
																				// 起点x
																				// +
																				// 该拍子的真实长度
					startY = 0
							- (5.2f - beatShapes[kIndex].getBeatInfor().noteInforArr
									.get(beatShapes[kIndex].getBeatInfor().noteInforArr
											.size() - 1).index)
							* shapeHelper.mSixlineUnitHeight;
					endY = shapeHelper.mDurationAreaHeight;

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(vertical_line_stroke);

					// 绘制旗杆
					canvas.drawLine(startX, startY, startX, endY, paint);

					// 绘制各个横线
					if (j < groupCount - 1) {
						// The bottom beam joins each stem to the next one; the last beat of the
						// group has none.
						paint.setStrokeWidth(horizontal_line_stroke);
						float horizontalCenterY = shapeHelper.mDurationAreaHeight
								- horizontal_line_stroke * 0.5f;
						canvas.drawLine(startX, horizontalCenterY, endX,
								horizontalCenterY, paint);
					}
				} // ==============第二步：绘制各个的旗帜====================
				// Second pass: the extra beam levels for each beat, level k drawn k + 1 gaps above
				// the bottom.
				for (int j = accGroupArr[i]; j < accGroupArr[i] + groupArr[i]; j++) {// 遍历组内每个拍子
					DrawInfor beatInfor = (DrawInfor) drawInforArr.get(j);
					if (beatInfor == null)
						continue;

					float baseStartX = beatShapes[j]
							.getPositionStartXInMeasure()
							+ shapeHelper.mNoteFretWidth * 0.5f;

					for (int k = 0; beatInfor.statusArr != null
							&& k < beatInfor.statusArr.length; k++) {
						paint.setStrokeWidth(horizontal_line_stroke);

						float kCenterY = shapeHelper.mDurationAreaHeight
								- horizontal_line_stroke * 0.5f - (k + 1)
								* gap;
						float kStartX = baseStartX, kEndX;
						// Status 0 is a full beam. direct 1 runs back to the previous beat's
						// center; otherwise it runs to this beat's end plus half a fret width.
						// Other statuses draw a stub of subLineWidth backward for direct 1, or
						// forward otherwise.
						if (beatInfor.statusArr[k] == 0) {
							if (beatInfor.direct == 1) { // 画前向旗
								kEndX = beatShapes[j - 1]
										.getPositionStartXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
							} else { // 画后向旗
								kEndX = beatShapes[j]
										.getPositionEndXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
							}
						} else {
							kEndX = (beatInfor.direct == 1 ? kStartX
									- subLineWidth : kStartX + subLineWidth);
						}

						canvas.drawLine(kStartX, kCenterY, kEndX, kCenterY,
								paint);
						// 绘制串联线
						if (j < accGroupArr[i] + groupArr[i] - 1) {
							// This beat links back and the next beat links forward on level k. A
							// bridge from this center to this beat's end plus half a fret joins
							// their beams.
							DrawInfor drawInfor = (DrawInfor) drawInforArr.get(j + 1);
							if (beatInfor.statusArr[k] == 0
									&& drawInfor.statusArr != null
									&& drawInfor.statusArr.length > k
									&& drawInfor.statusArr[k] == 0
									&& beatInfor.direct == 1
									&& drawInfor.direct == 0) {
								float baseEndX = beatShapes[j]
										.getPositionEndXInMeasure()
										+ shapeHelper.mNoteFretWidth * 0.5f;
								canvas.drawLine(baseStartX, kCenterY, baseEndX,
										kCenterY, paint);
							}
						}
					}
				}// ==============第三步：绘制各个的附点====================
				// Third pass: dots for each beat of the group, placed above all of its beam
				// levels.
				for (int m = 0; m < groupArr[i]; m++) {
					int dIndex = accGroupArr[i] + m;
					DrawInfor beatInfor = (DrawInfor) drawInforArr.get(dIndex);
					// The number of beam levels decides the dot height, one gap above the highest
					// level.
					int statusNum = beatInfor.statusArr == null ? 0
							: beatInfor.statusArr.length;

					float dStartX;
					dStartX = beatShapes[dIndex]
							.getPositionStartXInMeasure()
							+ shapeHelper.mNoteFretWidth * 0.5f;

					int dotTimes = beatShapes[dIndex].getBeatInfor().isDotted ? 1
							: beatShapes[dIndex].getBeatInfor().isDoubleDotted ? 2
									: 0; // 计算点的个数

					// Dots go left of the stem when the beat's direct is 1, and always for the
					// group's last beat; otherwise they go right. With pointRadius 2 the offsets
					// are ±6 and ±12.
					int isBackDotted = beatInfor.direct;
					if (m == groupArr[i] - 1)
						isBackDotted = 1;

					for (int j = 0; j < dotTimes; j++) {
						paint.setStyle(Paint.Style.FILL); // 着色
						canvas.drawCircle((isBackDotted == 1 ? -1 : 1) * 3 * pointRadius * (j + 1) + dStartX, shapeHelper.mDurationAreaHeight
								- horizontal_line_stroke * 0.5f - (statusNum + 1)
								* gap, pointRadius, paint);
					}
				}
			}

		}

		// =====================绘制时值区域连杠结束=====================

		canvas.restore();
	}

	/**
	 * No bounds check: an index outside the array throws, and a call before setBeatShapes throws a
	 * NullPointerException.
	 */
	public BeatShape getBeatShape(int index) {
		return beatShapes[index];
	}

	/**
	 * 节奏对应的连音线
	 * 
	 * @param measureInfor
	 *            节奏的结构
	 * @param parseInfor
	 *            节奏的解析结构
	 * @param canvas
	 */
	private void drawTumpletArea(MeasureInfor measureInfor,
			ParseInfor parseInfor, Canvas canvas) {
		// Tuplet brackets need both the measure and its parse result.
		if (measureInfor == null || parseInfor == null)
			return;
		canvas.save();
		// A half-fret shift turns each beat's start x into the center of its column.
		canvas.translate(shapeHelper.mNoteFretWidth * 0.5f,
				shapeHelper.mTumpletAreaOffsetY); // 整体位移

		paint.setColor(shapeHelper.getColors().getSixline_tuplet_color());

		TupletInfor tupletInfor = parseInfor.tupletInfor;
		// The restore balances the save above before the early return.
		if (tupletInfor == null) {
			canvas.restore();
			return;
		}

		// One bracket per tuplet; indexArr, countArr and tupletArr are read in parallel by i.
		for (int i = 0; tupletInfor.countArr != null
				&& i < tupletInfor.countArr.length; i++) {
			// A measure with no beats draws no brackets, though the loop still runs to its end.
			if (measureInfor.beatInforArr == null
					|| measureInfor.beatInforArr.size() == 0)
				continue;
			String text = String.valueOf(tupletInfor.tupletArr[i]);

			paint.setTextSize(shapeHelper.mMeasureTumpletTextSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2);
			float textHeight = ScreenMetrics.measureTextHeight(paint, text);
			float textWidth = ScreenMetrics.measureTextWidth(paint, text);
			// The bracket spans from the tuplet's first beat to its last, indexArr[i] +
			// countArr[i] - 1; index 2 with count 3 covers beats 2 to 4.
			float startX = getBeatShape(tupletInfor.indexArr[i])
					.getPositionStartXInMeasure();
			float endX = getBeatShape(
					tupletInfor.indexArr[i] + tupletInfor.countArr[i] - 1)
					.getPositionStartXInMeasure();

			// The vertical legs run from 20% to 80% of the tuplet area.
			float topY = shapeHelper.mTumpletAreaHeight * 0.2f; // 上面的y
			float endY = shapeHelper.mTumpletAreaHeight
					- shapeHelper.mTumpletAreaHeight * 0.2f; // 第二个y

			// 绘制左右两个长边
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawLine(startX, topY, startX, endY, paint);
			canvas.drawLine(endX, topY, endX, endY, paint);

			// 中间水平线段起始位置
			float y = endY - 3 * 2 * 0.5f;
			// The horizontal line sits 3 px above the legs' bottom. It is split around the
			// midpoint with a gap of textWidth on each side, leaving room for the number.
			paint.setStrokeWidth(2);
			canvas.drawLine(startX, y, (startX + endX) * 0.5f - textWidth, y,
					paint);
			canvas.drawLine((startX + endX) * 0.5f + textWidth, y, endX, y,
					paint);

			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL);
			// The number is centered on the midpoint, with its baseline half its height below the
			// line.
			canvas.drawText(text, (startX + endX) * 0.5f - textWidth
					* 0.5f, textHeight * 0.5f + y, paint);

		}

		canvas.restore();
	}

	private void drawSelectedState(Canvas canvas) {
		// Unselected measures draw nothing here.
		if (!isSelected)
			return;

		canvas.save();

		// The highlight covers only the six-line area.
		canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);

		// 绘制选中背景色
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(shapeHelper.getColors()
				.getSixline_measure_repeat_selected_fill_color());
		// The fill spans the full measure width, over everything drawn before it.
		canvas.drawRect(0, 0, width, shapeHelper.mSixlineAreaHeight, paint);

		// 选中区域左右两侧的括号形边框
		float barWidth = shapeHelper.mSixlineUnitHeight / 2;
		float bGap = 3;

		float aX = bGap;
		float aY = 0;
		float cY = aY + shapeHelper.mSixlineAreaHeight;

		float rcX = width - bGap;
		float rcY = cY;

		float raX = width - bGap;
		float raY = 0;

		paint.setColor(shapeHelper.getColors()
				.getSixline_measure_repeat_selected_stroke_color());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		path.reset();
		// Left bracket: top arm, then down the left edge, then bottom arm. aY is 0, so aY + cY
		// equals the area height.
		if (isSelectedStart) {
			path.moveTo(aX + barWidth, aY);
			path.lineTo(aX, aY);
			path.lineTo(aX, aY + cY); // c
			path.lineTo(aX + barWidth, aY + cY);
			canvas.drawPath(path, paint);
		}
		// Right bracket, a mirror of the left one against the right edge.
		if (isSelectedEnd) {
			path.moveTo(raX - barWidth, raY); // a
			path.lineTo(raX, raY);
			path.lineTo(rcX, rcY); // c
			path.lineTo(rcX - barWidth, rcY);
			canvas.drawPath(path, paint);
		}

		canvas.restore();
	}

	/**
	 * 绘制简谱的延音线及连音标记
	 * 
	 * @param canvas
	 */
	public void drawNumberedNotationTie(Canvas canvas) {
		// Ties and tuplet arcs are drawn for the source shape's beats, in this measure's
		// coordinates.
		MeasureShape numberNotationMeasureShape = this.numberNotationMeasureShape;
		if (numberNotationMeasureShape == null)
			return;
		float pointDivider = shapeHelper.pointDivider;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(shapeHelper.getColors()
				.getSixline_numbered_notation_color());
		for (int i = 0; i < numberNotationMeasureShape.beatShapes.length; i++) {
			BeatShape beatShape = numberNotationMeasureShape.getBeatShape(i);
			// The neighbours may belong to adjacent measures, since positions are compared in
			// single-line x.
			BeatShape preBeatShape = beatShape.getPreBeatShape();
			BeatShape nextBeatShape = beatShape.getNextBeatShape();
			float centerY = shapeHelper.mNumberNotationAreaOffsetY
					+ shapeHelper.mNumberNotationAreaHeigth * 0.6f;
			// 高八度的点所占的高度，延音线需要避开
			float octaveOffset = Math.max(0f, beatShape.getBeatInfor().octave
					* pointDivider);
			// Only raised octaves lift a tie, by octave * pointDivider; lowered octaves clamp to
			// 0. Octave 2 with pointDivider 4 lifts it by 8.
			float preOctaveOffset = Math.max(0f, preBeatShape == null ? 0f
					: preBeatShape.getBeatInfor().octave * pointDivider);
			float nextOctaveOffset = Math.max(0f, nextBeatShape == null ? 0f
					: nextBeatShape.getBeatInfor().octave * pointDivider);
			// 与前一拍相连的延音线
			for (int j = 0; j < beatShape.getBeatInfor().noteInforArr.size(); j++) {
				// The first tied note in this beat draws one tie back to the previous beat, then
				// stops. A previous beat is expected to exist whenever a note is tied. The span is
				// the single-line distance between the two beats.
				if (beatShape.getBeatInfor().noteInforArr.get(j).isTied) {
					UnitShapeNumberedTied tiedShape = UnitShapeMananger
							.getUnderSixlineTiedShape(context,
									beatShape.getShapeHelper(), true);
					float maxOffset = Math.max(octaveOffset, preOctaveOffset);
					tiedShape.onDraw(canvas,
							beatShape.getPositionStartXInMeasure()
									+ shapeHelper.mNoteFretWidth * 0.5f,
							centerY
									- ScreenMetrics.measureTextHeight(paint,
											String.valueOf(beatShape.getBeatInfor().numbered))
									/ 2 - maxOffset,
							beatShape.getPositionStartXInTotalAsSingleLine()
									- preBeatShape.getPositionStartXInTotalAsSingleLine());
					break;
				}
			}
			// 与后一拍相连的延音线
			if (nextBeatShape != null) {
				// A tie into the next beat. x is the next beat's position relative to this
				// measure, so it may lie beyond the right edge. In every call here, the x passed
				// to the tie shape is the later beat, with the span measured back to the earlier
				// one.
				for (int j = 0; j < nextBeatShape.getBeatInfor().noteInforArr.size(); j++) {
					if (nextBeatShape.getBeatInfor().noteInforArr.get(j).isTied) {
						UnitShapeNumberedTied tiedShape = UnitShapeMananger
								.getUnderSixlineTiedShape(context,
										beatShape.getShapeHelper(), true);
						float maxOffset = Math.max(octaveOffset, nextOctaveOffset);
						tiedShape.onDraw(canvas,
								nextBeatShape.getPositionStartXInTotalAsSingleLine()
										- getPositionStartXInTotalAsSingleLine()
										+ shapeHelper.mNoteFretWidth * 0.5f,
								centerY
										- ScreenMetrics.measureTextHeight(paint,
												String.valueOf(beatShape.getBeatInfor().numbered))
										/ 2 - maxOffset,
								nextBeatShape.getPositionStartXInTotalAsSingleLine()
										- beatShape.getPositionStartXInTotalAsSingleLine());
						break;
					}
				}
			}
		}

		// Tuplet arcs in the numbered row use the source shape's parse data.
		ParseInfor parseInfor = numberNotationMeasureShape.getMeasureInfor().parseInfor;
		MeasureInfor measureInfor = numberNotationMeasureShape.measureInfor;
		if (parseInfor == null)
			return;
		// The half-fret shift centers each beat; y is now relative to the top of the numbered
		// area.
		canvas.save();
		canvas.translate(shapeHelper.mNoteFretWidth * 0.5f,
				shapeHelper.mNumberNotationAreaOffsetY);
		TupletInfor tupletInfor = parseInfor.tupletInfor;
		if (tupletInfor != null) {
			for (int i = 0; tupletInfor.countArr != null
					&& i < tupletInfor.countArr.length; i++) {
				if (measureInfor.beatInforArr == null
						|| measureInfor.beatInforArr.size() == 0)
					continue;
				BeatShape startBeatShape = numberNotationMeasureShape
						.getBeatShape(tupletInfor.indexArr[i]);
				BeatShape endBeatShape = numberNotationMeasureShape
						.getBeatShape(tupletInfor.indexArr[i]
								+ tupletInfor.countArr[i] - 1);
				float startX = startBeatShape.getPositionStartXInMeasure();
				float endX = endBeatShape.getPositionStartXInMeasure();
				// The arc is lifted by the higher of the two end beats' raised-octave dot stacks,
				// so that it clears the dots.
				float octaveOffset = Math.max(
						startBeatShape.getBeatInfor().octave <= 0 ? 0f
								: startBeatShape.getBeatInfor().octave * pointDivider,
						endBeatShape.getBeatInfor().octave <= 0 ? 0f
								: endBeatShape.getBeatInfor().octave * pointDivider);
				// 连音弧线
				UnitShapeMananger.getTiedShape(context, shapeHelper, true)
						.onDraw(canvas, endX,
								shapeHelper.mNumberNotationAreaHeigth * 0.4f
										- octaveOffset, endX - startX);
				// 连音数字的背景圆
				paint.setColor(shapeHelper.getColors()
						.getSixline_numbered_tuplet_background_color());
				// Background circle at the arc's midpoint, centered at 25% of the area height with
				// a radius of 12.5%.
				canvas.drawCircle((endX + startX) / 2,
						shapeHelper.mNumberNotationAreaHeigth * 0.25f,
						shapeHelper.mNumberNotationAreaHeigth * 0.25f / 2, paint);
				// The tuplet count is centered on the circle.
				String text = String.valueOf(tupletInfor.tupletArr[i]);
				drawTextByCenterPoint(shapeHelper.mMeasureNumberTumpletTextSize,
						shapeHelper.getColors()
								.getSixline_numbered_tuplet_value_color(), text,
						canvas, (endX + startX) / 2,
						shapeHelper.mNumberNotationAreaHeigth * 0.25f);
			}
		}
		canvas.restore();
	}

	private void drawMeasureNumber(Canvas canvas) {
		// The one-based number is drawn 10 px from the left, with its baseline on the top edge of
		// the six-line area.
		drawText(shapeHelper.mMeasureIndexTextSize, shapeHelper.getColors()
				.getSixline_measure_index_number_color(), (measureIndex + 1)
				+ "", canvas, 10, shapeHelper.mSixlineAreaOffsetY);
	}

	public void setPreMeasureShape(MeasureShape preMeasureShape) {
		this.preMeasureShape = preMeasureShape;
	}

	/**
	 * 绘制出组之后补全区域的符杠
	 * 
	 * @param canvas
	 */
	private void drawSupplementNoteTie(Canvas canvas) {
		// There is nothing to continue from an empty measure.
		if (beatShapes == null || beatShapes.length <= 0)
			return;
		BeatShape lastBeatShape = beatShapes[beatShapes.length - 1]; // 该小节内的最后一个拍子
		// A non-null next beat means its drawing extends back into this measure and must be
		// completed here.
		BeatShape nextLastBeatShape = lastBeatShape.getNextBeatShape(); // 最后一个拍子的后一个拍子
																		// 不是null，就意味着需要补接
		if (nextLastBeatShape == null)
			return;
		canvas.save();
		// The offset between the next beat's single-line start and this measure's start places it
		// correctly, beyond this measure's right side.
		canvas.translate(
				nextLastBeatShape.getPositionStartXInTotalAsSingleLine()
						- getPositionStartXInTotalAsSingleLine(), 0);

		// The beat draws its own tie pieces; this shape is passed as context.
		nextLastBeatShape.drawSupplementNoteTies(this, canvas);

		canvas.restore();
	}

	/**
	 * 绘制前一小节最后一拍延续到本小节的部分
	 * 
	 * @param canvas
	 */
	private void drawSupplementSHT(Canvas canvas) {
		// The first measure has no predecessor to continue from.
		if (preMeasureShape == null)
			return;
		canvas.save();

		// The last beat of the previous measure, which must have at least one beat. Its offset
		// from this measure is negative, so it lands to the left of this measure.
		BeatShape testBS = preMeasureShape.beatShapes[preMeasureShape.beatShapes.length - 1];
		canvas.translate(testBS.getPositionStartXInTotalAsSingleLine()
				- getPositionStartXInTotalAsSingleLine(), 0);

		testBS.drawSupplementSPH(this, canvas);

		canvas.restore();
	}

	/**
	 * 绘制所有的beat拍子的图像
	 * 
	 * @param canvas
	 */
	private void drawBeats(Canvas canvas) {
		canvas.save();
		// Start at the first beat's x, then advance by each beat's real width. Beats are drawn
		// edge to edge, each at the origin.
		canvas.translate(beatShapes[0].getPositionStartXInMeasure(), 0);
		for (int i = 0; beatShapes != null && beatShapes.length > 0
				&& i < beatShapes.length; i++) {
			beatShapes[i].onDraw(canvas, null);
			canvas.translate(beatShapes[i].getRealWidth(), 0);
		}
		canvas.restore();
	}

	private static final String TIP = "capo";

	private void drawMeasureHeaderInfor(Canvas canvas) {
		// The header rows stack upward from just above the measure number: capo first, then tempo,
		// then the key line.
		float offsetY = shapeHelper.mSixlineAreaOffsetY
				- shapeHelper.mMeasureNumberHeight;

		// The capo appears only on the first measure, and only when the helper's container check
		// for this flag passes.
		if (measureIndex == 0 && shapeHelper.container(8388608L)) {
			paint.setTextSize(shapeHelper.mMeasureIndexTextSize);
			float tipWidth = ScreenMetrics.measureTextWidth(paint, TIP);
			// The header column's center is the midpoint of the measure start width and head
			// width. The label ends at it, and " = capo" begins there.
			float centerX = (shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2;

			drawText(shapeHelper.mMeasureIndexTextSize, shapeHelper
					.getColors().getSixline_measure_head_color(), TIP, canvas,
					centerX - tipWidth, offsetY);
			drawText(shapeHelper.mMeasureIndexTextSize, shapeHelper
					.getColors().getSixline_measure_head_color(),
					" = " + capo, canvas, centerX, offsetY);

			// Moves up one row so the tempo line does not overlap the capo.
			offsetY -= shapeHelper.mCapoHeight;
		}

		if (isNeedDrawHeader) {
			// 绘制上下的数字
			float numerCenterY = shapeHelper.mSixlineAreaOffsetY
					+ shapeHelper.mSixlineUnitHeight * 2.5f;
			// The numerator is centered 2.5 staff units down and the denominator 4.5, both at half
			// the header width.
			drawTextByCenterPoint(shapeHelper.mMeaureHeadInforTextSize,
					shapeHelper.getColors().getSixline_measure_head_color(),
					measureInfor.numerator + "", canvas,
					shapeHelper.measureHeadWidth * 0.5f, numerCenterY);

			float denominatorCenterY = shapeHelper.mSixlineAreaOffsetY
					+ shapeHelper.mSixlineUnitHeight * 4.5f;
			drawTextByCenterPoint(shapeHelper.mMeaureHeadInforTextSize,
					shapeHelper.getColors().getSixline_measure_head_color(),
					measureInfor.denominator + "", canvas,
					shapeHelper.measureHeadWidth * 0.5f, denominatorCenterY);

			// The note icon is decoded on every call and recycled at the end of this block.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.base_note);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			// Icon width keeps its aspect ratio for a height of half mBaseNoteHeight. A 40x80
			// bitmap with base height 60 gives 15.
			float beatWidth = shapeHelper.mBaseNoteHeight * 0.5f
					/ bitmap.getHeight() * bitmap.getWidth();

			// The icon ends at the header center, so " = tempo" drawn from the center follows it.
			RectF dst = new RectF((shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2 - beatWidth,
					offsetY - shapeHelper.mBaseNoteHeight * 0.7f, (shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2,
					offsetY);

			canvas.drawBitmap(bitmap, src, dst, paint);
			drawText(shapeHelper.mMeasureIndexTextSize,
					shapeHelper.getColors().getSixline_measure_head_color(),
					" = " + measureInfor.tempo, canvas,
					(shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2, offsetY);
			// 绘制最后数字
			offsetY -= shapeHelper.mTempoHeight;
			// "1" is right-aligned to the center and the key label starts there; the width uses
			// the text size drawText last set.
			drawText(shapeHelper.mMeasureIndexTextSize, shapeHelper
					.getColors().getSixline_measure_head_color(), "1", canvas,
					(shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2
							- ScreenMetrics.measureTextWidth(paint, "1"),
					offsetY);
			// An unmapped key makes get return null, and null + "" becomes "null", which drawText
			// skips.
			drawText(shapeHelper.mMeasureIndexTextSize, shapeHelper
					.getColors().getSixline_measure_head_color(), TONALITY_MAP
					.get(Integer.valueOf(measureInfor.key))
					+ "", canvas, (shapeHelper.measureStartWidth + shapeHelper.measureHeadWidth) / 2, offsetY);

			bitmap.recycle();
		}
	}

	public boolean isNeedDrawHeader() {
		return isNeedDrawHeader;
	}

	/**
	 * 注意：startx对应左 endx 对应右
	 * 
	 * @param canvas
	 * @param startx
	 * @param endx
	 */
	private void drawSixLinesHorizontal(Canvas canvas, float startx, float endx) {
		canvas.save();

		canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(shapeHelper.getColors().getSixline_grid_color());
		paint.setStrokeWidth(shapeHelper.mSixlineHorizontalStroke); // 设置各个水平线的线段宽度

		// Six lines, one staff unit apart, starting one unit down; a unit of 20 gives y = 20 to
		// 120.
		for (int i = 0; i < 6; i++) {
			float y = (i + 1) * shapeHelper.mSixlineUnitHeight;
			// 绘制该小节的该行的
			canvas.drawLine(startx, y, endx, y, paint);
		}
		canvas.restore();
	}

	public void drawSixLinesVertical(Canvas canvas, float x) {
		canvas.save();
		canvas.translate(x, shapeHelper.mSixlineAreaOffsetY);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(shapeHelper.getColors().getSixline_grid_color());
		paint.setStrokeWidth(shapeHelper.mSixlineVerticalStroke); // 设置垂直线的宽度

		// The barline runs from the first staff line down to one unit above the area's bottom.
		canvas.drawLine(0, shapeHelper.mSixlineUnitHeight, 0,
				shapeHelper.mSixlineAreaHeight
						- shapeHelper.mSixlineUnitHeight, paint);
		canvas.restore();
	}

	/**
	 * Must run before initInfor or setMeasureRenders, both of which read these values.
	 */
	public void setMeasureInfors(MeasureInfor preMeasureInfor,
			MeasureInfor measureInfor, MeasureInfor nextMeasureInfor) {
		this.preMeasureInfor = preMeasureInfor;
		this.measureInfor = measureInfor;
		this.nextMeasureInfor = nextMeasureInfor;
	}

	public void initInfor() {
		// The header is needed for the first measure, or when the time signature, tempo or key
		// differs from the previous measure.
		isNeedDrawHeader = preMeasureInfor == null // 前一个信息为空 一定要绘制
				|| measureInfor.numerator != preMeasureInfor.numerator
				|| measureInfor.denominator != preMeasureInfor.denominator
				|| measureInfor.tempo != preMeasureInfor.tempo
				|| measureInfor.key != preMeasureInfor.key;
	}

	public void setMeasureRenders(MeasureRender preMeasureRender,
			MeasureRender measureRender, MeasureRender nextMeasureRender) {
		this.preMeasureRender = preMeasureRender;
		this.measureRender = measureRender;
		this.nextMeasureRender = nextMeasureRender;

		// Replaces the value from initInfor. It reads both render and infor fields, so
		// setMeasureInfors must have run first; a null previous render or infor forces the header.
		isNeedDrawHeader = preMeasureRender == null // 前一个信息为空 一定要绘制
				|| preMeasureInfor == null // 怕出现问题兼容
				|| measureRender.numerator != preMeasureRender.numerator
				|| measureRender.denominator != preMeasureInfor.denominator
				|| measureRender.tempo != preMeasureInfor.tempo
				|| measureInfor.key != preMeasureInfor.key;
	}

	/**
	 * 绘制开始坐标在x y的text
	 * 
	 * @param textSize
	 * @param color
	 * @param text
	 * @param canvas
	 * @param x
	 * @param y
	 */
	private void drawText(float textSize, int color, String text, Canvas canvas,
			float x, float y) {
		// Skips empty text and the literal "null" that string concatenation of a null value
		// produces.
		if ("null".equals(text) || TextUtils.isEmpty(text))
			return;// 不存在该信息，无需画界面了
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 绘制text居中的坐标位置
	 * 
	 * @param textSize
	 * @param color
	 * @param text
	 * @param canvas
	 * @param centerX
	 * @param centerY
	 */
	private void drawTextByCenterPoint(float textSize, int color, String text,
			Canvas canvas, float centerX, float centerY) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		// world x and y
		float wX = centerX - ScreenMetrics.measureTextWidth(paint, text) * 0.5f;
		float wY = ScreenMetrics.measureTextHeight(paint, text) * 0.5f
				+ centerY;
		canvas.drawText(text, wX, wY, paint);
	}

	public MeasureInfor getMeasureInfor() {
		return measureInfor;
	}

	public float getHeight() {
		// Returns the helper's shared total height, not the height field set by setHeight.
		return shapeHelper.mTotalHeight;
	}

	public static Map<Integer, String> getTonalityMap() {
		// Returns the shared static map itself, so changes by callers affect every measure.
		return TONALITY_MAP;
	}

	public void setMeasureInfor(MeasureInfor measureInfor) {
		this.measureInfor = measureInfor;
	}

	public MeasureInfor getPreMeasureInfor() {
		return preMeasureInfor;
	}

	public void setPreMeasureInfor(MeasureInfor preMeasureInfor) {
		this.preMeasureInfor = preMeasureInfor;
	}

	public MeasureInfor getNextMeasureInfor() {
		return nextMeasureInfor;
	}

	public void setNextMeasureInfor(MeasureInfor nextMeasureInfor) {
		this.nextMeasureInfor = nextMeasureInfor;
	}

	public MeasureRender getMeasureRender() {
		return measureRender;
	}

	public void setMeasureRender(MeasureRender measureRender) {
		this.measureRender = measureRender;
	}

	public MeasureRender getPreMeasureRender() {
		return preMeasureRender;
	}

	public void setPreMeasureRender(MeasureRender preMeasureRender) {
		this.preMeasureRender = preMeasureRender;
	}

	public MeasureRender getNextMeasureRender() {
		return nextMeasureRender;
	}

	public void setNextMeasureRender(MeasureRender nextMeasureRender) {
		this.nextMeasureRender = nextMeasureRender;
	}

	public void setBeatShapes(BeatShape[] beatShapes) {
		this.beatShapes = beatShapes;
		// beatCount is cached from the array; a null array throws here.
		beatCount = beatShapes.length;
	}

	public float getBaseHeight() {
		return baseHeight;
	}

	public void setBaseHeight(float baseHeight) {
		this.baseHeight = baseHeight;
	}

	public float getBaseWidth() {
		return baseWidth;
	}

	public void setBaseWidth(float baseWidth) {
		this.baseWidth = baseWidth;
	}

	public MeasureShape getPreMeasureShape() {
		return preMeasureShape;
	}

	public int getMeasureIndex() {
		return measureIndex;
	}

	public void setMeasureIndex(int measureIndex) {
		this.measureIndex = measureIndex;
	}

	public int getMeasureIndexInGroup() {
		return measureIndexInGroup;
	}

	public void setMeasureIndexInGroup(int measureIndexInGroup) {
		this.measureIndexInGroup = measureIndexInGroup;
	}

	public int getMeasureCount() {
		return measureCount;
	}

	public void setMeasureCount(int measureCount) {
		this.measureCount = measureCount;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int totalGroupCount) {
		this.groupCount = totalGroupCount;
	}

	public float getPositionStartXInGroup() {
		return positionStartXInGroup;
	}

	public void setPositionStartXInGroup(float positionStartXInGroup) {
		// onDraw translates by this value before any drawing.
		this.positionStartXInGroup = positionStartXInGroup;
	}

	public float getPositionEndXInGroup() {
		return positionEndXInGroup;
	}

	public void setPositionEndXInGroup(float positionEndXInGroup) {
		this.positionEndXInGroup = positionEndXInGroup;
	}

	public float getPositionStartXInTotalAsSingleLine() {
		return positionStartXInTotalAsSingleLine;
	}

	public void setPositionStartXInTotalAsSingleLine(
			float positionStartXInTotalAsSingleLine) {
		this.positionStartXInTotalAsSingleLine = positionStartXInTotalAsSingleLine;
	}

	public float getPositionEndXInTotalAsSingleLine() {
		return positionEndXInTotalAsSingleLine;
	}

	public void setPositionEndXInTotalAsSingleLine(
			float positionEndXInTotalAsSingleLine) {
		this.positionEndXInTotalAsSingleLine = positionEndXInTotalAsSingleLine;
	}

	public float getPositionStartY() {
		return positionStartY;
	}

	public void setPositionStartY(float positionStartY) {
		this.positionStartY = positionStartY;
	}

	public float getPositionEndY() {
		return positionEndY;
	}

	public void setPositionEndY(float positionEndY) {
		this.positionEndY = positionEndY;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelectedStart() {
		return isSelectedStart;
	}

	public void setIsSelectedStart(boolean isSelectedStart) {
		this.isSelectedStart = isSelectedStart;
	}

	public boolean isSelectedEnd() {
		return isSelectedEnd;
	}

	public void setIsSelectedEnd(boolean isSelectedEnd) {
		this.isSelectedEnd = isSelectedEnd;
	}

	public boolean isStartInGroup() {
		return isStartInGroup;
	}

	public void setIsStartInGroup(boolean isStartInGroup) {
		this.isStartInGroup = isStartInGroup;
	}

	public boolean isEndInGroup() {
		return isEndInGroup;
	}

	public void setIsEndInGroup(boolean isEndInGroup) {
		this.isEndInGroup = isEndInGroup;
	}

	public void setIsNeadDrawNumeratorAndDenominator(
			boolean isNeadDrawNumeratorAndDenominator) {
		// Sets the header flag directly, overriding whatever initInfor or setMeasureRenders
		// computed.
		this.isNeedDrawHeader = isNeadDrawNumeratorAndDenominator;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public float getPositionEndXInMeasure() {
		return positionEndXInMeasure;
	}

	public void setPositionEndXInMeasure(float positionEndXInMeasure) {
		this.positionEndXInMeasure = positionEndXInMeasure;
	}

	public float getPositionStartXInMeasure() {
		return positionStartXInMeasure;
	}

	public void setPositionStartXInMeasure(float positionStartXInMeasure) {
		this.positionStartXInMeasure = positionStartXInMeasure;
	}

	public int getBeatCount() {
		return beatCount;
	}

	public void setCapo(byte capo) {
		this.capo = capo;
	}

	public byte getCapo() {
		return capo;
	}

	public MeasureShape getNumberNotationMeasureShape() {
		return numberNotationMeasureShape;
	}

	public void setNumberNotationMeasureShape(
			MeasureShape numberNotationMeasureShape) {
		this.numberNotationMeasureShape = numberNotationMeasureShape;
	}

	public void setDrawNumeration(boolean drawNumeration) {
		this.drawNumeration = drawNumeration;
	}

	public boolean isDrawNumeration() {
		return drawNumeration;
	}

}
