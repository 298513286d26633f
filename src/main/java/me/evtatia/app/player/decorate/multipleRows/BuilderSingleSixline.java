/*
 * Builds the drawing model for a single-row tablature view of one song track. It turns the track's
 * parsed measures, beats and timing arrays into MeasureShape and BeatShape objects, then links
 * neighbours, resolves chords and header flags, computes widths, and places each measure as its
 * own group along one horizontal line. initSongRenderInfor drives the sequence; an optional second
 * track only feeds number-notation data into the first builder. All shapes from one build share a
 * single AutoShapeHelper, so a display flag added while scanning any beat or measure affects how
 * every shape is measured and drawn.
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

/**
 * Single-line variant of the sixline measure builder: no measure wraps to a new row, and each
 * measure is a group of one, placed end to end along X.
 */
public class BuilderSingleSixline extends BuilderAbstractSixlineMeasure{

	/**
	 * Returns null when the song, its score info or its track list is missing; otherwise returns a
	 * fully positioned builder for trackIndex. trackIndex itself is not range-checked here.
	 */
	@Override
	public SixlineBuider initSongRenderInfor(Context context,Song song,int trackIndex,int compareTrackIndex,float viewRealWidth,float viewRealHeight,AutoShapeHelper.Colors preferences){
		SixlineBuider buider = null; 
		if(song == null || song.getMusicScoreInfor() == null || song.getMusicScoreInfor().trackInforArr == null){
			return null;
		}

		// An out-of-range compare index becomes -1, which skips the comparison branch; with 3
		// tracks, index 3 becomes -1 while 2 is kept.
		compareTrackIndex = compareTrackIndex >= song.getMusicScoreInfor().trackInforArr.size()?-1:compareTrackIndex;
		
		// Shapes must exist before they are linked, and the previous/next links must exist before
		// chord resolution and the width pass, which reads the next beat's chord and lyric.
		buider = createBeatAndMeasureShapeWithInforAndTime(context, song, trackIndex, viewRealWidth, viewRealHeight, preferences);
		initPreviousAndNextByBeatAndMeasure(buider);
		initPreviousAndNextChordInforByBeatAndMeasure(buider);
		initMeasureHeadInfor(buider, trackIndex);
		initLyrics(buider);
		// The second track's shapes are only a source of number-notation data. Its own base widths
		// are computed before the main track's, because the main width pass reads widths and head
		// supplements from the number-notation beats attached by initNumberNotationInfor.
		if(compareTrackIndex >= 0){
			SixlineBuider secondBuder = createBeatAndMeasureShapeWithInforAndTime(context, song, compareTrackIndex, viewRealWidth, viewRealHeight, preferences);
			initPreviousAndNextByBeatAndMeasure(secondBuder);
			initLyrics(secondBuder);
			initNumberNotationInfor(buider,secondBuder);
			initBaseWidth(secondBuder, preferences);
		}		
		// Widths must precede layout because positions are running sums of base widths. The offset
		// step comes last because it reads measureGroupShapeArr, which only the layout step fills.
		initBaseHeight(buider,viewRealHeight);
		initBaseWidth(buider,preferences);
		initMeasureGroupAndPosition(context, buider, viewRealWidth, viewRealHeight, preferences);
		initShapeHelperOffsetY(buider);
		return buider;
	}

