/*
 * Lays out one track of a parsed song as stacked rows of measures and drives its playback.
 * initSongRenderInfor turns the track's infor and render arrays into beat and measure shapes with
 * cumulative start and end times. It packs measures greedily into rows of at most five that fit
 * the screen width, then stretches each row's beats to fill it and records every shape's X and Y
 * in single-line, row and measure coordinates. The play methods schedule a timer task for each
 * later beat from playBeatIndex plus a final end task, while onPlaying, the repeat setters and
 * selection move playBeatIndex, repaint through the adapter and scroll vertically so the playing
 * beat stays in view. Touch interception hands mostly horizontal drags to the child rows.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.evtatia.app.preferences.SettingsPreferences;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.decorate.ShapeHelper;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.ChordInfor;
import me.evtatia.app.player.parse.covert.MeasureInfor;
import me.evtatia.app.player.parse.covert.MusicScoreInfor;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.ChordRender;
import me.evtatia.app.player.parse.render.LyricsRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.util.AppSettings;

public class ProMultipleRowRecycleView extends  ProRecycleView {
	/**
	 * Upper limit on measures per row; the grouping pass in initSongRenderInfor closes a row as
	 * soon as its count reaches this, even if more would fit.
	 */
	private final static int MaxGroupCount=5;
	/**
	 * Number of rows times shapeHelper.measureHeight, set at the end of initSongRenderInfor;
	 * scroll targets are clamped to totalHeight minus the view height so the list is not scrolled
	 * past the last row.
	 */
	private float totalHeight;
	/**
	 * Set once a drag in the current gesture is judged horizontal; it stays set until the next
	 * ACTION_DOWN, so super.onInterceptTouchEvent is skipped for the rest of that gesture.
	 */
	private boolean isChildScroll = false;
	/**
	 * Row index of the beat playback started from, captured in doPlay; needScrollWhenPlaying asks
	 * for a scroll whenever the playing beat sits in a different row.
	 */
	private int playingGroupIndex;
	private boolean isNeedScrollToPlayingPosition;
	/**
	 * Coordinates of the last ACTION_DOWN; move and up events measure their displacement from
	 * here.
	 */
	private float touchPositionY;
	private float touchPositionX;
	public ProMultipleRowRecycleView(Context context) {
		super(context);
		init(true);
		
		
	}
	public float getTotalHeight() {
		return totalHeight;
	}
	public ProMultipleRowRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(true);
		
	}
	public ProMultipleRowRecycleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(true);
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched to children and this view before any check below, so the checks
        // only change the value reported to the parent.
        boolean result = super.dispatchTouchEvent(event);
        
        // In STATE_DEFAULT no track has been prepared, and the gesture is reported as not handled.
        if(playState == PlayingState.STATE_DEFAULT){
        	return false;
        }
        
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(playState == PlayingState.STATE_PLAYING){
	        	return true; //consume all events while playing
	        }
			break;
		}
        
        return result;
    }
	   @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
		  
		    boolean result=false;
	        switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	// A new gesture starts: remember where it began and clear any horizontal-drag
	        	// decision left from the previous gesture.
	        	touchPositionX=ev.getX();
	        	touchPositionY=ev.getY();
	        	isChildScroll=false;
	        	break;
			case MotionEvent.ACTION_MOVE:{
				float x=ev.getX();
	        	float y=ev.getY();
	        	
	        	float newX=x-touchPositionX;
				float newY=y-touchPositionY;
				
				//drag direction as an angle in [0, 2*PI)
				double scopeVlaue=Math.atan2(newY,newX);
				// atan2 yields values in (-PI, PI]; adding 2*PI maps the negatives into the upper
				// range, e.g. a drag straight up (newX 0, newY -60) gives -PI/2, stored as 3*PI/2.
				if(scopeVlaue<0){
					scopeVlaue+=2*Math.PI;
				}
				
				//a mostly horizontal drag is left to the child row
				if(Math.pow(newX, 2)+Math.pow(newY, 2)>Math.pow(50, 2)){
					// The three ranges are the 90-degree wedges around right (0..PI/4 and
					// 7PI/4..2PI) and left (3PI/4..5PI/4); moves within 50 px decide nothing.
					// Example: newX 60, newY 20 gives 3600+400=4000 > 2500 and about 0.32 rad,
					// under PI/4 ≈ 0.785, so the drag goes to the child; newX 10, newY 60 gives
					// about 1.41 rad and falls through to super.onInterceptTouchEvent.
					if((scopeVlaue>=0&&scopeVlaue<=Math.PI/4)||(scopeVlaue>=Math.PI/4*3&&scopeVlaue<=Math.PI/4*5)||(scopeVlaue>=Math.PI/4*7&&scopeVlaue<=Math.PI/2*4)){
						result=false;
						isChildScroll=true;
						return result;
					}
				}
			}break;
			case MotionEvent.ACTION_UP:{
				float x=ev.getX();
				float y=ev.getY();
				float newX=x-touchPositionX;
				float newY=y-touchPositionY;
				// Short releases return false without consulting super.onInterceptTouchEvent, so
				// the child keeps the up event.
				if(Math.pow(newX, 2)+Math.pow(newY, 2)<Math.pow(50, 2)){
					return result; //equal to click event ( give up Up/Moving! )
				}
			}break;
			}
	        
	        // Once a gesture is judged horizontal, later moves and the up event are not offered to
	        // super's interception.
	        if(!isChildScroll){
	        	result=super.onInterceptTouchEvent(ev);
			}
	   
	        return result;
	    }
	@Override
	public int getBeatCounts() {
		
		return beatShapeArr.length;
	}
	

	@Override
	public void doInit(Song song, int trackIndex) {
		synchronized(playState){
			// Rebuilds the shapes for the track, then resets playback to the prepared state at
			// beat 0 with repeat off, the whole track as play range and speed 1.
			initSongRenderInfor(song, trackIndex);
			playState=PlayingState.STATE_PREPARE_PLAYING;
			isRepeatOpen=false;
			playBeatIndex=0;
			playStartMeasureIndex=0;
			playEndMeasureIndex=measureShapeArr.length-1;
			speed=1.0f;
			mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
			setPlayIndexsAndSelectedStateToView();
			// getResetScrollPosition reads the current offset from the visible rows; scrolling by
			// its negative returns the list to the top before the listener fires.
			scrollPosition=getResetScrollPosition();
			scrollBy(0, -scrollPosition);
			
			if(onInitedListener!=null){
				onInitedListener.onInited(this);
			}
		}
	}

	@Override
	public void setGameMode() {
		// empty implement
		
	}
	@Override
	public void doPlay() {
		synchronized(playState){
			// STATE_DEFAULT means no track is prepared, so there is nothing to schedule; an
			// already playing view is left running as it is.
			if(playState==PlayingState.STATE_PLAYING||playState==PlayingState.STATE_DEFAULT){
				return;
			}
			
			playState=PlayingState.STATE_PLAYING;
			// Remembers the starting row so needScrollWhenPlaying can tell when playback moves to
			// another row.
			playingGroupIndex=beatShapeArr[playBeatIndex].getGroupIndex();
			cancleTask();
			setPlayIndexsAndSelectedStateToView();
			scrollToPlayingBeat();
			mTimer=new Timer();
			MeasureShape endMeasureShape=measureShapeArr[playEndMeasureIndex];
			// Index of the last beat of the end measure; the schedule covers beats from
			// playBeatIndex up to it, which is the repeat range when repeat is on.
			int endBeatShapeIndex=endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length-1).getBeatIndex();
			int startBeatShapeIndex=playBeatIndex;
			
			//start event
			int startPlayingTime=(int)(beatShapeArr[playBeatIndex].getStartTime()/speed);
			long now=System.currentTimeMillis();
			// asStartPlayTime is the wall-clock moment the score's time zero would have passed at
			// this speed, so each beat's delay is its own time minus the starting beat's. Example:
			// if getTime gives 1000 for the start beat and 2500 for beat i, the delay is 1500 ms.
			asStartPlayTime=now-ShapeHelper.getTime(0, beatShapeArr[startBeatShapeIndex].getStartTime(),speed);
			
			for(int i=startBeatShapeIndex;i<=endBeatShapeIndex;i++){
				double delay=(asStartPlayTime-now)+ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(),speed);
				// The delay is zero for the starting beat, already marked playing above, so only
				// beats that begin later get a task (tag 1).
				if(delay>0){
					mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long)delay);
				}
			}
			//last event
			double delay=(asStartPlayTime-now)+ShapeHelper.getTime(0, beatShapeArr[endBeatShapeIndex].getEndTime(),speed);
			// The final task (tag 2) is due when the end beat's end time is reached.
			if(delay>0){
				mTimer.schedule(new PlayTimerTask(mHandler, endBeatShapeIndex, 2), (long)delay);
			} 
			
			if(onPlayStartListener!=null){
				// The start time passed on is the beat's start divided by speed and cast to int,
				// computed directly rather than through ShapeHelper.getTime.
				onPlayStartListener.onPlayStart(this,startPlayingTime );
			}
		
		}
	}
	@Override
	public void doPause() {
		synchronized(playState){
			// Stopping keeps playBeatIndex, so the next doPlay resumes from the beat that was
			// playing.
			playState=PlayingState.STATE_PREPARE_PLAYING;
			cancleTask();
			if(onPlayPauseListener!=null){
				onPlayPauseListener.onPlayPasue(this);
			}
		
		}
	}
	@Override
	public void doChangeSpeed(float v) {
		synchronized(playState){
			// Speed is stored even when not playing, so the next doPlay and getPlayingTime use it.
			speed=v;
			if(playState==PlayingState.STATE_PLAYING){
				cancleTask();
				mTimer=new Timer();
				MeasureShape endMeasureShape=measureShapeArr[playEndMeasureIndex];
				int endBeatShapeIndex=endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length-1).getBeatIndex();
				int startBeatShapeIndex=playBeatIndex;
				
				long now=System.currentTimeMillis();
				// Re-anchors time so the current beat starts now at the new speed; the beats after
				// it are rescheduled relative to that moment.
				asStartPlayTime=now-ShapeHelper.getTime(0, beatShapeArr[startBeatShapeIndex].getStartTime(),speed);
				
				for(int i=startBeatShapeIndex;i<=endBeatShapeIndex;i++){
					double delay=(asStartPlayTime-now)+ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(),speed);
					if(delay>0){
						mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long)delay);
					}
				}
				//last event
				double delay=(asStartPlayTime-now)+ShapeHelper.getTime(0, beatShapeArr[endBeatShapeIndex].getEndTime(),speed);
				if(delay>0){
					mTimer.schedule(new PlayTimerTask(mHandler, endBeatShapeIndex, 2), (long)delay);
				} 
			}
			
		
		}
	}
	@Override
	public void doChangeTracks(Song song,int trackIndex) {
		// The new track's beats differ from the old ones, so the position is carried over as a
		// time, not as a beat index.
		if(this.isPlaying()){
			cancleTask();
			initSongRenderInfor(song, trackIndex);
			mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
			
			long now=System.currentTimeMillis();
			// Elapsed wall time since asStartPlayTime is multiplied by speed before the lookup;
			// e.g. 3000 ms elapsed at speed 0.5 gives 1500.
			double time=now-asStartPlayTime;
			time=time*speed;
			// The scheduling loop below starts from playBeatIndex as left after this lookup.
			searchPlayBeatIndexByTime(Math.round(time));
			playStartMeasureIndex=0;
			playEndMeasureIndex=measureShapeArr.length-1;
			mTimer=new Timer();
			MeasureShape endMeasureShape=measureShapeArr[playEndMeasureIndex];
			int endBeatShapeIndex=endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length-1).getBeatIndex();
			int startBeatShapeIndex=playBeatIndex;
			
			for(int i=startBeatShapeIndex;i<=endBeatShapeIndex;i++){
				// asStartPlayTime is kept, so delays stay measured against the original start;
				// unlike doPlay, each delay reads the clock again.
				double delay=(asStartPlayTime+ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(),speed))-System.currentTimeMillis();
				if(delay>0){
					mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long)delay);
				}
			}
			//last event
			double delay=(asStartPlayTime+ShapeHelper.getTime(0, beatShapeArr[endBeatShapeIndex].getEndTime(),speed))-System.currentTimeMillis();
			if(delay>0){
				mTimer.schedule(new PlayTimerTask(mHandler, endBeatShapeIndex, 2), (long)delay);
			} 
			setPlayIndexsAndSelectedStateToView();
			scrollToPlayingBeat();
		}else{
			// The current beat's start time is read before initSongRenderInfor replaces
			// beatShapeArr, then used to find the matching beat in the new track.
			double time=ShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(),1);
			
			initSongRenderInfor(song, trackIndex);
			mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
			
			
			searchPlayBeatIndexByTime(time);
			playStartMeasureIndex=0;
			playEndMeasureIndex=measureShapeArr.length-1;
			setPlayIndexsAndSelectedStateToView();
			scrollToPlayingBeat();
		}
		if(onTrackChangeListener!=null){
			onTrackChangeListener.onTrackChanged(this);
		}
	}
	@Override
	public void scrollToPlayingBeat() {
		int beatIndex=this.playBeatIndex;
		// scrollPosition is refreshed from the laid-out rows first, so the delta passed to
		// smoothScrollBy starts from the real offset.
		this.scrollPosition=getResetScrollPosition();
		if(needScrollWhenPlaying()){
			float first=beatShapeArr[beatIndex].getPositionStartY();
			
			int measureHeight=this.getMeasuredHeight();
			
			// Clamp so the view does not scroll past the last row. Example: totalHeight 1200, view
			// height 800 and a beat top of 1000 give a target of 400; with scrollPosition 200 the
			// list scrolls by 200.
			if(first>getTotalHeight()-measureHeight){
				first=getTotalHeight()-measureHeight;
			}
			
			smoothScrollBy(0, Math.round(first)-scrollPosition);
		}
	}
	   /**
	    * Derives the current vertical offset from the first visible row: that row's top in content
	    * coordinates minus where its item view now sits in the window. Example: a row starting at
	    * 600 shown at window Y 100 gives 500. When no bound holder matches the first visible
	    * position, the stored scrollPosition is returned unchanged.
	    */
	   private int getResetScrollPosition() {
	        int firstVisiableItemPosition = layout.findFirstVisibleItemPosition();
	        for (ProRecycleView.ViewHolder holder : mAdapter.getHolders()) {
	            if (holder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex() == firstVisiableItemPosition) {
	                int[] location = new int[2];
	                holder.itemView.getLocationInWindow(location);
	                int position=(int)(holder.measureGroupShapeView.getMeasureGroupShape().getPositionStartY()-location[1]);
	                return position;
	                
	            }
	        }
	        
	        return scrollPosition;
	    }
	@Override
	protected void doRepeat() {
		// for repeat mode , jump to the start of start measure part
		playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
		
		// Only the index, marks and scroll change here; no timer tasks are touched in this method.
		setPlayIndexsAndSelectedStateToView();
		scrollToPlayingBeat();
		if(onPlayRepeatListener!=null){
			onPlayRepeatListener.onRepeat(this, AppSettings.isBackCountDefault());
		}
		
	}
	@Override
	protected void doPlayerEnded() {
		// Returns to the prepared state at beat 0; no task cancellation happens in this method.
		playState=PlayingState.STATE_PREPARE_PLAYING;
		playBeatIndex=0;
		
		setPlayIndexsAndSelectedStateToView();
		// Scrolls up by the stored offset, back to the top.
		smoothScrollBy(0, -scrollPosition);
		if(onPlayEndedListener!=null){
			onPlayEndedListener.onPlayEnded(this);
		}
		
		if(onScoreResultCreatedListener!=null){
			onScoreResultCreatedListener.onResultCreated(null);
		}
		
		
	}
	@Override
	public void doRestart() {
		cancleTask();
		
		// Read before playState is reset below, since isPlaying checks it; the restart listener
		// gets whether playback was running.
		boolean isPlaying=isPlaying();
		
		playState=PlayingState.STATE_PREPARE_PLAYING;
		isRepeatOpen = false;
        playBeatIndex = 0;
        playStartMeasureIndex = 0;
        playEndMeasureIndex = measureShapeArr.length - 1;
        speed = 1.0f;
		setPlayIndexsAndSelectedStateToView();
		
		 // The offset is refreshed, then the list jumps (not smoothly) back to the top.
		 scrollPosition = getResetScrollPosition();
		 scrollBy(0, -scrollPosition);
		 
		 if(onRestartListener!=null){
				onRestartListener.onRestart(this,isPlaying);
			}
	}
	  @Override
	  public void setPlayIndexsAndSelectedStateToView() {
	        // Repeat-range measures are marked selected and every start/end flag is cleared, so
	        // after the check below only the current range's boundary measures carry them.
	        for (int i = 0; i <= measureShapeArr.length - 1; i++) {
	            if (isRepeatOpen && i >= playStartMeasureIndex && i <= playEndMeasureIndex) {
	                measureShapeArr[i].setIsSelected(true);
	            } else {
	                measureShapeArr[i].setIsSelected(false);
	            }
	            
	            measureShapeArr[i].setIsSelectedStart(false);
	            measureShapeArr[i].setIsSelectedEnd(false);
	        }
	        
	        if(isRepeatOpen){
	            measureShapeArr[playStartMeasureIndex].setIsSelectedStart(true);
	            measureShapeArr[playEndMeasureIndex].setIsSelectedEnd(true);
	        }
	        
	        // Only the beat at playBeatIndex is flagged playing; notifyDataSetChanged then redraws
	        // every row.
	        int size=beatShapeArr.length;
	        for(int i=0;i<size;i++){
	        	beatShapeArr[i].setIsPlaying(i==playBeatIndex);
	        }
	        
	        mAdapter.notifyDataSetChanged();
	    }
	
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// Keeps scrollPosition in step with user scrolling, so later smoothScrollBy deltas are
		// computed from where the list really is.
		scrollPosition=getResetScrollPosition();
	}
	
	//the start position of the begin measure to be select
	private int getScrollPositionByPlayStartMeasureIndex() {
		// The target offset puts the start measure's row at the top, clamped into 0..totalHeight
		// minus view height, and is returned as a delta from scrollPosition. Example: top 900,
		// totalHeight 1600, view 800, scrollPosition 300: 900 is clamped to 800, giving 500.
		int position=(int)measureShapeArr[playStartMeasureIndex].getPositionStartY();
		
		if(position<0){
			position=0;
		}
		if(position>getTotalHeight()-getMeasuredHeight()){
			position=(int)(getTotalHeight()-getMeasuredHeight());
			
		}
		position=position-scrollPosition;
		return position;
	}
	@Override
	public void closeRepeatMode() {
		// Calling while repeat is off does nothing; the current beat stays where it is.
		if(isRepeatOpen){
			isRepeatOpen=false;
			playStartMeasureIndex=0;
			playEndMeasureIndex=measureShapeArr.length-1;
			this.setPlayIndexsAndSelectedStateToView();
		}
	}
	@Override
	public void openRepeatMode(int startMeasureIndex, int endMeasureIndex) {
		// While repeat is already open this does nothing; setRepeatStartIndex and
		// setRepeatEndIndex move the bounds instead.
		if(!isRepeatOpen){
			isRepeatOpen=true;
			playStartMeasureIndex=startMeasureIndex;
			playEndMeasureIndex=endMeasureIndex;
			// Playback jumps to the first beat of the start measure.
			playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
			setPlayIndexsAndSelectedStateToView();
			
			// Scrolls only when the start measure's top is outside the viewport; the value is a
			// vertical delta.
			if(needScrollByPlayStartMeasureIndex()){
				int xPostion=getScrollPositionByPlayStartMeasureIndex();
				smoothScrollBy(0,xPostion);
			}
		}
	}
	@Override
	public void setRepeatStartIndex(int index) {
		// Setting the start also moves the playing beat to that measure's first beat.
		playStartMeasureIndex=index;
		playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
		setPlayIndexsAndSelectedStateToView();
		
		if(needScrollByPlayStartMeasureIndex()){
			int xPostion=getScrollPositionByPlayStartMeasureIndex();
			smoothScrollBy(0,xPostion);
		}
	}
	
	/**
	 * True when the start measure's top lies below the viewport's bottom edge (top minus view
	 * height beyond the offset) or above its top edge; a measure whose top shows but whose bottom
	 * is cut off does not count.
	 */
	private boolean needScrollByPlayStartMeasureIndex(){
		return measureShapeArr[playStartMeasureIndex].getPositionStartY()-getMeasuredHeight()>scrollPosition
				||measureShapeArr[playStartMeasureIndex].getPositionStartY()<scrollPosition;
	}
	@Override
	public void setRepeatEndIndex(int index) {
		playEndMeasureIndex=index;
		// Changing the end also sends the playing beat back to the start measure's first beat.
		playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
		setPlayIndexsAndSelectedStateToView();
		
		if(needScrollByPlayEndMeasureIndex()){
			int xPostion=getScrollPositionByPlayEndMeasureIndex();
			smoothScrollBy(0,xPostion);
		}
		
	}
	
	/**
	 * The first test is true when the end measure's bottom lies below the viewport's bottom edge.
	 */
	private boolean needScrollByPlayEndMeasureIndex(){
		return measureShapeArr[playEndMeasureIndex].getPositionEndY()-getMeasuredHeight()>scrollPosition
				||measureShapeArr[playStartMeasureIndex].getPositionEndY()<scrollPosition;
	}
	
	/**
	 * The target offset places the end measure's bottom at the viewport's bottom, clamped into
	 * 0..totalHeight minus view height, and is returned as a delta from scrollPosition. Example:
	 * bottom 1400, view 800, totalHeight 1600, scrollPosition 200 give 600, within range, so 400.
	 */
	private int getScrollPositionByPlayEndMeasureIndex() {
		
		int position=(int)measureShapeArr[playEndMeasureIndex].getPositionEndY();
		
		position=position-getMeasuredHeight();
		
		if(position<0){
			position=0;
		}
		if(position>getTotalHeight()-getMeasuredHeight()){
			position=(int)(getTotalHeight()-getMeasuredHeight());
			
		}
		position=position-scrollPosition;
		
		return position;
	
		
	}
	private float getTotalWidth() {
		
		float totalWidth=measureShapeArr.length>0?measureShapeArr[measureShapeArr.length-1].getPositionEndXInTotalAsSingleLine():0;
		return totalWidth;
	}
	@Override
	protected void onPlaying(int beatIndex) {
		// Moves the playing mark to beatIndex, scrolls when needScrollWhenPlaying says so and
		// reports the index.
		this.playBeatIndex=beatIndex;
		setPlayIndexsAndSelectedStateToView();
		scrollToPlayingBeat();
		if(onPlayingListener!=null){
			onPlayingListener.onPlayingIndex(beatIndex);
		}
		
	}
	/**
	 * Scrolling is needed when the beat is in a different row from playingGroupIndex, or its row's
	 * top is above the offset, or its bottom is below offset plus view height; an empty track
	 * never scrolls.
	 */
	private boolean needScrollWhenPlaying() {
		boolean result=false;
		int length=beatShapeArr.length;
		if(length==0){
			return false;
		}
		if(playingGroupIndex!=beatShapeArr[playBeatIndex].getGroupIndex()){
			result=true;
		}else if(beatShapeArr[playBeatIndex].getPositionStartY()<scrollPosition){
			result=true;
		}else if(beatShapeArr[playBeatIndex].getPositionEndY()>scrollPosition+getMeasuredHeight()){
			result=true;
		}
		return result;
	}
	@Override
	public int getCurrentSelectedMeaureIndex() {
		// Requires a prepared track with at least one beat.
		return beatShapeArr[playBeatIndex].getMeasureIndex();
	}
	@Override
	public boolean isRepeatOpen() {
		
		return isRepeatOpen;
	}
	@Override
	public int getTotalMeasureCount() {
		
		return measureShapeArr.length;
	}
	@Override
	public long getTotalTime() {
		// Rounded end time of the last beat; the length-1 > 0 test makes a track with a single
		// beat report 0, the same as an empty one.
		long result=beatShapeArr.length-1>0? Math.round(beatShapeArr[beatShapeArr.length-1].getEndTime()):0;
		return result;
	}

	@Override
	public void initSongRenderInfor(Song song,int trackIndex) {
		  // Nothing changes when song is null. Below, measureShapeArr, beatShapeArr and
		  // measureGroupShapeArr are locals that shadow the fields; the fields are replaced only
		  // at the end.
		  if(song!=null){
	  	MusicScoreInfor musicScoreInfor=song.getMusicScoreInfor();
	  	MusicScoreRender musicScoreRender=song.getMusicScoreRender();
	  			
	  	// Render measures point into measureInforArr through measureInforIndex, so the code allows
	  	// one infor measure to back several rendered ones, while beats are consumed in order from
	  	// beatRenderArr.
	  	List<MeasureInfor> measureInforArr=musicScoreInfor.trackInforArr.get(trackIndex).measureInforArr;
	  	song.getMusicScore().getMeasureHeader();
	  	LyricsRender[] lyricsRenders=song.getMusicScoreRender().trackRenderArr[trackIndex].lyricsRenderArr;
	  
	  	MeasureRender[] measureRenderArr=musicScoreRender.trackRenderArr[trackIndex].measureRenderArr;
	  	ChordRender[] chordRenderArr=musicScoreRender.trackRenderArr[trackIndex].chordRenderArr;
	  	BeatRender[] beatRenderArr=musicScoreRender.trackRenderArr[trackIndex].beatRenderArr;
	  	double[] beatTimeArr=musicScoreRender.trackRenderArr[trackIndex].beatTimeArr;
	  	
	  	MeasureShape[] measureShapeArr=new MeasureShape[measureRenderArr.length];
	  	// Sized from beatRenderArr; the loop relies on it holding one entry per beat of each
	  	// rendered measure, in order, with beatTimeArr indexed the same way.
	  	BeatShape[] beatShapeArr=new BeatShape[beatRenderArr.length];

	  	  double measureStartTime=0;
        double beatStartTime=0;
        
        //get beatshape and measureshape
        int beatIndex=0;
	  	for(int i=0,length=measureShapeArr.length;i<length;i++){
	  		MeasureShape measureShape=new MeasureShape(this.getContext(),shapeHelper);
	  		
	  		MeasureInfor measureInfor=measureInforArr.get(measureRenderArr[i].measureInforIndex);
	  		MeasureInfor preMeasureInfor=((i-1)<0)?null:measureInforArr.get(measureRenderArr[i-1].measureInforIndex);
	  		MeasureInfor nextMeasureInfor=((i+1)<length)?measureInforArr.get(measureRenderArr[i+1].measureInforIndex):null;
	  		
	  		MeasureRender measureRender=measureRenderArr[i];
	  		MeasureRender preMeasureRender=((i-1)<0)?null:measureRenderArr[i-1];
	  		MeasureRender nextMeasureRender=((i+1)<length)?measureRenderArr[i+1]:null;
	  		
	  		BeatShape[] beatShapes=new BeatShape[measureInfor.beatInforArr.size()];
	  		
	  		// beatStartTime and beatEndTime carry across measures, so times are cumulative for the
	  		// whole track.
	  		double beatEndTime=beatStartTime;
	  		//chord tracking starts over in every measure
	  		ChordInfor preBeatDrawChordInfor=null;
	  		for(int j=0,size=beatShapes.length;j<size;j++,beatIndex++){
	  			BeatShape beatShape=new BeatShape(this.getContext(),shapeHelper);
	  			BeatRender beatRender=beatRenderArr[beatIndex];
	  			BeatRender preBeatRender=((beatIndex-1)<0)?null:beatRenderArr[beatIndex-1];
	  			BeatRender nextBeatRender=((beatIndex+1)<beatRenderArr.length)?beatRenderArr[beatIndex+1]:null;
                
                BeatInfor beatInfor=measureInfor.beatInforArr.get(j);
                // Neighbour infors cross measure edges: the first beat's previous is the last beat
                // of the previous rendered measure, and the last beat's next is the next measure's
                // first.
                BeatInfor preBeatInfor=((j-1)<0)?((preMeasureInfor==null)?null:preMeasureInfor.beatInforArr.get(preMeasureInfor.beatInforArr.size()-1)):measureInfor.beatInforArr.get(j-1);
                BeatInfor nextBeatInfor=((j+1)<beatShapes.length)?measureInfor.beatInforArr.get(j+1):((nextMeasureInfor==null)?null:nextMeasureInfor.beatInforArr.get(0));
                
                // Each beat's length is its beatTimeArr value scaled by 1000, added to the running
                // end. Example: lengths 0.5 and 0.25 give beats spanning 0..500 and 500..750.
                double time=beatTimeArr[beatIndex]*1000;
                beatEndTime=beatEndTime+time;
                
                //init begin beatshape;
                ChordInfor chordInfor=beatInfor.chordInfor;
                
                // A beat without its own chord inherits the one in effect earlier in the measure,
                // and drawChordInfor keeps a chord only where its name changes. Example: chords C,
                // none, C, G give effect C, C, C, G and draw C, none, none, G. As tracking resets
                // each measure, a measure's leading chordless beats have no effect chord.
                ChordInfor effectChordInfor=chordInfor;
                if(effectChordInfor==null){
                	effectChordInfor=preBeatDrawChordInfor;
                }
                
                ChordInfor drawChordInfor=effectChordInfor;
                
                if(effectChordInfor==null){
                	drawChordInfor=null; //no chord yet, nothing to draw
                }else if(preBeatDrawChordInfor!=null&&preBeatDrawChordInfor.name.equals(effectChordInfor.name)){ 
                	drawChordInfor=null; //only draw the beginning
                }
              
                preBeatDrawChordInfor=effectChordInfor;
                
                beatShape.setBeatIndex(beatIndex);
                beatShape.setBeatRender(beatRender);
                beatShape.setPreBeatRender(preBeatRender);
                beatShape.setNextBeatRender(nextBeatRender);
                beatShape.setBeatInfor(beatInfor);
                beatShape.setPreBeatInfor(preBeatInfor);
                beatShape.setNextBeatInfor(nextBeatInfor);
                beatShape.setMeasureIndex(i);
                beatShape.setBeatIndexInMeaure(j);
                beatShape.setDrawChordInfor(drawChordInfor);
                beatShape.setEffectChordInfor(effectChordInfor);
                beatShape.setStartTime(beatStartTime);
                beatShape.setEndTime(beatEndTime);
                // Called last, once render, infor, chord and time data are all set on the beat.
                beatShape.initDrawNotesInfor();
             
                beatShapes[j]=beatShape;
                beatShapeArr[beatIndex]=beatShape;
                //beat ended
	    		
                beatStartTime=beatEndTime;
	  		}
	  		
	  		measureShape.setPreMeasureShape((i==0)?null:measureShapeArr[i-1]);
	  		measureShape.setStartTime(measureStartTime);
	  		measureShape.setCapo(musicScoreRender.trackRenderArr[trackIndex].capo);
	  		measureShape.setEndTime((float)beatEndTime);
	  		measureShape.setBeatShapes(beatShapes);
	  		measureShape.setMeasureCount(length);
	  		measureShape.setMeasureInfor(measureInfor);
	  		measureShape.setPreMeasureInfor(preMeasureInfor);
	  		measureShape.setNextMeasureInfor(nextMeasureInfor);
	  		
	  		measureShape.setPreMeasureRender(preMeasureRender);
	  		measureShape.setMeasureRender(measureRender);
	  		measureShape.setNextMeasureRender(nextMeasureRender);
	  		
	  		measureShape.setMeasureIndex(i);
	  		measureShape.initInfor();
	  		
	  		measureShapeArr[i]=measureShape;
	        //measureShape ended  	
	  		
	  		measureStartTime=beatEndTime;
	  	}
	  	
	  	//set lyrics, neighbour beats and base size of every beat
	  	for(int i=0;lyricsRenders!=null&&i<lyricsRenders.length;i++){
	  		// Lyrics are attached by beatRenderIndex before the next loop computes base widths, so
	  		// those widths are taken with lyrics in place.
	  		beatShapeArr[lyricsRenders[i].beatRenderIndex].setLyric(lyricsRenders[i].data);
	  		beatShapeArr[lyricsRenders[i].beatRenderIndex].initLyricsBaseWidth();
	  	}
	  	for(int i=0;i<beatShapeArr.length;i++){
            BeatShape preBeatShape=(i==0)?null:beatShapeArr[i-1];
            BeatShape nextBeatShape=(i==beatShapeArr.length-1)?null:beatShapeArr[i+1];
            
            beatShapeArr[i].setPreBeatShape(preBeatShape);
            beatShapeArr[i].setNextBeatShape(nextBeatShape);
            
            // Base widths come from ShapeHelper.getMultipleRowsBeatMinWidth for the beat's
            // measure; every beat's base height is one row.
            beatShapeArr[i].setBaseWidth(ShapeHelper.getMultipleRowsBeatMinWidth(shapeHelper, measureShapeArr[beatShapeArr[i].getMeasureIndex()], beatShapeArr[i]));
            beatShapeArr[i].setBaseHeight(shapeHelper.measureHeight);
        }

        //list and put the measure info into proper group shape
	  	ArrayList<Integer[]> measureGroups=new ArrayList<>();
	  	// Greedy row packing; each entry is {first measure, measure count, 1 if a lone measure is
	  	// wider than the screen else 0}. flag marks a fresh row, which first pays the group start
	  	// and end margins; each measure adds its head (start width plus header when drawn, or the
	  	// first beat's lyric supplement if larger), its beats' base widths and its end width.
	  	int proShowScreenWidth=shapeHelper.proShowScreenWidth;
	    float currentWidth=0;
	    int currentCount=0;
	    boolean flag=true;
	    int start=0;
	    for(int i=0;i<measureShapeArr.length;i++){
	    	currentCount++;
	    	MeasureShape measureShape=measureShapeArr[i];
	    	if(flag){
	    		currentWidth=shapeHelper.measureGroupEndWidth+currentWidth+shapeHelper.measureGroupStartWidth;
	    		flag=false; 
	    	}
	    	float headWidth=shapeHelper.measureStartWidth+0+(measureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0);
	    	
	    	BeatShape beatShape=measureShape.getBeatShape(0);

	    	headWidth=Math.max((beatShape.isNeedSupplementMeasureHeadByLyric())?beatShape.getMeasureHeadLyricSupplementWidth():0, headWidth);
	    	currentWidth=currentWidth+headWidth;
	    	
            int index=beatShape.getBeatIndex();
	    	for(int j=0,size=measureShape.getBeatShapes().length;j<size;j++,index++){
	    		BeatShape beatShapeElement=beatShapeArr[index];
	    		currentWidth=currentWidth+beatShapeElement.getBaseWidth();
	    	}
	    	currentWidth=currentWidth+shapeHelper.measureEndWidth;
	    	// On overflow a lone measure becomes its own horizontally scrolled row; otherwise the
	    	// row closes before this measure and i steps back so the measure opens the next row.
	    	// Example: screen 1000, margins 40, measures 300 each: 340, 640, 940, then 1240 closes
	    	// {0,3,0} and measure 3 restarts at 340.
	    	if(currentWidth>proShowScreenWidth){
	    		if(currentCount==1){
	    			measureGroups.add(new Integer[]{start,currentCount,1});
	    			start+=currentCount;
	    			currentCount=0;
	    			currentWidth=0;
	    			flag=true;
	    		}else{
	    			measureGroups.add(new Integer[]{start,currentCount-1,0});
	    			start+=currentCount-1;
	    			currentCount=0;
	    			currentWidth=0;
	    			flag=true;
	    			i=i-1;
	    		}
	    	}else if(currentCount==MaxGroupCount){
	    		measureGroups.add(new Integer[]{start,currentCount,0});
	    		start+=currentCount;
	    		currentCount=0;
	    		currentWidth=0;
	    		flag=true;
	    	}
	    	
	    	// After the last measure an open row is closed; when the loop has just closed one,
	    	// flag is already true and nothing is added twice. An empty track yields no rows.
	    	if(i==measureShapeArr.length-1&&!flag){
	    		measureGroups.add(new Integer[]{start,currentCount,0});
	    		currentCount=0;
	    		currentWidth=0;
	    		flag=true;
	    	}
	    }
	    
	    //init group and fixed measure and beat offset!
	    MeasureGroupShape[] measureGroupShapeArr=new MeasureGroupShape[measureGroups.size()];   
	    
	    currentWidth=0;
        for(int i=0,size=measureGroupShapeArr.length;i<size;i++){
        	// Rows stack top to bottom, each one measureHeight tall.
        	float currentTop=i*shapeHelper.measureHeight;
        	float currentBottom=(i+1)*shapeHelper.measureHeight;
        	float currentHeight=shapeHelper.measureHeight;
        	
        	Integer[] dn=measureGroups.get(i);
        	
        	
        	int beatCount=0;
        	int beatIndexInGroup=0;
        	// startMeasureWidth is where this row begins when all rows are laid end to end as one
        	// line; currentWidth carries that running total from the previous row, starting at 0.
        	float startMeasureWidth=currentWidth;
        	boolean isHorizontalNeedScroll=dn[2]==1;
        	
        	MeasureShape[] subMeasureShapes=new MeasureShape[dn[1]];
        	//get beatcountInGroup and mesureShapeGroup subMeasureShape;
        	//the group's own width is measured from zero
        	currentWidth=shapeHelper.measureGroupStartWidth;
        	// First pass: recomputes the row's natural width from zero, tags each beat with the
        	// row index and counts the row's beats.
        	for(int j=0,position=dn[0],size2=dn[1];j<size2;j++,position++){
        		MeasureShape measureShape=measureShapeArr[position];
        		
        		float headWidth=shapeHelper.measureStartWidth+0+(measureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0);
    	    	
    	    	BeatShape beatShape=measureShape.getBeatShape(0);

    	    	headWidth=Math.max((beatShape.isNeedSupplementMeasureHeadByLyric())?beatShape.getMeasureHeadLyricSupplementWidth():0, headWidth);
    	    	currentWidth=currentWidth+headWidth;
    	    	
                int index=beatShape.getBeatIndex();
    	    	for(int k=0,size3=measureShape.getBeatShapes().length;k<size3;k++,index++){
    	    		BeatShape beatShapeElement=beatShapeArr[index];
    	    		currentWidth=currentWidth+beatShapeElement.getBaseWidth();
    	    		
    	    		beatShapeElement.setGroupIndex(i);
    	    		beatCount+=1;
    	    	}
    	    	
    	    	currentWidth=currentWidth+shapeHelper.measureEndWidth;
        		subMeasureShapes[j]=measureShape;
 	    	}
        	
        	subMeasureShapes[0].setIsStartInGroup(true);
        	subMeasureShapes[subMeasureShapes.length-1].setIsEndInGroup(true);
        	
        	//get offset of every measureShape and beatShape;
        	float contentWidth=currentWidth+shapeHelper.measureGroupEndWidth;
        	
        	// Space left on the screen is shared evenly by the row's beats. Example: screen 1000,
        	// content 880 and 6 beats give each beat 20 extra. A scrolled row's residue is
        	// negative and is not applied.
        	float residueWidth=proShowScreenWidth-contentWidth;
        	float beatOffset=residueWidth/beatCount;
        	// Adding measureOffset turns a single-line X into an X relative to this row.
        	float measureOffset=0-startMeasureWidth;
        	// The second pass restarts from the row's single-line start.
        	currentWidth=startMeasureWidth+shapeHelper.measureGroupStartWidth;
        	for(int j=0,position=dn[0],size2=dn[1];j<size2;j++,position++){
        		MeasureShape measureShape=measureShapeArr[position];
        		
        		BeatShape[] beatShapes=measureShape.getBeatShapes();
        		
        		float positionStartXInTotalAsSingleLine=currentWidth;
        		float positionStartXInMeasureGroup=positionStartXInTotalAsSingleLine+measureOffset;
        		float positionStartXInMeasure=0;
        		
        		
        		float headWidth=shapeHelper.measureStartWidth+0+(measureShape.isNeedDrawHeader()?shapeHelper.measureHeadWidth:0);
    	    	
    	    	BeatShape beatShape=measureShape.getBeatShape(0);

    	    	headWidth=Math.max((beatShape.isNeedSupplementMeasureHeadByLyric())?beatShape.getMeasureHeadLyricSupplementWidth():0, headWidth);
    	    	currentWidth=currentWidth+headWidth;
    	    	
    	    	
    	    	for(int k=0,size3=beatShapes.length;k<size3;k++){
    	    		BeatShape beatShapeElement=beatShapes[k];
    	    		
    	    		beatShapeElement.setBeatIndexInGroup(beatIndexInGroup++);
    	    		beatShapeElement.setBeatCountInGroup(beatCount);
    	    		
    	    		float realWidth;
    	    		if(isHorizontalNeedScroll){
    	    			realWidth=beatShapeElement.getBaseWidth();
    	    		}else{
    	    			realWidth=beatShapeElement.getBaseWidth()+beatOffset;
    	    		}
    	    		

    	    		float realHeight=currentHeight;
    	    		float positionStartY=currentTop;
    	    		float positionEndY=currentBottom;
    	    	
    	    		float positionStartXInTotalAsSingleLine2=currentWidth;
    	    		float positionStartXInMeasureGroup2=currentWidth+measureOffset;
    	    		// X values are kept in three frames: single line, row (single line plus
    	    		// measureOffset) and measure (single line minus the measure's start).
    	    		float positionStartXInMeasure2=currentWidth-positionStartXInTotalAsSingleLine;
    	    		
    	    		float positionEndXInTotalAsSingleLine=currentWidth+realWidth;
    	    		float positionEndXInMeasureGroup=positionEndXInTotalAsSingleLine+measureOffset;
    	    		float positionEndXInMeasure=positionEndXInTotalAsSingleLine-positionStartXInTotalAsSingleLine;
    	    		
    	    		currentWidth=currentWidth+realWidth;

    	    		beatShapeElement.setRealWidth(realWidth);
    	    		beatShapeElement.setRealHeight(realHeight);
    	    		
    	    		beatShapeElement.setPositionStartY(positionStartY);
    	    		beatShapeElement.setPositionEndY(positionEndY);
    	    		
    	    		beatShapeElement.setPositionStartXInTotalAsSingleLine(positionStartXInTotalAsSingleLine2);
    	    		beatShapeElement.setPositionStartXInMeasure(positionStartXInMeasure2);
    	    		beatShapeElement.setPositionStartXInMeasureGroup(positionStartXInMeasureGroup2);
    	    		
    	    		beatShapeElement.setPositionEndXInTotalAsSingleLine(positionEndXInTotalAsSingleLine);
    	    		beatShapeElement.setPositionEndXInMeasureGroup(positionEndXInMeasureGroup);
    	    		beatShapeElement.setPositionEndXInMeasure(positionEndXInMeasure);
 	    	 }

        	//measureShape
        	currentWidth=currentWidth+shapeHelper.measureEndWidth;
        	
        	
    		// A measure's width spans its head, its stretched beats and its end width.
    		measureShape.setWidth(currentWidth-positionStartXInTotalAsSingleLine);
    		measureShape.setHeight(currentHeight);
    		
    		measureShape.setPositionStartY(currentTop);
    		measureShape.setPositionEndY(currentBottom);
    		
    		measureShape.setPositionStartXInTotalAsSingleLine(positionStartXInTotalAsSingleLine);
    		measureShape.setPositionEndXInTotalAsSingleLine(currentWidth);
    		
    		measureShape.setPositionStartXInGroup(positionStartXInMeasureGroup);
    		measureShape.setPositionEndXInGroup(currentWidth+measureOffset);
    		
    		measureShape.setPositionStartXInMeasure(positionStartXInMeasure);
    		measureShape.setPositionEndXInMeasure(currentWidth-positionStartXInTotalAsSingleLine);
 	    	}
        	
        	//group shape
        	currentWidth=currentWidth+shapeHelper.measureGroupEndWidth;
        	MeasureShape firstMeasure=subMeasureShapes[0];
        	MeasureShape lastMeasureShape=subMeasureShapes[subMeasureShapes.length-1];
        	// The row's time span runs from its first beat's start to its last measure's end.
        	double startTime=firstMeasure.getBeatShape(0).getStartTime();
        	double endTime=lastMeasureShape.getEndTime();

            
        	float groupTop=currentTop;
        	float groupBottom=currentBottom;
        	float height=shapeHelper.measureHeight;
        	float startGroupMeasuresXLocationValue=startMeasureWidth;
        	float endMeasuregroupXLocationValue=currentWidth;
        	float positionStartXInTotalAsSingleLine=startGroupMeasuresXLocationValue;
        	float positionEndXInTotalAsSingleLine=endMeasuregroupXLocationValue;
        	float width=currentWidth-startMeasureWidth;
        	
        	MeasureGroupShape measureGroupShape=new MeasureGroupShape(this.getContext(),shapeHelper);
        	measureGroupShape.setTitle(song.getMusicScore().getTitle());
        	measureGroupShape.setMeasureShapeArr(subMeasureShapes);
        	
        	measureGroupShape.setPositionStartXInTotalAsSingleLine(positionStartXInTotalAsSingleLine);
        	measureGroupShape.setPositionEndXInTotalAsSingleLine(positionEndXInTotalAsSingleLine);
        	// startMeasureWidth plus measureOffset is 0, so the row starts at its own origin.
        	measureGroupShape.setPositionStartXInGroup(startMeasureWidth+measureOffset);
        	measureGroupShape.setPositionEndXInGroup(0);
        	measureGroupShape.setGroupIndex(i);
        	
        	measureGroupShape.setIsHorizontalNeedScroll(isHorizontalNeedScroll); //one measure's case 
        	
        	measureGroupShape.setWidth(width);
        	measureGroupShape.setPositionStartY(groupTop);
        	measureGroupShape.setPositionEndY(groupBottom);
        	measureGroupShape.setHeight(height);
        	
        	measureGroupShape.setStartTime(startTime);
        	measureGroupShape.setEndTime(endTime);
        	measureGroupShape.setBeatCount(beatCount);
        	
        	measureGroupShapeArr[i]=measureGroupShape;
        }
	   
	    // Fields are replaced only once all three arrays are complete; totalHeight follows the
	    // number of rows.
	    this.measureShapeArr=measureShapeArr;
	    this.beatShapeArr=beatShapeArr;
	    this.measureGroupShapeArr=measureGroupShapeArr;
	    this.totalHeight=measureGroupShapeArr.length*shapeHelper.measureHeight;
		}
	}
	@Override
	public double getPlayingTime() {
		double result=0;
		// An empty track reports 0; otherwise the current beat's start through ShapeHelper.getTime
		// at the current speed, so the value moves in whole-beat steps.
		if(beatShapeArr.length==0){
			return 0;
		}
		 
		result =ShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(),speed);
		return result;
	}
	@Override
	public boolean isPlaying() {
		return this.playState==PlayingState.STATE_PLAYING;
	}
	@Override
	public void release() {
		// Playback stops first, then all arrays become empty so the adapter shows no rows.
		this.doPause();
		
		this.measureGroupShapeArr = new MeasureGroupShape[0];
		this.measureShapeArr=new MeasureShape[0];
		this.beatShapeArr=new BeatShape[0];
		mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemSelected(BeatShape view, int position, int row, int column) {
		synchronized(playState){
			// A tap on a beat stops playback, firing the pause listener even if nothing was
			// playing, and makes the tapped beat current.
			playState=PlayingState.STATE_PREPARE_PLAYING;
			cancleTask();
			if(onPlayPauseListener!=null){
				onPlayPauseListener.onPlayPasue(this);
			}
			this.playBeatIndex=position;
			setPlayIndexsAndSelectedStateToView();
			scrollToPlayingBeat();
			if(onItemSelecteListener!=null){
				onItemSelecteListener.onItemSelected(view, position, row, column);
			}
		}
		
	}
	@Override
	public void onPlayingIndexChanged(Object view, BeatShape beatShape) {
		 // While playing, the row view that changed is reset through scrollToReset; view must be a
		 // ProMeasureGroupShapeView or the cast throws ClassCastException.
		 if(this.isPlaying()){
			 ((ProMeasureGroupShapeView)view).scrollToReset();
		 }
	}


	
}
