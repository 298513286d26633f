/*
 * Turns one track of a parsed song into tablature shapes laid out in wrapped rows.
 * initSongRenderInfor drives a fixed sequence. It creates measure and beat shapes with start and
 * end times, links neighbours, and works out effective and drawn chords plus display flags. It
 * then marks measures that need a header, computes minimum widths, and finally splits measures
 * into row groups and assigns coordinates. When a number-notation track index is given, a second
 * builder is made for that track and attached to the first, so beat widths and positions also
 * account for its beats. All results are written into the shapes and into the returned
 * SixlineBuider, which carries the beat, measure and group arrays and the total height.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util2.ScreenMetrics;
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
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.player.parse.render.TrackRender;

/**
 * 六线谱多行排版：把小节按可用宽度分成若干行（小节组），并计算各形状的位置
 */
public class SixlineMultipleMeasureBuilder extends SixlineAbstractMeasureBuilder {

	@Override
	public SixlineBuider initSongRenderInfor(Context context, Song song, int trackIndex, int number_trackIndex, float scrollWidth, float scrollHeight,
			AutoShapeHelper.Colors colors) {
		// A null song yields no builder at all; callers receive null rather than an empty layout.
		if (song == null)
			return null;
		SixlineBuider build;
		build = createBeatAndMeasureShapeWithInforAndTime(context, song, trackIndex, scrollWidth, scrollHeight, colors);
		initPreviousAndNextByBeatAndMeasure(build);
		initPreviousAndNextChordInforByBeatAndMeasure(build);
		initMeasureHeadInfor(build, trackIndex);
		initLyrics(build);

		// A negative number-notation index means there is no second track. The number-notation
		// build gets its own base widths before the main build's initBaseWidth runs. This order
		// matters because getMultipleRowsBeatMinWidth on a main beat copies the measure-head
		// supplement that the first number-notation beat acquired during its own width pass.
		if (number_trackIndex >= 0) {// 初始化简谱
			SixlineBuider build_number = createBeatAndMeasureShapeWithInforAndTime(context, song, number_trackIndex, scrollWidth, scrollHeight, colors);
			initPreviousAndNextByBeatAndMeasure(build_number);
			initLyrics(build_number);
			initNumberNotationInfor(build, build_number);
			initBaseWidth(build_number, colors);
		}

		initBaseHeight(build, scrollHeight);

		// Widths must exist before grouping, because initMeasureGroupAndPosition sums each
		// measure's base width to decide where rows break.
		initBaseWidth(build, colors);

		initMeasureGroupAndPosition(context, build, scrollWidth, scrollHeight, colors);
		return build;
	}

