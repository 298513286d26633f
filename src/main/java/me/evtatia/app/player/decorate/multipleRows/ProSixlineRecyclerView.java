/*
 * Abstract RecyclerView base that lays out a parsed score as a list of measure-group items, one
 * item per MeasureGroupShape, and keeps playback state over them. Subclasses fill the group,
 * measure and beat arrays (initSongRenderInfor) and implement scrolling, repeat, end and per-beat
 * playing. A java.util.Timer runs PlayTimerTask on its own thread, and each task posts a message
 * to PlayHandler, so onPlaying, doRepeat and doPlayerEnded run on the handler's thread.
 * setPlayIndexsAndSelectedStateToView pushes the current beat, the repeat range and the score
 * results into the shapes, then refreshes the adapter. init must run before any refresh, because
 * it creates the handler, layout manager and adapter.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.util.DebugLog;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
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
import me.evtatia.app.player.decorate.playerControl.OnScrollPlayingIndexChangedListener;
import me.evtatia.app.player.decorate.playerControl.OnTrackChangeListener;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.util.DisplayUtils;

/**
 * 显示乐谱的6按线
 */
public abstract class ProSixlineRecyclerView extends ProColorView implements RecyclerView.OnChildAttachStateChangeListener,
        EvtaTiaPlayerController, OnBeatPalyStateListener, OnItemSelecteListener<BeatShape> {

    protected Paint paint;
    /**
     * setVisibility(GONE) sets the state back to STATE_DEFAULT.
     */
    public enum PlayingState {
        STATE_DEFAULT, STATE_PLAYING, STATE_PREPARE_PLAYING
    }

    protected PlayingState playState = PlayingState.STATE_DEFAULT;
    protected float speed;
    private float mmWidth;
    private float mmHeight;
    /**
     * Index into beatShapeArr of the beat drawn as playing. searchPlayBeatIndexByTime sets it, and
     * the refresh reads it both for the playing flag and to cut off score results.
     */
    protected int playBeatIndex;
    /**
     * Inclusive measure range that is highlighted while repeat is open. Both ends index
     * measureShapeArr directly, so they must be in range whenever isRepeatOpen is true.
     */
    protected int playStartMeasureIndex;
    protected int playEndMeasureIndex;
    protected double asStartPlayTime;
    protected LinearLayoutManager layout;
    protected int scrollPosition;

    protected PlayHandler mHandler;
    protected Timer mTimer;
    protected RecycleAdapter mAdapter;
    /**
     * All three arrays start empty, so the search and refresh loops run zero times until a song is
     * loaded.
     */
    protected MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0];
    protected MeasureShape[] measureShapeArr = new MeasureShape[0];
    protected BeatShape[] beatShapeArr = new BeatShape[0];
    protected OnInitedListener onInitedListener;
    protected OnTrackChangeListener onTrackChangeListener;
    protected OnPlayStartListener onPlayStartListener;
    protected OnPlayPauseListener onPlayPauseListener;
    protected OnPlaySeekToListener onPlaySeekToListener;
    protected OnPlayEndedListener onPlayEndedListener;
    protected OnRestartListener onRestartListener;
    protected OnPlayRepeatListener onPlayRepeatListener;
    protected OnScrollPlayingIndexChangedListener onScrollPlayingIndexChangedListener;
    protected OnScoreResultCreatedListener onScoreResultCreatedListener;
    protected OnPlayingListener onPlayingListener;
    protected OnItemSelecteListener<BeatShape> onItemSelecteListener;

    protected boolean isRepeatOpen;
    protected boolean touchable = true;
    protected boolean itemClickable = true;
    protected boolean movePlayIndexToCurrentBeat;

    public static final int RESULT_STATE_SHOWING_MODE_DEFAULT = 0;
    public static final int RESULT_STATE_SHOWING_MODE_PLAYING = 1;
    public static final int RESULT_STATE_SHOWING_MODE_HISTORY = 2;
    public static final int RESULT_STATE_SHOWING_KEEPING_STATE = 3;
    @IntDef({
            RESULT_STATE_SHOWING_MODE_DEFAULT,
            RESULT_STATE_SHOWING_MODE_PLAYING,
            RESULT_STATE_SHOWING_MODE_HISTORY,
            RESULT_STATE_SHOWING_KEEPING_STATE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultStateShowing{}
    /**
     * Decides how the refresh applies scoreResults. With the default, beats' results are left
     * untouched.
     */
    @ResultStateShowing
    protected int showResultMode = RESULT_STATE_SHOWING_MODE_DEFAULT;

    /**
     * Each result's statusIndex is used as a beat index. Results whose statusIndex is at or past
     * the beat count are skipped during the refresh.
     */
    protected final List<ScoreResult> scoreResults = new ArrayList<ScoreResult>();
    /**
     * Passing notify false lets a caller add several results and then refresh once.
     */
    public void addResultAndNotify(ScoreResult result, boolean notify) {
        scoreResults.add(result);
        if(notify) {
            setPlayIndexsAndSelectedStateToView();
        }
    }

    public void clearResult() {
        scoreResults.clear();
        setPlayIndexsAndSelectedStateToView();
    }

    public void setShowResultMode(@ResultStateShowing int showResultMode) {
        this.showResultMode = showResultMode;
    }

    /**
     * Replaces the results without refreshing. A null list leaves them empty, and beats change
     * only at the next setPlayIndexsAndSelectedStateToView.
     */
    public void setResult(List<ScoreResult> list) {
        scoreResults.clear();
        if (list != null) {
            scoreResults.addAll(list);
        }
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setMovePlayIndexToCurrentBeat(boolean movePlayIndexToCurrentBeat) {
        this.movePlayIndexToCurrentBeat = movePlayIndexToCurrentBeat;
    }

    public void setOnScrollPlayingIndexChangedListener(OnScrollPlayingIndexChangedListener onScrollPlayingIndexChangedListener) {
        this.onScrollPlayingIndexChangedListener = onScrollPlayingIndexChangedListener;
    }

    /**
     * Returns the end time of the last beat of the first measure, or 0 when there are no groups or
     * that measure has no beats.
     */
    public double getOffTime() {
        if (measureShapeArr != null && measureGroupShapeArr.length > 0) {
            MeasureShape mes = measureShapeArr[0];
            if (mes != null && mes.getBeatShapes() != null && mes.getBeatShapes().length > 0) {
                return mes.getBeatShape(mes.getBeatShapes().length - 1).getEndTime();
            }
        }
        return 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE)
            playState = PlayingState.STATE_DEFAULT;
    }

    public ProSixlineRecyclerView(Context context) {
        super(context);
    }

    public ProSixlineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProSixlineRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getMmWidth() {
        return mmWidth;
    }

    public void setMmWidth(float mmWidth) {
        this.mmWidth = mmWidth;
    }

    public float getMmHeight() {
        return mmHeight;
    }

    public void setMmHeight(float mmHeight) {
        this.mmHeight = mmHeight;
    }

    /**
     * Binary search over beats ordered by time, narrowing [leftIndex, rightIndex] until one beat
     * holds absTime or the range can't shrink. It then picks that beat or the next one, whichever
     * boundary is nearer. With no beats it yields 0.
     */
    public void searchPlayBeatIndexByTime(double absTime) {
        if (beatShapeArr.length == 0) {
            playBeatIndex = 0;
            return;
        }
        int leftIndex = 0;
        int rightIndex = beatShapeArr.length - 1;

        int middleIndex = (leftIndex + rightIndex) / 2;
        while (true) {
            // At or past this beat's end, the search moves right. When the midpoint can't advance
            // (k equals middleIndex), the right end is taken as the candidate.
            if (absTime >= beatShapeArr[middleIndex].getEndTime()) {
                int k = (middleIndex + rightIndex) / 2;
                if (k != middleIndex) {
                    leftIndex = middleIndex;
                    middleIndex = k;
                } else {
                    leftIndex = rightIndex;
                    break;
                }
            } else if (absTime <= beatShapeArr[middleIndex].getStartTime()) {
                int k = (leftIndex + middleIndex) / 2;
                if (k != middleIndex) {
                    rightIndex = middleIndex;
                    middleIndex = k;
                } else {
                    rightIndex = leftIndex;
                    break;
                }
            } else {
                leftIndex = middleIndex;
                break;
            }
        }
        // Example: beats [0,1),[1,2),[2,3),[3,4) and absTime 2.5. mid 1 moves right to mid 2,
        // which holds 2.5, so leftIndex is 2. The distances 0.5 and 0.5 are not strictly less, so
        // the result is 3. At 2.2 the result is 2; at 2.7 it is 3.
        if (Math.abs(beatShapeArr[leftIndex].getStartTime() - absTime) < Math.abs(beatShapeArr[leftIndex]
                .getEndTime() - absTime)) {
            playBeatIndex = leftIndex;
        } else {
            playBeatIndex = leftIndex + 1;
        }
    }

    /**
     * Clears every measure's start/end flags and sets "selected" only inside the repeat range. It
     * then marks exactly the beat at playBeatIndex as playing, applies score results per
     * showResultMode, and redraws all items.
     */
    public void setPlayIndexsAndSelectedStateToView() {
        for (int i = 0; i <= measureShapeArr.length - 1; i++) {
            if (isRepeatOpen) {
                if (i >= playStartMeasureIndex && i <= playEndMeasureIndex) {
                    measureShapeArr[i].setIsSelected(true);
                } else {
                    measureShapeArr[i].setIsSelected(false);
                }
            } else {
                measureShapeArr[i].setIsSelected(false);
            }
            measureShapeArr[i].setIsSelectedStart(false);
            measureShapeArr[i].setIsSelectedEnd(false);
        }
        // Start and end markers are set after the loop cleared them, so only one measure carries
        // each.
        if (isRepeatOpen) {
            measureShapeArr[playStartMeasureIndex].setIsSelectedStart(true);
            measureShapeArr[playEndMeasureIndex].setIsSelectedEnd(true);
        }

        for (int i = 0, length = beatShapeArr.length; i < length; i++) {
            beatShapeArr[i].setIsPlaying(i == playBeatIndex);
        }

        // 同步评分
        for (int i = 0, size = scoreResults.size(); i < size; i++) {
            ScoreResult result = scoreResults.get(i);
            if (result.statusIndex < beatShapeArr.length) {
                // Playing and history modes act the same. Results for beats after playBeatIndex
                // are hidden; for example, with playBeatIndex 4, beats 0 to 4 show results and 5
                // onward get null.
                if (showResultMode == RESULT_STATE_SHOWING_MODE_PLAYING) {
                    beatShapeArr[result.statusIndex].setScoreResult(
                            result.statusIndex > playBeatIndex ? null : result);
                } else if (showResultMode == RESULT_STATE_SHOWING_MODE_HISTORY) {
                    beatShapeArr[result.statusIndex].setScoreResult(
                            result.statusIndex > playBeatIndex ? null : result);
                } else if (showResultMode == RESULT_STATE_SHOWING_KEEPING_STATE) {
                    //保持原来的显示状态不变
                } else {
                    //默认就是不显示
                }
            }
        }
        // Needs init to have run, since mAdapter is created there.
        mAdapter.notifyDataSetChanged();
    }

    protected abstract void doRepeat();

    protected abstract void doPlayerEnded();

    /**
     * Runs on the thread whose looper it was created on and dispatches timer messages. Code 1
     * calls onPlaying with the beat index in arg1. Code 2 repeats when repeat is open, otherwise
     * ends playback.
     */
    class PlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onPlaying(msg.arg1);
                    break;

                case 2:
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
     * One scheduled step. It carries the beat index and the message code chosen when it was
     * scheduled, not the values at run time.
     */
    class PlayTimerTask extends TimerTask {

        final int what;
        final int playBeatIndex;
        PlayHandler handler;

        public PlayTimerTask(PlayHandler handler, int playBeatIndex, int what) {
            this.handler = handler;
            this.playBeatIndex = playBeatIndex;
            this.what = what;
        }

        @Override
        public void run() {
            // Posting through the handler moves the work off the Timer thread.
            handler.obtainMessage(what, playBeatIndex, 0).sendToTarget();
        }

    }

    public void setOnInitedListener(OnInitedListener onInitedListener) {
        this.onInitedListener = onInitedListener;
    }

    public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener) {
        this.onPlayStartListener = onPlayStartListener;
    }

    public void setOnPlayEndedListener(OnPlayEndedListener onPlayEndedListener) {
        this.onPlayEndedListener = onPlayEndedListener;
    }

    /**
     * 播放暂停时回调
     */
    public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
        this.onPlayPauseListener = onPlayPauseListener;
    }

    public void setOnPlaySeekToListener(OnPlaySeekToListener onPlaySeekToListener) {
        this.onPlaySeekToListener = onPlaySeekToListener;
    }

    public void setOnPlayRepeatListener(OnPlayRepeatListener onPlayRepeatListener) {
        this.onPlayRepeatListener = onPlayRepeatListener;
    }

    public void setOnRestartListener(OnRestartListener onRestartListener) {
        this.onRestartListener = onRestartListener;
    }

    public void setOnItemSelecteListener(OnItemSelecteListener<BeatShape> onItemSelecteListener) {
        this.onItemSelecteListener = onItemSelecteListener;
    }

    /**
     * Alpha used when drawing the count; the setter calls invalidate so the change shows at once.
     */
    private int countAlpha;

    public int getCountAlpha() {
        return countAlpha;
    }

    public void setCountAlpha(int countAlpha) {
        this.countAlpha = countAlpha;
        invalidate();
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
     * 准备初始化
     *
     * @param isVertical 是否纵向排列
     */
    protected void init(boolean isVertical) {
        // Anti-aliased paint with round joins, shared with subclasses for drawing.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The no-argument Handler binds to the looper of the thread that calls init.
        mHandler = new PlayHandler();

        DebugLog.logDebug("isvertical" + isVertical + "     " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        layout = new LinearLayoutManager(getContext());
        // The adapter copies itemClickable now, so setItemClickable calls after init don't reach
        // new view holders.
        mAdapter = new RecycleAdapter(getContext(), itemClickable);
        mAdapter.setOnItemSelecteListener(this);
        mAdapter.setOnBeatPlayingListener(this);
        // This view listens to its own children attaching and detaching.
        addOnChildAttachStateChangeListener(this);
        // A ViewGroup skips onDraw by default; this enables drawing over the list.
        setWillNotDraw(false);
        layout.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layout);
        setAdapter(mAdapter);
    }

    /**
     * Holds the measure-group view of one item. clickToSeek is passed straight to that view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ProMeasureGroupShapeView measureGroupShapeView;

        public ViewHolder(View itemView, boolean clickToSeek) {
            super(itemView);
            measureGroupShapeView = (ProMeasureGroupShapeView) itemView.findViewById(R.id.measure_group_view);
            measureGroupShapeView.setClicktoSeek(clickToSeek);
        }

    }

    /**
     * Supplies one item per MeasureGroupShape, in array order. It also forwards beat-playing and
     * item-selection events from each item to the listeners set here, which init points at the
     * owning view.
     */
    public static class RecycleAdapter extends RecyclerView.Adapter {

        private MeasureGroupShape[] measureShapeGroupArr = new MeasureGroupShape[0];
        private Context mContext;
        protected boolean itemClickable;
        /**
         * Every created holder is appended here, so the list grows with the number of holders
         * created.
         */
        private List<ProSixlineRecyclerView.ViewHolder> holders = new ArrayList<ProSixlineRecyclerView.ViewHolder>();

        private OnItemSelecteListener<BeatShape> onItemSelecteListener;
        private OnBeatPalyStateListener onBeatPlayingListener;

        public RecycleAdapter(Context mContext, boolean itemClickable) {
            this.mContext = mContext;
            this.itemClickable = itemClickable;
        }

        public List<ProSixlineRecyclerView.ViewHolder> getHolders() {
            return holders;
        }

        public void setOnBeatPlayingListener(OnBeatPalyStateListener onBeatPlayingListener) {
            this.onBeatPlayingListener = onBeatPlayingListener;
        }

        public void setOnItemSelecteListener(OnItemSelecteListener<BeatShape> onItemSelecteListener) {
            this.onItemSelecteListener = onItemSelecteListener;
        }

        public RecycleAdapter() {

        }

        public RecycleAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Doesn't notify. Callers must refresh the adapter themselves for the change to appear.
         */
        public void setMeasureGroupShapeArr(MeasureGroupShape[] measureShapeGroupArr) {
            this.measureShapeGroupArr = measureShapeGroupArr;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProSixlineRecyclerView.ViewHolder viewHolder = new ProSixlineRecyclerView.ViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.adapter_item_measure, parent, false), itemClickable);
            holders.add(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProSixlineRecyclerView.ViewHolder vholder = (ViewHolder) holder;
            vholder.measureGroupShapeView.setMeasureGroupShape(measureShapeGroupArr[position]);
            // Listeners are set again on every bind because recycled views may come from another
            // position.
            vholder.measureGroupShapeView.registBeatPlayingListener(onBeatPlayingListener);
            vholder.measureGroupShapeView.setOnItemSelecteListener(onItemSelecteListener);
            // A new group can have a different size, so the item is laid out again.
            vholder.measureGroupShapeView.requestLayout();
        }

        @Override
        public int getItemCount() {
            return measureShapeGroupArr != null ? measureShapeGroupArr.length : 0;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size RecyclerView computed with the spec-based sizes below.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY keeps the given size. AT_MOST is capped at the screen width, for example 2000 on a
     * 1080-wide screen gives 1080. UNSPECIFIED uses the screen width.
     */
    private int measureWidth(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode != View.MeasureSpec.EXACTLY) {
            int maxWidth = DisplayUtils.getScreenWidth();
            if (specMode == View.MeasureSpec.AT_MOST) {
                specSize = Math.min(maxWidth, specSize);
            } else {
                specSize = maxWidth;
            }
        }
        return specSize;
    }

    /**
     * 测量高度
     */
    private int measureHeight(int measureSpec) {
        // Same rules as width, using the screen height.
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode != View.MeasureSpec.EXACTLY) {
            int maxHeight = DisplayUtils.getScreenHeight();
            if (specMode == View.MeasureSpec.AT_MOST) {
                specSize = Math.min(maxHeight, specSize);
            } else {
                specSize = maxHeight;
            }
        }
        return specSize;
    }

    /**
     * A cancelled Timer can't schedule again, so the field is cleared and a new Timer is needed
     * for the next run.
     */
    protected void cancleTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public int getBeatCounts() {
        return 0;
    }

    public void setReverseLayout(boolean reverseLayout) {
        layout.setReverseLayout(reverseLayout);
    }

    public void updateSeek() {
        // Stops any fling first, so it doesn't move the list after the scroll to the playing beat.
        stopScroll();

        setPlayIndexsAndSelectedStateToView();
        scrollToPlayingBeat();
    }

    /**
     * Subclasses scroll so the beat at playBeatIndex is visible.
     */
    public abstract void scrollToPlayingBeat();

    /**
     * Subclasses build the shape arrays for one track of the song.
     */
    protected abstract void initSongRenderInfor(Song song, int trackIndex, int specialMeasureWidth);

    /**
     * Called on the handler thread with the beat index the timer task carried.
     */
    protected abstract void onPlaying(int playIndex);

}