	/**
	 * Creates one helper shared by every shape of the track and enables a fixed set of display
	 * flags, plus one more only when the track has a capo. It then walks the render measures in
	 * order, creating a beat shape for each beat with a running beat index across all measures.
	 * Start and end times are scaled by 1000.
	 */
	@Override
	protected SixlineBuider
	createBeatAndMeasureShapeWithInforAndTime(
			Context context, Song song,int trackIndex, float viewRealWidth,
			float viewRealHeight, AutoShapeHelper.Colors preferences) {
		AutoShapeHelper shapeHelper = new AutoShapeHelper(true);
		shapeHelper.setColors(preferences);
		shapeHelper.addShowInfor(32768L);
		shapeHelper.addShowInfor(2097152L);
		shapeHelper.addShowInfor(4194304L);
		if(song.getMusicScoreRender().trackRenderArr[trackIndex].capo != 0){
			shapeHelper.addShowInfor(8388608L);
		}
		shapeHelper.addShowInfor(16777216L);
		shapeHelper.addShowInfor(33554432L);
		shapeHelper.addShowInfor(67108864L);
		shapeHelper.addShowInfor(1073741824L);
		shapeHelper.addShowInfor(-2147483648L);
		// The measured width is fixed at 8, while the measured height is derived from the view
		// height by measureScale.
		shapeHelper.setMeasuredWidth(8);		
		shapeHelper.setMeasuredHeight(shapeHelper.measureScale(viewRealHeight));
		MusicScoreInfor musicScoreInfor = song.getMusicScoreInfor();
		MusicScoreRender musicScoreRender = song.getMusicScoreRender();
		List<MeasureInfor> measureList = musicScoreInfor.trackInforArr.get(trackIndex).measureInforArr;
		TrackRender mTrackRender = musicScoreRender.trackRenderArr[trackIndex];
		MeasureRender[] measureRenderArr = mTrackRender.measureRenderArr;
		BeatRender[] beatRenderArr = mTrackRender.beatRenderArr;
		MeasureShape[] measureShapeArr = new MeasureShape[measureRenderArr.length];
		BeatShape[] beatShapeArr = new BeatShape[beatRenderArr.length];
		byte capo = mTrackRender.capo;
		double[] tempo = mTrackRender.beatTimeArr;
		double[] tempoOffset = mTrackRender.beatTimeOffsetArr;
		// beatIndex never resets between measures, so the beat render and timing arrays must have
		// at least as many entries as the beats of all referenced measures together. Each render
		// measure finds its info through measureInforIndex.
		int beatIndex = 0;
		//初始化所有measureshape和beatshape
		for(int i = 0; i < measureShapeArr.length; i++){
			MeasureShape mMeasureShape = new MeasureShape(context,shapeHelper);
			mMeasureShape.setMeasureRender(measureRenderArr[i]);
			mMeasureShape.setMeasureIndex(i);
			MeasureInfor measure = measureList.get(measureRenderArr[i].measureInforIndex);
			int beatCount = measure.beatInforArr.size();
			BeatShape[] beatShapeArray = new BeatShape[beatCount];
			for(int j = 0; j < beatCount; j++){
				BeatShape mBeatShape = new BeatShape(context,shapeHelper);
				mBeatShape.setBeatRender(beatRenderArr[beatIndex]);
				mBeatShape.setMeasureIndex(i);
				mBeatShape.setBeatIndex(beatIndex);
				mBeatShape.setBeatIndexInMeaure(j);
				mBeatShape.setStartTime(tempoOffset[beatIndex] * 1000);
				// A beat ends where the next beat's offset starts; only the last beat overall uses
				// its own offset plus its beatTimeArr entry. With offsets 0.0, 0.5, 1.0 and a last
				// entry of 0.5, beat 2 ends at 1.5, stored as 1500.
				double endTime = beatIndex == beatShapeArr.length - 1 ? tempoOffset[beatIndex] + tempo[beatIndex] : tempoOffset[beatIndex + 1];
				mBeatShape.setEndTime(endTime * 1000);
				mBeatShape.setBeatInfor(measure.beatInforArr.get(j));
				beatShapeArr[beatIndex] = mBeatShape;
				beatShapeArray[j] = mBeatShape;
				beatIndex ++;
			}
			// A measure spans from its first beat's start to its last beat's end, so each measure
			// must hold at least one beat.
			mMeasureShape.setStartTime(beatShapeArray[0].getStartTime());
			mMeasureShape.setEndTime(beatShapeArray[beatShapeArray.length - 1].getEndTime());
			mMeasureShape.setBeatShapes(beatShapeArray);
			mMeasureShape.setMeasureInfor(measure);
			mMeasureShape.setMeasureCount(measureShapeArr.length);
			mMeasureShape.setCapo(capo);
			measureShapeArr[i] = mMeasureShape;
			
			
		}
		//判断是否有measure携带连音符
		for(int i = 0; i < measureShapeArr.length; i++){
			MeasureInfor mMeasureInfor = measureShapeArr[i].getMeasureInfor();
			// A single measure with tuplet data enables the tuplet flag for the whole shared
			// helper, so the scan stops at the first hit.
			if(mMeasureInfor.parseInfor != null && mMeasureInfor.parseInfor.tupletInfor != null){
				shapeHelper.addShowInfor(134217728L);
				break;
			}
		}
		// The builder gets the flat beat array, the measure array, the track index and the song;
		// groups are added later by initMeasureGroupAndPosition.
		SixlineBuider buider = new SixlineBuider();
		buider.beatShapeArr = beatShapeArr;
		buider.measureShapeArr = measureShapeArr;
		buider.trackIndex = trackIndex;
		buider.song = song;
		return buider;
	}

	


