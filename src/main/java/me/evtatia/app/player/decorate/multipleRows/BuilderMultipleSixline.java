/*
 * Lays out a song track as rows of guitar tablature (six-line staff) for a multi-row view. It
 * first builds one measure shape per render measure and one beat shape per render beat, each with
 * start and end times. It then links neighbours and chords, marks header measures and, when a
 * number-notation track index is given, builds a second builder for that track and attaches it.
 * Widths are computed bottom-up, from beat to measure, and measures are packed greedily into rows
 * no wider than maxWidth. Each row is then given its x/y positions. All steps share one
 * SixlineBuider, and each step reads fields set by the steps before it.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.ChordInfor;
import me.evtatia.app.player.parse.covert.MeasureInfor;
import me.evtatia.app.player.parse.covert.MusicScoreInfor;
import me.evtatia.app.player.parse.covert.NoteInfor;
import me.evtatia.app.player.parse.covert.TrackInfor;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.player.parse.render.TrackRender;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util2.ScreenMetrics;

/**
 * 多行六线谱
 */
public class BuilderMultipleSixline extends BuilderAbstractSixlineMeasure {

	@Override
	public SixlineBuider initSongRenderInfor(Context context, Song song,
			int trackIndex, int numberNotationTrackIndex, float maxWidth,
			float maxHeight, AutoShapeHelper.Colors colors) {
		// The result is null for a null song. Otherwise the calls must run in this order: beat
		// widths read the neighbour links, chord flags, header flags and number-notation data set
		// here, and grouping reads the widths.
		SixlineBuider builder;
		if (song == null) {
			builder = null;
		} else {
			builder = createBeatAndMeasureShapeWithInforAndTime(context, song,
					trackIndex, maxWidth, maxHeight, colors);
			// The next-beat links set here are read by getMultipleRowsBeatMinWidth, which uses the
			// next beat's chord and lyric.
			initPreviousAndNextByBeatAndMeasure(builder);
			initPreviousAndNextChordInforByBeatAndMeasure(builder);
			initMeasureHeadInfor(builder, trackIndex);
			initLyrics(builder);

			// 简谱轨道
			if (numberNotationTrackIndex >= 0) {
				// The number-notation track is built from the same song with its own index. It
				// only gets neighbour links and lyrics, not chord or header data.
				SixlineBuider numberNotationBuilder = createBeatAndMeasureShapeWithInforAndTime(
						context, song, numberNotationTrackIndex, maxWidth,
						maxHeight, colors);
				initPreviousAndNextByBeatAndMeasure(numberNotationBuilder);
				initLyrics(numberNotationBuilder);
				// Called before the main track's widths, because getMultipleRowsBeatMinWidth reads
				// each measure's number-notation measure shape and its beat arrays.
				initNumberNotationInfor(builder, numberNotationBuilder);
				initBaseWidth(numberNotationBuilder, colors);
			}

			// Base widths come after the base height and before grouping, since grouping sums
			// measure base widths.
			initBaseHeight(builder, maxHeight);
			initBaseWidth(builder, colors);
			initMeasureGroupAndPosition(context, builder, maxWidth, maxHeight,
					colors);
		}
		return builder;
	}

