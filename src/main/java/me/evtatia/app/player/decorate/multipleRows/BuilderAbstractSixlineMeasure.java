/*
 * Abstract base for builders that turn a song track into six-line measure and beat shapes.
 * Subclasses create the shapes and handle head info, chord links, widths and layout, while this
 * class supplies shared passes over the SixlineBuider's measureShapeArr and beatShapeArr. Those
 * passes link neighbouring shapes, pair measures with a number-notation builder, attach lyrics and
 * set a common base height, so they must run after the arrays are filled.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.text.TextUtils;

import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.render.LyricsRender;

public abstract class BuilderAbstractSixlineMeasure implements BuilderISixlineMeasure {
	protected abstract SixlineBuider createBeatAndMeasureShapeWithInforAndTime(
			Context context,
			Song song, int trackIndex, float preHeight, float width,
			AutoShapeHelper.Colors colors);

	protected abstract void initMeasureHeadInfor(SixlineBuider musicData, int posY);

	protected abstract void initPreviousAndNextChordInforByBeatAndMeasure(
			SixlineBuider musicData);

	protected abstract void initBaseWidth(
			SixlineBuider musicData,
			AutoShapeHelper.Colors colors);

	protected abstract void initMeasureGroupAndPosition(Context context, SixlineBuider mData, float posX,
			float posY, AutoShapeHelper.Colors colors);

	/**
	 * Links each measure and beat to its neighbours in array order, giving the first a null
	 * previous and the last a null next. Measures receive the previous shape plus the neighbours'
	 * infor and render, while beats also receive the next shape itself.
	 */
	protected void initPreviousAndNextByBeatAndMeasure(SixlineBuider musicData) {
		BeatShape[] beats = musicData.beatShapeArr;
		MeasureShape[] measures = musicData.measureShapeArr;

		MeasureShape preM = null;
		MeasureShape curM = null;
		MeasureShape nextM = null;
		for (int i = 0; i < measures.length; i++) {
			preM = (i == 0 ? null : measures[i - 1]);
			curM = measures[i];
			nextM = (i == measures.length - 1 ? null : measures[i + 1]);
			curM.setPreMeasureShape(preM);
			curM.setPreMeasureInfor(preM == null ? null : preM
					.getMeasureInfor());
			curM.setPreMeasureRender(preM == null ? null : preM
					.getMeasureRender());
			curM.setNextMeasureInfor(nextM == null ? null : nextM
					.getMeasureInfor());
			curM.setNextMeasureRender(nextM == null ? null : nextM
					.getMeasureRender());
		}
		BeatShape preB = null;
		BeatShape curB = null;
		BeatShape nextB = null;
		for (int i = 0; i < beats.length; i++) {
			preB = (i == 0 ? null : beats[i - 1]);
			curB = beats[i];
			nextB = (i == beats.length - 1 ? null : beats[i + 1]);
			curB.setPreBeatShape(preB);
			curB.setPreBeatInfor(preB == null ? null : preB.getBeatInfor());
			curB.setPreChordRender(preB == null ? null : preB.getChordRender());
			curB.setPreBeatRender(preB == null ? null : preB.getBeatRender());
			curB.setNextBeatInfor(nextB == null ? null : nextB.getBeatInfor());
			curB.setNextBeatRender(nextB == null ? null : nextB.getBeatRender());
			curB.setNextBeatShape(nextB);

		}
	}

	/**
	 * Pairs measure i of musicData with measure i of numberBuilder by index, so numberBuilder
	 * needs at least as many measures. Each number-notation beat is then attached to exactly one
	 * beat of the paired measure.
	 */
	protected void initNumberNotationInfor(SixlineBuider musicData,
			SixlineBuider numberBuilder) {
		MeasureShape curNumberMShape;
		MeasureShape curMShape;

		for (int i = 0; i < musicData.measureShapeArr.length; i++) {
			curMShape = musicData.measureShapeArr[i];
			curNumberMShape = numberBuilder.measureShapeArr[i];

			// Flags this measure to draw its numeration alongside the six-line shape.
			curMShape.getShapeHelper().addShowInfor(268435456L);
			curMShape.setDrawNumeration(true);
			curMShape.setNumberNotationMeasureShape(curNumberMShape);

			// attach each number-notation beat to the beat whose time span it falls into
			for (int j = 0; j < curNumberMShape.getBeatShapes().length; j++) {
				BeatShape curNumberBeat = curNumberMShape.getBeatShape(j);

				int pos;
				BeatShape comparedB = null;
				for (pos = 0; pos < curMShape.getBeatShapes().length; pos++) {
					comparedB = curMShape.getBeatShape(pos);
					// For the first number beat (j == 0) this test is skipped, so it always starts
					// at beat 0. Later beats stop at the first beat whose span, start inclusive
					// and end exclusive, holds their start time.
					if (j != 0
							&& !(curNumberBeat.getStartTime() >= comparedB
									.getStartTime() && curNumberBeat
									.getStartTime() < comparedB.getEndTime())) {
						continue;
					}
					break;
				}
				comparedB = curMShape.getBeatShape(pos);

				// Keeps the number beat on comparedB if it starts before comparedB's midpoint or
				// comparedB ends past the number beat's midpoint. For example, with comparedB
				// spanning 0 to 4: a number beat from 3 to 4 stays (4 > 3.5), but one from 3 to 6
				// moves to the next beat (4 is not > 4.5).
				if (curNumberBeat.getStartTime() < (comparedB.getStartTime() + comparedB
						.getEndTime()) / 2.0) {
					curMShape.getBeatShape(pos).addNumberBeatShapes(
							curNumberBeat);
				} else {
					if (comparedB.getEndTime() > (curNumberBeat.getStartTime() + curNumberBeat
							.getEndTime()) / 2.0) {
						curMShape.getBeatShape(pos).addNumberBeatShapes(
								curNumberBeat);
					} else {
						// The move is clamped, so on the last beat the number beat stays there.
						pos = pos < curMShape.getBeatShapes().length - 1 ? pos + 1
								: pos;
						curMShape.getBeatShape(pos).addNumberBeatShapes(
								curNumberBeat);
					}
				}
			}
			// Runs only after every number beat is attached. Each beat gets the measure's full
			// number-beat array before initNumberData builds its number data.
			for (int z = 0; z < curMShape.getBeatShapes().length; z++) {
				curMShape.getBeatShape(z).setNumberNotationBeatShapeArr(
						curNumberMShape.getBeatShapes());
				curMShape.getBeatShape(z).initNumberData();
			}
		}
	}

	protected void initLyrics(SixlineBuider musicData) {
		BeatShape[] beats = musicData.beatShapeArr;

		// Lyrics come from this track's render. A null array skips the loop, leaving beats without
		// lyrics.
		LyricsRender[] lyricsRenderArr = musicData.song.getMusicScoreRender().trackRenderArr[musicData.trackIndex].lyricsRenderArr;

		BeatShape curB = null;
		for (int i = 0; lyricsRenderArr != null && i < lyricsRenderArr.length; i++) {
			// beatRenderIndex is used directly as an index into beatShapeArr.
			curB = beats[lyricsRenderArr[i].beatRenderIndex];
			curB.setLyric(lyricsRenderArr[i].data);
			curB.initLyricsBaseWidth();
			AutoShapeHelper help = curB.getShapeHelper();
			// Empty lyrics are still stored and measured, but they do not set the lyric show flag.
			if (!TextUtils.isEmpty(lyricsRenderArr[i].data)) {
				help.addShowInfor(536870912L);
			}
		}
	}


	/**
	 * Every beat and measure receives the same base height.
	 */
	protected void initBaseHeight(SixlineBuider musicData, float baseHeight) {
		for (int i = 0; i < musicData.beatShapeArr.length; i++) {
			musicData.beatShapeArr[i].setBaseHeight(baseHeight);

		}
		for (int i = 0; i < musicData.measureShapeArr.length; i++) {
			musicData.measureShapeArr[i].setBaseHeight((baseHeight));
		}
	}
	
}