	/**
	 * Within each measure, a beat without its own chord inherits the last chord seen earlier in
	 * that same measure; preChord resets at each measure, so chords never carry across bar lines.
	 * Example: chords G, none, G, C give effective chords G, G, G, C and drawn chords G, null,
	 * null, C.
	 */
	@Override
	protected void initPreviousAndNextChordInforByBeatAndMeasure(
			SixlineBuider buider) {
		MeasureShape[] measureShapeArr = buider.measureShapeArr;
		for(int i = 0; i < measureShapeArr.length; i++){
			MeasureShape mCurrentMeasureShape = measureShapeArr[i];
			ChordInfor preChord = null;
			for(int j = 0; j < mCurrentMeasureShape.getBeatShapes().length; j++){
				BeatShape mCurrentBeatShape = mCurrentMeasureShape.getBeatShape(j);
				BeatInfor beatInfor = mCurrentBeatShape.getBeatInfor();
				ChordInfor c = beatInfor.chordInfor;
				c = c == null ? preChord : c;
				// A chord is drawn only when its name differs from the previous beat's effective
				// chord. A beat with no effective chord draws nothing.
				ChordInfor drawedChordInforTemp = c == null ? null : (preChord != null && preChord.name.equals(c.name) ? null : c);
				mCurrentBeatShape.setEffectChordInfor(c);
				mCurrentBeatShape.setDrawChordInfor(drawedChordInforTemp);
				preChord = c;
			}
		}
		// The second pass scans the flat beat list and turns on helper flags for palm mute,
		// harmonics and chords. Because the helper is shared, a flag set for one beat holds for
		// the whole track.
		BeatShape[] beatShapes = buider.beatShapeArr;
		for(int i = 0; i < beatShapes.length; i++){
			BeatShape shape = beatShapes[i];
			AutoShapeHelper shapeHelper = shape.getShapeHelper();
			BeatInfor beatInfor = shape.getBeatInfor();
			// Once all three flags are on, no later beat can change anything, so the loop ends
			// early.
			if(shapeHelper.contains(1048576L) && shapeHelper.contains(524288L) && shapeHelper.contains(131072L)){
				break;
			}
			//判断是否需要打印palmmute
			if(!shapeHelper.contains(1048576L) || !shapeHelper.contains(524288L)){
				for(int m = 0; m < beatInfor.noteInforArr.size(); m++){
					NoteInfor noteInfor = beatInfor.noteInforArr.get(m);
					// Any palm-muted note enables one flag, and any note with a harmonic value
					// above zero enables the other.
					if(!shapeHelper.contains(1048576L) && noteInfor.isPalmMute){
						shapeHelper.addShowInfor(1048576L);
					}
					if(!shapeHelper.contains(524288L) && noteInfor.harmonic > 0){
						shapeHelper.addShowInfor(524288L);
					}
				}
			}
			//判断beat是否需要打印chord
			if(beatInfor.chordInfor != null && !shapeHelper.contains(131072L)){
				// This checks the beat's own chord, not the inherited one. The first such beat
				// enables two flags together, and later beats skip this branch.
				shapeHelper.addShowInfor(131072L);
				shapeHelper.addShowInfor(262144L);
			}
		}
		
		
	}