	@Override
	protected void initBaseWidth(SixlineBuider builder,
			AutoShapeHelper.Colors colors) {
		int i = 0;

		// step 1: 初始化notes信息。
		for (i = 0; i < builder.beatShapeArr.length; i++) {
			BeatShape beatShape = builder.beatShapeArr[i];
			beatShape.initDrawNotesInfor();
		}

		// step 2: 初始化拍的baseWidth
		for (i = 0; i < builder.beatShapeArr.length; i++) {
			BeatShape beatShape = builder.beatShapeArr[i];
			AutoShapeHelper helper = beatShape.getShapeHelper();
			// Each beat's width is overwritten with the multi-row minimum, which accounts for
			// chord names, lyrics and number notation.
			float beatWidth = this.getMultipleRowsBeatMinWidth(
					builder.measureShapeArr[beatShape.getMeasureIndex()],
					beatShape);
			beatShape.setBaseWidth(beatWidth);// 覆盖掉原来的baseWidth
		}

		// step 3: 计算每个小节的baseWidth
		for (i = 0; i < builder.measureShapeArr.length; i++) {
			MeasureShape measureShape = builder.measureShapeArr[i];
			AutoShapeHelper helper = measureShape.getShapeHelper();

			// A measure's width is start width + header (if drawn) + first-beat supplement + all
			// beat widths + end width. For example 10 + 20 + 5 + (30 + 40) + 10 = 115. Beat 0 is
			// read unguarded, so every measure needs at least one beat.
			float measureWidth = 0f;
			measureWidth += helper.measureStartWidth;

			if (measureShape.isNeedDrawHeader()) {
				measureWidth += helper.measureHeadWidth;
			}

			// add miss width of first lyric to firt beat
			measureWidth += measureShape.getBeatShape(0)
					.isNeedSupplementMeasureHead() ? measureShape
					.getBeatShape(0).getMeasureHeadSupplementWidth() : 0f;

			int imeasure = 0;
			for (imeasure = 0; imeasure < measureShape.getBeatShapes().length; imeasure++) {
				BeatShape beatShape = measureShape.getBeatShape(imeasure);
				measureWidth += beatShape.getBaseWidth();
			}

			measureWidth += helper.measureEndWidth;

			measureShape.setBaseWidth(measureWidth);// 覆盖掉原来的baseWidth
		}
	}

	/**
	 * 获取多行拍的最小宽度，取拍的基础宽度（含和弦宽度）、歌词所需宽度与简谱拍宽度中的最大值
	 */
	private float getMultipleRowsBeatMinWidth(MeasureShape measure,
			BeatShape beat) {
		// The result is the largest of three candidates: width1 from the base width or chord name,
		// width2 from lyrics or number notation, and width3.
		float rst = 0f;

		AutoShapeHelper helper = beat.getShapeHelper();

		float width1 = 0f;
		float width2 = 0f;
		float width3 = 0f;

		BeatShape nextBeat = beat.getNextBeatShape();
		// The chord-name width only counts when this beat and the next one both draw a chord, so
		// that two adjacent names do not overlap. Otherwise the base beat width is used.
		boolean isHasChordBeat = (nextBeat != null && nextBeat.isDrawChord());

		if (beat.isDrawChord() && isHasChordBeat) {
			width1 = helper.mChordInforWidth;
		}

		width1 = Math.max(helper.baseBeatWidth, width1);

		float currentLyricWidth = beat.getLyricWidth();
		float nextLyricWidth = nextBeat == null ? 0 : nextBeat.getLyricWidth();

		// With a number-notation track, that track's beat width is used instead of the lyric
		// spacing.
		if (measure.getNumberNotationMeasureShape() != null) {
			width2 = beat.getNumberNotationBeatWidth(measure);

			/*
			 * when beat in measureHead, but the number notion beat width
			 * override, so need reset the two field, for supplyment second
			 * beat's lyric to the first beat of second track number notation.
			 */
			BeatShape[] numberBeatShapes = beat.getNumberNotationBeatShapeArr();
			// For the first beat of a measure, the head-supplement flag and width are copied from
			// the first number-notation beat. This replaces anything set before, and the
			// measure-width loop reads these fields later.
			if (numberBeatShapes != null && numberBeatShapes.length > 0
					&& beat.getBeatIndexInMeaure() == 0) {
				beat.setNeedSupplementMeasureHead(beat
						.getNumberNotationBeatShapeArr()[0]
						.isNeedSupplementMeasureHead());
				beat.setMeasureHeadSupplementWidth(beat
						.getNumberNotationBeatShapeArr()[0]
						.getMeasureHeadSupplementWidth());
			}

			width2 = Math.max(width2, width3);

		} else if (beat.getBeatIndexInMeaure() == 0) {
			// Lyrics are centred on their beat. On the first beat, half the lyric plus the divider
			// must fit in the space before the beat, which is the start width plus the header.
			// Example: lyric 60, divider 4, start 10, no header gives 34 > 10, so a 24 supplement
			// is recorded. If the lyric fits, the flag is left unchanged.
			float measure_head_width = helper.measureStartWidth
					+ (measure.isNeedDrawHeader() ? helper.measureHeadWidth : 0f);

			// judge wether need supplyment to measure head
			if (currentLyricWidth / 2f + helper.mLyricDivider > measure_head_width) {
				beat.setMeasureHeadSupplementWidth(currentLyricWidth / 2f
						+ helper.mLyricDivider - measure_head_width);
				beat.setNeedSupplementMeasureHead(true);
			}

			// Two adjacent centred lyrics need half of each plus the divider between their
			// centres. For example (60 + 40) / 2 + 4 = 54.
			width2 = (currentLyricWidth + nextLyricWidth) / 2f
					+ helper.mLyricDivider;
		} else if (measure.getBeatShapes().length - 1 == beat
				.getBeatIndexInMeaure()) {
			// The last beat of a measure only needs half its own lyric, since the next lyric
			// belongs to the next measure.
			width2 = currentLyricWidth / 2f;
		} else {
			width2 = (currentLyricWidth + nextLyricWidth) / 2f
					+ helper.mLyricDivider;
		}

		rst = Math.max(width1, width2);
		rst = Math.max(rst, width3);

		return rst;
	}