	@Override
	protected SixlineBuider createBeatAndMeasureShapeWithInforAndTime(Context context, Song song, int trackIndex, float scrollWidth, float scrollHeight,
			AutoShapeHelper.Colors colors) {

		MusicScoreInfor musicScoreInfor = song.getMusicScoreInfor();
		MusicScoreRender musicScoreRender = song.getMusicScoreRender();
		List<MeasureInfor> measureInforArr = musicScoreInfor.trackInforArr.get(trackIndex).measureInforArr;

		TrackRender trackRender = musicScoreRender.trackRenderArr[trackIndex];
		MeasureRender[] measureRenderArr = trackRender.measureRenderArr;
		BeatRender[] beatRenderArr = trackRender.beatRenderArr;

		// Measures follow the render array, and each rendered measure looks up its info measure
		// through measureInforIndex rather than by position. Beats are numbered globally across
		// the whole track by beatIndex, which keeps running from one measure into the next.
		MeasureShape[] measureArr = new MeasureShape[measureRenderArr.length];
		BeatShape[] beatArr = new BeatShape[beatRenderArr.length];
		byte capo = trackRender.capo;
		int beatIndex = 0;
		double[] beatTimeArr = trackRender.beatTimeArr;
		double[] beatTimeOffsetArr = trackRender.beatTimeOffsetArr;
		for (int measureIndex = 0; measureIndex < measureArr.length; measureIndex++) {
			// Each measure gets its own helper, and that same helper object is handed to every
			// beat of the measure, so a flag added through one beat's helper is visible to the
			// whole measure.
			AutoShapeHelper helper = new AutoShapeHelper(false);
			helper.setColors(colors);
			helper.setMeasuredWidth(7.5f);
			helper.setMeasuredHeight(4.5f * ScreenMetrics.getInstance().getDensity());

			MeasureShape measure = new MeasureShape(context, helper);
			measure.setMeasureRender(measureRenderArr[measureIndex]);
			MeasureInfor measureInfor = measureInforArr.get(measureRenderArr[measureIndex].measureInforIndex);

			BeatShape[] beatTemporal = new BeatShape[measureInfor.beatInforArr.size()];
			for (int beatIndexInMeaure = 0; beatIndexInMeaure < measureInfor.beatInforArr.size(); beatIndexInMeaure++) {
				BeatShape beat = new BeatShape(context, helper);
				beat.setBeatRender(beatRenderArr[beatIndex]);
				beat.setMeasureIndex(measureIndex);
				beat.setBeatIndex(beatIndex);
				beat.setBeatIndexInMeaure(beatIndexInMeaure);
				// Times are the render offsets scaled by 1000. A beat ends where the next beat of
				// the track starts; only the final beat uses its own duration, e.g. offset 3.0 and
				// duration 0.5 give an end of 3500.
				beat.setStartTime(beatTimeOffsetArr[beatIndex] * 1000);
				if (beatIndex == beatArr.length - 1) {
					beat.setEndTime((beatTimeOffsetArr[beatIndex] + beatTimeArr[beatIndex]) * 1000);
				} else {
					beat.setEndTime((beatTimeOffsetArr[beatIndex + 1]) * 1000);
				}
				beat.setBeatInfor(measureInfor.beatInforArr.get(beatIndexInMeaure));

				beatArr[beatIndex] = beat;
				beatTemporal[beatIndexInMeaure] = beat;
				beatIndex++;
			}
			// Measure times span from the first beat's start to the last beat's end. Every measure
			// must hold at least one beat info, since beatTemporal[0] is read here.
			measure.setStartTime(beatTemporal[0].getStartTime());
			measure.setEndTime(beatTemporal[beatTemporal.length - 1].getEndTime());

			measure.setBeatShapes(beatTemporal);
			measure.setMeasureInfor(measureInfor);
			measure.setMeasureCount(measureArr.length);
			measure.setMeasureIndex(measureIndex);
			measure.setCapo(capo);
			measureArr[measureIndex] = measure;
		}

		// Measures whose parse info carries tuplet information get an extra display flag on their
		// helper, which their beats share.
		for (int measureIndex = 0; measureIndex < measureArr.length; measureIndex++) {
			MeasureShape measure = measureArr[measureIndex];
			MeasureInfor measureInfor = measure.getMeasureInfor();
			if (measureInfor.parseInfor != null && measureInfor.parseInfor.tupletInfor != null) {
				measure.getShapeHelper().addShowInfor(134217728L);
			}
		}

		SixlineBuider build = new SixlineAbstractMeasureBuilder.SixlineBuider();
		build.beatShapeArr = beatArr;
		build.measureShapeArr = measureArr;
		build.trackIndex = trackIndex;
		build.song = song;
		return build;
	}

