/*
 * Computes pixel sizes and vertical offsets for drawing a score view from the screen size, and
 * estimates beat widths and play times. The constructor reads the screen height and width and
 * derives a scale factor, mm, from them. It then multiplies each static base size by mm, and the
 * layout is chosen by a type code. One instance per type is built lazily and cached. The static
 * width helpers combine a per-beat base width with chord and lyric widths read from BeatShape
 * objects. On the first beat of a measure they also write a lyric supplement back onto the beat.
 */
package me.evtatia.app.player.decorate;

import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.player.parse.covert.BeatInfor;

public class ShapeHelper {

	/**
	 * 单行视图，半屏幕模式
	 */
	public static final int TYPE_SINGLE_LIEW = 0x3E8;

	/**
	 * 多行视图，全屏模式
	 */
	public static final int TYPE_MULTIPLE_ROWS = 0x3E9;

	// -----------------------------------------------
	/**
	 * 1/16音符的宽度
	 */
	public static final float MIN_UINIT_BEAT_WIDTH = 40;

	/**
	 * 4分音符的时值(长度)
	 */
	public static final float BASE_WITH = MIN_UINIT_BEAT_WIDTH * 3;

	/**
	 * base单位基础
	 */
	public static final int BASE_DURATION = 4;

	/**
	 * 全音符的宽度
	 */
	public static final float FULL_BEAT_WIDTH = BASE_WITH * 4;

	/**
	 * 半音符的宽度
	 */
	public static final float HALF_BEAT_WIDTH = BASE_WITH * 2;

	/**
	 * 小节头的宽度
	 */
	public static final float MEASURE_HEAD_WIDTH = BASE_WITH * 2;

	/**
	 * 小节尾的宽度
	 */
	public static final float MEASURE_END_WIDTH = 50;

	/**
	 * 弦以下，和弦，节奏所在区域的高度
	 */
	public static final float BOTTOM_HEIGHT = MIN_UINIT_BEAT_WIDTH * 2;

	/**
	 * 顶部分析信息指示区域的高度
	 */
	public static final float TOP_INFOS_AREAR_HEIGHT = MIN_UINIT_BEAT_WIDTH * 4;

	/**
	 * 和弦显示区域的高度
	 */
	public static final float CHORD_HEIGHT = 250;

	/**
	 * 和弦显示区域的宽度
	 */
	public static final float CHORD_WIDTH = 210;

	/**
	 * 六线谱单位高度
	 */
	public static final float SIX_LINES_UINT_HEIGHT = MIN_UINIT_BEAT_WIDTH * 1.5F;

	/**
	 * 六线谱区域高度
	 */
	public static final float SIX_LINES_AREA_HEIGHT = MIN_UINIT_BEAT_WIDTH * 10.5F;

	/**
	 * 节拍特效区域高度
	 */
	public static final float BEAT_EFFECT_AREA_HEIGHT = MIN_UINIT_BEAT_WIDTH * 5F;

	/**
	 * 节奏区域高度
	 */
	public static final float DURATION_AREA_HEIGHT = MIN_UINIT_BEAT_WIDTH * 2F;

	/**
	 * 连音区域高度
	 */
	public static final float TUMPLET_AREA_HEIGTH = MIN_UINIT_BEAT_WIDTH * 2;

	/**
	 * 小节起始范围
	 */
	public static final float MEASURE_START_WIDTH = MIN_UINIT_BEAT_WIDTH * 2;

	/**
	 * 音符品格宽度
	 */
	public static final float NOTE_FRET_WIDTH = MIN_UINIT_BEAT_WIDTH * 1.5F;

	/**
	 * 按钮选项区域高度
	 */
	public static final float BUTTONS_AREA_HEIGHT = MEASURE_START_WIDTH * 3;

	/**
	 * 按钮显示文字尺寸
	 */
	public static final float TEXT_SIZE = MIN_UINIT_BEAT_WIDTH * 1.5F;

	/**
	 * 歌词显示尺寸
	 */
	public static final float LYRICS_TEXT_SIZE = TEXT_SIZE * 70 / 60;

	/**
	 * 歌曲名字显示尺寸
	 */
	public static final float TITLE_TEXT_SIZE = MIN_UINIT_BEAT_WIDTH * 2;

	/**
	 * 序号尺寸
	 */
	public static final float NEWBER_TEXT_SIZE = LYRICS_TEXT_SIZE;

	/**
	 * 歌词显示区域高度
	 */
	public static final float LYRICS_AREA_HEIGHT = MIN_UINIT_BEAT_WIDTH * 2.5F;

