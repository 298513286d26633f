/*
 * A horizontally scrolling, single-row tab view that turns a Song into measure-group, measure and
 * beat shapes and plays them back. Shapes are built in initSongRenderInfor and handed to the
 * adapter, so doInit must run before any play, seek or repeat call. Playback schedules one timer
 * task per remaining beat, plus a final one at the end of the last beat. The base class routes
 * those tasks back into onPlaying, doRepeat or doPlayerEnded. playBeatIndex, the start and end
 * measure indexes, speed, asStartPlayTime and scrollPosition are shared state; each change is
 * followed by setPlayIndexsAndSelectedStateToView and usually by a scroll.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

import me.evtatia.app.config.AppConfig;
import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.util.AppSettings;

public class ProSingleRowView extends ProSixlineRecyclerView {

    public ProSingleRowView(Context context) {
        super(context);
        init(false);
    }

    /**
     * isCanExpand is passed to setItemClickable before init runs.
     */
    public ProSingleRowView(Context context, boolean isCanExpand) {
        super(context);
        setItemClickable(isCanExpand);
        init(false);
    }

    public ProSingleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public ProSingleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(false);
    }

    @Override
    protected void init(boolean islineWrap) {
        super.init(islineWrap);
    }

    @Override
    public int getBeatCounts() {
        return beatShapeArr.length;
    }

    @Override
    public void doInit(Song song, int trackIndex, int volumeStatus) {
        synchronized (playState){
            this.playState=PlayingState.STATE_DEFAULT;
            this.initSongRenderInfor(song, trackIndex, volumeStatus);
            isRepeatOpen=false;
            playBeatIndex=0;
            playStartMeasureIndex=0;
            playEndMeasureIndex=measureShapeArr.length-1;
            speed=1f;
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            setPlayIndexsAndSelectedStateToView();
            this.playState=PlayingState.STATE_PREPARE_PLAYING;
            if(onInitedListener!=null)onInitedListener.onInited(this);
        }
    }

    @Override
    public void setGameMode(){}

    @Override
    public void doPlay() {
        synchronized (playState){
            if(beatShapeArr.length>0){
                if(playState!=PlayingState.STATE_PLAYING||playState!=PlayingState.STATE_DEFAULT){
                    playState=PlayingState.STATE_PLAYING;
                    cancleTask();
                    setPlayIndexsAndSelectedStateToView();
                    scrollToPlayingBeat();
                    // The index is clamped into 0..length-1 before it is used to read a beat, so a
                    // stale index from an older shape array cannot go out of bounds.
                    if (playBeatIndex >= beatShapeArr.length)
                        playBeatIndex =  beatShapeArr.length - 1;
                    if (playBeatIndex < 0)
                        playBeatIndex = 0;
                    int startTime = (int) (beatShapeArr[playBeatIndex].getStartTime() / speed);
                    mTimer = new Timer();
                    // Global index of the last beat in playEndMeasureIndex, so scheduling stops at
                    // the end of the repeat range when one is set, or at the song's end otherwise.
                    int lastBeatIndex=measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length-1).getBeatIndex();
                    int tempStartBeatIndex = playBeatIndex;
                    long now = System.currentTimeMillis();
                    // asStartPlayTime is back-dated so that the current beat falls at now.
                    // Example: if getTime gives 2000 for the current beat and 2500 for the next,
                    // the next beat's delay is 500 ms. The current beat's own delay is 0, so it is
                    // not scheduled.
                    asStartPlayTime = now - AutoShapeHelper.getTime(0, beatShapeArr[tempStartBeatIndex].getStartTime(),
                            speed);
                    for (int i = tempStartBeatIndex; i <= lastBeatIndex; i++) {
                        double delay = asStartPlayTime - now
                                + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);

                        if (delay > 0) {
                            // Flag 1 is used for each beat-start task.
                            mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) delay);
                        }
                    }

                    double delay = asStartPlayTime - now
                            + AutoShapeHelper.getTime(0, beatShapeArr[lastBeatIndex].getEndTime(), speed);

                    if (delay > 0) {
                        // Flag 2 is scheduled once, at the end time of the last beat in range.
                        mTimer.schedule(new PlayTimerTask(mHandler, lastBeatIndex, 2), (long) delay);
                    }
                    if(onPlayStartListener!=null){
                        onPlayStartListener.onPlayStart(this, startTime);
                    }
                }
            }
        }
    }

    @Override
    public void doPause() {
        synchronized (playState){
            playState=PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();
        }
    }

    @Override
    public void doChangeSpeed(float speed) {
        synchronized (playState){
            // Speed is stored even when not playing, so the next doPlay uses it. When playing,
            // every task is cancelled and rescheduled from playBeatIndex with a new
            // asStartPlayTime, so the current beat stays anchored at now under the new speed.
            this.speed=speed;
            if(playState==PlayingState.STATE_PLAYING){
                cancleTask();

                mTimer = new Timer();
                int lastBeatIndex=measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length-1).getBeatIndex();
                int tempStartBeatIndex = playBeatIndex;
                long now = System.currentTimeMillis();
                asStartPlayTime = now - AutoShapeHelper.getTime(0, beatShapeArr[tempStartBeatIndex].getStartTime(),
                        speed);
                for (int i = tempStartBeatIndex; i <= lastBeatIndex; i++) {
                    double delay = asStartPlayTime - now
                            + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);

                    if (delay > 0) {
                        mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) delay);
                    }
                }

                double delay = asStartPlayTime - now
                        + AutoShapeHelper.getTime(0, beatShapeArr[lastBeatIndex].getEndTime(), speed);

                if (delay > 0) {
                    mTimer.schedule(new PlayTimerTask(mHandler, lastBeatIndex, 2), (long) delay);
                }
            }
        }
    }

    @Override
    public void doChangeTracksOrChangeShowState(Song song, int trackIndex, int volumeStatus) {
        if(this.isPlaying()){
            cancleTask();
            this.initSongRenderInfor(song, trackIndex, volumeStatus);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            long now = System.currentTimeMillis();
            // Elapsed wall time is scaled by speed to find the position in the song. Example: 3000
            // ms elapsed at speed 0.5 gives 1500. The beat at that time is then looked up in the
            // freshly built shape array.
            double playingTime = (now - asStartPlayTime) * speed;
            searchPlayBeatIndexByTime(playingTime);
            // A track change drops any repeat range and covers the whole new song.
            playStartMeasureIndex=0;playEndMeasureIndex=measureShapeArr.length-1;
            int lastBeatIndex=measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length-1).getBeatIndex();
            int tempStartBeatIndex = playBeatIndex;
            mTimer = new Timer();
            for (int i = tempStartBeatIndex; i <= lastBeatIndex; i++) {
                // Unlike doPlay, asStartPlayTime is kept, so the rescheduled beats continue on the
                // same timeline as before the track change.
                double delay = asStartPlayTime
                        + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed)
                        - System.currentTimeMillis();
                if (delay > 0) {
                    mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) delay);
                }
            }
            double delay = asStartPlayTime + AutoShapeHelper.getTime(0, beatShapeArr[lastBeatIndex].getEndTime(), speed)
                    - System.currentTimeMillis();
            if (delay > 0) {
                mTimer.schedule(new PlayTimerTask(mHandler, lastBeatIndex, 2), (long) delay);
            }
            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
        }else{
            // The time is taken at speed 1 before the shapes are rebuilt, so the same song
            // position can be found in the new beat array.
            double playingTime=AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(),1f);
            this.initSongRenderInfor(song, trackIndex, volumeStatus);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            searchPlayBeatIndexByTime(playingTime);
            playStartMeasureIndex=0;playEndMeasureIndex=measureShapeArr.length-1;
            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
        }
        if(onTrackChangeListener!=null)onTrackChangeListener.onTrackChanged(this);
    }

    @Override
    public void scrollToPlayingBeat(){
        // Current beat is brought into view. A beat at the start of the loop's first measure
        // scrolls so that measure sits 50 px from the left edge. Otherwise the beat's measure
        // group is positioned so the beat itself is visible.
        if(playBeatIndex<beatShapeArr.length){
            scrollPosition=getResetScrollPosition();
            if(needScrollWhenPlaying()){
                BeatShape beatShape = beatShapeArr[playBeatIndex];
                float beatPositionX = beatShape.getPositionStartXInMeasureGroup();
                int measureIndex=beatShape.getMeasureIndex();
                int groupIndex=beatShape.getGroupIndex();
                int beatIndex=beatShape.getBeatIndexInMeaure();
                float measureWidth=measureShapeArr[measureIndex].getWidth();

                if(measureIndex==playStartMeasureIndex&&beatIndex==0){
                    smoothScrollBy(getScrollPositionByPlayStartMeasureIndex(), 0);
                }else{
                    if(measureWidth>getWidth()){
                        // For a measure wider than the view, the offset places the measure's right
                        // part on screen. Example: width 1000, measureWidth 1500, beatX 1200 gives
                        // offset 50-700 = -650, so the beat lands at x 550.
                        layout.scrollToPositionWithOffset(groupIndex,(int)(50-Math.round(getWidth()-(measureWidth-beatPositionX))));
                    }else{
                        // Puts the beat start 50 px from the left edge. Example: beatX 300 gives
                        // offset -250, so the beat lands at x 50.
                        layout.scrollToPositionWithOffset(groupIndex, 50 - Math.round(beatPositionX));
                    }
                }
            }
        }
    }

    /**
     * Absolute horizontal scroll offset, worked out from the first visible group's start x minus
     * the decorated left of child 0. Example: start 2000 and left -120 give 2120. If no bound
     * holder matches, the cached scrollPosition is returned.
     */
    private int getResetScrollPosition(){
        int firstVisiblePosition = layout.findFirstVisibleItemPosition();
        for(ViewHolder viewHolder:mAdapter.getHolders()){
            if(viewHolder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex()==firstVisiblePosition){
                int left=layout.getDecoratedLeft(getChildAt(0));
                return (int)(viewHolder.measureGroupShapeView.getMeasureGroupShape().getPositionStartXInTotalAsSingleLine()-left);
            }
        }
        return scrollPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touchable is false, every event is consumed and never reaches the children.
        return !touchable?true:super.dispatchTouchEvent(ev);
    }

    @Override
    protected void doRepeat() {
        // Called when playback passes the loop end: jumps back to the first beat of the start
        // measure. The listener receives the default back-count setting.
        playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();
        if(onPlayRepeatListener!=null)onPlayRepeatListener.onRepeat(this, AppSettings.isBackCountDefault());
    }

    @Override
    protected void doPlayerEnded() {
        // Playback ended: the view returns to beat 0 and to the first item. The score listener is
        // given null.
        playState=PlayingState.STATE_PREPARE_PLAYING;
        playBeatIndex=0;
        setPlayIndexsAndSelectedStateToView();
        scrollToPosition(0);
        if(onPlayEndedListener!=null)onPlayEndedListener.onPlayEnded(this);
        if(onScoreResultCreatedListener!=null)onScoreResultCreatedListener.onResultCreated(null);
    }

    @Override
    public void doRestart() {
        cancleTask();
        // The playing state is read before it is overwritten, so the restart listener learns
        // whether playback was running.
        boolean isPlaying=isPlaying();
        playState=PlayingState.STATE_PREPARE_PLAYING;
        isRepeatOpen=false; playBeatIndex=0; playStartMeasureIndex=0; playEndMeasureIndex=measureShapeArr.length-1; speed=1f;
        scrollPosition=getResetScrollPosition();
        setPlayIndexsAndSelectedStateToView();
        // scrollPosition was just refreshed, so scrolling by its negation returns the row to x 0.
        scrollBy(-scrollPosition,0);
        if(onRestartListener!=null)onRestartListener.onRestart(this,isPlaying);
    }

    @Override
    public int getCurrentSelectedMeaureIndex() {
        return beatShapeArr[playBeatIndex].getMeasureIndex();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // On idle, scrollPosition is refreshed because the user's scroll changed it outside this
        // class.
        if(state==SCROLL_STATE_IDLE){
            stopScroll();
            scrollPosition=getResetScrollPosition();
        }
        if(state==SCROLL_STATE_IDLE&&movePlayIndexToCurrentBeat&&onScrollPlayingIndexChangedListener!=null){
            int firstVisibleMeasureGroupIndex=layout.findFirstVisibleItemPosition();
            // The first visible item position is used directly as the measure index.
            int measureIndex=firstVisibleMeasureGroupIndex;
            MeasureShape measureShape=measureShapeArr[measureIndex];
            int startBeatIndex=measureShape.getBeatShape(0).getBeatIndex();
            int endBeatIndex=measureShape.getBeatShape(measureShape.getBeatShapes().length-1).getBeatIndex();
            int beatCounts=beatShapeArr.length;
            // The loop picks the first beat whose start x lies past the scroll offset. It checks
            // up to one beat beyond that measure, capped at the last beat. If none qualifies, the
            // last index checked remains.
            for(int i=startBeatIndex;i<=Math.min(endBeatIndex+1, beatCounts-1);i++){
                playBeatIndex=i;
                if(beatShapeArr[i].getPositionStartXInTotalAsSingleLine()>scrollPosition){
                    break;
                }
            }
            setPlayIndexsAndSelectedStateToView();
            onScrollPlayingIndexChangedListener.onPlayingTimeChanged(beatShapeArr[playBeatIndex].getStartTime());
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(!touchable)return true;
        // With a scroll listener attached, any touch pauses playback, so timer-driven scrolling
        // does not fight the user's drag.
        if(onScrollPlayingIndexChangedListener!=null)this.doPause();
        return super.onTouchEvent(e);
    }

    /**
     * Returns a scroll delta, not a position. The target puts the start measure 50 px from the
     * left, clamped to 0..totalWidth-width. Example: start 3000, scroll 1000, total 10000, width
     * 1080 gives target 2950 and delta 1950.
     */
    private int getScrollPositionByPlayStartMeasureIndex(){
        int position=(int)(measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine()-50);
        if (position < 0) {
            position = 0;
        }
        if (position > getTotalWidth() - getWidth()) {
            position = (int) (getTotalWidth() - getWidth());
        }
        return position-scrollPosition;
    }

    @Override
    public void closeRepeatMode() {
        // Only acts while a repeat is open. It resets the range to the whole song but leaves
        // playBeatIndex where it is.
        if(isRepeatOpen){
            isRepeatOpen=false;
            playStartMeasureIndex=0;
            playEndMeasureIndex=measureShapeArr.length-1;
            setPlayIndexsAndSelectedStateToView();
        }
    }

    @Override
    public void openRepeatMode(int startMtIndex, int endMtIndex) {
        // A second open call while a repeat is active is ignored. Close the repeat first to change
        // the range this way.
        if(!isRepeatOpen){
            isRepeatOpen=true;
            playStartMeasureIndex=startMtIndex;
            playEndMeasureIndex=endMtIndex;
            playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
            setPlayIndexsAndSelectedStateToView();
            if(needScrollByPlayStartMeasureIndex()){
                smoothScrollBy(getScrollPositionByPlayStartMeasureIndex(),0);
            }
        }
    }

    @Override
    public void setRepeatStartIndex(int measureIndex) {
        playStartMeasureIndex = measureIndex;
        // Moving the loop start also moves the play position to that measure's first beat.
        playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
        if(needScrollByPlayStartMeasureIndex()){
            smoothScrollBy(getScrollPositionByPlayStartMeasureIndex(),0);
        }
    }

    /**
     * True when the start measure begins beyond the right edge of the view or left of the current
     * scroll offset.
     */
    private boolean needScrollByPlayStartMeasureIndex(){
        return (measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine()-getWidth()>scrollPosition)
                ||(measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine()<scrollPosition);
    }

    @Override
    public void setRepeatEndIndex(int measureIndex) {
        playEndMeasureIndex=measureIndex;
        // Changing the loop end also resets the play position to the first beat of the loop start.
        playBeatIndex=measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
        if(needScrollByPlayEndMeasureIndex()){
            smoothScrollBy(getScrollPositionByPlayEndMeasureIndex(),0);
        }
    }

    private boolean needScrollByPlayEndMeasureIndex(){
        return (measureShapeArr[playEndMeasureIndex].getPositionEndXInTotalAsSingleLine()-getWidth()>scrollPosition)
                ||(measureShapeArr[playStartMeasureIndex].getPositionEndXInTotalAsSingleLine()<scrollPosition);
    }

    /**
     * The target places the end measure's right edge 50 px inside the right side of the view,
     * clamped like the start variant. It returns a delta from scrollPosition.
     */
    private int getScrollPositionByPlayEndMeasureIndex(){
        int position=(int)measureShapeArr[playEndMeasureIndex].getPositionEndXInTotalAsSingleLine()+50-getWidth();
        if (position < 0) {
            position = 0;
        }
        if (position > getTotalWidth() - getWidth()) {
            position = (int) (getTotalWidth() - getWidth());
        }
        return position-scrollPosition;
    }

    private float getTotalWidth(){
        // End x of the last measure, or 0 when there are no measures, so clamping works on an
        // empty song.
        return measureShapeArr.length>0?measureShapeArr[measureShapeArr.length - 1].getPositionEndXInTotalAsSingleLine():0;
    }

    @Override
    protected void onPlaying(int position) {
        this.playBeatIndex=position;
        stopScroll();
        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();
        if(onPlayingListener!=null){
            onPlayingListener.onPlayingIndex(position);
        }
    }

    /**
     * True when the beat starts left of the view, or when the row can still scroll right and the
     * beat's end lies beyond the right edge. An empty song never scrolls.
     */
    private boolean needScrollWhenPlaying(){
        if(beatShapeArr.length!=0){
            if(beatShapeArr[playBeatIndex].getPositionStartXInTotalAsSingleLine()<scrollPosition)return true;
            else if((getTotalWidth()-getWidth()>scrollPosition)&&(beatShapeArr[playBeatIndex].getPositionEndXInTotalAsSingleLine()-getWidth())>scrollPosition)return true;
        }
        return false;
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
        // End time of the last beat, rounded, and 0 unless there are at least two beats.
        return beatShapeArr.length-1 > 0?Math.round(beatShapeArr[beatShapeArr.length - 1].getEndTime()):0;
    }

    @Override
    public void initSongRenderInfor(Song song, int trackIndex, int volumeStatus) {
        // If the builder returns null, the old arrays are kept unchanged.
        SixlineBuider builder=new BuilderSingleSixline().initSongRenderInfor(getContext(),song, trackIndex, volumeStatus, getMmWidth(), getMmHeight(),colors);
        if(builder!=null){
            measureShapeArr=builder.measureShapeArr;
            beatShapeArr=builder.beatShapeArr;
            measureGroupShapeArr=builder.measureGroupShapeArr;
            // Measuring and layout are posted to run on a later pass of the UI thread rather than
            // inside this call.
            post(new Runnable() {
                @Override
                public void run() {
                    ProSingleRowView.this.measure(-1, -1);
                    ProSingleRowView.this.requestLayout();
                }
            });
        }
    }

    @Override
    public double getPlayingTime() {
        // Start time of the current beat at the current speed, or 0 when there are no beats.
        return beatShapeArr.length!=0 ? AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(),speed):0;
    }

    @Override
    public boolean isPlaying() {
        return playState==PlayingState.STATE_PLAYING;
    }

    @Override
    public void release() {
        // Pausing first cancels pending timer tasks before the arrays they index are emptied; the
        // adapter is then refreshed with no items.
        doPause();
        measureGroupShapeArr=new MeasureGroupShape[0];
        measureShapeArr=new MeasureShape[0];
        beatShapeArr=new BeatShape[0];
        mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(BeatShape selectedBeatShape, int beatIndex, int groupIndex, int position) {
        // Selecting a beat always pauses, notifies the pause listener, then moves the play
        // position to the chosen beat and scrolls to it.
        synchronized (playState){
            //选中，停止
            playState=PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();
            if(onPlayPauseListener!=null)onPlayPauseListener.onPlayPasue(this);

            this.playBeatIndex=beatIndex;
            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
            if(onItemSelecteListener!=null){
                onItemSelecteListener.onItemSelected(selectedBeatShape, beatIndex, groupIndex, position);
            }
        }
    }

    @Override
    public void onPlayingIndexChanged(Object playBeatIndexStartXInTotalAsSingleLine, BeatShape lastBeatShape) {

    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
}