	@Override
	protected SixlineBuider createBeatAndMeasureShapeWithInforAndTime(
			Context context, Song song, int trackIndex, float maxWidth,
			float maxHeight, AutoShapeHelper.Colors colors) {
		MeasureShape[] measures;
		BeatShape[] beats;

		// The track's info list and render array are both indexed by trackIndex. trackIndex must
		// be in range for both.
		MusicScoreInfor score = song.getMusicScoreInfor();
		MusicScoreRender scoreInforRender = song.getMusicScoreRender();

		/* make some tmp list data. */
		List measureInforList = null;
		MeasureRender[] measureRenderArr = null;
		BeatRender[] beatRenderArr = null;

		/* make some init data. */
		List trackInforList = score.trackInforArr;
		// The list is raw, so elements are cast to TrackInfor.
		TrackInfor trackInfor = (TrackInfor) trackInforList.get(trackIndex);
		measureInforList = trackInfor.measureInforArr;

		/* make tmp data. */
		TrackRender trackRender = scoreInforRender.trackRenderArr[trackIndex];
		measureRenderArr = trackRender.measureRenderArr;
		beatRenderArr = trackRender.beatRenderArr;
		// The measure count comes from the render measures. The beats array is flat across the
		// whole track, and beatArrIndex walks it across all measures. The beat counts of the
		// chosen MeasureInfors must add up to beatRenderArr.length.
		measures = new MeasureShape[measureRenderArr.length];
		beats = new BeatShape[beatRenderArr.length];
		byte capo = trackRender.capo;
		int beatArrIndex = 0;
		// set beat time info.
		double[] beatTimeArr = trackRender.beatTimeArr;
		double[] beatTimeOffsetArr = trackRender.beatTimeOffsetArr;

		for (int i = 0; i < measures.length; i++) {

			// make someting about measure.
			AutoShapeHelper helper = new AutoShapeHelper(false);
			// set color.
			helper.setColors(colors);
			helper.setMeasuredWidth(7.5f);
			helper.setMeasuredHeight(5f * ScreenMetrics.getInstance().getDensity());

			MeasureShape measureShape = new MeasureShape(context, helper);
			measureShape.setMeasureRender(measureRenderArr[i]);

			// The render entry chooses which MeasureInfor is used, through its measureInforIndex,
			// rather than using position i.
			int measureInforIndex = measureRenderArr[i].measureInforIndex;
			MeasureInfor measureInfor = (MeasureInfor) measureInforList
					.get(measureInforIndex);

			// make someting about beat.
			BeatShape[] beatsOfMeasure = new BeatShape[measureInfor.beatInforArr
					.size()];
			for (int j = 0; j < measureInfor.beatInforArr.size(); j++) {
				BeatShape beatShape = new BeatShape(context, helper);
				beatShape.setBeatRender(beatRenderArr[beatArrIndex]);
				beatShape.setMeasureIndex(i);
				beatShape.setBeatIndex(beatArrIndex);
				beatShape.setBeatIndexInMeaure(j);
				// Times are scaled by 1000. A beat ends where the next beat starts. The track's
				// last beat ends at its offset plus its own duration. Example: offsets 1.5 and 2.0
				// give 1500 to 2000, and a last offset of 10 with duration 0.5 ends at 10500.
				beatShape.setStartTime(beatTimeOffsetArr[beatArrIndex] * 1000);
				// the last beat ends after its own duration
				beatShape
						.setEndTime((beatArrIndex == beats.length - 1 ? beatTimeOffsetArr[beatArrIndex]
								+ beatTimeArr[beatArrIndex]
								: beatTimeOffsetArr[beatArrIndex + 1]) * 1000);
				beatShape.setBeatInfor(measureInfor.beatInforArr
						.get(j));

				beats[beatArrIndex] = beatShape;
				beatsOfMeasure[j] = beatShape;
				beatArrIndex++;
			}

			// A measure spans from its first beat's start to its last beat's end. This indexing
			// assumes the measure has at least one beat.
			measureShape.setStartTime(beatsOfMeasure[0].getStartTime());
			measureShape
					.setEndTime(beatsOfMeasure[beatsOfMeasure.length - 1]
							.getEndTime());
			measureShape.setBeatShapes(beatsOfMeasure);
			measureShape.setMeasureInfor(measureInfor);
			measureShape.setMeasureCount(measures.length);
			measureShape.setMeasureIndex(i);
			measureShape.setCapo(capo);
			measures[i] = measureShape;
		}

		for (int i = 0; i < measures.length; i++) {
			MeasureShape measure = measures[i];
			MeasureInfor measureInfor = measure.getMeasureInfor();
			// parseInfor can be null, so both links are checked before the flag is added.
			if (measureInfor.parseInfor != null
					&& measureInfor.parseInfor.tupletInfor != null) {
				// tuplet
				measure.getShapeHelper().addShowInfor(134217728L);
			}
		}

		SixlineBuider rst = new SixlineBuider();
		rst.beatShapeArr = beats;
		rst.measureShapeArr = measures;

		rst.trackIndex = trackIndex;
		rst.song = song;

		return rst;
	}

