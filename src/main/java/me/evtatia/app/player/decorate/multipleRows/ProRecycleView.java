/*
 * Shows a song's score as a scrolling list with one item per measure group, laid out in rows for
 * vertical mode or as a single line for horizontal mode, and drives playback highlighting. init
 * must run first: it creates the paint, the handler, the layout manager, the adapter and the
 * ShapeHelper that onMeasure reads. During playback, PlayTimerTask objects run on a
 * java.util.Timer thread and post messages to PlayHandler, which calls the subclass hooks
 * onPlaying, doRepeat or doPlayerEnded on the handler's thread. The beat, measure and group arrays
 * start empty, and subclasses fill them along with the play indexes.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.util.DebugLog;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.decorate.ShapeHelper;
import me.evtatia.app.player.decorate.playerControl.EvtaTiaPlayerController;
import me.evtatia.app.player.decorate.playerControl.OnBeatPalyStateListener;
import me.evtatia.app.player.decorate.playerControl.OnInitedListener;
import me.evtatia.app.player.decorate.playerControl.OnItemSelecteListener;
import me.evtatia.app.player.decorate.playerControl.OnPlayEndedListener;
import me.evtatia.app.player.decorate.playerControl.OnPlayPauseListener;
import me.evtatia.app.player.decorate.playerControl.OnPlayRepeatListener;
import me.evtatia.app.player.decorate.playerControl.OnPlaySeekToListener;
import me.evtatia.app.player.decorate.playerControl.OnPlayStartListener;
import me.evtatia.app.player.decorate.playerControl.OnPlayingListener;
import me.evtatia.app.player.decorate.playerControl.OnRestartListener;
import me.evtatia.app.player.decorate.playerControl.OnScoreResultCreatedListener;
import me.evtatia.app.player.decorate.playerControl.OnTrackChangeListener;
import me.evtatia.app.player.parse.Song;

/**
 * 乐谱六线谱的分行和单行显示
 */
