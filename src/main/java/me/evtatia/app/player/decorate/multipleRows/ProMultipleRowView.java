/*
 * Shows a song's measure groups as the rows of a scrolling list and drives playback over them with
 * a Timer that fires one task per beat. initSongRenderInfor builds the measure, beat and group
 * arrays and the total height that every other method reads, so doInit must run before doPlay.
 * playBeatIndex, playStartMeasureIndex, playEndMeasureIndex, speed and asStartPlayTime together
 * describe where playback stands; each play, pause, speed, track or repeat change updates them and
 * then calls setPlayIndexsAndSelectedStateToView. Touch handling lets near-horizontal drags go to
 * the child rows and leaves vertical drags to the list.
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

public class ProMultipleRowView extends ProSixlineRecyclerView {
    // 总高度
    private float totalHeight;

    /**
     * Start point of the current gesture, recorded on ACTION_DOWN and used as the origin for the
     * distance and angle checks in onInterceptTouchEvent.
     */
    private float touchPositionX;

    private float touchPositionY;
    // 滚动冲突变量
    private boolean isChildScroll = false;

    public ProMultipleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(true);
    }

    public ProMultipleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    public ProMultipleRowView(Context context) {
        super(context);
        init(true);
    }

    /**
     * 不可触摸时直接消费事件；默认状态下不消费；播放中的按下事件被消费
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchable) {
            return true;
        } else {
            // The parent's dispatch runs on every touchable event, so children and the list still
            // see the event even when false is returned below.
            boolean value = super.dispatchTouchEvent(event);
            if (playState == PlayingState.STATE_DEFAULT) {
                return false;
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (playState == PlayingState.STATE_PLAYING) {
                            return true;
                        }
                        break;
                }
                return value;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPositionX = ev.getX();
                touchPositionY = ev.getY();
                // Each new gesture starts undecided; once a move marks it as a child scroll, the
                // parent's own intercept check is skipped for the rest of that gesture.
                isChildScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float cha_x = moveX - touchPositionX;
                float cha_y = moveY - touchPositionY;
                // 求出角度值，滑动距离超过50且角度接近水平时交给子视图滚动，不拦截
                double angle = Math.atan2(cha_y, cha_x);
                if (angle < 0) {
                    angle += 2 * Math.PI;
                }
                // The angle lies in 0..2PI, so the ranges below cover near-horizontal moves to the
                // right or left; any other move stays with the parent's own check.
                double l = Math.pow(cha_x, 2);
                double s = Math.pow(cha_y, 2);
                double multi_len = Math.pow(50, 2);
                // Squared lengths are compared, so no square root is needed. Example: dx 60, dy 10
                // gives 3700 > 2500 and an angle of about 0.17 rad, so the child scrolls. dx 10,
                // dy -60 gives an angle of about 4.88 rad after the shift, outside every range, so
                // the parent decides.
                if ((l + s) > multi_len && (
                        (angle >= 0 && angle <= Math.PI / 4) ||
                                (angle >= 3 * Math.PI / 4 && angle <= 5 * Math.PI / 4) ||
                                (angle >= 7 * Math.PI / 4 && angle <= 2 * Math.PI))) {
                    isChildScroll = true;
                    return isIntercept;
                }
                break;
            case MotionEvent.ACTION_UP:
                moveX = ev.getX();
                moveY = ev.getY();
                cha_x = moveX - touchPositionX;
                cha_y = moveY - touchPositionY;
                l = Math.pow(cha_x, 2);
                s = Math.pow(cha_y, 2);
                multi_len = Math.pow(50, 2);
                // A release within 50 px of the press is never intercepted, so a tap reaches the
                // row under the finger.
                if ((l + s) < multi_len) {
                    return isIntercept;
                }
                break;
            default:
        }
        if (!isChildScroll) {
            isIntercept = super.onInterceptTouchEvent(ev);
        }
        return isIntercept;
    }

    @Override
    public int getBeatCounts() {
        return beatShapeArr.length;
    }

    @Override
    public void doInit(Song song, int subTrackIndex, int guitarShowState) {
        synchronized (playState) {
            initSongRenderInfor(song, subTrackIndex, guitarShowState);
            playState = PlayingState.STATE_PREPARE_PLAYING;
            isRepeatOpen = false;
            playBeatIndex = 0;
            playStartMeasureIndex = 0;
            // Playback range is reset to the whole song: from the first measure to the last.
            playEndMeasureIndex = measureShapeArr.length - 1;
            speed = 1.0f;
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            setPlayIndexsAndSelectedStateToView();
            layout.scrollToPositionWithOffset(0, 0);
            if (onInitedListener != null) {
                onInitedListener.onInited(this);
            }
        }
    }

    @Override
    public void setGameMode() {
    }

    @Override
    public void doPlay() {
        synchronized (playState) {
            // Starting is ignored when already playing or still in the default state, so doInit
            // must have run first.
            if (playState != PlayingState.STATE_PLAYING && playState != PlayingState.STATE_DEFAULT) {
                playState = PlayingState.STATE_PLAYING;
                cancleTask();
                scrollToPlayingBeat();
                setPlayIndexsAndSelectedStateToView();
                mTimer = new Timer();
                // endIndex is the song-wide index of the last beat of the end measure, so only
                // beats up to the end of the play range are scheduled.
                int endIndex = measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length - 1).getBeatIndex();
                int i = playBeatIndex;
                // startTime first holds the beat's start time so currentPosition can be taken from
                // it, then is reused for the wall-clock time.
                double startTime = beatShapeArr[playBeatIndex].getStartTime();
                int currentPosition = (int) (startTime / speed);
                startTime = System.currentTimeMillis();
                // asStartPlayTime is the wall-clock time at which the song would have begun at
                // this speed, so asStartPlayTime plus a beat's offset is when that beat is due.
                // Example: current beat offset 2000 ms, later beat offset 2500 ms, so the later
                // beat fires after 500 ms.
                asStartPlayTime = startTime - AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);
                while (i <= endIndex) {
                    double delay = (asStartPlayTime - startTime + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed));
                    // The current beat itself has a delay of exactly zero and is not scheduled;
                    // only later beats get a task.
                    if (delay > 0) {
                        mTimer.schedule(new PlayTimerTask(mHandler, i, 1),
                                (long) delay);
                    }
                    i++;
                }
                // One extra task, tagged 2, is scheduled at the end time of the last beat in
                // range.
                double delay = (asStartPlayTime - startTime + AutoShapeHelper.getTime(0, beatShapeArr[endIndex].getEndTime(), speed));
                if (delay > 0) {
                    mTimer.schedule(new PlayTimerTask(mHandler, endIndex, 2),
                            (long) delay);
                }
                if (onPlayStartListener != null) {
                    onPlayStartListener.onPlayStart(this, currentPosition);
                }
            }
        }
    }

    @Override
    public void doPause() {
        synchronized (playState) {
            // playBeatIndex is left as it is, so the next doPlay resumes from the same beat.
            playState = PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onPlayPasue(this);
            }
        }
    }

    @Override
    public void doChangeSpeed(float speed) {
        synchronized (playState) {
            this.speed = speed;
            // When not playing, only the new speed is stored; doPlay and getPlayingTime pick it up
            // later.
            if (playState == PlayingState.STATE_PLAYING) {
                cancleTask();
                mTimer = new Timer();
                int endIndex = measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length - 1).getBeatIndex();
                int i = playBeatIndex;
                double startTime = System.currentTimeMillis();
                // The schedule is anchored to now at the current beat, so the rest of the beats
                // are re-timed at the new speed without jumping.
                asStartPlayTime = startTime - AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed);
                while (i <= endIndex) {
                    double delay = (asStartPlayTime - startTime + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed));
                    if (delay > 0) {
                        mTimer.schedule(new PlayTimerTask(mHandler, i, 1),
                                (long) delay);
                    }
                    i++;
                }
                double delay = (asStartPlayTime - startTime + AutoShapeHelper.getTime(0, beatShapeArr[endIndex].getEndTime(), speed));
                if (delay > 0) {
                    mTimer.schedule(new PlayTimerTask(mHandler, endIndex, 2),
                            (long) delay);
                }
            }
        }
    }

    @Override
    public void doChangeTracksOrChangeShowState(Song song, int subTrackIndex, int guitarShowState) {
        if (isPlaying()) {
            cancleTask();
            initSongRenderInfor(song, subTrackIndex, guitarShowState);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            // The elapsed wall time since asStartPlayTime, multiplied by speed, locates the beat
            // in the rebuilt arrays; asStartPlayTime is kept, so the new tasks stay on the same
            // clock.
            searchPlayBeatIndexByTime(Math.round((System.currentTimeMillis() - asStartPlayTime) * speed));
            // A track or display change resets the range to the whole song.
            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length - 1;
            mTimer = new Timer();
            int endIndex = measureShapeArr[playEndMeasureIndex].getBeatShape(measureShapeArr[playEndMeasureIndex].getBeatShapes().length - 1).getBeatIndex();
            for (int i = playBeatIndex; i <= endIndex; i++) {
                double delay = (asStartPlayTime + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), speed) - System.currentTimeMillis());
                if (delay > 0) {
                    mTimer.schedule(new PlayTimerTask(mHandler, i, 1),
                            (long) delay);
                }
            }
            double delay = (asStartPlayTime + AutoShapeHelper.getTime(0, beatShapeArr[endIndex].getEndTime(), speed) - System.currentTimeMillis());
            if (delay > 0) {
                mTimer.schedule(new PlayTimerTask(mHandler, endIndex, 2),
                        (long) delay);
            }
            setPlayIndexsAndSelectedStateToView();
            layout.scrollToPositionWithOffset(beatShapeArr[playBeatIndex].getGroupIndex(), 0);
        } else {
            // The current beat's time is read at speed 1 before the rebuild, because playBeatIndex
            // points into the old beat array.
            double playTime = AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(), 1.0f);
            initSongRenderInfor(song, subTrackIndex, guitarShowState);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            searchPlayBeatIndexByTime(playTime);
            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length - 1;
            setPlayIndexsAndSelectedStateToView();
            layout.scrollToPositionWithOffset(beatShapeArr[playBeatIndex].getGroupIndex(), 0);
        }
        if (onTrackChangeListener != null) {
            onTrackChangeListener.onTrackChanged(this);
        }
    }

    @Override
    public void scrollToPlayingBeat() {
        // Nothing is done while the list is already scrolling, or when playBeatIndex is past the
        // last beat.
        if (getScrollState() != 0) {
            return;
        }
        if (playBeatIndex >= beatShapeArr.length) {
            return;
        }
        BeatShape beatShape = beatShapeArr[playBeatIndex];
        float defaultScrollResetPos = getResetScrollPosition();
        // This is the content Y of the top of the row holding the current beat;
        // defaultScrollResetPos is how far the content is scrolled.
        float defaiultScrollResetPos = measureGroupShapeArr[beatShape.getGroupIndex()].getPositionStartY();
        float measureHeight = measureGroupShapeArr[beatShape.getGroupIndex()].getHeight();
        // A row above the viewport scrolls up to its top. A row whose bottom is below the viewport
        // scrolls to its top, clamped so the list never scrolls past totalHeight minus the view
        // height. Example: view 1000, scroll 0, row at 800 with height 400, total 1500: the clamp
        // gives a scroll of 500 instead of 800.
        if (defaiultScrollResetPos - defaultScrollResetPos < 0) {
            smoothScrollBy(0, Math.round(defaiultScrollResetPos - defaultScrollResetPos));
        } else if (measureHeight + defaiultScrollResetPos - defaultScrollResetPos > getHeight()) {
            if (totalHeight - getHeight() < defaiultScrollResetPos) {
                smoothScrollBy(0, Math.round((totalHeight - getHeight()) - defaultScrollResetPos));
            } else {
                smoothScrollBy(0, Math.round(defaiultScrollResetPos - defaultScrollResetPos));
            }
        }
    }

    /**
     * Finds the held row whose group index matches the first visible adapter position and returns
     * its content Y minus the first child's decorated top. That is the current scroll offset, or 0
     * if no holder matches.
     */
    private int getResetScrollPosition() {
        int scrollHeight = 0;
        int position = layout.findFirstVisibleItemPosition();
        for (ViewHolder holder : mAdapter.getHolders()) {
            if (holder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex() == position) {
                scrollHeight = (int) (holder.measureGroupShapeView.getMeasureGroupShape().getPositionStartY() - layout.getDecoratedTop(getChildAt(0)));
                break;
            }
        }
        return scrollHeight;
    }

    @Override
    protected void doRepeat() {
        // Playback jumps back to the first beat of the range's start measure, and the listener
        // gets the back-count setting from AppSettings.
        playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();
        if (onPlayRepeatListener != null) {
            onPlayRepeatListener.onRepeat(this, AppSettings.isBackCountDefault());
        }
    }

    @Override
    protected void doPlayerEnded() {
        // Position returns to the first beat, but speed and the play range are kept; doRestart
        // resets those too. The score listener receives null.
        playState = PlayingState.STATE_PREPARE_PLAYING;
        playBeatIndex = 0;
        setPlayIndexsAndSelectedStateToView();
        layout.scrollToPositionWithOffset(0, 0);
        if (onPlayEndedListener != null) {
            onPlayEndedListener.onPlayEnded(this);
        }
        if (onScoreResultCreatedListener != null) {
            onScoreResultCreatedListener.onResultCreated(null);
        }
    }

    @Override
    public void doRestart() {
        cancleTask();
        // Read before playState changes, so the restart listener learns whether playback was
        // running.
        boolean isPlaying = isPlaying();
        playState = PlayingState.STATE_PREPARE_PLAYING;
        isRepeatOpen = false;
        playBeatIndex = 0;
        playStartMeasureIndex = 0;
        playEndMeasureIndex = measureShapeArr.length - 1;
        speed = 1.0f;
        setPlayIndexsAndSelectedStateToView();
        layout.scrollToPositionWithOffset(0, 0);
        if (onRestartListener != null) {
            onRestartListener.onRestart(this, isPlaying);
        }
    }

    @Override
    public void closeRepeatMode() {
        // Does nothing when repeat is not open; otherwise widens the range back to the whole song.
        if (isRepeatOpen) {
            isRepeatOpen = false;
            playStartMeasureIndex = 0;
            playEndMeasureIndex = measureShapeArr.length - 1;
            setPlayIndexsAndSelectedStateToView();
        }
    }

    @Override
    public void openRepeatMode(int playStartMeasureIndex, int playEndMeasureIndex) {
        // Ignored when repeat is already open; the bounds are then moved with setRepeatStartIndex
        // and setRepeatEndIndex. The indices are used as given, and the play position moves to the
        // first beat of the start measure.
        if (!isRepeatOpen) {
            isRepeatOpen = true;
            this.playStartMeasureIndex = playStartMeasureIndex;
            this.playEndMeasureIndex = playEndMeasureIndex;
            this.playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
            scrollToPlayingBeat();
            setPlayIndexsAndSelectedStateToView();
        }
    }

    @Override
    public void setRepeatStartIndex(int playStartMeasureIndex) {
        this.playStartMeasureIndex = playStartMeasureIndex;
        this.playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
    }

    @Override
    public void setRepeatEndIndex(int playEndMeasureIndex) {
        // Changing the end also moves the play position back to the first beat of the current
        // start measure.
        this.playEndMeasureIndex = playEndMeasureIndex;
        this.playBeatIndex = measureShapeArr[playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setPlayIndexsAndSelectedStateToView();
    }

    @Override
    protected void onPlaying(int beatIndex) {
        // Runs for each fired beat task: stores the beat, keeps its row in view and refreshes the
        // highlight before notifying the listener.
        playBeatIndex = beatIndex;
        scrollToPlayingBeat();
        setPlayIndexsAndSelectedStateToView();
        if (onPlayingListener != null) {
            onPlayingListener.onPlayingIndex(beatIndex);
        }
    }

    @Override
    public int getCurrentSelectedMeaureIndex() {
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
        // Needs at least two beats; with zero or one beat the total time is 0.
        if (beatShapeArr.length - 1 > 0) {
            return Math.round(beatShapeArr[beatShapeArr.length - 1].getEndTime());
        } else {
            return 0;
        }
    }

    @Override
    public void initSongRenderInfor(Song song, int subTrackIndex, int guitarShowState) {
        // A null song leaves the previous arrays and height in place.
        if (song != null) {
            SixlineBuider builder = new BuilderMultipleSixline().initSongRenderInfor(
                    getContext(), song, subTrackIndex, guitarShowState, getMmWidth(),
                    getMmHeight(), colors);
            measureShapeArr = builder.measureShapeArr;
            beatShapeArr = builder.beatShapeArr;
            measureGroupShapeArr = builder.measureGroupShapeArr;
            totalHeight = builder.totalHeight;
            // Measuring and relayout are posted to run after the current call, once the new arrays
            // and totalHeight are set.
            post(new Runnable() {

                @Override
                public void run() {
                    measure(-1, -1);
                    requestLayout();
                }
            });
        }
    }

    @Override
    public double getPlayingTime() {
        // An empty beat array, as after release, gives 0 instead of indexing into it.
        if (beatShapeArr.length == 0) {
            return 0;
        } else {
            return AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(), speed);
        }
    }

    @Override
    public boolean isPlaying() {
        return playState == PlayingState.STATE_PLAYING;
    }

    @Override
    public void release() {
        // Pausing first cancels all scheduled beat tasks before the arrays are emptied, then the
        // adapter is given the empty group array.
        doPause();
        measureGroupShapeArr = new MeasureGroupShape[0];
        measureShapeArr = new MeasureShape[0];
        beatShapeArr = new BeatShape[0];
        mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(BeatShape beatShape, int beatIndex,
                               int subTrackIndex, int guitarShowState) {
        synchronized (playState) {
            // Selecting a beat always pauses playback, reports the pause, then moves the play
            // position to the chosen beat.
            playState = PlayingState.STATE_PREPARE_PLAYING;
            cancleTask();
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onPlayPasue(this);
            }
            playBeatIndex = beatIndex;
            scrollToPlayingBeat();
            setPlayIndexsAndSelectedStateToView();
            if (onItemSelecteListener != null) {
                onItemSelecteListener.onItemSelected(beatShape, beatIndex, subTrackIndex, guitarShowState);
            }
        }
    }

    @Override
    public void onPlayingIndexChanged(Object object, BeatShape beatShape) {
        // Only while playing is the sender, cast to ProMeasureGroupShapeView, asked to reset its
        // scroll.
        if (isPlaying()) {
            ((ProMeasureGroupShapeView) object).scrollToReset();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // When a scroll the user made ends during playback and the current beat's row is above or
        // below the viewport, the list jumps without animation so that row is at the top.
        if (state == SCROLL_STATE_IDLE) {
            if (isPlaying()) {
                BeatShape beatShape = beatShapeArr[playBeatIndex];
                float defaultScrollResetPos = getResetScrollPosition();
                float defaiultScrollResetPos = measureGroupShapeArr[beatShape.getGroupIndex()].getPositionStartY();
                float measureHeight = measureGroupShapeArr[beatShape.getGroupIndex()].getHeight();
                if (defaiultScrollResetPos - defaultScrollResetPos < 0) {
                    layout.scrollToPositionWithOffset(beatShape.getGroupIndex(), 0);
                } else if (defaiultScrollResetPos + measureHeight - defaultScrollResetPos > getHeight()) {
                    layout.scrollToPositionWithOffset(beatShape.getGroupIndex(), 0);
                }
            }
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }


}