	@Override
	protected void initPreviousAndNextChordInforByBeatAndMeasure(
			SixlineBuider builder) {
		// Chords carry forward beat by beat, but the carry is reset at each measure start, so the
		// first chord in a measure is always drawn.
		ChordInfor preChordInfor = null;

		int i = 0, measureArrayIndex = 0;

		MeasureShape[] measureArr = builder.measureShapeArr;
		for (measureArrayIndex = 0; measureArrayIndex < measureArr.length; measureArrayIndex++) {
			MeasureShape measure = measureArr[measureArrayIndex];

			preChordInfor = null;

			// from 0 to begin, to find a chord.
			for (i = 0; i < measure.getBeatShapes().length; i++) {

				BeatShape beat = measure.getBeatShape(i);
				ChordInfor chordInfor = beat.getBeatInfor().chordInfor;
				// A beat without its own chord inherits the previous one as its effect chord. It
				// is only drawn when the name differs from the previous effect chord. Example: C,
				// none, C, G gives effect C, C, C, G and draw C, none, none, G.
				chordInfor = chordInfor == null ? preChordInfor : chordInfor;
				ChordInfor drawChordInfor = chordInfor == null ? null
						: (preChordInfor != null && preChordInfor.name
								.equals(chordInfor.name)) ? null : chordInfor;

				beat.setEffectChordInfor(chordInfor);
				beat.setDrawChordInfor(drawChordInfor);
				preChordInfor = chordInfor;
			}
		}

		// find addtion infor.
		BeatShape[] beatShapes = builder.beatShapeArr;
		// The second pass works on the flat beat array and sets display flags on each beat's
		// helper.
		for (i = 0; i < beatShapes.length; i++) {
			// flag info.
			AutoShapeHelper helper = beatShapes[i].getShapeHelper();

			BeatInfor beatInfor = beatShapes[i].getBeatInfor();

			// palm mute, harmonic and chord flags are already set
			if (helper.contains(1048576L)
					&& helper.contains(524288L)
					&& helper.contains(131072L)) {
				continue;
			}

			// When both note-derived flags are already present, the note scan is skipped.
			// Otherwise each note may add each flag at most once.
			if (helper.contains(1048576L)
					&& helper.contains(524288L)) {

			} else {
				for (int beatNoteIndex = 0; beatNoteIndex < beatInfor.noteInforArr
						.size(); beatNoteIndex++) {
					NoteInfor noteInfor = beatInfor.noteInforArr
							.get(beatNoteIndex);

					if (!helper.contains(1048576L)
							&& noteInfor.isPalmMute) {
						helper.addShowInfor(1048576L);
					}

					if (!helper.contains(524288L)
							&& noteInfor.harmonic > 0) {
						helper.addShowInfor(524288L);
					}
				}
			}

			// This flag depends only on the beat's own chordInfor, not on a carried-over one. The
			// extra flag depends on the chord-name app setting.
			if (beatInfor.chordInfor != null
					&& !helper
							.contains(131072L)) {
				helper.addShowInfor(131072L);

				if (AppSettings.isChordNameDefault()) {
					helper.addShowInfor(262144L);
				}
			}
		}
	}