	/**
	 * The first measure always draws its header. A later measure draws it only when its
	 * denominator, numerator, tempo or key differs from the values last recorded, and those values
	 * are updated only at such changes. Example: tempos 120, 120, 90, 90 mark measures 0 and 2.
	 */
	@Override
	protected void initMeasureHeadInfor(SixlineBuider buider, int trackIndex) {
		int preDemo = 0;
		int preNume = 0;
		int preTempo = 0;
		byte preKey = 0;
		//初始化MeasureHeader信息
		for(int i = 0; i < buider.measureShapeArr.length; i++){
			MeasureShape me = buider.measureShapeArr[i];
			MeasureInfor measureInfor = me.getMeasureInfor();
			if(i == 0){
				me.setIsNeadDrawNumeratorAndDenominator(true);
				preDemo = measureInfor.denominator;
				preNume = measureInfor.numerator;
				preTempo = measureInfor.tempo;
				preKey = measureInfor.key;
				continue;
			}
			if(preDemo != measureInfor.denominator || preNume != measureInfor.numerator 
					|| preTempo != measureInfor.tempo || preKey != measureInfor.key){
				me.setIsNeadDrawNumeratorAndDenominator(true);
				preDemo = measureInfor.denominator;
				preNume = measureInfor.numerator;
				preTempo = measureInfor.tempo;
				preKey = measureInfor.key;
			}
			
		}
		
	}

	/**
	 * Note drawing data is prepared for every beat before any beat width is computed. Then each
	 * beat's base width is set, and finally each measure's base width is summed from its beats.
	 */
	@Override
	protected void initBaseWidth(SixlineBuider buider,AutoShapeHelper.Colors preferences) {
		//初始化notes
		for(int j = 0; j < buider.beatShapeArr.length; j ++){
			buider.beatShapeArr[j].initDrawNotesInfor();
		}
		//初始化beat width
		for(int i = 0; i < buider.beatShapeArr.length; i++){
			BeatShape shape = buider.beatShapeArr[i];
			if(shape.getMeasureIndex() == 6 && shape.getBeatIndexInMeaure() == 0){
				
			}
			// The measure passed in is looked up by the beat's measure index, which
			// createBeatAndMeasureShapeWithInforAndTime set to the render measure's position.
			float w = getSingleLineBeatWidth(shape.getShapeHelper(),buider.measureShapeArr[shape.getMeasureIndex()],buider.beatShapeArr[i]);
			shape.setBaseWidth(w);
		}
		//初始化单行measure width
		for(int i = 0; i < buider.measureShapeArr.length; i++){
			AutoShapeHelper shapeHelper;
			MeasureShape mCurrentMeasureShape;
			// A measure's base width is its start width, plus the header width when a header is
			// drawn, plus its beat widths, the end width and the first beat's head supplement.
			// Start 10, header 20, beats 30 and 40, end 5 and supplement 0 give 105.
			float measureWidth = 0 + (shapeHelper = (mCurrentMeasureShape = buider.measureShapeArr[i]).getShapeHelper()).measureStartWidth+(mCurrentMeasureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0);
			for(int j = 0; j < mCurrentMeasureShape.getBeatShapes().length; j++){
				measureWidth += mCurrentMeasureShape.getBeatShape(j).getBaseWidth();
			}
			measureWidth += shapeHelper.measureEndWidth;
			float firstBeatSuppliedWidth = mCurrentMeasureShape.getBeatShape(0).isNeedSupplementMeasureHead() ? mCurrentMeasureShape.getBeatShape(0).getMeasureHeadSupplementWidth() : 0;
			measureWidth += firstBeatSuppliedWidth;
			mCurrentMeasureShape.setBaseWidth(measureWidth);
			
		}
	}