	// ------------------------------------------------
	public final int sixLineViewWidth;
	public final int sixLineViewHeight;

	public final int screenWidth;
	public final int screenHeight;
	
	public final int proShowScreenWidth, proShowScreenHeight;
	public final int proWidth, proHeight;
	
	public final float measureGroupStartWidth, measureGroupEndWidth;

	/**
	 * Scale factor applied to every static size. In multiple-rows mode it is half the screen
	 * height over 1610; otherwise it is the screen width over 1610. So a default-mode screen 1610
	 * pixels wide gives 1.
	 */
	public final float mm;

	public final float topAreaHeight;

	public final float chordHeigth;

	public final float chordWidth;

	public final float chordHorizontalUnitWidth;

	public final float chordGridWidth;
	public final float chordGridHeight;

	public final float chordGridStartOffsetX;

	public final float chordGridStartOffsetY;

	public final float chordGridEndOffsetX;

	public final float chordGridEndOffsetY;

	public final float sixLinesUnitHeight;

	public final float sixLinesAreaHeight;

	public final float durationAreaHeight;

	public final float beatEffectAreaHeight;

	public final float tumpletAreaHeigth;

	public final float bottomHeight;

	public final float buttonsAreaHeight;

	/**
	 * 音符品格宽度
	 */
	public final float noteFretWidth;

	/**
	 * 单拍的宽度
	 */
	public final float unitWidth;

	public final float baseBeatWidth;

	public final float fullBeatWidth;

	public final float halfBeatWidth;

	public final float measureStartWidth;

	public final float measureSumpplementWidth;

	public final float measureHeadWidth;

	public final float measureEndWidth;

	/**
	 * 歌词占的高度
	 */
	public final float lyricsAreaHeight;

	/**
	 * 按钮选项等文字尺寸
	 */
	public final float textSize;
	/**
	 * 歌词显示文字尺寸
	 */
	public final float lyricsTextSize;
	/**
	 * 歌曲名字显示尺寸
	 */
	public final float titleTextSize;
	/**
	 * 序号尺寸
	 */
	public final float newberTextSize;

	/**
	 * Top of each band, measured from the top of the view; both branches fill these from the
	 * scaled heights.
	 */
	public final float chordOffsetY;

	public final float beatEffectOffsetY;

	public final float measureHeight;

	public final float sixLinesOffsetY;

	public final float durationOffsetY;

	public final float tumpletOffsetY;

	/**
	 * 弦线距离
	 */
	public final int durationLineHorizontalStroke = 2 * 2;

	/**
	 * 剩余时值所在竖线的宽度
	 */
	public final int durationLineVerticalStroke = 1 * 2;

	/**
	 * One cached instance per mode, built on demand by the getInstance methods.
	 */
	private static ShapeHelper instanceSingleLine;

	private static ShapeHelper instanceMultipleRows;