	@Override
	protected void initPreviousAndNextChordInforByBeatAndMeasure(SixlineBuider build) {
		// Chords are carried forward beat by beat within one measure only. previous resets at each
		// measure, so a measure's opening beat without its own chord has no effective chord.
		MeasureShape[] measureShapeArr = build.measureShapeArr;

		for (int index = 0; index < measureShapeArr.length; index++) {
			ChordInfor previous = null;
			MeasureShape measureShape = measureShapeArr[index];
			for (int index_beat = 0; index_beat < measureShape.getBeatShapes().length; index_beat++) {
				BeatShape beatShape = measureShape.getBeatShape(index_beat);
				ChordInfor chord = beatShape.getBeatInfor().chordInfor;
				if (chord == null) {
					chord = previous;
				}
				// A chord is drawn only when it differs by name from the previous beat's effective
				// chord. Example: own chords C, none, C, G give effective C, C, C, G and drawn C,
				// none, none, G.
				ChordInfor drawChord = null;
				if (chord == null) {
					drawChord = null;
				} else {
					if (previous != null && previous.name.equals(chord.name)) {
						drawChord = null;
					} else {
						drawChord = chord;
					}
				}

				beatShape.setEffectChordInfor(chord);
				beatShape.setDrawChordInfor(drawChord);
				previous = chord;
			}
		}

		// This second pass sets display flags from note data. One flag is added when any note is
		// palm-muted and one when any note has a positive harmonic. One more is added when the
		// beat has its own chord, plus a second when the chord-name setting is not the default.
		// Because the beats of a measure share one helper, the first beat that sets a flag sets it
		// for the whole measure.
		BeatShape[] beatShapeArr = build.beatShapeArr;
		for (int index = 0; index < beatShapeArr.length; index++) {
			AutoShapeHelper helper = beatShapeArr[index].getShapeHelper();
			BeatInfor beatInfor = beatShapeArr[index].getBeatInfor();
			// A beat whose helper already holds all three flags is skipped.
			if (helper.contains(1048576L) && helper.contains(524288L) && helper.contains(131072L)) {
				continue;
			}
			// The note scan is skipped once both note flags are present.
			if (!helper.contains(1048576L) || !helper.contains(524288L)) {
				for (int index_note = 0; index_note < beatInfor.noteInforArr.size(); index_note++) {
					NoteInfor noteInfor = beatInfor.noteInforArr.get(index_note);
					if (!helper.contains(1048576L) && noteInfor.isPalmMute) {
						helper.addShowInfor(1048576L);
					}

					if (!helper.contains(524288L) && noteInfor.harmonic > 0) {
						helper.addShowInfor(524288L);
					}
				}
			}
			if (beatInfor.chordInfor != null && !helper.contains(131072L)) {
				helper.addShowInfor(131072L);
				if (!AppSettings.isChordNameDefault()) {
					helper.addShowInfor(262144L);
				}
			}
		}
	}

	@Override
	protected void initMeasureHeadInfor(SixlineBuider build, int trackIndex) {
		// The first measure always gets a header. Later measures get one only when time signature,
		// tempo or key differs from the last measure that got one. Example: 4/4, 4/4, 3/4 at equal
		// tempo and key marks measures 0 and 2.
		int capo = build.song.getMusicScoreRender().trackRenderArr[trackIndex].capo;

		int lastDenomiator = 0;
		int lastNumerator = 0;
		int lastTempo = 0;
		byte lastKey = 0;

		for (int index = 0; index < build.measureShapeArr.length; index++) {
			MeasureShape measureShape = build.measureShapeArr[index];
			MeasureInfor measureInfor = measureShape.getMeasureInfor();
			if (index == 0) {
				measureShape.setIsNeadDrawNumeratorAndDenominator(true);
				lastDenomiator = measureInfor.denominator;
				lastNumerator = measureInfor.numerator;
				lastTempo = measureInfor.tempo;
				lastKey = measureInfor.key;
				// The capo flag is added only for a non-zero capo; the two other header flags are
				// always added along with a header.
				if (capo != 0) {
					measureShape.getShapeHelper().addShowInfor(8388608L);
				}
				measureShape.getShapeHelper().addShowInfor(2097152L);
				measureShape.getShapeHelper().addShowInfor(4194304L);
			} else if (lastDenomiator != measureInfor.denominator || lastNumerator != measureInfor.numerator || lastTempo != measureInfor.tempo
					|| lastKey != measureInfor.key) {
				measureShape.setIsNeadDrawNumeratorAndDenominator(true);
				lastDenomiator = measureInfor.denominator;
				lastNumerator = measureInfor.numerator;
				lastTempo = measureInfor.tempo;
				lastKey = measureInfor.key;
				if (capo != 0) {
					measureShape.getShapeHelper().addShowInfor(8388608L);
				}
				measureShape.getShapeHelper().addShowInfor(2097152L);
				measureShape.getShapeHelper().addShowInfor(4194304L);
			}
		}
	}