	@Override
	protected void initMeasureHeadInfor(SixlineBuider builder, int trackIndex) {
		// prepare some param.
		int i = 0;
		// The first measure is always marked, which also seeds these previous values.
		int previousDenominator = 0;
		int previousNumerator = 0;
		int previousTempo = 0;
		byte previousKey = 0;
		byte capobar = builder.song.getMusicScoreRender().trackRenderArr[trackIndex].capo;

		// mark the measures where time signature, tempo or key changes
		for (i = 0; i < builder.measureShapeArr.length; i++) {
			MeasureShape measure = builder.measureShapeArr[i];
			MeasureInfor measureInfor = measure.getMeasureInfor();
			if (i == 0) {
				measure.setIsNeadDrawNumeratorAndDenominator(true);
				previousDenominator = measureInfor.denominator;
				previousNumerator = measureInfor.numerator;
				previousTempo = measureInfor.tempo;
				previousKey = measureInfor.key;

				// The capo flag is added to each marked measure only when the track's capo is
				// non-zero.
				if (capobar != 0) {
					measure.getShapeHelper().addShowInfor(8388608L);
				}

				measure.getShapeHelper().addShowInfor(2097152L);
				measure.getShapeHelper().addShowInfor(4194304L);
			} else {
				// A later measure is marked only when its denominator, numerator, tempo or key
				// differs from the last marked measure. For example, 4/4 at 120 followed by 3/4 at
				// 120 marks the second measure.
				if ((previousDenominator == measureInfor.denominator)
						&& (previousNumerator == measureInfor.numerator)
						&& (previousTempo == measureInfor.tempo)
						&& previousKey == measureInfor.key) {

				} else {
					measure.setIsNeadDrawNumeratorAndDenominator(true);
					previousDenominator = measureInfor.denominator;
					previousNumerator = measureInfor.numerator;
					previousTempo = measureInfor.tempo;
					previousKey = measureInfor.key;

					if (capobar != 0) {
						measure.getShapeHelper().addShowInfor(8388608L);
					}

					measure.getShapeHelper().addShowInfor(2097152L);
					measure.getShapeHelper().addShowInfor(4194304L);
				}
			}
		}
	}