	/**
	 * Any type other than TYPE_MULTIPLE_ROWS, including TYPE_SINGLE_LIEW, takes the default
	 * branch. Every final field is assigned in both branches, so a new field must be set in each
	 * one or the class will not compile.
	 */
	public ShapeHelper(int type) {

		ScreenMetrics.getInstance();
		ScreenMetrics screenMetricsInstance = ScreenMetrics.getInstance();
		screenHeight = screenMetricsInstance.getHeight();
		screenWidth = screenMetricsInstance.getWidth();

		switch (type) {
		case TYPE_MULTIPLE_ROWS:
			
			proShowScreenWidth = screenWidth;
			proShowScreenHeight = screenHeight;

			proHeight = screenHeight;
			proWidth = screenWidth;

			// Example: a screen height of 1920 gives 960 / 1610 ≈ 0.596, so the top area is 160 ×
			// 0.596 ≈ 95.4.
			mm = screenHeight * 0.5F / 1610.0F;

			topAreaHeight = TOP_INFOS_AREAR_HEIGHT * mm;

			chordHeigth = CHORD_HEIGHT * mm;
			chordWidth = CHORD_WIDTH * mm;
			chordHorizontalUnitWidth = 30.0F * mm;

			chordGridWidth = chordWidth;
			chordGridHeight = chordWidth;

			chordGridStartOffsetX = chordHorizontalUnitWidth;
			// The chord grid is a square of side chordWidth sitting at the bottom of the chord
			// box, inset by one horizontal unit. With mm = 1, the start Y is 250 − 210 + 30 = 70
			// and the end Y is 250 − 30 = 220.
			chordGridStartOffsetY = chordHeigth - chordWidth + chordHorizontalUnitWidth;

			chordGridEndOffsetX = chordWidth - chordHorizontalUnitWidth;
			chordGridEndOffsetY = chordHeigth - chordHorizontalUnitWidth;

			sixLinesUnitHeight = SIX_LINES_UINT_HEIGHT * mm;

			sixLinesAreaHeight = SIX_LINES_AREA_HEIGHT * mm;

			durationAreaHeight = DURATION_AREA_HEIGHT * mm;

			beatEffectAreaHeight = BEAT_EFFECT_AREA_HEIGHT * mm;

			tumpletAreaHeigth = TUMPLET_AREA_HEIGTH * mm;

			bottomHeight = BOTTOM_HEIGHT * mm;

			buttonsAreaHeight = BUTTONS_AREA_HEIGHT * mm;

			// Takes the smallest of screenWidth / 20 (integer division), the scaled quarter width
			// and the unscaled 40. For a 1080-wide screen with mm ≈ 0.596, that is min(54, 71.5,
			// 40) = 40.
			unitWidth = Math.min(screenWidth / 20, Math.min(BASE_WITH * mm, MIN_UINIT_BEAT_WIDTH));
			baseBeatWidth = BASE_WITH * mm;

			fullBeatWidth = FULL_BEAT_WIDTH * mm;

			halfBeatWidth = HALF_BEAT_WIDTH * mm;

			measureStartWidth = MEASURE_START_WIDTH * mm;

			measureHeadWidth = MEASURE_HEAD_WIDTH * mm;

			measureEndWidth = MEASURE_END_WIDTH * mm;

			lyricsAreaHeight = LYRICS_AREA_HEIGHT * mm;

			chordOffsetY = topAreaHeight;

			beatEffectOffsetY = topAreaHeight + chordHeigth;

			// Half the screen height minus the button band. For a height of 1920 with mm ≈ 0.596,
			// this is 960 − 240 × 0.596 ≈ 817.
			measureHeight = screenHeight * 1.0F / 2 - buttonsAreaHeight;

			// Each offset adds the height of the band above it, so the bands stack as top info,
			// chord, beat effect, six lines, duration, then tumplet.
			sixLinesOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight;

			durationOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight + sixLinesAreaHeight;

			tumpletOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight + sixLinesAreaHeight + durationAreaHeight;

			noteFretWidth = NOTE_FRET_WIDTH * mm;

			textSize = TEXT_SIZE * mm;

			lyricsTextSize = LYRICS_TEXT_SIZE * mm;

			titleTextSize = TITLE_TEXT_SIZE * mm;
			measureGroupStartWidth = 20.0F;
			measureGroupEndWidth = 20.0F;

			// 六线谱单视图形尺寸
			sixLineViewWidth = screenWidth;
			// The view spans the full screen width and the height left after the button band,
			// truncated to int.
			sixLineViewHeight = (int) (screenHeight - buttonsAreaHeight);

			measureSumpplementWidth = measureStartWidth;

			// This branch scales a fixed 30 for the number text, while the default branch scales
			// NEWBER_TEXT_SIZE instead.
			newberTextSize = 30.0F * mm;
			break;
		default:

			// Screen axes are swapped here: the shown width is 90% of the screen height, and the
			// shown height is the screen width.
			proShowScreenWidth = (int) (screenHeight * 0.9F);// 90%
			proShowScreenHeight = screenWidth;

			proHeight = screenWidth;
			proWidth = screenHeight;

			mm = screenWidth * 1.0F / 1610.0F;

			topAreaHeight = TOP_INFOS_AREAR_HEIGHT * mm;

			chordHeigth = CHORD_HEIGHT * mm;
			chordWidth = CHORD_WIDTH * mm;
			chordHorizontalUnitWidth = 30.0F * mm;

			chordGridWidth = chordWidth;
			chordGridHeight = chordWidth;

			chordGridStartOffsetX = chordHorizontalUnitWidth;
			chordGridStartOffsetY = chordHeigth - chordWidth + chordHorizontalUnitWidth;

			chordGridEndOffsetX = chordWidth - chordHorizontalUnitWidth;
			chordGridEndOffsetY = chordHeigth - chordHorizontalUnitWidth;

			sixLinesUnitHeight = SIX_LINES_UINT_HEIGHT * mm;

			sixLinesAreaHeight = SIX_LINES_AREA_HEIGHT * mm;

			durationAreaHeight = DURATION_AREA_HEIGHT * mm;

			beatEffectAreaHeight = BEAT_EFFECT_AREA_HEIGHT * mm;

			tumpletAreaHeigth = TUMPLET_AREA_HEIGTH * mm;

			bottomHeight = BOTTOM_HEIGHT * mm;

			buttonsAreaHeight = BUTTONS_AREA_HEIGHT * mm;

			// Unlike multiple-rows mode, unitWidth here is the full scaled quarter width, with no
			// cap.
			unitWidth = BASE_WITH * mm;

			baseBeatWidth = BASE_WITH * mm;

			fullBeatWidth = FULL_BEAT_WIDTH * mm;

			halfBeatWidth = HALF_BEAT_WIDTH * mm;

			measureStartWidth = MEASURE_START_WIDTH * mm;

			measureHeadWidth = MEASURE_HEAD_WIDTH * mm;

			measureEndWidth = MEASURE_END_WIDTH * mm;

			lyricsAreaHeight = LYRICS_AREA_HEIGHT * mm;

			chordOffsetY = topAreaHeight;

			beatEffectOffsetY = topAreaHeight + chordHeigth;

			// The measure height here is the whole screen width, the same value as proHeight.
			measureHeight = screenWidth;

			sixLinesOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight;

			durationOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight + sixLinesAreaHeight;

			tumpletOffsetY = topAreaHeight + chordHeigth + beatEffectAreaHeight + sixLinesAreaHeight + durationAreaHeight;

			noteFretWidth = NOTE_FRET_WIDTH * mm;

			textSize = TEXT_SIZE * mm;

			lyricsTextSize = LYRICS_TEXT_SIZE * mm;

			titleTextSize = TITLE_TEXT_SIZE * mm;
			measureGroupStartWidth = 20.0F;
			measureGroupEndWidth = 20.0F;

			// 六线谱单视图形尺寸
			sixLineViewWidth = screenHeight;
			// The view width comes from the screen height, and its height is the screen width
			// minus the button band.
			sixLineViewHeight = (int) (screenWidth - buttonsAreaHeight);

			measureSumpplementWidth = measureStartWidth;

			newberTextSize = NEWBER_TEXT_SIZE * mm;

			break;
		}

	}