	@Override
	protected void initBaseWidth(SixlineBuider build, AutoShapeHelper.Colors colors) {
		// All beats are prepared with initDrawNotesInfor first, then beat widths are set, and only
		// then are measure widths summed. The order matters because getMultipleRowsBeatMinWidth is
		// what sets the first beat's measure-head supplement that the measure pass reads.
		for (int index = 0; index < build.beatShapeArr.length; index++) {
			build.beatShapeArr[index].initDrawNotesInfor();
		}
		// =======接下来，开始设置必须绘制的基本宽===========
		// 设置宽度
		for (int index = 0; index < build.beatShapeArr.length; index++) {
			BeatShape beatShape = build.beatShapeArr[index];
			AutoShapeHelper helper = beatShape.getShapeHelper();
			MeasureShape measureShape = build.measureShapeArr[beatShape.getMeasureIndex()];

			float beat_width = getMultipleRowsBeatMinWidth(measureShape, beatShape);

			beatShape.setBaseWidth(beat_width);

		}

		// 设置小节的基本宽度
		for (int index = 0; index < build.measureShapeArr.length; index++) {
			MeasureShape measureShape = build.measureShapeArr[index];
			AutoShapeHelper helper = measureShape.getShapeHelper();
			// A measure's base width is its start width, plus the header width when drawn, the
			// first beat's supplement when needed, all beat widths and its end width. Example: 6 +
			// 20 + 0 + (30 + 30 + 40) + 4 = 130.
			float base = 0;
			base += helper.measureStartWidth;
			if (measureShape.isNeedDrawHeader()) {
				base += helper.measureHeadWidth;
			}
			if (measureShape.getBeatShape(0).isNeedSupplementMeasureHead()) {
				base += measureShape.getBeatShape(0).getMeasureHeadSupplementWidth();
			}
			for (int index_beatshape = 0; index_beatshape < measureShape.getBeatShapes().length; index_beatshape++) {
				BeatShape beatShape = measureShape.getBeatShape(index_beatshape);
				base += beatShape.getBaseWidth();
			}
			base += helper.measureEndWidth;
			measureShape.setBaseWidth(base);

		}

	}

