/*
 * Shows one track of a Song as a single horizontal line in a scrolling list, with one measure per
 * list item, and drives playback by scheduling a timer task for each beat. initSongRenderInfor
 * builds the beat, measure and group shape arrays from the song's parsed and render data. It lays
 * beats end to end, giving each a start and end time in ms and x positions along the line. doPlay
 * and doChangeSpeed schedule a task on mTimer for each beat from playBeatIndex through the last
 * beat of the play-end measure, plus one task at that beat's end. Most state changes finish by
 * calling setPlayIndexsAndSelectedStateToView, which rewrites the highlight flags and refreshes
 * mAdapter.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;
import java.util.Timer;

import me.evtatia.app.config.SettingsPreferences;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.decorate.ShapeHelper;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.ChordInfor;
import me.evtatia.app.player.parse.covert.MeasureInfor;
import me.evtatia.app.player.parse.covert.MusicScoreInfor;
import me.evtatia.app.player.parse.covert.TrackInfor;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.LyricsRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.player.parse.render.TrackRender;
import me.evtatia.app.util.AppSettings;

/**
 * 是歌谱显示控件，提供了歌谱播放功能，歌曲、乐器切换功能等
 */
public class ProSingleRowRecycleView extends ProRecycleView {

    /**
     * Each constructor passes its arguments to the parent and then runs init(false), so all three
     * creation paths end in the same setup.
     */
    public ProSingleRowRecycleView(Context context) {
        super(context);
        init(false);
    }