	/**
	 * The sizes are fixed from the screen metrics at the first call and are never recomputed for
	 * this cached object.
	 */
	public static ShapeHelper getInstanceSingleLine() {
		if (instanceSingleLine == null) {
			createInstanceSingleLine();
		}

		return instanceSingleLine;
	}

	public static ShapeHelper getInstanceMultipleRows() {
		if (instanceMultipleRows == null) {
			createInstanceMultipleRows();
		}
		return instanceMultipleRows;
	}

	/**
	 * The null check and the assignment both sit inside the class lock, so this method constructs
	 * at most one object per mode.
	 */
	private synchronized static void createInstanceSingleLine() {
		if (instanceSingleLine == null) {
			instanceSingleLine = new ShapeHelper(TYPE_SINGLE_LIEW);
		}
	}

	private synchronized static void createInstanceMultipleRows() {
		if (instanceMultipleRows == null) {
			instanceMultipleRows = new ShapeHelper(TYPE_MULTIPLE_ROWS);
		}
	}

	/**
	 * 多行视图时用，获取拍,最小的宽度
	 */
	public static float getMultipleRowsBeatMinWidth(final ShapeHelper shapeHelper, final MeasureShape measureShape, final BeatShape beatShape) {

		// The base is unitWidth, widened to chordWidth only when both this beat and the next one
		// draw a chord. For example, with unitWidth 40 and chordWidth ≈ 125, the base is 125 in
		// that case and 40 otherwise.
		float maxWidth = 0.0f;

		final BeatShape nextBeatShape = beatShape.getNextBeatShape();

		// A missing next beat counts as having no chord and, below, as having a lyric width of 0.
		final boolean hasNextChord = nextBeatShape == null ? false : nextBeatShape.isDrawChord();

		final boolean hasChord = beatShape.isDrawChord();

		final float chordWidth = (hasChord && hasNextChord) ? shapeHelper.chordWidth : 0;

		maxWidth = Math.max(shapeHelper.unitWidth, chordWidth);

		/**
		 * lyric
		 */

		float widthForLyric = 0;

		float lyricWidth = beatShape.getLyricWidth();
		float nextLyricWidth = nextBeatShape == null ? 0 : nextBeatShape.getLyricWidth();

		int beatIndexInMeaure = beatShape.getBeatIndexInMeaure();
		// The first beat adds no lyric width to its own result; instead it stores half its lyric
		// width plus one fret width as a measure-head supplement. With a lyric of 60 and a fret
		// width of 36, that stores 66. A one-beat measure also takes this branch, never the
		// last-beat one.
		if (beatIndexInMeaure == 0) { // 第一个音符要考虑到小节的起始距离
			beatShape.setNeedSupplementMeasureHeadByLyric(true);
			beatShape.setMeasureHeadLyricSupplementWidth(lyricWidth / 2 + shapeHelper.noteFretWidth);
		} else if (measureShape.getBeatShapes().length - 1 == beatShape.getBeatIndexInMeaure()) {// 最后一个音符
			widthForLyric = lyricWidth / 2;
		} else {
			// A middle beat needs half of each neighbouring lyric plus a fret gap. Lyrics of 60
			// and 40 with a fret width of 36 give 86, which is returned if it beats the chord or
			// unit base.
			widthForLyric = (nextLyricWidth + lyricWidth) / 2 + shapeHelper.noteFretWidth;
		}

		return Math.max(widthForLyric, maxWidth);
	}