	@Override
	protected void initMeasureGroupAndPosition(Context context,
			SixlineBuider builder, float maxWidth, float maxHeight,
			AutoShapeHelper.Colors colors) {
		MeasureShape[] shapeArr = null;
		List<MeasureGroupShape> groupShapeArr = new ArrayList<MeasureGroupShape>();
		// Measure 0 is read unguarded, so the track must have at least one measure.
		MeasureShape preShape = builder.measureShapeArr[0];

		// A row's width starts with the group start and end widths and then adds each measure's
		// base width.
		float groupWidth = preShape.getShapeHelper().measureGroupStartWidth
				+ preShape.getShapeHelper().measureGroupEndWidth;

		int preGroupStartIndex = 0, preGroupCount = 0;

		for (int i = 0; i < builder.measureShapeArr.length; i++) {

			if (i == 12) {
				Log.d("jfieji", "fjie");
			}

			MeasureShape measure = builder.measureShapeArr[i];
			MeasureShape nextMeasure = null;

			if (i < builder.measureShapeArr.length - 1) {
				nextMeasure = builder.measureShapeArr[i + 1];
			}

			// The beat count is kept per row so that spare width can later be shared among that
			// row's beats.
			preGroupCount += measure.getBeatCount();
			groupWidth += measure.getBaseWidth();

			// The last measure always closes the final row. That row scrolls horizontally if its
			// width exceeds maxWidth.
			if (nextMeasure == null) {
				AutoShapeHelper helper = new AutoShapeHelper(false);
				helper.setColors(colors);
				MeasureGroupShape shape = new MeasureGroupShape(context, helper);
				shape.setMeasureStartIndex(preGroupStartIndex);
				shape.setMeasureEndIndex(builder.measureShapeArr.length - 1);
				shape.setbeatCountInGroup(preGroupCount);
				shape.setBaseWidth(groupWidth);
				shape.setIsHorizontalNeedScroll((groupWidth > maxWidth));
				groupShapeArr.add(shape);

				// reset it.
				groupWidth = measure.getShapeHelper().measureGroupStartWidth
						+ measure.getShapeHelper().measureGroupEndWidth;
				preGroupStartIndex = i + 1;
				preGroupCount = 0;
				continue;
			}

			// Greedy row breaking closes the row when adding the next measure would pass maxWidth.
			// Example: maxWidth 300, overhead 20 and measures of 100 each give 220, and 220 + 100
			// = 320 > 300, so measures 0–1 form a row. A single measure wider than maxWidth ends
			// up alone in a row marked for scrolling.
			if (groupWidth
					+ (nextMeasure == null ? 0f : nextMeasure.getBaseWidth()) > maxWidth) {
				AutoShapeHelper helper = new AutoShapeHelper(false);
				helper.setColors(colors);
				MeasureGroupShape shape = new MeasureGroupShape(context, helper);
				shape.setMeasureStartIndex(preGroupStartIndex);
				shape.setMeasureEndIndex(i);
				shape.setIsHorizontalNeedScroll((groupWidth > maxWidth));
				shape.setbeatCountInGroup(preGroupCount);
				shape.setBaseWidth(groupWidth);
				groupShapeArr.add(shape);

				// reset it.
				groupWidth = measure.getShapeHelper().measureGroupStartWidth
						+ measure.getShapeHelper().measureGroupEndWidth;
				preGroupStartIndex = i + 1;
				preGroupCount = 0;
				continue;
			}
		}

		// The second pass positions each row. Rows stack vertically, and x keeps growing across
		// rows as if the track were one line.
		builder.measureGroupShapeArr = new MeasureGroupShape[groupShapeArr
				.size()];
		float lastMeaureX = 0f, lastMeasureY = 0f, measureY = 0f;

		for (int i = 0; i < builder.measureGroupShapeArr.length; i++) {
			// 多行的measuregroup的高度是固定的
			MeasureGroupShape shape = groupShapeArr.get(i);
			AutoShapeHelper helper = shape.getShapeHelper();

			helper.setMeasuredWidth(7.5f);
			helper.setMeasuredHeight(5f * ScreenMetrics.getInstance().getDensity());

			helper.addShowInfor(32768L);
			helper.addShowInfor(16777216L);
			helper.addShowInfor(33554432L);
			helper.addShowInfor(67108864L);
			helper.addShowInfor(1073741824L);

			// The title is only shown on the first row, and only when it is non-empty.
			if (i == 0 && !TextUtils.isEmpty(builder.song.getMusicScore()
					.getTitle())) {
				shape.setTitle(builder.song.getMusicScore().getTitle());
				helper.addShowInfor(65536L);
			}

			int measureCount = shape.getMeasureEndIndex()
					- shape.getMeasureStartIndex() + 1;
			shape.setMeasureCount(measureCount);
			shape.setStartTime(builder.measureShapeArr[shape
					.getMeasureStartIndex()].getStartTime());
			shape.setEndTime(builder.measureShapeArr[shape.getMeasureEndIndex()]
					.getEndTime());

			shapeArr = new MeasureShape[measureCount];
			MeasureShape measure = null;

			// Each measure's flags are merged into the row helper before the row's vertical offset
			// is computed. Each measure then receives the row's flags before computing its own
			// offset, so the row and its measures start from the same combined set.
			for (int k = shape.getMeasureStartIndex(), j = 0; j < shapeArr.length; j++, k++) {
				measure = builder.measureShapeArr[k];

				// rebuild data.
				shapeArr[j] = measure;
				helper.addShowInfor(shapeArr[j].getShapeHelper());
				shape.setMeasureShapeArr(shapeArr);
			}

			helper.setMeasuredOffsetY();

			for (int k = 0; k < shape.getMeasureShapeArr().length; k++) {
				measure = shape.getMeasureShapeArr()[k];
				AutoShapeHelper measureHelper = measure.getShapeHelper();
				measureHelper.addShowInfor(helper);
				measureHelper.setMeasuredOffsetY();
			}

			// Each row occupies the band from the previous total height to the new one.
			lastMeasureY = measureY;
			measureY += helper.getTotalHeight();
			float totalHeight = helper.getTotalHeight();

			// add shape info of beats of measure.
			float startShapeX = lastMeaureX;
			startShapeX += shape.getShapeHelper().measureGroupStartWidth;
			int beatIndexInGroup = 0;
				
			// calculate every beat's left and right distance.
			float diffWidthOfEvery = 0; 
			
			// A row that fits spreads its spare width evenly over its beats. Example: maxWidth
			// 400, base 340 and 12 beats give 5 extra per beat. Scrolling rows get none.
			if (shape.isHorizontalNeedScroll()) {
				diffWidthOfEvery = 0;
			}else{
				diffWidthOfEvery = (maxWidth - shape.getBaseWidth())/shape.getBeatCountInGroup();
			}
			
			for (int measureArrayIndex = 0; measureArrayIndex < shapeArr.length; measureArrayIndex++) {
				MeasureShape measureShape = shapeArr[measureArrayIndex];
				// measure

				float startXOfBeat = startShapeX; //这个是Measure的X位置，置于逆谱线中，这个点是measure的起始点

				// 开始x在各个单位下
				measureShape
						.setPositionStartXInTotalAsSingleLine(startShapeX);
				// Positions are kept in three frames: the single-line total, the row (minus
				// lastMeaureX) and the measure (minus the measure's start).
				measureShape.setPositionStartXInMeasure(startShapeX
						- startXOfBeat);
				measureShape.setPositionStartXInGroup(startShapeX
						- lastMeaureX);
				startShapeX += measureShape.getShapeHelper().measureStartWidth;

				startShapeX += measureShape.isNeedDrawHeader() ? helper.measureHeadWidth
						: 0f;

				// add supply
				startShapeX += measureShape.getBeatShape(0)
						.isNeedSupplementMeasureHead() ? measureShape
						.getBeatShape(0).getMeasureHeadSupplementWidth() : 0f;

				// beat
				for (int beatIndexInMeasure = 0; beatIndexInMeasure < measureShape.getBeatShapes().length; beatIndexInMeasure++) {
					BeatShape beatShape = measureShape.getBeatShape(beatIndexInMeasure);

					// A beat's drawn width is its base width plus its share of the spare width.
					// Its end x becomes the next beat's start.
					float offset = beatShape.getBaseWidth()+diffWidthOfEvery;
					float beatStartX = startShapeX;

					beatShape.setPositionStartXInTotalAsSingleLine(startShapeX);
					beatShape.setPositionStartXInMeasureGroup(startShapeX
							- lastMeaureX);
					beatShape.setPositionStartXInMeasure(startShapeX
							- startXOfBeat);
					startShapeX += offset;

					beatShape
							.setPositionEndXInTotalAsSingleLine(startShapeX);
					beatShape.setPositionEndXInMeasureGroup(startShapeX
							- lastMeaureX);
					beatShape.setPositionEndXInMeasure(startShapeX
							- startXOfBeat);

					beatShape.setGroupIndex(i);
					beatShape
							.setBeatIndexInGroup(beatIndexInGroup++);

					// set height.
					beatShape
							.setRealHeight(totalHeight);

					// set real width.
					beatShape.setRealWidth(startShapeX - beatStartX);

					// set Y
					beatShape.setPositionStartY(lastMeasureY);
					beatShape.setPositionEndY(measureY);

					// update the number notion beat shape about the x range.
					if (beatShape.getNumberNotationBeatStartIndexInMeasure() < beatShape
							.getNumberNotationBeatEndIndexInMeasure()) {
						float offsetOfBeat = beatShape
								.getPositionStartXInMeasure();

						for (int y = beatShape
								.getNumberNotationBeatStartIndexInMeasure(); y < beatShape
								.getNumberNotationBeatEndIndexInMeasure(); y++) {

							float nummberNotionWidth = 0;

							byte duration = beatShape
									.getNumberNotationBeatShapeArr()[y]
									.getBeatInfor().duration;

							beatShape.getNumberNotationBeatShapeArr()[y]
									.setPositionStartXInMeasure(offsetOfBeat);
							beatShape.getNumberNotationBeatShapeArr()[y]
									.setPositionStartXInTotalAsSingleLine(offsetOfBeat
											+ startXOfBeat);

							if (duration >= 4) {
								nummberNotionWidth += helper.unitNumberNotationWidth;
							} else if (duration == 2) {
								nummberNotionWidth += 2f
										* helper.unitNumberNotationWidth;

								if (beatShape
										.getNumberNotationBeatShapeArr()[y]
										.getBeatInfor().isDotted) {
									nummberNotionWidth += helper.unitNumberNotationWidth;
								}
							} else if (duration == 1) {
								nummberNotionWidth += 4f
										* helper.unitNumberNotationWidth;
							}

							nummberNotionWidth = Math.max(nummberNotionWidth,
									beatShape.getNumberNotationBeatShapeArr()[y]
											.getBaseWidth()
											/ 2f
											+ helper.mLyricDivider);

							offsetOfBeat += nummberNotionWidth;
						}
					}
				}

				startShapeX += shape.getShapeHelper().measureEndWidth;

				measureShape
				.setPositionEndXInTotalAsSingleLine(startShapeX);
				measureShape.setPositionEndXInMeasure(startShapeX
						- startXOfBeat);
				measureShape.setPositionEndXInGroup(startShapeX
						- lastMeaureX);

				// set size of measure.
				measureShape.setWidth(startShapeX - startXOfBeat);
				measureShape.setHeight(totalHeight);

				// set Y
				measureShape.setPositionStartY(lastMeasureY);
				measureShape.setPositionEndY(measureY);
			}

			// The row ends after the group end width. The next row starts at this x.
			float groupEndX = startShapeX
					+ shape.getShapeHelper().measureGroupEndWidth;

			// group x.
			shape.setPositionStartXInTotalAsSingleLine(lastMeaureX);
			shape.setPositionEndXInTotalAsSingleLine(groupEndX);

			// 开始X在小节组内
			shape.setPositionStartXInGroup(lastMeaureX - lastMeaureX);
			shape.setPositionEndXInGroup(groupEndX - lastMeaureX);

			shape.setGroupIndex(i);

			// 开始Y
			shape.setPositionStartY(lastMeasureY);
			shape.setPositionEndY(measureY);

			shape.setWidth(groupEndX - lastMeaureX);
			shape.setHeight(totalHeight);

			builder.measureGroupShapeArr[i] = shape;

			lastMeaureX = groupEndX;
		}

		// The total height is the sum of all row heights.
		builder.totalHeight = measureY;
	}
}