	/**
	 * The minimum beat width is the largest of three candidates: the plain beat width (widened by
	 * the chord width when it applies), the number-notation width, and the room needed for lyrics.
	 */
	private float getMultipleRowsBeatMinWidth(MeasureShape measureShape, BeatShape beatShape) {
		AutoShapeHelper helper = beatShape.getShapeHelper();
		BeatShape beatShape_next = beatShape.getNextBeatShape();
		boolean isNextDrawBeat = false; // 标记，下一个几拍是否有绘制和弦
		isNextDrawBeat = beatShape_next != null && beatShape_next.isDrawChord();

		float chord_width = 0;
		// The chord width counts only when this beat and the next both draw a chord; otherwise the
		// plain beat width stands.
		if (beatShape.isDrawChord() && isNextDrawBeat) { // 该拍是否需要绘制和弦
			chord_width = helper.mChordInforWidth;
		}

		float beatWidth = Math.max(helper.baseBeatWidth, chord_width);// 该拍基本宽度

		float beat_number_notation_width = 0;

		float lyricWidth = beatShape.getLyricWidth();
		float nextLyricWidth = beatShape_next == null ? 0 : beatShape_next.getLyricWidth();
		// 歌词宽
		float lyric_draw_width = 0;
		// With a number-notation measure attached, width comes from its beats and the lyric width
		// is forced to zero. The first beat also copies the measure-head supplement of the first
		// number-notation beat.
		if (measureShape.getNumberNotationMeasureShape() != null) {
			beat_number_notation_width = beatShape.getNumberNotationBeatWidth(measureShape);
			BeatShape[] number_first = beatShape.getNumberNotationBeatShapeArr();

			if (number_first != null && number_first.length > 0 && beatShape.getBeatIndexInMeaure() == 0) {
				beatShape.setNeedSupplementMeasureHead(beatShape.getNumberNotationBeatShapeArr()[0].isNeedSupplementMeasureHead());
				beatShape.setMeasureHeadSupplementWidth(beatShape.getNumberNotationBeatShapeArr()[0].getMeasureHeadSupplementWidth());
			}

			beat_number_notation_width = Math.max(0, beat_number_notation_width);

			lyric_draw_width = 0;

		} else if (beatShape.getBeatIndexInMeaure() == 0) {
			float beat_offset_x = 0;
			beat_offset_x += helper.measureStartWidth;
			if (measureShape.isNeedDrawHeader()) {
				beat_offset_x += helper.measureHeadWidth;
			}
			float lyric_draw_Left_width = lyricWidth / 2 + helper.mLyricDivider;

			if (lyric_draw_Left_width > beat_offset_x) {
				beatShape.setMeasureHeadSupplementWidth(lyric_draw_Left_width - beat_offset_x);
				beatShape.setNeedSupplementMeasureHead(true);
			}

			// Between beats the gap covers half of this lyric, half of the next one and the
			// divider, e.g. (40 + 20) / 2 + 4 = 34.
			lyric_draw_width = (lyricWidth + nextLyricWidth) / 2 + helper.mLyricDivider;

		}

		else if (measureShape.getBeatShapes().length - 1 == beatShape.getBeatIndexInMeaure()) {
			lyric_draw_width = lyricWidth / 2;// 小节最后一拍只计自身歌词的一半
		} else {
			lyric_draw_width = (lyricWidth + nextLyricWidth) / 2 + helper.mLyricDivider;
		}
		// Example: a plain width of 30, number-notation width 0 and lyric width 34 return 34.
		return Math.max(beat_number_notation_width, Math.max(lyric_draw_width, beatWidth));
	}