	/**
	 * Each measure becomes a group of its own. groupStartX advances by each group's width, so
	 * every X in total coordinates is a running sum along the line. Only the first group gets the
	 * leading measureGroupStartWidth, and only the last gets the trailing measureGroupEndWidth.
	 */
	@Override
	protected void initMeasureGroupAndPosition(Context context, SixlineBuider buider,
			final float viewRealWidth, final float viewRealHeight, AutoShapeHelper.Colors preferences) {
		
		//初始化所有的group，每个group只包含一个measure
		float groupStartX = 0;
		// The first measure's helper is used for every group, so at least one measure is required.
		AutoShapeHelper shapeHelper = buider.measureShapeArr[0].getShapeHelper();
		
		buider.measureGroupShapeArr = new MeasureGroupShape[buider.measureShapeArr.length];
		for(int measureIndex = 0; measureIndex  < buider.measureShapeArr.length; measureIndex++){
			MeasureShape[] groupShapes = new MeasureShape[1];
			groupShapes[0] = buider.measureShapeArr[measureIndex];
			groupShapes[0].setIsStartInGroup(true);
			groupShapes[groupShapes.length - 1].setIsEndInGroup(true);
			float groupStartXInSingleLine = 0;
			float measureStartX = groupStartX + (measureIndex == 0 ? shapeHelper.measureGroupStartWidth : 0);
			int beatIndexInGroup = 0;
			MeasureShape mCurrentMeasureShape = groupShapes[0];
			BeatShape[] beatShapes = mCurrentMeasureShape.getBeatShapes();
			float measureStartXInGroup = measureStartX - groupStartX;
			float measureStartXInMeasure = 0;
			BeatShape firstBeatShape = mCurrentMeasureShape.getBeatShape(0);
			float measureWidth = shapeHelper.measureStartWidth+(mCurrentMeasureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0);
			// The first beat starts after the measure start width, the header width and any head
			// supplement. With groupStartX 0, group start width 8, start width 10, no header and
			// supplement 4, the measure starts at 8 and the first beat at 22.
			float beatStartXInTotal = measureStartX + ((firstBeatShape.isNeedSupplementMeasureHead() ? firstBeatShape.getMeasureHeadSupplementWidth() : 0) + measureWidth);
			//初始化group中的beats的位置信息以及mCurrentBeatShape的realWidth和realHeight
			for(int j = 0; j < beatShapes.length; j++){
				BeatShape mCurrentBeatShape = beatShapes[j];
				mCurrentBeatShape.setBeatIndexInGroup(beatIndexInGroup);
				mCurrentBeatShape.setBeatCountInGroup(0);
				float baseWidth = mCurrentBeatShape.getBaseWidth();
				float beatEndXInTotal = beatStartXInTotal + baseWidth;
				// Real width equals base width because nothing is stretched to fit a row, and each
				// beat spans the full view height.
				mCurrentBeatShape.setRealWidth(baseWidth);	
				mCurrentBeatShape.setRealHeight(viewRealHeight);
				mCurrentBeatShape.setPositionStartY(0);
				mCurrentBeatShape.setPositionEndY(viewRealHeight);
				mCurrentBeatShape.setGroupIndex(measureIndex);
				mCurrentBeatShape.setPositionStartXInTotalAsSingleLine(beatStartXInTotal);
				mCurrentBeatShape.setPositionStartXInMeasure(beatStartXInTotal - measureStartX);
				mCurrentBeatShape.setPositionStartXInMeasureGroup(beatStartXInTotal - groupStartX);
				mCurrentBeatShape.setPositionEndXInTotalAsSingleLine(beatEndXInTotal);
				mCurrentBeatShape.setPositionEndXInMeasureGroup(beatEndXInTotal - groupStartX);
				mCurrentBeatShape.setPositionEndXInMeasure(beatEndXInTotal - measureStartX);
				//为打印数字记谱法做准备
				if(mCurrentBeatShape.getNumberNotationBeatStartIndexInMeasure() < mCurrentBeatShape.getNumberNotationBeatEndIndexInMeasure()){
					float beatStartX = mCurrentBeatShape.getPositionStartXInMeasure();
					for(int m = mCurrentBeatShape.getNumberNotationBeatStartIndexInMeasure(); m < mCurrentBeatShape.getNumberNotationBeatEndIndexInMeasure(); m++){
						byte noteTime = mCurrentBeatShape.getNumberNotationBeatShapeArr()[m].getBeatInfor().duration;
						mCurrentBeatShape.getNumberNotationBeatShapeArr()[m].setPositionStartXInMeasure(beatStartX);
						// The total X is the in-measure X shifted by the measure's start.
						mCurrentBeatShape.getNumberNotationBeatShapeArr()[m].setPositionStartXInTotalAsSingleLine(beatStartX + measureStartX);
						float numberNotationBeatWidth = 0;
						BeatShape numberNotationBeatShape = mCurrentBeatShape.getNumberNotationBeatShapeArr()[m];
						if(noteTime >= 4){
							numberNotationBeatWidth += shapeHelper.unitNumberNotationWidth;
						}else if(noteTime == 2){
							numberNotationBeatWidth += shapeHelper.unitNumberNotationWidth * 2;
							numberNotationBeatWidth += mCurrentBeatShape.getNumberNotationBeatShapeArr()[m].getBeatInfor().isDotted ? shapeHelper.unitNumberNotationWidth : 0;
						}else if(noteTime == 1){
							numberNotationBeatWidth += shapeHelper.unitNumberNotationWidth * 4;
						}
						numberNotationBeatWidth = Math.max(numberNotationBeatWidth, numberNotationBeatShape.getBaseWidth() / 2 + shapeHelper.mLyricDivider);
						beatStartX += numberNotationBeatWidth;
					}
				}
				beatIndexInGroup++;
				// The next beat starts exactly where this one ends, so beats leave no gaps.
				beatStartXInTotal = beatEndXInTotal;
			}
			
			float measureEndX = beatStartXInTotal + shapeHelper.measureEndWidth;
			//更新measure的真实width和height
			mCurrentMeasureShape.setWidth(measureEndX - measureStartX);
			mCurrentMeasureShape.setHeight(viewRealHeight);
			mCurrentMeasureShape.setPositionStartY(0);
			mCurrentMeasureShape.setPositionEndY(viewRealHeight);
			mCurrentMeasureShape.setPositionStartXInTotalAsSingleLine(measureStartX);
			mCurrentMeasureShape.setPositionEndXInTotalAsSingleLine(measureEndX);
			mCurrentMeasureShape.setPositionStartXInGroup(measureStartXInGroup);
			mCurrentMeasureShape.setPositionEndXInGroup(measureEndX - groupStartX);
			mCurrentMeasureShape.setPositionStartXInMeasure(measureStartXInMeasure);
			mCurrentMeasureShape.setPositionEndXInMeasure(measureEndX - measureStartX);
			// Only the last group adds the trailing group end width after its measure.
			float groupEndX = (measureIndex == buider.measureGroupShapeArr.length - 1 ? shapeHelper.measureGroupEndWidth : 0) + measureEndX;
			//初始化group的时间
			double startTime = groupShapes[0].getBeatShape(0).getStartTime();
			double endTime = groupShapes[groupShapes.length -1].getEndTime();
			//初始化MeasureGroupShape
			MeasureGroupShape groupShape = new MeasureGroupShape(context,shapeHelper);
			groupShape.setMeasureShapeArr(groupShapes);
			groupShape.setPositionStartXInTotalAsSingleLine(groupStartX);
			groupShape.setPositionEndXInTotalAsSingleLine(groupEndX);
			groupShape.setPositionStartXInGroup(groupStartXInSingleLine);
			groupShape.setPositionEndXInGroup(0);
			groupShape.setGroupIndex(measureIndex);
			groupShape.setIsHorizontalNeedScroll(false);
			groupShape.setWidth(groupEndX - groupStartX);
			groupShape.setPositionStartY(0);
			groupShape.setPositionEndY(viewRealHeight);
			groupShape.setHeight(viewRealHeight);
			groupShape.setStartTime(startTime);
			groupShape.setEndTime(endTime);
			groupShape.setBeatCount(0);
			buider.measureGroupShapeArr[measureIndex] = groupShape;
			// The next group starts where this one ends.
			groupStartX = groupEndX;
		}
		
	}

