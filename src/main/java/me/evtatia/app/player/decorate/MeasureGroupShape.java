/*
 * Holds one row of measure shapes with an optional title and draws them in a single pass. onDraw
 * shifts the canvas down by the helper's total Y offset. It draws the title centered at half the
 * screen's short side when the helper's check on flag 65536L passes and the title is non-empty,
 * then lets each measure draw itself in array order. The rest is layout and timing data written by
 * whoever builds the row and read back through getters. Only setMeasureShapeArr derives anything,
 * copying the array length into measureCount, and registBeatPlayingListener pushes one listener
 * down to every beat of every measure.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import me.evtatia.app.util2.ScreenMetrics;

/**
 * 组，按row存 包含图注，以及所有的小节
 * 
 */
public class MeasureGroupShape extends Shape {

	private Context context;
	/**
	 * 小节图形列表
	 */
	private MeasureShape[] measureShapeArr;
	/**
	 * 文本图注
	 */
	private String title;
	/**
	 * 要画在画布上，需要的一个在总体坐标上的x坐标
	 */
	private float positionStartXInTotalAsSingleLine;
	private float positionEndXInTotalAsSingleLine;
	/**
	 * starttime：该小节/组起始的时间 endTime:该小节/组结束的时间
	 */
	private double startTime;
	private double endTime;
	/**
	 * 记录每块的宽度
	 */
	private float width;
	private float height;
	private int groupIndex;
	/**
	 * Only stored and returned; nothing in this class scrolls on it.
	 */
	private boolean isHorizontalNeedScroll;
	/**
	 * 该proup里面包含的小节数量
	 */
	private int measureCount;
	/**
	 * Start and end measure indices are set independently and are never checked against
	 * measureCount or against each other.
	 */
	private int measureStartIndex;
	private int measureEndIndex;
	/**
	 * 要画在画布上，需要的一个在总体坐标上的y坐标
	 */
	private float positionStartY;
	private float positionEndY;
	/**
	 * 要画在画布上，需要的一个在组内部坐标上的x坐标
	 */
	private float positionEndXInGroup;
	private float positionStartXInGroup;
	private int beatCount;
	private int beatCountInGroup;
	/**
	 * Used only for the title; created once, then recolored and resized on every draw.
	 */
	private Paint paint;
	/**
	 * 等比例的measure宽度的单位
	 */
	private float baseWidth;
	private float[] measureOffsets;

	/**
	 * measureShapeArr stays null until setMeasureShapeArr is called, and both onDraw and
	 * registBeatPlayingListener dereference it, so the array must be set first.
	 */
	public MeasureGroupShape(Context context, AutoShapeHelper shapeHelper) {
		super(shapeHelper);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void onDraw(Canvas canvas, Object... args) {
		// The save/restore pair keeps the vertical translation from leaking into whatever the
		// caller draws next.
		canvas.save();

		canvas.translate(0, shapeHelper.mTotalOffsetY);

		// 标题居中画在短边中点
		if (shapeHelper.container(65536L) && !TextUtils.isEmpty(title)) {
			// Centering example: a short side of 1080 gives x = 540, and a 200-wide title then
			// starts at 440; the baseline sits at the title offset plus the title height.
			int x = ScreenMetrics.getInstance().getShortSide() / 2;
			paint.setTextSize(shapeHelper.mTitleTextSize);
			paint.setColor(shapeHelper.getColors().getSixline_name_color());
			ScreenMetrics.measureTextHeight(paint, title);
			float textWidth = ScreenMetrics.measureTextWidth(paint, title);
			canvas.drawText(title, x - textWidth / 2, shapeHelper.mTitleOffsetY + shapeHelper.mTitleHeight, paint);
		}

		// Measures draw in array order, so a later measure paints over an earlier one wherever
		// they overlap.
		for (int i = 0; i < measureShapeArr.length; i++) {
			measureShapeArr[i].onDraw(canvas);
		}

		canvas.restore();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MeasureShape[] getMeasureShapeArr() {
		return measureShapeArr;
	}

	/**
	 * measureCount follows the array length, so 4 measures give 4; a later setMeasureCount can
	 * make the two disagree. A null array throws here.
	 */
	public void setMeasureShapeArr(MeasureShape[] measureShapeArr) {
		this.measureShapeArr = measureShapeArr;
		measureCount = measureShapeArr.length;
	}

	public float getPositionStartXInTotalAsSingleLine() {
		return positionStartXInTotalAsSingleLine;
	}

	public void setPositionStartXInTotalAsSingleLine(float positionStartXInTotalAsSingleLine) {
		this.positionStartXInTotalAsSingleLine = positionStartXInTotalAsSingleLine;
	}

	public float getPositionEndXInTotalAsSingleLine() {
		return positionEndXInTotalAsSingleLine;
	}

	public void setPositionEndXInTotalAsSingleLine(float positionEndXInTotalAsSingleLine) {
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

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public boolean isHorizontalNeedScroll() {
		return isHorizontalNeedScroll;
	}

	public void setIsHorizontalNeedScroll(boolean isHorizontalNeedScroll) {
		this.isHorizontalNeedScroll = isHorizontalNeedScroll;
	}

	public float getPositionEndXInGroup() {
		return positionEndXInGroup;
	}

	public void setPositionEndXInGroup(float positionEndXInGroup) {
		this.positionEndXInGroup = positionEndXInGroup;
	}

	public float getPositionStartXInGroup() {
		return positionStartXInGroup;
	}

	/**
	 * Overwrites the count derived from the array; the array itself is not changed.
	 */
	public void setMeasureCount(int measureCount) {
		this.measureCount = measureCount;
	}

	public int getMeasureStartIndex() {
		return measureStartIndex;
	}

	public void setMeasureStartIndex(int measureStartIndex) {
		this.measureStartIndex = measureStartIndex;
	}

	public int getMeasureEndIndex() {
		return measureEndIndex;
	}

	public void setMeasureEndIndex(int measureEndIndex) {
		this.measureEndIndex = measureEndIndex;
	}

	public void setPositionStartXInGroup(float positionStartXInGroup) {
		this.positionStartXInGroup = positionStartXInGroup;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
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
	public float getHeight() {
		return height;
	}

	public int getMeasureCount() {
		return measureCount;
	}

	public void setBeatCount(int beatCount) {
		this.beatCount = beatCount;
	}

	public int getBeatCount() {
		return beatCount;
	}
	/**
	 * Sets the same listener on every beat of every measure, replacing any listener each beat had
	 * before.
	 */
	public void registBeatPlayingListener(BeatShape.OnBeatPalyStateListener onBeatPalyStateListener){
		for (MeasureShape m : measureShapeArr) {
			BeatShape[] beatShapes = m.getBeatShapes();
			for (BeatShape b : beatShapes) {
				b.setOnBeatPlayStateListener(onBeatPalyStateListener);
			}
		}
	}
	public void setbeatCountInGroup(int beatCountInGroup) {
		this.beatCountInGroup = beatCountInGroup;
	}

	public int getBeatCountInGroup() {
		return beatCountInGroup;
	}

	public void setBaseWidth(float baseWidth) {
		this.baseWidth = baseWidth;
	}

	public float getBaseWidth() {
		return baseWidth;
	}

}