	@Override
	protected void initMeasureGroupAndPosition(Context context, SixlineBuider build, float scrollWidth, float scrollHeight, AutoShapeHelper.Colors colors) {
		// The first phase breaks measures into rows greedily. A row starts with the group start
		// and end widths, then keeps taking measures while adding the next one would not exceed
		// scrollWidth. Example: with scrollWidth 1000, start plus end 20 and measures of 300, 400
		// and 350, two measures make 720 and adding 350 gives 1070. So measures 0 and 1 form a row
		// and measure 2 starts the next.
		float baseWidth = 0;
		int measueIndex_start = 0;
		int beatCountInMeasureGroup = 0;

		List<MeasureGroupShape> measureGroupList = new ArrayList<MeasureGroupShape>();

		// Measure 0 is read here, so the track must contain at least one measure.
		MeasureShape measureShapeTemp = build.measureShapeArr[0];
		baseWidth += measureShapeTemp.getShapeHelper().measureGroupStartWidth;
		baseWidth += measureShapeTemp.getShapeHelper().measureGroupEndWidth;
		for (int index = 0; index < build.measureShapeArr.length; index++) {
			if (index == 12)
				Log.d("jfieji", "fjie");

			MeasureShape measureShape = build.measureShapeArr[index];
			MeasureShape measureShape_next = null;
			if (index < build.measureShapeArr.length - 1) {
				measureShape_next = build.measureShapeArr[index + 1];
			}
			beatCountInMeasureGroup += measureShape.getBeatCount();
			baseWidth += measureShape.getBaseWidth();
			// The last measure always closes the final row, so every measure belongs to exactly
			// one group and no group is empty. A single measure wider than scrollWidth still forms
			// a row on its own, flagged for horizontal scrolling.
			if (measureShape_next == null) { // 到达尽头了
				AutoShapeHelper helper = new AutoShapeHelper(false);
				helper.setColors(colors);
				MeasureGroupShape group = new MeasureGroupShape(context, helper);
				group.setMeasureStartIndex(measueIndex_start);
				group.setMeasureEndIndex(build.measureShapeArr.length - 1);
				group.setbeatCountInGroup(beatCountInMeasureGroup);
				group.setBaseWidth(baseWidth);
				group.setIsHorizontalNeedScroll(baseWidth > scrollWidth);
				measureGroupList.add(group);
				// The next row's start and end widths are taken from the helper of the measure
				// that just closed the row.
				baseWidth = 0;
				baseWidth += measureShape.getShapeHelper().measureGroupStartWidth;
				baseWidth += measureShape.getShapeHelper().measureGroupEndWidth;

				measueIndex_start = index + 1;
				beatCountInMeasureGroup = 0;

			} else {
				float nextBaseWidth = measureShape_next == null ? 0 : measureShape_next.getBaseWidth();
				if (baseWidth + nextBaseWidth > scrollWidth) {
					AutoShapeHelper helper = new AutoShapeHelper(false);
					helper.setColors(colors);

					MeasureGroupShape group = new MeasureGroupShape(context, helper);
					group.setMeasureStartIndex(measueIndex_start);
					group.setMeasureEndIndex(index);
					group.setIsHorizontalNeedScroll(baseWidth > scrollWidth);
					group.setbeatCountInGroup(beatCountInMeasureGroup);
					group.setBaseWidth(baseWidth);
					measureGroupList.add(group);
					baseWidth = 0;
					baseWidth += measureShape.getShapeHelper().measureGroupStartWidth;
					baseWidth += measureShape.getShapeHelper().measureGroupEndWidth;

					measueIndex_start = index + 1;
					beatCountInMeasureGroup = 0;
				}
			}
		}
		// The second phase fixes each row's contents, flags and coordinates. X values continue
		// from row to row as though all rows sat on one line (lastGroupWidth), while Y values
		// stack the rows downward (lastGroupHeight).
		build.measureGroupShapeArr = new MeasureGroupShape[measureGroupList.size()];
		float lastGroupWidth = 0;
		float lastGroupHeight = 0;
		float lastMeasureGroupBegin = 0;
		for (int index = 0; index < build.measureGroupShapeArr.length; index++) {
			MeasureGroupShape group = measureGroupList.get(index);
			AutoShapeHelper helper = group.getShapeHelper();

			helper.setMeasuredWidth(7.5f);
			helper.setMeasuredHeight(4.5f * ScreenMetrics.getInstance().getDensity());
			helper.addShowInfor(16777216L);
			helper.addShowInfor(33554432L);
			helper.addShowInfor(67108864L);

			// Only the first row shows the title, and only when the title is non-empty.
			if (index == 0 && !TextUtils.isEmpty(build.song.getMusicScore().getTitle())) {
				group.setTitle(build.song.getMusicScore().getTitle());
				helper.addShowInfor(65536L);
			}

			int measureCount = (group.getMeasureEndIndex() - group.getMeasureStartIndex()) + 1;// 小节个数
			group.setMeasureCount(measureCount);
			group.setStartTime(build.measureShapeArr[group.getMeasureStartIndex()].getStartTime());
			group.setEndTime(build.measureShapeArr[group.getMeasureEndIndex()].getEndTime());
			MeasureShape[] measureShapeArr = new MeasureShape[measureCount];

			int k = group.getMeasureStartIndex();

			// Flags flow both ways. Every measure's flags, and any number-notation flags, are
			// merged into the row helper first. Then the merged set is pushed back into each
			// measure, so all measures in a row end up with the same flags.
			for (int count = 0; count < measureShapeArr.length; count++) {
				measureShapeArr[count] = build.measureShapeArr[k];
				helper.addShowInfor(measureShapeArr[count].getShapeHelper()); // 把一些标记信息传递到长绘制
				group.setMeasureShapeArr(measureShapeArr);
				k++;
			}
			for (int k_measure = 0; k_measure < group.getMeasureShapeArr().length; k_measure++) {
				MeasureShape measureShape = group.getMeasureShapeArr()[k_measure];
				if (measureShape.getNumberNotationMeasureShape() != null) {
					helper.addShowInfor(measureShape.getNumberNotationMeasureShape().getShapeHelper());
				}
				measureShape.getShapeHelper().addShowInfor(helper);
				measureShape.getShapeHelper().setMeasuredOffsetY();
			}

			helper.setMeasuredOffsetY();

			float groupHeight = helper.getTotalHeight();
			float measuregroup_Left = lastGroupWidth;
			// 绘制左头
			measuregroup_Left += helper.measureGroupStartWidth;

			// A row that fits spreads its leftover width evenly over its beats, while a scrolling
			// row adds nothing. Example: scrollWidth 1000, a base width of 720 and 14 beats add 20
			// to each beat.
			float needAddWidth = 0;
			if (group.isHorizontalNeedScroll()) {
				needAddWidth = 0;
			} else {
				needAddWidth = ((scrollWidth - group.getBaseWidth()) / group.getBeatCountInGroup());
			}

			int beatCountTemporal = 0;
			// Beat x values come in three frames: total single-line x, x within the row (minus
			// lastGroupWidth), and x within the measure (minus the measure start, which
			// measuregroup_Left still holds until this measure's beats are done).
			for (int k_measure = 0; k_measure < measureShapeArr.length; k_measure++) {
				MeasureShape measureShape = measureShapeArr[k_measure];
				float measure_start = measuregroup_Left;
				// 小节组里的横向坐标
				float positionStartXInGroup = measuregroup_Left - lastGroupWidth;
				// 小节内的起始位置
				float positionStartXInMeasure = measuregroup_Left - measuregroup_Left;

				float measure_end = measuregroup_Left;
				// 绘制左头
				measure_end += helper.measureStartWidth;
				if (measureShape.isNeedDrawHeader()) {
					measure_end += helper.measureHeadWidth;
				}
				if (measureShape.getBeatShape(0).isNeedSupplementMeasureHead()) {
					measure_end += measureShape.getBeatShape(0).getMeasureHeadSupplementWidth();
				}

				for (int k_beat = 0; k_beat < measureShape.getBeatShapes().length; k_beat++) {
					BeatShape beatShape = measureShape.getBeatShape(k_beat);

					float beat_start = measure_end;
					measure_end += beatShape.getBaseWidth() + needAddWidth;
					beatShape.setPositionStartXInTotalAsSingleLine(beat_start);
					beatShape.setPositionStartXInMeasureGroup(beat_start - lastGroupWidth);
					beatShape.setPositionStartXInMeasure(beat_start - measuregroup_Left);

					beatShape.setPositionEndXInTotalAsSingleLine(measure_end);
					beatShape.setPositionEndXInMeasureGroup(measure_end - lastGroupWidth);
					beatShape.setPositionEndXInMeasure(measure_end - measuregroup_Left);

					// The beat index in the group counts across all measures of the row.
					beatShape.setGroupIndex(index);
					beatShape.setBeatIndexInGroup(beatCountTemporal);
					beatCountTemporal++;
					beatShape.setRealHeight(groupHeight);
					beatShape.setRealWidth(measure_end - beat_start);

					beatShape.setPositionStartY(lastGroupHeight);
					beatShape.setPositionEndY(lastGroupHeight + groupHeight);

					// 设置简谱的位置
					if (beatShape.getNumberNotationBeatStartIndexInMeasure() < (beatShape.getNumberNotationBeatEndIndexInMeasure())) {
						// Number-notation beats mapped to this tab beat are placed one after
						// another, starting from the tab beat's start within the measure. Each
						// advances by the larger of a duration width and half its base width plus
						// the divider. Duration 4 or more takes one unit, 2 takes two (three if
						// dotted), 1 takes four, and any other value takes none. Example: unit 10
						// and dotted duration 2 give 30; base 30 and divider 4 give 19; so the
						// advance is 30.
						float number_start_offset = beatShape.getPositionStartXInMeasure();
						for (int indexNumberBeat = beatShape.getNumberNotationBeatStartIndexInMeasure(); indexNumberBeat < beatShape
								.getNumberNotationBeatEndIndexInMeasure(); indexNumberBeat++) {
							BeatInfor numberNotationBeatInfor = beatShape.getNumberNotationBeatShapeArr()[indexNumberBeat].getBeatInfor();
							BeatShape numberBeatShape = beatShape.getNumberNotationBeatShapeArr()[indexNumberBeat];
							numberBeatShape.setPositionStartXInMeasure(number_start_offset);
							numberBeatShape.setPositionStartXInTotalAsSingleLine(measuregroup_Left + number_start_offset);
							float numberWidth = 0;
							if (numberNotationBeatInfor.duration >= 4) {// 以四分为单位
								numberWidth += helper.unitNumberNotationWidth;
							} else if (numberNotationBeatInfor.duration == 2) {
								numberWidth += helper.unitNumberNotationWidth * 2;
								if (beatShape.getNumberNotationBeatShapeArr()[indexNumberBeat].getBeatInfor().isDotted) {
									numberWidth += helper.unitNumberNotationWidth;
								}
							} else if (numberNotationBeatInfor.duration == 1) {
								numberWidth += helper.unitNumberNotationWidth * 4;
							}
							number_start_offset += Math.max(numberWidth,
									numberBeatShape.getBaseWidth() / 2 + helper.mLyricDivider);
						}
					}
				}
				// The next measure starts after this measure's end width, so the measure's width
				// covers its start, header, supplement, beats and end.
				measuregroup_Left = measure_end;
				measuregroup_Left += helper.measureEndWidth;
				measureShape.setPositionStartXInTotalAsSingleLine(measure_start);
				measureShape.setPositionStartXInMeasure(positionStartXInMeasure);
				measureShape.setPositionStartXInGroup(positionStartXInGroup);
				measureShape.setPositionEndXInTotalAsSingleLine(measuregroup_Left);
				measureShape.setPositionEndXInMeasure(measuregroup_Left - measure_start);
				measureShape.setPositionEndXInGroup(measuregroup_Left - lastGroupWidth);
				measureShape.setWidth(measuregroup_Left - measure_start);
				measureShape.setHeight(groupHeight);
				measureShape.setPositionStartY(lastGroupHeight);
				measureShape.setPositionEndY(lastGroupHeight + groupHeight);

			}
			// 绘制右头
			measuregroup_Left += helper.measureGroupEndWidth;

			// A row spans from where the previous row ended and includes its group start and end
			// widths; its start within its own frame is always zero.
			group.setPositionStartXInTotalAsSingleLine(lastMeasureGroupBegin);
			group.setPositionEndXInTotalAsSingleLine(measuregroup_Left);
			group.setPositionStartXInGroup(lastMeasureGroupBegin - lastMeasureGroupBegin);
			group.setPositionEndXInGroup(measuregroup_Left - lastMeasureGroupBegin);
			group.setGroupIndex(index);
			group.setPositionStartY(lastGroupHeight);
			group.setPositionEndY(lastGroupHeight + groupHeight);
			group.setWidth(measuregroup_Left - lastMeasureGroupBegin);
			group.setHeight(groupHeight);
			lastMeasureGroupBegin = measuregroup_Left;
			lastGroupHeight += groupHeight;
			lastGroupWidth = measuregroup_Left;

			build.measureGroupShapeArr[index] = group;

		}
		// The total height is the sum of all row heights.
		build.totalHeight = lastGroupHeight;

	}
}
