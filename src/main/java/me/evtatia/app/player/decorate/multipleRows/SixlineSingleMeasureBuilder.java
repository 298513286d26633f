/*
 * Builds a single-row tablature layout from one track of a parsed song. It turns the track's
 * measure and beat data into MeasureShape and BeatShape objects, links them to each other, and
 * decides which chord each beat carries and which beats print a chord name. It also marks measures
 * that need a head. When a valid number-notation track is given, it builds a second set of shapes
 * for it and maps that set onto the tablature. Widths are computed bottom-up, from beats to
 * measures. Each measure is then placed in its own group along one continuous X axis. All shapes
 * of one build share a single AutoShapeHelper, so any flags or offsets set on it apply to the
 * whole track.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;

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
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.player.parse.render.TrackRender;

public class SixlineSingleMeasureBuilder extends SixlineAbstractMeasureBuilder {
	
	@Override
	public SixlineBuider initSongRenderInfor(Context context, Song song,
			int trackIndex, int numberNotationTrackIndex, float width, float totalHeight, AutoShapeHelper.Colors colors) {
		// Stays null when the song, its score info or its track list is missing, and that null is
		// what callers receive.
		SixlineBuider sixlineBuider = null;
		if(song != null && song.getMusicScoreInfor() != null && song.getMusicScoreInfor().trackInforArr != null){
			
			//简谱音轨索引越界时不画简谱
			if(numberNotationTrackIndex >= song.getMusicScoreInfor().trackInforArr.size()){
				// Setting the index to -1 turns off the number-notation branch below; any negative
				// index given by the caller is also skipped by the check there.
				numberNotationTrackIndex = -1;
			}
			//1.根据音轨信息构造 beatShape 和 measureShape
			sixlineBuider = createBeatAndMeasureShapeWithInforAndTime(context, song, trackIndex, width, totalHeight, colors);
			//2.构造beatShape 和 measureShape 的 前后继节点
			initPreviousAndNextByBeatAndMeasure(sixlineBuider);
			//3.效果为和弦的音符，和其前后的音符的Chord,应该共用同一个Chord
			initPreviousAndNextChordInforByBeatAndMeasure(sixlineBuider);
			
			// Only the tablature builder goes through this step; the number-notation builder made
			// below never does.
			initMeasureHeadInfor(sixlineBuider,trackIndex);
			
			//4.初始化每个小节的歌词信息
			initLyrics(sixlineBuider);
			
			if(numberNotationTrackIndex >= 0){
				//5.需要简谱，那么也需要 Build 一个简谱的sixlineBuider
				SixlineBuider numberNotationBuider = createBeatAndMeasureShapeWithInforAndTime(context, song, numberNotationTrackIndex, width, totalHeight, colors);
				
				// The number-notation builder only gets its links and lyrics before mapping; chord
				// sharing and measure-head marking are not run on it.
				initPreviousAndNextByBeatAndMeasure(numberNotationBuider);
				
				initLyrics(numberNotationBuider);				
				//6.简谱和六线谱mapping
				initNumberNotationInfor(sixlineBuider, numberNotationBuider);
				//7.测量简谱的基准宽度
				initBaseWidth(numberNotationBuider, colors);
			}
			//8.修正基准的高度
			initBaseHeight(sixlineBuider,  totalHeight);
			//9.测量六线谱的基准宽度
			initBaseWidth(sixlineBuider, colors);
						
			//10.计算 measureGroup。 推算 measureGroup的 start 和 end 坐标。 计算 所有beatShape 和 measureShape 的 end 坐标
			initMeasureGroupAndPosition(context,sixlineBuider, width, totalHeight, colors);
			
			// Reads group 0, so it needs initMeasureGroupAndPosition to have run and at least one
			// measure to exist.
			initShapeHelperOffsetY(sixlineBuider);
			sixlineBuider.totalHeight = totalHeight;
		}
		return sixlineBuider;
	}
	
	@Override
	protected SixlineBuider createBeatAndMeasureShapeWithInforAndTime(
			Context context, Song song, int trackIndex, float width,
			float totalHeight, AutoShapeHelper.Colors colors) {
			//1.根据音轨信息构造 beatShape 和 measureShape
		AutoShapeHelper shapeHelper = new AutoShapeHelper(true);
		// One helper is created per call and shared by every measure and beat shape of this track,
		// so flags added later, such as the tuplet flag or the flags from the chord step, affect
		// the whole track.
		shapeHelper.setColors(colors);
		// Each addShowInfor call adds one display flag; the calls without a note here are added
		// with no condition.
		shapeHelper.addShowInfor(32768L);
		shapeHelper.addShowInfor(2097152L);//需要画歌词
		shapeHelper.addShowInfor(4194304L);//画字符和品域
		// This flag depends on the track's capo value, read from the render data rather than from
		// the score info.
		if(song.getMusicScoreRender().trackRenderArr[trackIndex].capo != 0){
			shapeHelper.addShowInfor(8388608L);//需要画Capo
		}
		shapeHelper.addShowInfor(16777216L);//需要画和弦名字
		shapeHelper.addShowInfor(33554432L);
		shapeHelper.addShowInfor(67108864L);
		shapeHelper.addShowInfor(1073741824L);
		shapeHelper.addShowInfor(-2147483648L);
			
		shapeHelper.setMeasuredWidth(8);
		// The measured height is derived from the caller's totalHeight through the helper's own
		// scaling.
		shapeHelper.setMeasuredHeight(shapeHelper.measureScale(totalHeight));
			
		MusicScoreInfor musicScoreInfor = song.getMusicScoreInfor();
		MusicScoreRender musicScoreRender = song.getMusicScoreRender();
			
		// This is an untyped list that is cast element by element below; render measures index
		// into it through measureInforIndex, so two render measures can point at the same
		// MeasureInfor.
		List<?> measureInforArr = musicScoreInfor.trackInforArr.get(trackIndex).measureInforArr;
		TrackRender trackRender = musicScoreRender.trackRenderArr[trackIndex];
		MeasureRender[] measureRenderArr = trackRender.measureRenderArr;
		BeatRender[] beatRenderArr = trackRender.beatRenderArr;
			
		// beatIndex runs across all measures, so the beat counts of the referenced MeasureInfors
		// must add up to beatRenderArr.length, or the array writes go out of bounds.
		MeasureShape[] tempMeasureShapeArr = new MeasureShape[measureRenderArr.length];
		BeatShape[] tempBeatShapeArr = new BeatShape[beatRenderArr.length];
			
		byte capo = trackRender.capo;
		double[] beatTimeArr = trackRender.beatTimeArr;	
		double[] beatTimeOffsetArr = trackRender.beatTimeOffsetArr;
			
		int beatIndex = 0; //当前measure 包含的节拍的起始索引
		for(int measureIndex = 0; measureIndex < tempMeasureShapeArr.length; measureIndex++){
			MeasureShape  measureShape = new MeasureShape(context,shapeHelper);
			//建立 MeasureRender 和 MeasureShape的一对一mapping
			measureShape.setMeasureRender(measureRenderArr[measureIndex]);
			measureShape.setMeasureIndex(measureIndex);
			MeasureInfor measureInfor = (MeasureInfor) measureInforArr.get(measureRenderArr[measureIndex].measureInforIndex);
			BeatShape[] measureBeatShapeArr = new BeatShape[measureInfor.beatInforArr.size()];
				
			for (int i = 0; i < measureInfor.beatInforArr.size(); i++) { 
				BeatShape beatShape = new BeatShape(context,shapeHelper);
				//建立 BeatRender 和 BeatShape的一对一的mapping
				beatShape.setBeatRender(beatRenderArr[beatIndex]);
				beatShape.setMeasureIndex(measureIndex);
				beatShape.setBeatIndex(beatIndex);
				beatShape.setBeatIndexInMeaure(i);
					
				// Times are scaled by 1000. For example, with offsets [0, 0.5, 1.0] and durations
				// [0.5, 0.5, 0.5], beat 0 ends at 500 and beat 2 ends at (1.0+0.5)*1000 = 1500.
				beatShape.setStartTime(beatTimeOffsetArr[beatIndex]*1000.0);
				// Only the track's last beat uses its own duration for its end time; every other
				// beat ends where the next one starts, so any gap between offsets is counted in
				// the earlier beat.
				if(beatIndex == tempBeatShapeArr.length -1 ){
					beatShape.setEndTime( (beatTimeOffsetArr[beatIndex]+beatTimeArr[beatIndex])*1000.0 );
				}else{
					beatShape.setEndTime( (beatTimeOffsetArr[beatIndex+1])*1000.0 );
				}
				beatShape.setBeatInfor(measureInfor.beatInforArr.get(i));
					
				tempBeatShapeArr[beatIndex] = beatShape;
				measureBeatShapeArr[i] = beatShape;
					
				beatIndex++;
			} 
			//measure的 startTime 和 实际 endTime 和第一个Beat的StartTime 和最后一个 beat的 endTime比较接近。
			measureShape.setStartTime(measureBeatShapeArr[0].getStartTime());
			measureShape.setEndTime(measureBeatShapeArr[measureBeatShapeArr.length-1].getEndTime());
			measureShape.setBeatShapes(measureBeatShapeArr);
			measureShape.setMeasureInfor(measureInfor);
			// Every measure stores the track's total measure count.
			measureShape.setMeasureCount(tempMeasureShapeArr.length);
				
			measureShape.setCapo(capo);
			tempMeasureShapeArr[measureIndex] = measureShape;

		}
		// One tuplet anywhere in the track is enough to add the flag to the shared helper, which
		// is why the loop stops at the first one found.
		for (int index = 0; index < tempMeasureShapeArr.length; index++) {
			MeasureInfor tempMeasureInfor = tempMeasureShapeArr[index].getMeasureInfor();
			if(tempMeasureInfor.parseInfor != null && tempMeasureInfor.parseInfor.tupletInfor != null){
				shapeHelper.addShowInfor(134217728L);
				break;
			}	
		}
		SixlineBuider sixlineBuider = new SixlineBuider();
		sixlineBuider.beatShapeArr = tempBeatShapeArr;
		sixlineBuider.measureShapeArr = tempMeasureShapeArr;
		sixlineBuider.trackIndex = trackIndex;
		sixlineBuider.song = song;
		return sixlineBuider;
	}

	@Override
	protected void initPreviousAndNextChordInforByBeatAndMeasure(SixlineBuider sixlineBuider) {
		//效果为和弦的音符，和其前后的音符的Chord,应该共用同一个Chord
		MeasureShape[] measureShapeArr = sixlineBuider.measureShapeArr;
		// prevChordInfor is reset at the start of each measure, so a chord carries over only
		// within a measure and is drawn again on the first beat of the next measure.
		for(int measureIndex = 0; measureIndex < measureShapeArr.length; measureIndex++){
			MeasureShape measureShape = measureShapeArr[measureIndex];
			
			//计算效果和弦
			ChordInfor prevChordInfor = null;
			ChordInfor currentChordInfor = null;
			for (int beatIndex = 0; beatIndex < measureShape.getBeatShapes().length; beatIndex++) {
				BeatShape beatShape = measureShape.getBeatShape(beatIndex);
				currentChordInfor = beatShape.getBeatInfor().chordInfor;
				
				ChordInfor currentEffectChordInfor = null;
				ChordInfor currentDrawChordInfor = null;
				// The effect chord is the beat's own chord, or else the one carried over. The draw
				// chord is set only on a new or renamed chord. For example, chords [C, null, C, G]
				// give effect [C, C, C, G] and draw [C, null, null, G].
				if(currentChordInfor == null){
					if(prevChordInfor != null){
						currentEffectChordInfor = prevChordInfor;
					}
				}else{
					currentEffectChordInfor = currentChordInfor;
				}
				if(currentEffectChordInfor != null){
					if(prevChordInfor == null){
						currentDrawChordInfor = currentEffectChordInfor;
					}else if(!prevChordInfor.name.equals(currentEffectChordInfor.name)){
						currentDrawChordInfor = currentEffectChordInfor;
					}
				}
				beatShape.setEffectChordInfor(currentEffectChordInfor);
				beatShape.setDrawChordInfor(currentDrawChordInfor);
				
				prevChordInfor = currentEffectChordInfor;
			}
		}
		// This second pass adds flags to each beat's helper; within one build all beats share that
		// helper, so a flag is added once and then seen by every beat.
		BeatShape[] beatShapeArr = sixlineBuider.beatShapeArr;
		for (int i = 0; i < beatShapeArr.length; i++) {
			AutoShapeHelper helper = beatShapeArr[i].getShapeHelper();
			BeatInfor beatInfor = beatShapeArr[i].getBeatInfor();
			// Chords add 131072L together with 262144L, so once these three flags are present
			// nothing more can be added and the scan stops early.
			if(helper.contains(1048576L) 
					&& helper.contains(524288L)
					&& helper.contains(131072L)){
				break;
			}
			// When both note flags are already set, the note scan is skipped for this beat.
			if(helper.contains(1048576L) && helper.contains(524288L)){
				//do not go on check
			}else{
				for (int noteIndex = 0; noteIndex < beatInfor.noteInforArr.size(); noteIndex++) {
					NoteInfor noteInfor = beatInfor.noteInforArr.get(noteIndex);
					if(!helper.contains(1048576L) && noteInfor.isPalmMute){
						helper.addShowInfor(1048576L);
					}
					if(!helper.contains(524288L) && noteInfor.harmonic > 0){
						helper.addShowInfor(524288L);
					}
				}
			}
			//有和弦时加上和弦相关的显示信息
			if((beatInfor.chordInfor) != null && !helper.contains(131072L)){
				helper.addShowInfor(131072L);
				helper.addShowInfor(262144L);
			}
		}
	}
	@Override
	protected void initMeasureHeadInfor(SixlineBuider buider, int trackIndex) {
		// These values track the last marked measure, and the first measure is always marked. For
		// example, tempos [120, 120, 90, 90] with the other values unchanged mark measures 0 and
		// 2.
		int preDenominator = 0;
		int preNumerator = 0;
		int preTempo = 0;
		byte preKey = 0;
		for (int i = 0; i < buider.measureShapeArr.length; i++) {
			MeasureShape measureShape =  buider.measureShapeArr[i];
			MeasureInfor measureInfor = measureShape.getMeasureInfor();
			if(i == 0){
				measureShape.setIsNeadDrawNumeratorAndDenominator(true);
				preDenominator = measureInfor.denominator;
				preNumerator = measureInfor.numerator;
				preTempo = measureInfor.tempo;
				preKey = measureInfor.key;
			}else{
				if(preDenominator != measureInfor.denominator || preNumerator != measureInfor.numerator
						|| preTempo != measureInfor.tempo || preKey != measureInfor.key){
					measureShape.setIsNeadDrawNumeratorAndDenominator(true);
					preDenominator = measureInfor.denominator;
					preNumerator = measureInfor.numerator;
					preTempo = measureInfor.tempo;
					preKey = measureInfor.key;
				}
			}
		}
		
	}
	@Override
	protected void initBaseWidth(SixlineBuider buider, AutoShapeHelper.Colors colors) {
		// Every beat is prepared before any width is computed, so when a beat's width reads its
		// next beat, that beat has already passed through initDrawNotesInfor.
		for (int i = 0; i < buider.beatShapeArr.length; i++) {
			buider.beatShapeArr[i].initDrawNotesInfor();
		}
		for(int beatIndex = 0; beatIndex < buider.beatShapeArr.length; beatIndex++){
			BeatShape beatShape = buider.beatShapeArr[beatIndex];
			if(beatShape.getMeasureIndex() == 36 && beatShape.getBeatIndexInMeaure() == 0){
				
			}
			// getSingleLineBeatWidth can set the head-supplement fields on a measure's first beat,
			// and the measure loop below reads them, so beat widths must be done first.
			beatShape.setBaseWidth(getSingleLineBeatWidth(beatShape.getShapeHelper(), 
					buider.measureShapeArr[beatShape.getMeasureIndex()], beatShape));
		}
		// Measure width is start + head (if drawn) + first-beat supplement + beat widths + end.
		// For example, 10 + 30 + 0 + (40+40+60) + 10 = 190.
		for (int measureIndex = 0; measureIndex < buider.measureShapeArr.length; measureIndex++) {
			MeasureShape measureShape = buider.measureShapeArr[measureIndex];
			AutoShapeHelper shapeHelper = measureShape.getShapeHelper();
			float width = 0;
			width += shapeHelper.measureStartWidth;
			//head 不一定用到
			width +=  measureShape.isNeedDrawHeader() ? shapeHelper.measureHeadWidth : 0;
			//如果头部Supplement 为true 就必须添加这个宽度
			width += measureShape.getBeatShape(0).isNeedSupplementMeasureHead() ? measureShape.getBeatShape(0).getMeasureHeadSupplementWidth() : 0;
			for (int beatIndex = 0; beatIndex < measureShape.getBeatShapes().length; beatIndex++) {
				width += measureShape.getBeatShape(beatIndex).getBaseWidth();
			}
			width += shapeHelper.measureEndWidth;
			measureShape.setBaseWidth(width);
		}
	}
	@Override
	protected void initMeasureGroupAndPosition(Context context, SixlineBuider sixlineBuider,
			float width, float totalHeight, AutoShapeHelper.Colors colors) {
		
		// This running X cursor along the single line is carried across groups, so each group
		// starts where the previous measure ended.
		float measureStartXInTotalAsSingleLine = 0;
		BeatShape[] beatShapeArr =  null;
		// The first measure's helper supplies every width below; this relies on all shapes of the
		// build sharing that helper, and it throws when there are no measures.
		AutoShapeHelper shapeHelper = sixlineBuider.measureShapeArr[0].getShapeHelper();
		// There is exactly one group per measure.
		sixlineBuider.measureGroupShapeArr = new MeasureGroupShape[sixlineBuider.measureShapeArr.length];
		
		for (int index = 0; index < sixlineBuider.measureShapeArr.length; index++) {
			
			//每个group 是一个小节
			MeasureShape[] measureShapeArr = new MeasureShape[]{sixlineBuider.measureShapeArr[index]};
			
			//重新定义一个group的第一个小节
			measureShapeArr[0].setIsStartInGroup(true);
			//重新定义一个group的最后一个小节
			measureShapeArr[measureShapeArr.length - 1].setIsEndInGroup(true);
			
			//measureGroup的 start 和 end 坐标
			float groupStartXInTotalAsSingleLine = measureStartXInTotalAsSingleLine;
			// The group start width is added only before group 0, and the group end width only
			// after the last group. For example, with a start width of 20 and measures of 190 and
			// 150, measure 0 spans 20 to 210 and measure 1 spans 210 to 360.
			measureStartXInTotalAsSingleLine += (index == 0 ? 
					shapeHelper.measureGroupStartWidth : 0);
			// This always evaluates to zero.
			float groupStartXInGroup = groupStartXInTotalAsSingleLine - groupStartXInTotalAsSingleLine;
			float groupEndXInTotalAsSingleLine = measureStartXInTotalAsSingleLine;
			//内部每一个小节的 start 和 end 坐标
			float measureStartXInTotalAsSingleLine2 = measureStartXInTotalAsSingleLine;
			float measureStartXInGroup = measureStartXInTotalAsSingleLine2 - groupStartXInTotalAsSingleLine;
			float measureEndXInTotalAsSingleLine  = 0; 
			float measureStartXInMeasure = measureStartXInTotalAsSingleLine - measureStartXInTotalAsSingleLine;
			int beatIndexInGroup = 0;
			for (int measureInGroupIndex = 0; measureInGroupIndex < measureShapeArr.length; measureInGroupIndex++) {
				
				MeasureShape measureShape = measureShapeArr[measureInGroupIndex];
				beatShapeArr = measureShape.getBeatShapes();
				measureStartXInTotalAsSingleLine2 = measureStartXInTotalAsSingleLine;//把上次的measure矫正过的 的 measureEndXInTotalAsSingleLine 赋值给 measureStartXInTotalAsSingleLine
				measureStartXInGroup = measureStartXInTotalAsSingleLine2 - groupStartXInTotalAsSingleLine;
				measureStartXInMeasure = measureStartXInTotalAsSingleLine2 - measureStartXInTotalAsSingleLine2;
				//缺省的头和尾同时考虑
				float beatStartXInTotalAsSingleLine = measureStartXInTotalAsSingleLine2 +shapeHelper.measureStartWidth +(measureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0)
						+( measureShape.getBeatShape(0).isNeedSupplementMeasureHead() ? measureShape.getBeatShape(0).getMeasureHeadSupplementWidth() : 0);
				for (int beatIndex = 0; beatIndex < beatShapeArr.length; beatIndex++) {
					BeatShape beatShape = beatShapeArr[beatIndex];
					beatShape.setBeatIndexInGroup(beatIndexInGroup);
					beatShape.setBeatCountInGroup(0);
					float beatEndXInTotalAsSingleLine = beatStartXInTotalAsSingleLine + beatShapeArr[beatIndex].getBaseWidth();
					beatShape.setRealWidth(beatShapeArr[beatIndex].getBaseWidth());
					beatShape.setRealHeight(totalHeight);
					beatShape.setPositionStartY(0);
					beatShape.setPositionEndY(totalHeight);
					beatShape.setGroupIndex(index);
					beatShape.setPositionStartXInTotalAsSingleLine(beatStartXInTotalAsSingleLine);
					// Each beat stores X positions in three frames: the whole line, its measure
					// and its group. With one measure per group, the group and measure frames
					// differ only by the group start width in group 0.
					beatShape.setPositionStartXInMeasure(beatStartXInTotalAsSingleLine - measureStartXInTotalAsSingleLine2);
					beatShape.setPositionStartXInMeasureGroup(beatStartXInTotalAsSingleLine - groupStartXInTotalAsSingleLine);
					beatShape.setPositionEndXInTotalAsSingleLine(beatEndXInTotalAsSingleLine);
					beatShape.setPositionEndXInMeasureGroup(beatEndXInTotalAsSingleLine - groupStartXInTotalAsSingleLine);
					beatShape.setPositionEndXInMeasure(beatEndXInTotalAsSingleLine - measureStartXInTotalAsSingleLine2);
					//设置简谱的信息
					if(beatShape.getNumberNotationBeatStartIndexInMeasure() < beatShape.getNumberNotationBeatEndIndexInMeasure()){
						float numberNotationBeatStartXInMeasure = beatShape.getPositionStartXInMeasure();
						float numberNotationBeatStartWidth = numberNotationBeatStartXInMeasure ;
						
						for (int j = beatShape.getNumberNotationBeatStartIndexInMeasure(); j < beatShape.getNumberNotationBeatEndIndexInMeasure(); j++){
							byte duration = beatShape.getNumberNotationBeatShapeArr()[j].getBeatInfor().duration;
							
							BeatShape ss = beatShape.getNumberNotationBeatShapeArr()[j];
							ss.setPositionStartXInMeasure(numberNotationBeatStartXInMeasure);
							ss.setPositionStartXInTotalAsSingleLine(measureStartXInTotalAsSingleLine2 + numberNotationBeatStartXInMeasure);
							float numberNotationBeatWidth = 0;
							// Duration 4 or more takes one unit, 2 takes two units (three if
							// dotted), and 1 takes four units; other values give 0, so only the
							// lyric width counts. For example, with a unit of 12, a dotted
							// duration 2 gives 36, against a lyric width of 40/2 + 4 = 24, so 36
							// wins.
							if(duration >= 4){
								numberNotationBeatWidth = shapeHelper.unitNumberNotationWidth;
							}else if(duration == 2){
								numberNotationBeatWidth = shapeHelper.unitNumberNotationWidth*2;
								if(ss.getBeatInfor().isDotted){
									numberNotationBeatWidth = numberNotationBeatWidth + shapeHelper.unitNumberNotationWidth;
								}
							}else if (duration == 1){
								numberNotationBeatWidth = shapeHelper.unitNumberNotationWidth*4;
							}
							
							// ss base width comes from the number-notation builder's own
							// initBaseWidth pass.
							float lyricWidth = ss.getBaseWidth()/2f + shapeHelper.mLyricDivider;
							numberNotationBeatStartWidth += Math.max(numberNotationBeatWidth, lyricWidth);
							
							numberNotationBeatStartXInMeasure = numberNotationBeatStartWidth;
						}
					}
					// The next beat starts exactly where this one ends, leaving no gaps inside a
					// measure.
					beatStartXInTotalAsSingleLine = beatEndXInTotalAsSingleLine;
					beatIndexInGroup++;
				}
				measureEndXInTotalAsSingleLine = beatStartXInTotalAsSingleLine + shapeHelper.measureEndWidth;
				
				measureShape.setWidth(measureEndXInTotalAsSingleLine - measureStartXInTotalAsSingleLine2);
				measureShape.setHeight(totalHeight);
				measureShape.setPositionStartY(0);
				measureShape.setPositionEndY(totalHeight);
				measureShape.setPositionStartXInTotalAsSingleLine(measureStartXInTotalAsSingleLine2);
				measureShape.setPositionEndXInTotalAsSingleLine(measureEndXInTotalAsSingleLine);
				measureShape.setPositionStartXInGroup(measureStartXInGroup);
				measureShape.setPositionEndXInGroup(measureEndXInTotalAsSingleLine-groupStartXInTotalAsSingleLine);
				measureShape.setPositionStartXInMeasure(measureStartXInMeasure);
				measureShape.setPositionEndXInMeasure(measureEndXInTotalAsSingleLine-measureStartXInTotalAsSingleLine2);
				
				// The measure's end becomes the start of the next group.
				measureStartXInTotalAsSingleLine = measureEndXInTotalAsSingleLine;
					
			}
			groupEndXInTotalAsSingleLine = measureEndXInTotalAsSingleLine + (index == sixlineBuider.measureGroupShapeArr.length-1 ? shapeHelper.measureGroupEndWidth : 0);
			
			// The start time comes from the first beat, and the end time from the measure's
			// endTime, which is its last beat's end time.
			double startTime = measureShapeArr[0].getBeatShape(0).getStartTime();//通过measure的beat的 startTime
			double endTime = measureShapeArr[measureShapeArr.length-1].getEndTime();//通过最后一个measure的 endTime
			
			MeasureGroupShape measureGroupShape = new MeasureGroupShape(context,shapeHelper);
			measureGroupShape.setMeasureShapeArr(measureShapeArr);
			measureGroupShape.setPositionStartXInTotalAsSingleLine(groupStartXInTotalAsSingleLine);
			measureGroupShape.setPositionEndXInTotalAsSingleLine(groupEndXInTotalAsSingleLine);
			measureGroupShape.setPositionStartXInGroup(groupStartXInGroup);
			measureGroupShape.setPositionEndXInGroup(0);
			measureGroupShape.setGroupIndex(index);
			measureGroupShape.setIsHorizontalNeedScroll(false);
			measureGroupShape.setWidth(groupEndXInTotalAsSingleLine-groupStartXInTotalAsSingleLine);
			measureGroupShape.setPositionStartY(0);
			measureGroupShape.setPositionEndY(totalHeight);
			measureGroupShape.setHeight(totalHeight);
			measureGroupShape.setStartTime(startTime);
			measureGroupShape.setEndTime(endTime);
			measureGroupShape.setBeatCount(0);
			sixlineBuider.measureGroupShapeArr[index] = measureGroupShape;
			
		}
	}
	/**
	 * The first group's helper is the one shared by the whole track, so this one call sets the Y
	 * offset for every shape.
	 */
	private void initShapeHelperOffsetY(SixlineBuider sixlineBuider) {
		sixlineBuider.measureGroupShapeArr[0].getShapeHelper().setMeasuredOffsetY();
	}

	private float getSingleLineBeatWidth(AutoShapeHelper shapeHelper, MeasureShape measureShape,
			BeatShape beatShape2) {

		float chordInfoWidth = 0;//和弦宽度
		float supplementWidth = 0;//补充宽度，歌词补充宽度
		float numberNotationWidth = 0;//简谱宽度
		float baseWidth = 0 ;
		//1.找到和弦信息来决定它宽度
		BeatInfor mBeatInfor = beatShape2.getBeatInfor();
		BeatShape nextBeatShape = beatShape2.getNextBeatShape();
		
		boolean needDrawChord = false;
		// Chord width is reserved only when this beat draws a chord and either the next beat also
		// draws one or this beat is the last in its measure.
		if(nextBeatShape != null && nextBeatShape.isDrawChord() ){
			needDrawChord = true;
		}
		if(beatShape2.isDrawChord() && needDrawChord || 
				beatShape2.isDrawChord() && measureShape.getBeatShapes().length-1 == beatShape2.getBeatIndexInMeaure()){
			chordInfoWidth = shapeHelper.mChordInforWidth;
		}
		//1.2音符宽度
		float noteInforWidth = 0;
		// Duration 1 uses the full width and 2 uses the half width; every other value falls back
		// to the base beat width.
		if(mBeatInfor.duration == 1){
			noteInforWidth = shapeHelper.fullBeatWidth;
		}else if (mBeatInfor.duration == 2) {
			noteInforWidth = shapeHelper.halfBeatWidth;
		}else{
			noteInforWidth = shapeHelper.baseBeatWidth;
		}
		//1.3 取音符宽度和和弦宽度的最大值
		baseWidth = Math.max(noteInforWidth, chordInfoWidth);
		
		//2. 找到歌词对应的宽度来决定宽度
		float currentLyricWidth = beatShape2.getLyricWidth();
		float nextLyricWidth = nextBeatShape == null ? 0 :nextBeatShape.getLyricWidth();
		
		//3.找到简谱对应的宽度	
		if(measureShape.getNumberNotationMeasureShape() != null){
			float beatWidth =  beatShape2.getNumberNotationBeatWidth(measureShape);
			BeatShape[] numberNotationBeatShapeArr = beatShape2.getNumberNotationBeatShapeArr();
			if(numberNotationBeatShapeArr != null && numberNotationBeatShapeArr.length > 0){
				if(beatShape2.getBeatIndexInMeaure() == 0){
					beatShape2.setNeedSupplementMeasureHead(beatShape2.getNumberNotationBeatShapeArr()[0].isNeedSupplementMeasureHead());
					beatShape2.setMeasureHeadSupplementWidth(beatShape2.getNumberNotationBeatShapeArr()[0].getMeasureHeadSupplementWidth());
				}
			}
			// A negative number-notation width is clamped to zero.
			numberNotationWidth = Math.max(0, beatWidth);
		}else{
			if(beatShape2.getBeatIndexInMeaure() == 0){
				//如果是第一个节拍，查看 measure 头部是否需要补充宽度来放下歌词
				float measureHeadWidth = shapeHelper.measureStartWidth + (measureShape.isNeedDrawHeader() ? shapeHelper.measureHeadWidth : 0);
				// The head supplement is the part of half the lyric plus the divider that does not
				// fit in the head. For example, lyric 60 and divider 4 give 34; with a start width
				// of 10 and no head, the supplement is 24.
				if( currentLyricWidth / 2f + shapeHelper.mLyricDivider  > measureHeadWidth){
					beatShape2.setMeasureHeadSupplementWidth(currentLyricWidth / 2f + shapeHelper.mLyricDivider - measureHeadWidth);
					beatShape2.setNeedSupplementMeasureHead(true);
				}
				// The first and middle beats take half of their own lyric and half of the next
				// lyric plus the divider, while the last beat takes only half of its own lyric and
				// no divider.
				supplementWidth = (currentLyricWidth + nextLyricWidth) / 2f + shapeHelper.mLyricDivider;
			}else if(measureShape.getBeatShapes().length - 1 == beatShape2.getBeatIndexInMeaure()  ){
					//最后一个节拍只考虑自身歌词的一半
					supplementWidth = currentLyricWidth/2f;
			}else{
					//当前歌词和下一个歌词各占一半
					supplementWidth = (currentLyricWidth + nextLyricWidth) / 2f + shapeHelper.mLyricDivider;
			}
			
		}
		// The beat's base width is the largest of the number-notation, lyric-supplement and
		// note/chord widths.
		return Math.max(numberNotationWidth, Math.max(supplementWidth, baseWidth));
	}

}