public abstract class ProRecycleView extends RecyclerView
        implements EvtaTiaPlayerController, OnBeatPalyStateListener, OnItemSelecteListener<BeatShape> {

    /*============================attrs================================*/
    //开始的时间
    protected double asStartPlayTime;
    protected Paint paint;
    /**
     * Playback starts in the default state, and hiding the view with GONE puts it back there.
     */
    protected PlayingState playState = PlayingState.STATE_DEFAULT;
    //主要是用来设置滚动的距离
    protected int scrollPosition;
    protected Timer mTimer;
    protected PlayHandler mHandler;
    /**
     * Only stored here by setSpeed; subclasses decide how it is applied.
     */
    protected float speed;
    protected ShapeHelper shapeHelper;
    /**
     * These arrays start empty rather than null, so searchPlayBeatIndexByTime and length checks
     * work before a song is loaded.
     */
    protected MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0];
    protected MeasureShape[] measureShapeArr = new MeasureShape[0];
    protected BeatShape[] beatShapeArr = new BeatShape[0];
    protected RecycleAdapter mAdapter;
    protected boolean isRepeatOpen;

    //播放时候的数据

    /**
     * 播放的索引
     */
    protected int playBeatIndex;
    //播放结束测量索引
    protected int playEndMeasureIndex;
    //播放开始测量索引
    protected int playStartMeasureIndex;

    /*==============监听器==============*/
    protected OnInitedListener onInitedListener;
    protected OnPlayStartListener onPlayStartListener;
    protected OnPlayEndedListener onPlayEndedListener;
    protected OnPlayPauseListener onPlayPauseListener;
    protected OnPlaySeekToListener onPlaySeekToListener;
    protected OnPlayRepeatListener onPlayRepeatListener;
    protected OnRestartListener onRestartListener;
    protected OnItemSelecteListener<BeatShape> onItemSelecteListener;
    protected OnScoreResultCreatedListener onScoreResultCreatedListener;

    protected OnPlayingListener onPlayingListener;
    protected OnTrackChangeListener onTrackChangeListener;

    /*============================attrs================================*/

    public int getCountAlpha() {
        return countAlpha;
    }

    /**
     * Invalidates so the next draw picks up the new alpha at once.
     */
    public void setCountAlpha(int countAlpha) {
        this.countAlpha = countAlpha;
        invalidate();
    }

    private int countAlpha;

    /**
     * 初始化
     */
    public ProRecycleView(Context context) {
        super(context);
    }

    public ProRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE resets the state; INVISIBLE keeps the current playState.
        super.setVisibility(visibility);
        if (visibility == GONE) {
            playState = PlayingState.STATE_DEFAULT;
        }
    }

    /**
     * Sets playBeatIndex to the beat boundary nearest to time, not just the beat that contains
     * time. An empty array gives 0. For beats [0,1), [1,2), [2,3), [3,4) and time 2.2, mid moves
     * from 1 to 2, and beat 2 contains the time, so max is 2. Start 2 is 0.2 away and end 3 is 0.8
     * away, so the index is 2. With time 2.8 the end is nearer, so the index is 3.
     */
    public void searchPlayBeatIndexByTime(double time) {
        if (beatShapeArr.length == 0) {
            playBeatIndex = 0;
            return;
        }
        int min = 0;
        int max = beatShapeArr.length - 1;
        int mid = (min + max) / 2;
        // binary search; the result index ends up in max
        while (true) {
            // At or past this beat's end, the search narrows to the upper half. When the midpoint
            // cannot move any more, the loop breaks with max unchanged.
            if (time >= beatShapeArr[mid].getEndTime()) {
                int newMid = (mid + max) / 2;
                if (newMid != mid) {
                    min = mid;
                    mid = newMid;
                    continue;
                }
            } else if (time <= beatShapeArr[mid].getStartTime()) {
                int newMid = (min + mid) / 2;
                if (newMid != mid) {
                    max = mid;
                    mid = newMid;
                    continue;
                } else {
                    max = min;
                }
            } else {
                max = mid;
            }
            break;
        }

        // Picks between max and max + 1 by comparing the distance from time to the start and to
        // the end of beat max.
        if (Math.abs(beatShapeArr[max].getStartTime() - time) < Math
                .abs(beatShapeArr[max].getEndTime() - time)) {
            playBeatIndex = max;
        } else {
            playBeatIndex = max + 1;
        }

    }

    public void setOnInitedListener(OnInitedListener listener) {
        this.onInitedListener = listener;
    }

    public void setOnPlayStartListener(OnPlayStartListener listener) {
        this.onPlayStartListener = listener;
    }

    public void setOnPlayEndedListener(OnPlayEndedListener listener) {
        this.onPlayEndedListener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        this.onPlayPauseListener = listener;
    }

    public void setOnPlaySeekToListener(OnPlaySeekToListener listener) {
        this.onPlaySeekToListener = listener;
    }

    public void setOnPlayRepeatListener(OnPlayRepeatListener listener) {
        this.onPlayRepeatListener = listener;
    }

    public void setOnRestartListener(OnRestartListener listener) {
        this.onRestartListener = listener;
    }

    public void setOnItemSelecteListener(OnItemSelecteListener<BeatShape> listener) {
        this.onItemSelecteListener = listener;
    }

    public int getBeatCounts() {
        return 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOnScoreResultCreatedListener(OnScoreResultCreatedListener onScoreResultCreatedListener) {
        this.onScoreResultCreatedListener = onScoreResultCreatedListener;
    }

    public void setOnPlayingListener(OnPlayingListener onPlayingListener) {
        this.onPlayingListener = onPlayingListener;
    }

    /**
     * 初始化
     */
    protected void init(final boolean isvertical) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The Handler is built with no looper argument, so it binds to the looper of the thread
        // calling init, normally the UI thread.
        mHandler = new PlayHandler();
        DebugLog.logDebug("isvertical" + isvertical + "     " + (getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        layout = new LinearLayoutManager(getContext());
        mAdapter = new RecycleAdapter(getContext());
        // The view itself receives item selection and beat play state events from every bound
        // item, through the interfaces it implements.
        mAdapter.setOnItemSelecteListener(this);
        mAdapter.setOnBeatPlayingListener(this);
        // ViewGroups skip onDraw by default, and this turns drawing back on for the view itself.
        setWillNotDraw(false);
        layout.setOrientation(isvertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layout);
        // The helper must match the orientation because onMeasure takes its fallback sizes from
        // it.
        shapeHelper = isvertical ? ShapeHelper.getInstanceMultipleRows() : ShapeHelper.getInstanceSingleLine();
        this.setAdapter(mAdapter);
    }

    protected abstract void doRepeat();

    protected abstract void doPlayerEnded();

    protected abstract void initSongRenderInfor(Song song, int indexTrack);

    protected abstract void onPlaying(int arg1);

    public abstract void scrollToPlayingBeat();

    public abstract void setPlayIndexsAndSelectedStateToView();

    protected LinearLayoutManager layout;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so RecyclerView does its own measuring, and its result is then replaced
        // with the sizes worked out below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Uses an EXACTLY spec as given, and otherwise falls back to the helper's width. For AT_MOST
     * the fallback is capped: a 1000 width with AT_MOST 800 gives 800, and UNSPECIFIED gives 1000.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //match parent
            result = specSize;
        } else {
            //wrap content
            result = shapeHelper.sixLineViewWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rules as measureWidth, but based on the helper's height.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //match parent
            result = specSize;
        } else {
            //wrap content
            result = shapeHelper.sixLineViewHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public enum PlayingState {
        STATE_DEFAULT,
        STATE_PLAYING,
        STATE_PREPARE_PLAYING;
    }

    /**
     * Receives messages posted from the timer thread so the hooks run on the handler's thread,
     * where touching views is allowed. what 1 carries a beat index in arg1, and what 2 marks the
     * end of playback.
     */
    class PlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // play the beat at arg1
                case 1:
                    onPlaying(msg.arg1);
                    break;
                // playback reached the end
                case 2:
                    // At the end, the repeat setting decides between looping through doRepeat and
                    // finishing through doPlayerEnded.
                    if (isRepeatOpen()) {
                        doRepeat();
                    } else {
                        doPlayerEnded();
                    }
                    break;
            }
        }
    }

    /**
     * One scheduled step of playback. Its fields are fixed at construction, so each run posts the
     * same message.
     */
    class PlayTimerTask extends TimerTask {

        PlayHandler handler;
        /**
         * This field hides the outer playBeatIndex, so the value sent is the one captured when the
         * task was created.
         */
        final int playBeatIndex;
        final int what;

        public PlayTimerTask(PlayHandler handler, int arg1, int what) {
            this.handler = handler;
            this.playBeatIndex = arg1;
            this.what = what;
        }

        @Override
        public void run() {
            // obtainMessage targets handler, so sendToTarget queues the message on the handler's
            // thread instead of running the hook on the timer thread.
            handler.obtainMessage(what, playBeatIndex, 0).sendToTarget();
        }

    }

    /**
     * A cancelled java.util.Timer cannot schedule any more tasks, so the field is cleared and a
     * new Timer must be created before playback resumes. Calling this with no timer does nothing.
     */
    protected void cancleTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ProMeasureGroupShapeView measureGroupShapeView;
        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated item layout must contain a ProMeasureGroupShapeView with this id, or
            // the cast fails.
            measureGroupShapeView = (ProMeasureGroupShapeView) itemView.findViewById(R.id.measure_group_view);
        }
    }

    /**
     * Adapts the measure group array to list items, one group per position.
     */
    public static class RecycleAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private MeasureGroupShape[] measureShapeGroupArr = new MeasureGroupShape[0];
        private OnItemSelecteListener<BeatShape> onItemSelecteListener;
        private OnBeatPalyStateListener onBeatPlayingListener;
        /**
         * Each holder the adapter creates is kept here so the owner can reach the item views
         * through getHolders.
         */
        private List<ViewHolder> holders = new ArrayList<>();

        public RecycleAdapter(Context context) {
            mContext = context;
        }

        public List<ViewHolder> getHolders() {
            return holders;
        }

        public void setOnBeatPlayingListener(OnBeatPalyStateListener listener) {
            this.onBeatPlayingListener = listener;
        }

        public void setOnItemSelecteListener(OnItemSelecteListener<BeatShape> listener) {
            this.onItemSelecteListener = listener;
        }

        /**
         * Only replaces the array, so the caller must notify the adapter for the list to refresh.
         */
        public void setMeasureGroupShapeArr(
                MeasureGroupShape[] measureShapeGroupArr) {
            this.measureShapeGroupArr = measureShapeGroupArr;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int position) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_item_measure,
                                                                                     parent, false));
            holders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // A recycled holder may still show an earlier group, so every bind sets the group and
            // both listeners again.
            viewHolder.measureGroupShapeView.setMeasureGroupShape(measureShapeGroupArr[position]);
            viewHolder.measureGroupShapeView.registBeatPlayingListener(onBeatPlayingListener);
            viewHolder.measureGroupShapeView.setOnItemSelecteListener(onItemSelecteListener);
            // Groups can differ in size, so the item is laid out again and redrawn for its new
            // content.
            viewHolder.measureGroupShapeView.requestLayout();
            viewHolder.measureGroupShapeView.invalidate();
        }

        @Override
        public int getItemCount() {
            // A null array counts as an empty list.
            return measureShapeGroupArr != null ? measureShapeGroupArr.length : 0;
        }

    }

}