	/**
	 * The minimum width comes from duration: 1 uses the full width, 2 the half width, and anything
	 * else the base width. It is raised to the chord width only when both this beat and the next
	 * one draw a chord. The lyric or number-notation width can raise it further, and the result is
	 * never below zero. For a measure's first beat, this method may also set the head supplement
	 * read by later width and layout code.
	 */
	private float getSingleLineBeatWidth(AutoShapeHelper shapeHelper,MeasureShape measureShape, BeatShape beatShape) {
		BeatInfor beatInfor = beatShape.getBeatInfor();
		BeatShape nextBeatShape = beatShape.getNextBeatShape();
		boolean isNextBeatDrawChord = nextBeatShape != null && nextBeatShape.isDrawChord() ? true : false;
		//获取beatshape完全显示时最小所需要占用宽度
		float shapeWidth = 0;
		float chordWidth = beatShape.isDrawChord() && isNextBeatDrawChord  ? shapeHelper.mChordInforWidth  : 0;//获取chord所占宽度
		shapeWidth = beatInfor.duration == 1 ? shapeHelper.fullBeatWidth : (beatInfor.duration == 2 ? shapeHelper.halfBeatWidth : shapeHelper.baseBeatWidth);
		shapeWidth =Math.max(shapeWidth,chordWidth);
		float beatWidth = 0;
		float measureStartWidth = 0;
		float lyricWidth = beatShape.getLyricWidth();
		float nextBeatShapeLyricWidth = nextBeatShape == null ? 0 : nextBeatShape.getLyricWidth();
		// With number notation, the width comes from the number-notation beats, and the first beat
		// copies its head supplement from the first of them.
		if(measureShape.getNumberNotationMeasureShape() != null){
			float numberNotationWidth = beatShape.getNumberNotationBeatWidth(measureShape);
			BeatShape[] numberNotationShapeArr = beatShape.getNumberNotationBeatShapeArr();
			if(numberNotationShapeArr != null && numberNotationShapeArr.length > 0){
				if(beatShape.getBeatIndexInMeaure() == 0){
					beatShape.setNeedSupplementMeasureHead(beatShape.getNumberNotationBeatShapeArr()[0].isNeedSupplementMeasureHead());
					beatShape.setMeasureHeadSupplementWidth(beatShape.getNumberNotationBeatShapeArr()[0].getMeasureHeadSupplementWidth());
				}
			}
			beatWidth = Math.max(0, numberNotationWidth);
		}else{
			if(beatShape.getBeatIndexInMeaure() == 0){
				measureStartWidth = shapeHelper.measureStartWidth + ( measureShape.isNeedDrawHeader()? shapeHelper.measureHeadWidth : 0);
				// If half the lyric plus the divider exceeds the measure's leading space, the
				// first beat records the excess. Lyric 40, divider 5 and start width 10 with no
				// header give 25, so the supplement is 15.
				if(lyricWidth /2 + shapeHelper.mLyricDivider > measureStartWidth){
					beatShape.setMeasureHeadSupplementWidth(lyricWidth /2 + shapeHelper.mLyricDivider - measureStartWidth);
					beatShape.setNeedSupplementMeasureHead(true);
				}
				// Non-final beats take half their own lyric plus half the next beat's lyric, plus
				// the divider. Lyrics 20 and 30 with divider 5 give 30.
				beatWidth = (nextBeatShapeLyricWidth + lyricWidth) / 2 + shapeHelper.mLyricDivider;
			}else{
				if(measureShape.getBeatShapes().length - 1 == beatShape.getBeatIndexInMeaure()){
					// The last beat of a measure takes only half its own lyric, without a divider.
					beatWidth = lyricWidth / 2;
				}else{
					beatWidth = (nextBeatShapeLyricWidth + lyricWidth) / 2 + shapeHelper.mLyricDivider;
				}
			}
		}
		
		shapeWidth = Math.max(0, Math.max(shapeWidth, beatWidth));
		return shapeWidth;
	}

	/**
	 * Calls setMeasuredOffsetY once on the first group's helper. Every group was built with the
	 * same helper, so this covers the whole track, and at least one group must exist.
	 */
	private void initShapeHelperOffsetY(SixlineBuider buider) {
		MeasureGroupShape firshGroup = buider.measureGroupShapeArr[0];
		AutoShapeHelper helper = firshGroup.getShapeHelper();
		helper.setMeasuredOffsetY();
	}




	

}