    public ProSingleRowRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public ProSingleRowRecycleView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(false);
    }

    @Override
    public int getBeatCounts(){
        // Counts beats across the whole loaded track, not within one measure; this is 0 after
        // release.
        return beatShapeArr.length;
    }

    @Override
    public void setGameMode() {
    }

    /**
     * Rebuilds the shapes for the chosen track and resets playback to the first beat, the full
     * measure range and speed 1, with repeat off. The state stays STATE_DEFAULT while the arrays
     * are rebuilt, and doPlay returns at once in that state. If song is null, initSongRenderInfor
     * returns without touching the arrays, so the previous shapes stay in use.
     */
    @Override
    public void doInit(Song song, int currTrackIndex) {

        synchronized (playState){
            playState = PlayingState.STATE_DEFAULT;
            initSongRenderInfor(song, currTrackIndex);

            //初始化播放相关的设置
            isRepeatOpen         = false;
            playBeatIndex        = 0;
            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length-1;
            speed = 1.0f;

            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            // This must run after the new arrays are in place, because it walks measureShapeArr
            // and beatShapeArr to reset the selection and the playing beat.
            setPlayIndexsAndSelectedStateToView();
            playState = PlayingState.STATE_PREPARE_PLAYING;

            if(onInitedListener != null)
                onInitedListener.onInited(this);

            return;
        }
    }

    @Override
    public void doPlay() {
        synchronized (playState){
        // Nothing to do when playback is already running or no track has been initialised yet.
        if (playState == PlayingState.STATE_PLAYING || playState == PlayingState.STATE_DEFAULT)
            return;

        /**
         * 播放
         * 1、播放时间
         * 2、滚动到播放位置
         */
        playState = PlayingState.STATE_PLAYING;
        cancleTask();
        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();

        // This is the current beat's start time divided by speed; for example, a beat starting at
        // 3000 ms at speed 1.5 gives 2000, which is passed to onPlayStart.
        int startPlayTime = (int) (beatShapeArr[playBeatIndex].getStartTime() / speed);

        mTimer = new Timer();
        MeasureShape endMeasureShape = measureShapeArr[playEndMeasureIndex];
        // Scheduling stops at the last beat of the play-end measure. In repeat mode that is the
        // end of the repeat range; otherwise it is the final beat of the track.
        BeatShape lastBeatShape = endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length-1);

        int lastPlayBeatIndex = lastBeatShape.getBeatIndex();
        int currIndex = playBeatIndex;
        long currentTimeMillis = System.currentTimeMillis();
        // asStartPlayTime is the wall-clock time at which beat 0 would have started at the current
        // speed, so any beat is due at asStartPlayTime plus its scaled start. For example, now =
        // 100000 and a current-beat scaled start of 2000 gives 98000.
        asStartPlayTime = currentTimeMillis - ShapeHelper.getTime(0, beatShapeArr[currIndex].getStartTime(), speed);

        for (int i = currIndex; i <= lastPlayBeatIndex; i++) {


            // The delay for beat i is its scaled start minus the current beat's scaled start. The
            // current beat gets 0 and fails the time > 0 test, so only later beats are scheduled.
            // For example, a current start of 2000 and beat i at 2500 give a delay of 500 ms.
            double time = asStartPlayTime - currentTimeMillis +
                    ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);

            if (time > 0)
                mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) (time));
        }
        // One more task is due at the end time of the last beat in range, so the schedule covers
        // that beat's full length and not just its start.
        double time = asStartPlayTime - currentTimeMillis +
                ShapeHelper.getTime(0, beatShapeArr[lastPlayBeatIndex].getEndTime(), speed);
        if (time > 0)
            mTimer.schedule(new PlayTimerTask(mHandler, lastPlayBeatIndex, 2), (long) (time));

            if(onPlayStartListener!=null)
                onPlayStartListener.onPlayStart(this,startPlayTime);
        }
    }
    
    /**
     * Leaves STATE_PLAYING and calls cancleTask but keeps playBeatIndex, so the next doPlay
     * schedules again from the beat last reached.
     */
    @Override
    public void doPause() {
        synchronized (playState){
            playState = PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();
        }
    }
    
    /**
     * Stores the new speed and, only while playing, rebuilds the schedule from playBeatIndex with
     * the same arithmetic as doPlay, so remaining beats are retimed from now. When not playing,
     * the new speed is first used at the next doPlay; onPlayStart is not fired here.
     */
    @Override
    public void doChangeSpeed(float speed) {
        synchronized (playState){
            this.speed = speed;
            if (playState == PlayingState.STATE_PLAYING) {
                cancleTask();

                mTimer = new Timer();
                MeasureShape endMeasureShape = measureShapeArr[playEndMeasureIndex];
                BeatShape lastBeatShape = endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length-1);

                int lastPlayBeatIndex = lastBeatShape.getBeatIndex();
                int currIndex = playBeatIndex;
                long currentTimeMillis = System.currentTimeMillis();
                asStartPlayTime = currentTimeMillis -
                        ShapeHelper.getTime(0, beatShapeArr[currIndex].getStartTime(), speed);

                int currPlayIndex = playBeatIndex;
                for (int i = currPlayIndex; i <= lastPlayBeatIndex; i++) {

                    double time = asStartPlayTime - currentTimeMillis +
                            ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);

                    if (time > 0)
                        mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) (time));
                }
                double time = asStartPlayTime - currentTimeMillis +
                        ShapeHelper.getTime(0, beatShapeArr[lastPlayBeatIndex].getEndTime(), speed);
                if (time > 0)
                    mTimer.schedule(new PlayTimerTask(mHandler, lastPlayBeatIndex, 2), (long) (time));

            }
        }
        
    }
    
    /**
     * Switches to another track's shapes while keeping the position in the music. The beat is
     * found again by time in the new arrays, because beat indexes of the old track do not carry
     * over, and the play range is reset to the whole track.
     */
    @Override
    public void doChangeTracks(Song song, int currTrackIndex) {
        if(isPlaying()){
            cancleTask();
            initSongRenderInfor(song, currTrackIndex);

            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            // (now - asStartPlayTime) is the elapsed time at the current speed; multiplying by
            // speed turns it back into score ms. For example, 4000 ms elapsed at speed 0.5 is 2000
            // ms into the score.
            searchPlayBeatIndexByTime((System.currentTimeMillis() - asStartPlayTime) * this.speed);

            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length-1;

            /**
             * 播放
             * 1、播放时间
             * 2、滚动到播放位置
             */
            mTimer = new Timer();
            MeasureShape endMeasureShape = measureShapeArr[playEndMeasureIndex];
            BeatShape lastBeatShape = endMeasureShape.getBeatShape(endMeasureShape.getBeatShapes().length - 1);

            int lastPlayBeatIndex = lastBeatShape.getBeatIndex();
            int currPlayIndex = playBeatIndex;

            for (int i = currPlayIndex; i <= lastPlayBeatIndex; i++) {

                // asStartPlayTime is left as the last doPlay or speed change set it, so the new
                // track's beats are placed on the same running timeline. Each delay is measured
                // against the clock at that moment.
                double time = (asStartPlayTime + ShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed)) - System.currentTimeMillis();

                if(time>0)
                mTimer.schedule(new PlayTimerTask(mHandler, i, 1), (long) (time));
            }

            double time = (asStartPlayTime + ShapeHelper.getTime(0, beatShapeArr[lastPlayBeatIndex].getEndTime(), speed)) - System.currentTimeMillis();
            if(time>0)
            mTimer.schedule(new PlayTimerTask(mHandler, lastPlayBeatIndex, 2), (long) (time));

            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
        }else{
            // This reads the current beat's start at speed 1 before the arrays are replaced, since
            // playBeatIndex still points into the old beatShapeArr at this step.
            double time = ShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(),1);
            initSongRenderInfor(song, currTrackIndex);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            searchPlayBeatIndexByTime(time);

            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length-1;

            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
        }
        if (onTrackChangeListener!=null){
            onTrackChangeListener.onTrackChanged(this);
        }
    }

    @Override
    public void scrollToPlayingBeat() {
        // scrollPosition is refreshed from the live views first, because needScrollWhenPlaying and
        // the offsets below compare against it.
        scrollPosition = getResetScrollPosition();
        if(needScrollWhenPlaying()){


            BeatShape beatShape = beatShapeArr[playBeatIndex];
            float measureShapePositionStartXInTotalAsSingleLine = beatShape.getPositionStartXInMeasureGroup();
            int measureIndex = beatShape.getMeasureIndex();
            int groupIndex = beatShape.getGroupIndex();
            int measureBeatIndex = beatShape.getBeatIndexInMeaure();
            float measureWidth = measureShapeArr[measureIndex].getWidth();

            // On the first beat of the play-start measure the view scrolls smoothly to that
            // measure, using the same offset as opening a repeat range, instead of jumping to the
            // beat.
            if (measureIndex == playStartMeasureIndex && measureBeatIndex == 0) {
                smoothScrollBy(getScrollPositionByPlayStartMeasureIndex() , 0 );
                return;
            }

            if(measureWidth>getMeasuredWidth()){
                // A measure wider than the view is positioned from its remaining width after the
                // beat. For example, a screen width of 1000, a measure of 1500 and a beat at 300
                // give an offset of 50 - (1000 - 1200) = 250.
                layout.scrollToPositionWithOffset(groupIndex, 50 - Math.round(shapeHelper.proShowScreenWidth - (measureWidth - measureShapePositionStartXInTotalAsSingleLine)));
            }else{
                // Otherwise the group is shifted so the playing beat sits 50 units from the left
                // edge; a beat 300 units into its group gives an offset of -250.
                layout.scrollToPositionWithOffset(groupIndex, 50 - Math.round(measureShapePositionStartXInTotalAsSingleLine));
            }
        }
    }
    
    /**
     * Works out the horizontal scroll offset from the first visible group: the group's x on the
     * single line minus its item view's x in the window. For example, a group starting at 2000
     * whose view is at window x -150 gives 2150. If no held ViewHolder shows that group, the last
     * known scrollPosition is returned unchanged.
     */
    private int getResetScrollPosition(){
        int pos = layout.findFirstVisibleItemPosition();
        for(ViewHolder holder : mAdapter.getHolders()){
            if(holder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex() == pos){
                final int[] loc = new int[2];
                holder.itemView.getLocationInWindow(loc);
                return (int) (holder.measureGroupShapeView.getMeasureGroupShape().getPositionStartXInTotalAsSingleLine() - loc[0]);
            }
        }
        return scrollPosition;
    }
    
    @Override
    protected void doRepeat() {
        // Returns to the first beat of the play-start measure, which is the start of the repeat
        // range when repeat is on and the first beat of the track otherwise.
        playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();

        scrollToPlayingBeat();
        if(onPlayRepeatListener!=null){
            // onRepeat receives the back-count flag read from AppSettings along with this view.
            onPlayRepeatListener.onRepeat(this, AppSettings.isBackCountDefault());
        }
    }
    
    @Override
    protected void doPlayerEnded() {
        //播放完一遍
        playState            = PlayingState.STATE_PREPARE_PLAYING;
        playBeatIndex        = 0;

        setPlayIndexsAndSelectedStateToView();
        scrollToPosition(0);

        if (onPlayEndedListener != null) {
            onPlayEndedListener.onPlayEnded(this);
        }
        if(onScoreResultCreatedListener != null){
            onScoreResultCreatedListener.onResultCreated(null);
        }
    }

    @Override
    public void doRestart() {
        //取消任务
        cancleTask();
        // isPlaying is read before playState is overwritten, so onRestart learns whether playback
        // was running when the restart was asked for.
        boolean isPlaying = isPlaying();
        //初始化状态
        playState = PlayingState.STATE_PREPARE_PLAYING;
        isRepeatOpen         = false;
        playBeatIndex        = 0;
        playStartMeasureIndex = 0;
        playEndMeasureIndex = measureShapeArr.length-1;
        speed = 1.0f;
        // scrollPosition is read from the views so that scrollBy(-scrollPosition) below moves back
        // by exactly the current offset, to the start of the line.
        scrollPosition = getResetScrollPosition();

        setPlayIndexsAndSelectedStateToView();
        scrollBy(-scrollPosition,0);
        if(onRestartListener!=null){
            onRestartListener.onRestart(this,isPlaying);
        }
    }

    @Override
    public void setPlayIndexsAndSelectedStateToView() {

        for (int i = 0; i <= measureShapeArr.length-1; i++) {

            if(isRepeatOpen){
                if(i<playStartMeasureIndex || i>playEndMeasureIndex){
                    measureShapeArr[i].setIsSelected(false);
                }else{
                    measureShapeArr[i].setIsSelected(true);
                }
            }else{
                measureShapeArr[i].setIsSelected(false);
            }

            measureShapeArr[i].setIsSelectedStart(false);
            measureShapeArr[i].setIsSelectedEnd(false);
        }

        if(isRepeatOpen){
            measureShapeArr[playStartMeasureIndex].setIsSelectedStart(true);
            measureShapeArr[playEndMeasureIndex].setIsSelectedEnd(true);
        }

        int length = beatShapeArr.length;
        for (int j = 0; j < length; j++) {
            beatShapeArr[j].setIsPlaying(j == playBeatIndex);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCurrentSelectedMeaureIndex() {
        // Returns the measure holding the current beat, taken from the measure index stored on
        // that beat.
        return beatShapeArr[playBeatIndex].getMeasureIndex();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Keeps scrollPosition in step with both user and programmatic scrolling each time the
        // scroll state changes.
        scrollPosition = getResetScrollPosition();
    }

    /**
     * Returns the relative scroll that brings the play-start measure to 50 units from the left
     * edge. The target is clamped to [0, total width - view width] and then reduced by
     * scrollPosition. For example, a measure at 1200, total 5000, view 1000 and scrollPosition 400
     * give 1150 - 400 = 750.
     */
    private int getScrollPositionByPlayStartMeasureIndex(){

        int ret = (int) (measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine() - 50);

        if(ret<0){
            ret = 0;
        }

        // When the line is narrower than the view this upper bound is negative, and it replaces
        // the zero set by the check above.
        if(ret > getTotalWidth() - getMeasuredWidth())
            ret = (int) (getTotalWidth() - getMeasuredWidth());

        ret = ret-scrollPosition;
        return ret;
    }

    @Override
    public void closeRepeatMode() {
        // Does nothing if repeat is already off; otherwise it widens the range back to the whole
        // track without moving playBeatIndex.
        if(isRepeatOpen){
            isRepeatOpen = false;
            playStartMeasureIndex= 0;
            playEndMeasureIndex = measureShapeArr.length-1;
            setPlayIndexsAndSelectedStateToView();
        }
    }

    @Override
    public void openRepeatMode(int startIndex, int endIndex) {
        // Ignored while repeat is already open, so changing an open range goes through
        // setRepeatStartIndex and setRepeatEndIndex. The indexes are measure indexes and are not
        // checked; the playing beat moves to the first beat of startIndex.
        if(!isRepeatOpen){
            isRepeatOpen = true;
            playStartMeasureIndex= startIndex;
            playEndMeasureIndex = endIndex;

            playBeatIndex = measureShapeArr[startIndex].getBeatShape(0).getBeatIndex();
            setPlayIndexsAndSelectedStateToView();

            if(needScrollByPlayStartMeasureIndex())
                smoothScrollBy(getScrollPositionByPlayStartMeasureIndex() , 0 );
        }
    }

    @Override
    public void setRepeatStartIndex(int index) {

        // This works whether repeat is open or not, and it leaves isRepeatOpen unchanged, so the
        // range is only drawn as selected while repeat is on.
        playStartMeasureIndex= index;
        playBeatIndex = measureShapeArr[index].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();

        if(needScrollByPlayStartMeasureIndex())
            smoothScrollBy(getScrollPositionByPlayStartMeasureIndex() , 0 );
    }

    private boolean needScrollByPlayStartMeasureIndex() {
        // True when the start measure's left edge lies outside the visible span [scrollPosition,
        // scrollPosition + view width].
        return measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine() - getMeasuredWidth() > scrollPosition ||
            measureShapeArr[playStartMeasureIndex].getPositionStartXInTotalAsSingleLine() < scrollPosition;
    }

    @Override
    public void setRepeatEndIndex(int index) {

        playEndMeasureIndex= index;
        // Moving the range end also resets the playing beat to the first beat of the start
        // measure.
        playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();

        if(needScrollByPlayEndMeasureIndex())
            smoothScrollBy(getScrollPositionByPlayEndMeasureIndex() , 0 );
    }

    private boolean needScrollByPlayEndMeasureIndex() {
        // The first clause is true when the end measure's right edge lies beyond the right side of
        // the view.
        return measureShapeArr[playEndMeasureIndex].getPositionEndXInTotalAsSingleLine() - getMeasuredWidth() > scrollPosition ||
            measureShapeArr[playStartMeasureIndex].getPositionEndXInTotalAsSingleLine() < scrollPosition;
    }

    private int getScrollPositionByPlayEndMeasureIndex(){

        // Returns the scroll that puts the end measure's right edge 50 units inside the right side
        // of the view, clamped and made relative like the start variant. For example, an end at
        // 3000, view 1000, total 5000 and scrollPosition 1500 give 2050 - 1500 = 550.
        int ret = (int) measureShapeArr[playEndMeasureIndex].getPositionEndXInTotalAsSingleLine() + 50 - getMeasuredWidth();

        if(ret<0){
            ret = 0;
        }

        if(ret > getTotalWidth() - getMeasuredWidth())
            ret = (int) (getTotalWidth() - getMeasuredWidth());

        ret = ret-scrollPosition;
        return ret;
    }

    private float getTotalWidth() {
        // The line length is the right edge of the last measure, so the measureGroupEndWidth added
        // to the last group is not counted; it is 0 when no measures are loaded.
        return measureShapeArr.length > 0 ? measureShapeArr[measureShapeArr.length - 1].getPositionEndXInTotalAsSingleLine() : 0.0f;
    }

    @Override
    protected void onPlaying(int index) {

        // Moves the highlight to the beat that has just started. stopScroll first halts any scroll
        // in progress so that it does not run against the automatic scroll to the beat.
        playBeatIndex = index;
        stopScroll();

        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();

        if(onPlayingListener!=null){
            onPlayingListener.onPlayingIndex(index);
        }

    }

    @Override
    public void onPlayingIndexChanged(Object source, BeatShape beatShape) {

    }

    private boolean needScrollWhenPlaying(){
        int length = beatShapeArr.length;
        if(length == 0){
            return false;
        }
        // A scroll is needed when the beat starts left of the visible area or, while the line can
        // still scroll right, when the beat's end passes the right edge. For example,
        // scrollPosition 1000, proShowScreenWidth 800 and a beat end of 1900 give 1100 > 1000, so
        // it scrolls.
        return beatShapeArr[playBeatIndex].getPositionStartXInTotalAsSingleLine() < scrollPosition ||
                (getTotalWidth() - getMeasuredWidth() > scrollPosition && beatShapeArr[playBeatIndex].getPositionEndXInTotalAsSingleLine() - shapeHelper.proShowScreenWidth > scrollPosition);
    }

    @Override
    public boolean isRepeatOpen() {
        return this.isRepeatOpen;
    }

    @Override
    public int getTotalMeasureCount() {
        return measureShapeArr.length;
    }

    @Override
    public long getTotalTime() {
        int length = beatShapeArr.length-1;
        // Returns the end time of the last beat in score ms at speed 1, rounded.
        return length>0?Math.round(beatShapeArr[length].getEndTime()):0;
    }

    @Override
    public void initSongRenderInfor(Song song, int currTrackIndex) {

        if (song == null)
            return;

        MusicScoreInfor musicScoreInfor         = song.getMusicScoreInfor();
        MusicScoreRender musicScoreRender       = song.getMusicScoreRender();
        // Render measures point at parsed measures through measureInforIndex rather than by
        // position, so the two lists are not walked in step.
        List<?> measureInforArr                 = ((TrackInfor) musicScoreInfor.trackInforArr.get(currTrackIndex)).measureInforArr;

        LyricsRender[] lyricsRenderArr = song.getMusicScoreRender().trackRenderArr[currTrackIndex].lyricsRenderArr;
        TrackRender trackRender                 = musicScoreRender.trackRenderArr[currTrackIndex];
        MeasureRender[] measureRenderArr        = trackRender.measureRenderArr;
        BeatRender[] beatRenderArr              = trackRender.beatRenderArr;
        double[] beatTimeArr                    = trackRender.beatTimeArr;

        MeasureShape[] tempMeasureShapeArr           = new MeasureShape[measureRenderArr.length];
        BeatShape[] tempBeatShapeArr           = new BeatShape[beatRenderArr.length];
        double currMeasureStartTime = 0;
        ChordInfor prechord         = null;
        MeasureShape measureShape       = null;
        BeatShape beatShape         = null;
        MeasureInfor currMeasureInfor   = null;
        MeasureInfor preMeasureInfor    = null;
        MeasureInfor nextMeasureInfor   = null;
        MeasureRender currMeasureRender = null;
        MeasureRender preMeasureRender  = null;
        MeasureRender nextMeasureRender = null;
        BeatRender currBeatRender       = null;
        BeatRender preBeatRender        = null;
        BeatRender nextBeatRender       = null;
        BeatInfor currBeatInfor         = null;
        BeatInfor preBeatInfor          = null;
        BeatInfor nextBeatInfor         = null;

        int tempMeasureInforIndex;
        // counts is the running beat index across all measures. It indexes beatRenderArr and
        // beatTimeArr, so the parsed beats of each measure, taken in order, must line up one to
        // one with the render beats.
        int counts = 0;
        for (int i = 0; i < tempMeasureShapeArr.length; i++) {

            measureShape = new MeasureShape(getContext(),shapeHelper);

            currMeasureInfor        = (MeasureInfor) measureInforArr.get(measureRenderArr[i].measureInforIndex);
            // A value of -1 marks a missing neighbour and becomes null for the first and last
            // measure.
            tempMeasureInforIndex   = i - 1 < 0 ? -1 : measureRenderArr[i - 1].measureInforIndex;
            preMeasureInfor         = tempMeasureInforIndex < 0 ? null : (MeasureInfor) measureInforArr.get(tempMeasureInforIndex);
            tempMeasureInforIndex   = i + 1 >= tempMeasureShapeArr.length ? -1 : measureRenderArr[i + 1].measureInforIndex;
            nextMeasureInfor        = tempMeasureInforIndex < 0 ? null : (MeasureInfor) measureInforArr.get(tempMeasureInforIndex);
            currMeasureRender       = measureRenderArr[i];
            preMeasureRender        = i - 1 < 0 ? null : measureRenderArr[i - 1];
            nextMeasureRender       = i + 1 >= tempMeasureShapeArr.length ? null : measureRenderArr[i + 1];

            BeatShape beatShapeArray[] = new BeatShape[currMeasureInfor.beatInforArr.size()];
            // The measure's start time is captured here, before the beat loop advances
            // currMeasureStartTime.
            float currMeasureStartTimeTemp = (float) (currMeasureStartTime);
            //初始化beatShape
            for (int j = 0; j < beatShapeArray.length; j++) {

                beatShape           = new BeatShape(getContext(),shapeHelper);
                currBeatRender      = (BeatRender) beatRenderArr[counts];
                preBeatRender       = counts - 1 < 0 ? null : (BeatRender) beatRenderArr[counts - 1];
                nextBeatRender      = counts + 1 >= beatRenderArr.length ? null : (BeatRender) beatRenderArr[counts + 1];
                currBeatInfor       = (BeatInfor) currMeasureInfor.beatInforArr.get(j);

                // For the first beat of a measure, the previous beat is the last parsed beat of
                // the previous measure. For the last beat, the next beat is the first beat of the
                // next measure. Both are null at the ends of the track.
                if (j - 1 < 0) {
                    if(preMeasureInfor == null)
                        preBeatInfor = null;
                    else
                        preBeatInfor = (BeatInfor) preMeasureInfor.beatInforArr.get(preMeasureInfor.beatInforArr.size() - 1);
                } else {
                    preBeatInfor = (BeatInfor) currMeasureInfor.beatInforArr.get(j - 1);
                }
                if (j + 1 < beatShapeArray.length) {
                    nextBeatInfor = (BeatInfor) currMeasureInfor.beatInforArr.get(j + 1);
                } else {

                    if(nextMeasureInfor == null)
                        nextBeatInfor = null;
                    else
                        nextBeatInfor = (BeatInfor) nextMeasureInfor.beatInforArr.get(0);
                }

                ChordInfor beatEffectChord  = null;
                ChordInfor beatDrawChord    = null;

                // A beat with a chord uses that chord for effect. It is also drawn unless the
                // previous effective chord has the same name, and a beat without a chord keeps the
                // previous one for effect but draws none. For example, chords C, C, none, G draw
                // C, -, -, G and affect C, C, C, G.
                if (currBeatInfor.chordInfor != null) {
                    if (prechord == null){
                        beatEffectChord = currBeatInfor.chordInfor;
                        beatDrawChord   = currBeatInfor.chordInfor;
                    }else if(prechord.name.equals(currBeatInfor.chordInfor.name)){
                        beatEffectChord = currBeatInfor.chordInfor;
                    }else{
                        beatEffectChord = currBeatInfor.chordInfor;
                        beatDrawChord   = currBeatInfor.chordInfor;
                    }
                } else {
                    beatEffectChord = prechord;
                }
                prechord = beatEffectChord;

                // Beat lengths from beatTimeArr are multiplied by 1000 and added up, so times are
                // ms from the track start at speed 1. For example, lengths of 0.5 and 0.25 give
                // [0, 500] and [500, 750].
                float startBeatTime = (float) (currMeasureStartTime);
                currMeasureStartTime += beatTimeArr[counts] * 1000;
                beatShape.setBeatIndex(counts);
                beatShape.setBeatRender(currBeatRender);
                beatShape.setPreBeatRender(preBeatRender);
                beatShape.setNextBeatRender(nextBeatRender);
                beatShape.setBeatInfor(currBeatInfor);
                beatShape.setPreBeatInfor(preBeatInfor);
                beatShape.setNextBeatInfor(nextBeatInfor);
                beatShape.setMeasureIndex(i);
                beatShape.setBeatIndexInMeaure(j);
                beatShape.setDrawChordInfor(beatDrawChord);
                beatShape.setEffectChordInfor(beatEffectChord);
                beatShape.setStartTime(startBeatTime);
                beatShape.setEndTime((float) (currMeasureStartTime));
                // Runs after every neighbour, chord and time setter above, so it sees the beat's
                // full context.
                beatShape.initDrawNotesInfor();
                beatShapeArray[j] = beatShape;
                tempBeatShapeArr[counts] = beatShape;
                counts++;
            }

            float currMeasureEndTime = (float) (currMeasureStartTime);

            measureShape.setCapo(trackRender.capo);
            // The previous measure's shape is already stored, because measures are filled in index
            // order.
            measureShape.setPreMeasureShape(i == 0 ? null : tempMeasureShapeArr[i - 1]);
            measureShape.setStartTime(currMeasureStartTimeTemp);
            measureShape.setEndTime(currMeasureEndTime);
            measureShape.setBeatShapes(beatShapeArray);
            measureShape.setMeasureCount(tempMeasureShapeArr.length);
            measureShape.setMeasureInfor(currMeasureInfor);
            measureShape.setPreMeasureInfor(preMeasureInfor);
            measureShape.setNextMeasureInfor(nextMeasureInfor);
            measureShape.setPreMeasureRender(preMeasureRender);
            measureShape.setMeasureRender(currMeasureRender);
            measureShape.setNextMeasureRender(nextMeasureRender);
            measureShape.setMeasureIndex(i);
            // Runs last, after all the measure's beats and neighbours have been set.
            measureShape.initInfor();
            tempMeasureShapeArr[i] = measureShape;
        }


        //加载lyric
        if (lyricsRenderArr != null) {

            for (int i = 0; i < lyricsRenderArr.length; i++) {
                // Each lyric is placed on the beat named by its beatRenderIndex, which is an index
                // into the track-wide beat array.
                tempBeatShapeArr[lyricsRenderArr[i].beatRenderIndex].setLyric(lyricsRenderArr[i].data);
            }
        }
        //绑定前后Beat
        BeatShape pre , next;
        // Links the beats across measure boundaries and sets each beat's base size. The width
        // comes from ShapeHelper for the beat within its measure; the height is the shared
        // measureHeight.
        for (int i = 0; i < tempBeatShapeArr.length ; i++) {

            pre = i == 0 ? null : tempBeatShapeArr[i - 1];
            next = i == (tempBeatShapeArr.length - 1) ? null : tempBeatShapeArr[i + 1];

            tempBeatShapeArr[i].setPreBeatShape(pre);
            tempBeatShapeArr[i].setNextBeatShape(next);

            //设置BeatShape的宽度
            tempBeatShapeArr[i].setBaseWidth(ShapeHelper.getSingleLineBeatWidth(shapeHelper, tempMeasureShapeArr[tempBeatShapeArr[i].getMeasureIndex()],tempBeatShapeArr[i]));
            tempBeatShapeArr[i].setBaseHeight((float) shapeHelper.measureHeight);
        }


        float measureTotalWidth = 0;

        //分组
        MeasureGroupShape groupMeasureShapeArr[] = new MeasureGroupShape[tempMeasureShapeArr.length];


        int beatIndex = 0;
        for (int i = 0; i < groupMeasureShapeArr.length; i++) {

            // Y coordinates step by measureHeight for each group, while x positions run along one
            // line.
            float positionStartY    = i * shapeHelper.measureHeight;
            float positionEndY      = (i + 1) * shapeHelper.measureHeight;
            float realHeight        = shapeHelper.measureHeight;

            MeasureShape[] tempArr = new MeasureShape[1];

            //设置BeatShape的groupIndex
            for(int j=0; j<tempMeasureShapeArr[i].getBeatShapes().length; j++, beatIndex++){
                tempBeatShapeArr[beatIndex].setGroupIndex(i);
            }
            tempArr[0] = tempMeasureShapeArr[i];

            // This expression always evaluates to 0.
            float positionStartXInGroup = measureTotalWidth - measureTotalWidth;
            // This is where the measure starts on the line: the running total, plus
            // measureGroupStartWidth for the first group only.
            float currMeasureTotalWidth = i == 0 ? shapeHelper.measureGroupStartWidth + measureTotalWidth : measureTotalWidth;
            MeasureShape measureShapeTemp   = null;


            //设置measure位置
            float curMeasureTotalWidth = currMeasureTotalWidth - measureTotalWidth;
            float measurePositionStartXInMeasure = currMeasureTotalWidth - currMeasureTotalWidth;
            float currMeasureShapeStart = shapeHelper.measureStartWidth + 0.0f;
            // The space before the first beat is measureStartWidth plus measureHeadWidth when a
            // header is drawn. It is raised to the lyric supplement width when the first beat's
            // lyric needs more room; for example, start 20, head 60 and lyric 100 give 100.
            float currMeasureShapeWidth = (tempArr[0].isNeedDrawHeader() ? shapeHelper.measureHeadWidth : 0.0f) + currMeasureShapeStart;
            BeatShape firstBeatShape = tempMeasureShapeArr[i].getBeatShape(0);
            float bs = firstBeatShape.getMeasureHeadLyricSupplementWidth();
            if (firstBeatShape.isNeedSupplementMeasureHeadByLyric()) {
                currMeasureShapeWidth = Math.max(bs, currMeasureShapeWidth);
            }
            // Despite its name, measureWidth is a running x on the line. It starts after the
            // header space and grows by each beat's base width, then by measureEndWidth.
            float measureWidth = currMeasureTotalWidth + currMeasureShapeWidth;
            for (int k=0;k< tempArr.length;k++) {
                measureShapeTemp = tempArr[k];

                for (int j = 0; j < measureShapeTemp.getBeatShapes().length; j++) {
                    beatShape = measureShapeTemp.getBeatShapes()[j];

                    float beatShapeWidth = beatShape.getBaseWidth();
                    float beatShapeStartXInTotalAsSingleLine = measureWidth;
                    float beatShapeEndXInTotalAsSingleLine = beatShapeStartXInTotalAsSingleLine + beatShapeWidth;

                    beatShape.setRealWidth(beatShapeWidth);
                    beatShape.setRealHeight(realHeight);
                    beatShape.setPositionStartY(positionStartY);
                    beatShape.setPositionEndY(positionEndY);
                    beatShape.setPositionStartXInTotalAsSingleLine(beatShapeStartXInTotalAsSingleLine);
                    // Each beat's x is also stored relative to its measure and its group. With one
                    // measure per group, these differ only by measureGroupStartWidth on the first
                    // group.
                    beatShape.setPositionStartXInMeasure(beatShapeStartXInTotalAsSingleLine - currMeasureTotalWidth);
                    beatShape.setPositionStartXInMeasureGroup(beatShapeStartXInTotalAsSingleLine - measureTotalWidth);
                    beatShape.setPositionEndXInTotalAsSingleLine(beatShapeEndXInTotalAsSingleLine);
                    beatShape.setPositionEndXInMeasureGroup(beatShapeEndXInTotalAsSingleLine - measureTotalWidth);
                    beatShape.setPositionEndXInMeasure(beatShapeEndXInTotalAsSingleLine - currMeasureTotalWidth);

                    measureWidth += beatShapeWidth;
                }

                measureWidth += shapeHelper.measureEndWidth;

                // The measure's width is its end x minus its start x, so it includes the header
                // space and measureEndWidth.
                measureShapeTemp.setWidth(measureWidth - currMeasureTotalWidth);
                measureShapeTemp.setHeight(realHeight);
                measureShapeTemp.setPositionStartY(positionStartY);
                measureShapeTemp.setPositionEndY(positionEndY);
                measureShapeTemp.setPositionStartXInTotalAsSingleLine(currMeasureTotalWidth);
                measureShapeTemp.setPositionEndXInTotalAsSingleLine(measureWidth);
                measureShapeTemp.setPositionStartXInGroup(curMeasureTotalWidth);
                measureShapeTemp.setPositionEndXInGroup(measureWidth - measureTotalWidth);
                measureShapeTemp.setPositionStartXInMeasure(measurePositionStartXInMeasure);
                measureShapeTemp.setPositionEndXInMeasure(measureWidth - currMeasureTotalWidth);
            }


            // Only the last group gets measureGroupEndWidth, which widens the last group but not
            // the last measure's own end x.
            if(i==groupMeasureShapeArr.length-1)
                measureWidth = shapeHelper.measureGroupEndWidth + measureWidth;
            double positionStartTime = tempArr[0].getBeatShape(0).getStartTime();
            double positionEndTime = tempArr[tempArr.length - 1].getEndTime();
            MeasureGroupShape groupShape    = new MeasureGroupShape(getContext(),this.shapeHelper);
            groupShape.setMeasureShapeArr(tempArr);
            groupShape.setPositionStartXInTotalAsSingleLine(measureTotalWidth);
            groupShape.setPositionEndXInTotalAsSingleLine(measureWidth);
            groupShape.setPositionStartXInGroup(positionStartXInGroup);
            groupShape.setPositionEndXInGroup(0.0f);
            groupShape.setGroupIndex(i);

            float realWidth = measureWidth - measureTotalWidth;
            groupShape.setWidth(realWidth);
            groupShape.setPositionStartY(positionStartY);
            groupShape.setPositionEndY(positionEndY);
            groupShape.setHeight(realHeight);
            groupShape.setStartTime(positionStartTime);
            groupShape.setEndTime(positionEndTime);

            groupMeasureShapeArr[i] = groupShape;
            // The next group starts where this group ends, end padding included.
            measureTotalWidth = measureWidth;
        }

        // Group start and end flags are set on only the first and last measures of the track.
        tempMeasureShapeArr[0].setIsStartInGroup(true);
        tempMeasureShapeArr[tempMeasureShapeArr.length-1].setIsEndInGroup(true);

        this.measureShapeArr        = tempMeasureShapeArr;
        this.beatShapeArr           = tempBeatShapeArr;
        this.measureGroupShapeArr   = groupMeasureShapeArr;
    }

    @Override
    public double getPlayingTime(){
        // Returns the current beat's start time at the current speed, or 0 when no beats are
        // loaded.
        return beatShapeArr.length != 0 ? ShapeHelper.getTime(0,beatShapeArr[playBeatIndex].getStartTime(),speed) : 0;
    }


    @Override
    public boolean isPlaying() {
        return playState == PlayingState.STATE_PLAYING;
    }

    @Override
    public void release() {
        // Pauses, then swaps in empty arrays so the adapter shows nothing. getBeatCounts,
        // getTotalMeasureCount, getTotalTime and getPlayingTime then report 0, and doInit must run
        // before anything is played again.
        doPause();

        measureGroupShapeArr = new MeasureGroupShape[0];
        measureShapeArr = new MeasureShape[0];
        beatShapeArr = new BeatShape[0];

        mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(BeatShape beatShape, int beatIndex, int x, int y) {
        // Tapping a beat always pauses: the state goes to STATE_PREPARE_PLAYING, cancleTask runs
        // and onPlayPasue fires even if nothing was playing. The tapped beat then becomes the
        // playing beat and is scrolled into view.
        synchronized (playState){
            playState = PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();

            if(onPlayPauseListener!=null)
                onPlayPauseListener.onPlayPasue(this);

            playBeatIndex = beatIndex;
            setPlayIndexsAndSelectedStateToView();
            scrollToPlayingBeat();
            if(onItemSelecteListener!=null){
                onItemSelecteListener.onItemSelected(beatShape,beatIndex,x,y);
            }
        }
    }
}