	/**
	 * 单行时用，获取拍的宽度
	 */
	public static float getSingleLineBeatWidth(final ShapeHelper shapeHelper, final MeasureShape measureShape, final BeatShape beatShape) {

		// Uses the same chord and lyric rules as the multiple-rows method, but its base width
		// depends on the beat duration instead of unitWidth.
		float maxWidth = 0.0f;

		BeatInfor beatInfor = beatShape.getBeatInfor();

		// A duration of 1 maps to the whole width, 2 to the half width, and every other value to
		// the quarter width. With mm = 1 these are 480, 240 or 120.
		float beatWidth = beatInfor.duration == 1 ? shapeHelper.fullBeatWidth : (beatInfor.duration == 2 ? shapeHelper.halfBeatWidth
				: shapeHelper.baseBeatWidth);

		final BeatShape nextBeatShape = beatShape.getNextBeatShape();

		final boolean hasNextChord = nextBeatShape == null ? false : nextBeatShape.isDrawChord();

		final boolean hasChord = beatShape.isDrawChord();

		final float chordWidth = (hasChord && hasNextChord) ? shapeHelper.chordWidth : 0;

		maxWidth = Math.max(beatWidth, chordWidth);

		/**
		 * lyric
		 */

		float widthForLyric = 0;

		float lyricWidth = beatShape.getLyricWidth();
		float nextLyricWidth = nextBeatShape == null ? 0 : nextBeatShape.getLyricWidth();

		int beatIndexInMeaure = beatShape.getBeatIndexInMeaure();
		if (beatIndexInMeaure == 0) { // 第一个音符要考虑到小节的起始距离
			beatShape.setNeedSupplementMeasureHeadByLyric(true);
			beatShape.setMeasureHeadLyricSupplementWidth(lyricWidth / 2 + shapeHelper.noteFretWidth);
		} else if (measureShape.getBeatShapes().length - 1 == beatShape.getBeatIndexInMeaure()) {// 最后一个音符
			widthForLyric = lyricWidth / 2;
		} else {
			widthForLyric = (nextLyricWidth + lyricWidth) / 2 + shapeHelper.noteFretWidth;
		}

		return Math.max(widthForLyric, maxWidth);
	}

	public static float getBeatTime(BeatInfor beatInfor, int tempo, int beatsPerMeasure) {

		float time;
		// Gives milliseconds: 60000 / tempo, times beatsPerMeasure, over the duration. Tempo 120
		// with 4 beats per measure and a duration of 4 gives 500. A tempo of 0 gives infinity
		// under float division.
		time = (60000.0F / tempo) * beatsPerMeasure / beatInfor.duration;

		// isDotted is tested first, so when both flags are set only the 1.5 factor applies; the
		// example above would become 750.
		if (beatInfor.isDotted) { // 附点音符
			time = time * 1.5F;
		} else if (beatInfor.isDoubleDotted) { // 双附点音符
			time = time * 1.75F;
		}

		return time;
	}

	public static double getTime(double startTime, double roundTime, float speed) {
		// Divides the elapsed span by the speed. A start of 1000, a round time of 3000 and a speed
		// of 2 give 1000. A speed of 0 yields infinity or NaN under double division.
		return (roundTime - startTime) / speed;
	}

}
