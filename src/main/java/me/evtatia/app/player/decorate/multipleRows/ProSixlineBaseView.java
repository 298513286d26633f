/*
 * A RecyclerView that lays out a parsed song as rows of measure-group shapes and drives
 * beat-by-beat playback highlighting over them. A song is turned into measure-group, measure and
 * beat shape arrays by the builder chosen in setOrientation, and the adapter shows one group per
 * row. Continuous playback schedules one TimerTask per beat on a java.util.Timer; each task posts
 * a message to PlayHandler, which moves playBeatIndex, refreshes the shapes' selection, playing
 * and score flags, and notifies the registered listeners. A step mode instead waits for a score
 * result or a per-beat timeout before advancing. setOrientation must run before doInit, restart or
 * release, since it creates the builder, layout manager and adapter those paths use.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.content.res.TypedArray;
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

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;

public class ProSixlineBaseView extends RecyclerView implements MeasureGroupShapeView.OnItemSelecteListener {

    /**
     * Message codes for PlayHandler. The timer tasks in this class send INDEX_CHANGED, LAST_INDEX
     * and STEP_TIMEOUT, while RESULT, SHOW_RESULT_DIALOG and STEP_RESULT must carry a list, a
     * ScoreResult or a ScoreStatus in msg.obj, since the handler casts it to those types.
     */
    public static final int TAG_PLAY_INDEX_CHANGED = 1001;
    public static final int TAG_PLAY_LAST_INDEX = 1002;
    public static final int TAG_PLAY_RESULT = 1003;
    public static final int TAG_SHOW_RESULT_DIALOG = 1004;
    public static final int TAG_STEP_RESULT = 1005;
    public static final int TAG_STEP_TIMEOUT = 1006;
    /**
     * Bit values for the proEnable and proBeatSelectable flags. Integer.MAX_VALUE sets every bit
     * below the sign bit, so ANDing it with PRO_SELECTABLE_CODE (2) keeps 2, and the
     * beat-selectable check passes only while both flags are on.
     */
    protected final int PRO_ENABLE_TRUE = Integer.MAX_VALUE;
    protected final int PRO_ENABLE_FAULSE = 0;
    protected final int PRO_SELECTABLE_CODE = 1 << 1;

    private AutoShapeHelper.Colors colors;
    /**
     * Width and height handed to the measure builder when a song's shapes are built. Set them
     * before doInit, since a later change only takes effect on the next rebuild.
     */
    private float mmWidth;
    private float mmHeight;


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
     * STATE_PREPARE_PLAYING marks a loaded song that is stopped or ready to play. Only
     * STATE_PLAYING counts as playing for isPlaying.
     */
    public enum PlayingState {STATE_DEFAULT, STATE_PLAYING, STATE_PREPARE_PLAYING}

    //播放设置
    protected static class PlaySettings {

        /**
         * Play window as inclusive measure indices, plus tempo factor, repeat flag, drawing flags
         * and track. The view keeps one final instance and changes it only by copying values into
         * it with updateSettings.
         */
        public int playStartMeasureIndex;
        public int playEndMeasureIndex;
        /**
         * Passed to AutoShapeHelper.getTime wherever beat times are turned into delays or playing
         * time; defaults to 1.
         */
        public float speed = 1;
        public boolean isRepeatOpen;
        public boolean needDrawChord;
        public boolean needDrawNumbered;
        public int trackIndex;

        /**
         * Defaults are the whole song from measure 0, speed 1 and repeat off. The chord flag is
         * the negation of the app's chord-name setting, while the numbered flag copies the
         * number-notation setting.
         */
        public static PlaySettings instance() {
            PlaySettings settings = new PlaySettings();
            settings.isRepeatOpen = false;
            settings.playStartMeasureIndex = 0;
            settings.playEndMeasureIndex = 0;
            settings.speed = 1;
            settings.needDrawChord = !AppSettings.isChordNameDefault();
            settings.needDrawNumbered = AppSettings.isNumberNotationDefault();
            settings.trackIndex = 0;
            return settings;
        }

        public static PlaySettings instance(boolean isRepeatOpen, int playStartMeasureIndex, int playEndMeasureIndex, float speed, int trackIndex) {
            PlaySettings settings = new PlaySettings();
            settings.isRepeatOpen = isRepeatOpen;
            settings.playStartMeasureIndex = playStartMeasureIndex;
            // Negative end indices are clamped to 0. An empty song gives length - 1 = -1 from
            // doInit, so it gets end measure 0.
            settings.playEndMeasureIndex = playEndMeasureIndex > 0 ? playEndMeasureIndex : 0;
            settings.speed = speed;
            settings.needDrawChord = !AppSettings.isChordNameDefault();
            settings.needDrawNumbered = AppSettings.isNumberNotationDefault();
            settings.trackIndex = trackIndex;
            return settings;
        }

        /**
         * Field-by-field copy, used to build a modified settings object without touching the live
         * one until updateSettings.
         */
        public static PlaySettings instance(PlaySettings settings) {
            PlaySettings p = new PlaySettings();
            p.isRepeatOpen = settings.isRepeatOpen;
            p.playStartMeasureIndex = settings.playStartMeasureIndex;
            p.playEndMeasureIndex = settings.playEndMeasureIndex;
            p.speed = settings.speed;
            p.needDrawChord = settings.needDrawChord;
            p.needDrawNumbered = settings.needDrawNumbered;
            p.trackIndex = settings.trackIndex;
            return p;
        }

        /**
         * Copies values into this instance rather than replacing it, so the final playSettings
         * field keeps its identity.
         */
        public void updateSettings(PlaySettings settings) {
            this.isRepeatOpen = settings.isRepeatOpen;
            this.playStartMeasureIndex = settings.playStartMeasureIndex;
            this.playEndMeasureIndex = settings.playEndMeasureIndex;
            this.speed = settings.speed;
            this.needDrawChord = settings.needDrawChord;
            this.needDrawNumbered = settings.needDrawNumbered;
            this.trackIndex = settings.trackIndex;
        }
    }

    //播放状态
    protected PlayingState playState = PlayingState.STATE_DEFAULT;

    //当前播放BeatIndex
    protected int playBeatIndex;

    //measureBuilder
    protected SixlineAbstractMeasureBuilder measureBuilder;
    //播放Timer
    private Timer mTimer;
    //播放Handler
    private PlayHandler mHandler = new PlayHandler();

    //项目总高度
    protected float totalHeight;

    //项目BeatShape
    protected MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0];
    /**
     * Flat arrays produced by the builder. beatShapeArr is indexed by playBeatIndex,
     * measureShapeArr by measure index, and measureGroupShapeArr supplies one adapter row per
     * group. All start empty so the length checks work before any song is loaded.
     */
    protected MeasureShape[] measureShapeArr = new MeasureShape[0];
    protected BeatShape[] beatShapeArr = new BeatShape[0];
    //项目消息传递中介者
    protected ProAdapter mAdapter;
    //开始播放时间
    private double asStartPlayTime;
    //播放设置信息
    protected final PlaySettings playSettings = PlaySettings.instance();
    //播放结果集合
    private final List<ReplayScoreEntity.ScoreStatus> resultList = new ArrayList<>();
    //播放步骤状态
    private ReplayScoreEntity.ScoreStatus mStepStatus;

    //控制是否播放当前滚动Index
    protected boolean movePlayIndexToCurrentBeat;

    //播放控件方向
    protected boolean orientation;
    /**
     * Created in setOrientation. doRestart, release and the non-repeat end of playback scroll
     * through it, so those calls need setOrientation first.
     */
    protected LinearLayoutManager layout;

    /**
     * Step-mode flag: true while a beat's timeout task is pending, false once it has fired or
     * playback stopped. It is a boxed Boolean assigned by doPlayStep, doStop, doRestart,
     * onPlayEnded and the step handler.
     */
    private Boolean timing;

    /**
     * Handles a tap on a beat. When beat selection is enabled, it moves the play position to the
     * tapped beat and, if playback was stopped with repeat on, edits the repeat window. Playback
     * is then stopped in every case. isPlaying is sampled before any change, so a tap during
     * playback never edits the window.
     */
    @Override
    public void onItemSelected(BeatShape beatShape, int selectedBeatIndex, int positionInGroup, int selectedPositionInAll) {
        synchronized (playState) {
            boolean isPlaying = isPlaying();
            //鼠标点击
            if (isProBeatSelectable()) {
                playBeatIndex = selectedBeatIndex;
                scrollToPlayingBeat();
                setStateInforToView();
                // setRepeatStartIndex and setRepeatEndIndex both move playBeatIndex again, to the
                // first beat of the window start, replacing the tapped beat.
                if (!isPlaying && isRepeatOpen()) {
                    int selectMeasureIndex = beatShape.getMeasureIndex();
                    if (selectMeasureIndex < playSettings.playStartMeasureIndex) {
                        setRepeatStartIndex(selectMeasureIndex);
                    } else if (selectMeasureIndex > playSettings.playEndMeasureIndex) {
                        setRepeatEndIndex(selectMeasureIndex);
                    } else {
                        // A tap inside the window picks an edge by the midpoint. With window 2..10
                        // the sum is 12: tapping 4 gives 8 < 12, so the end becomes 4 (window
                        // 2..4); tapping 7 gives 14 ≥ 12, so the start becomes 7 (window 7..10).
                        // Taps outside the window stretch it, so tapping 12 makes the window
                        // 2..12.
                        if (selectMeasureIndex * 2 < (playSettings.playStartMeasureIndex + playSettings.playEndMeasureIndex)) {
                            setRepeatEndIndex(selectMeasureIndex);
                        } else {
                            setRepeatStartIndex(selectMeasureIndex);
                        }
                    }
                }
            }
            // Runs even when selection is disabled, so any tap halts playback and fires the stop
            // listener.
            doStop();
        }
    }

    /**
     * Holds one MeasureGroupShapeView per row. bind re-targets it to a group shape and its
     * listeners each time the row is reused.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        MeasureGroupShapeView measureGroupShapeView;

        public ViewHolder(View view) {
            super(view);
            measureGroupShapeView = (MeasureGroupShapeView) view.findViewById(R.id.measure_group_view);
        }

        void bind(MeasureGroupShape measureGroupShape, MeasureGroupShapeView.OnItemSelecteListener listener, BeatShape.OnBeatPalyStateListener onBeatPalyStateListener, boolean isTouchable) {
            measureGroupShapeView.setMeasureGroupShape(measureGroupShape);
            measureGroupShapeView.setOnItemSelecteListener(listener);
            measureGroupShapeView.setTouchable(isTouchable);
            measureGroupShapeView.rigestOnBeatPalyStateListener(onBeatPalyStateListener);
            // A reused view may receive a group of a different size, so it is asked to lay out
            // again.
            measureGroupShapeView.requestLayout();
        }
    }

    /**
     * Adapter over the measure-group array. It also serves as each row's beat play-state listener.
     */
    public class ProAdapter extends Adapter implements BeatShape.OnBeatPalyStateListener {

        private Context mContext;
        protected boolean itemTouchable;
        private MeasureGroupShape[] measureShapeGroupArr = new MeasureGroupShape[0];
        private MeasureGroupShapeView.OnItemSelecteListener onItemSelecteListener;
        /**
         * Every created holder is appended and none is removed here. The list therefore holds all
         * holders created so far, including off-screen ones.
         */
        private List<ViewHolder> holders = new ArrayList<>();

        public ProAdapter(Context context) {
            this.mContext = context;
            this.itemTouchable = true;
        }

        /**
         * While the list is vertical and playing, a row whose playing beat changes resets its own
         * internal scroll. In horizontal mode, or when stopped, the row is left as is.
         */
        @Override
        public void onPlayingIndexChanged(MeasureGroupShapeView measureGroupShapeView, BeatShape playingBeatShape) {
            //判断 如果是除了 seekbar拖动之外的其他
            if (!orientation && isPlaying() && null != measureGroupShapeView) {
                measureGroupShapeView.scrollToReset();
            }
        }

        public List<ViewHolder> getHolders() {
            return holders;
        }

        public void setOnItemSelecteListener(MeasureGroupShapeView.OnItemSelecteListener onItemSelecteListener) {
            this.onItemSelecteListener = onItemSelecteListener;
        }


        /**
         * Only stores the reference. A refresh still has to follow, as setStateInforToView and
         * release do through notifyDataSetChanged.
         */
        public void setMeasureGroupShapeArr(MeasureGroupShape[] measureGroupShapeArr) {
            this.measureShapeGroupArr = measureGroupShapeArr;
        }

        /**
         * Inflates the measure row layout, which must contain a view with id measure_group_view,
         * and records the holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_item_measure, parent, false));
            holders.add(viewHolder);
            return viewHolder;
        }

        /**
         * position indexes measureShapeGroupArr directly, so the array must match the count the
         * list last read from getItemCount.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
            ((ViewHolder) mHolder).bind(measureShapeGroupArr[position], onItemSelecteListener, this, itemTouchable);
        }

        /**
         * A null array is treated as empty.
         */
        @Override
        public int getItemCount() {
            return measureShapeGroupArr != null ? measureShapeGroupArr.length : 0;
        }

    }

    /**
     * Listener slots shared by this view and its subclasses. Every slot except the score-result
     * one is null-checked before use here. The score-result listener must be set before a
     * TAG_SHOW_RESULT_DIALOG message is handled.
     */
    protected static class ListenerInfor {
        protected OnPlayingListener mOnPlayingListener;
        protected OnStepPlayingListener mOnStepPlayingListener;
        protected OnPlayStopListener mOnPlayStopListener;
        protected OnPlayRepeatListener mOnPlayRepeatListener;
        protected OnPlayScoreResultCreatedListener onPlayScoreResultCreatedListener;
        protected OnScrollPlayingIndexChangedListener mOnScrollPlayingIndexChangedListener;
    }

    protected final ListenerInfor mListenerInfor = new ListenerInfor();

    /**
     * Callers in this class pass the current beat as the second argument and the play window's end
     * beat as the third. isSameBeatIndex is true for the first report of a new schedule.
     */
    public interface OnPlayingListener {
        void onPlayingIndex(ProSixlineBaseView songRender, int playStartBeatIndex, int currentPlayBeatIndex, boolean isRepeatOpen, boolean isSameBeatIndex);
    }

    /**
     * Callers in this class pass the current beat, or the end beat when playback ends, as the
     * second argument and the window's end beat as the third.
     */
    public interface OnPlayStopListener {
        void onPlayStop(ProSixlineBaseView songRender, int playStartBeatIndex, int currentPlayBeatIndex, boolean isRepeatOpen);
    }

    /**
     * shouldStopMusic is the app's back-count setting, read each time a repeat loop wraps around.
     */
    public interface OnPlayRepeatListener {
        void onRepeat(ProSixlineBaseView songRender, boolean shouldStopMusic);
    }

    public interface OnScrollPlayingIndexChangedListener {
        void onPlayingTimeChanged(double timeInMillSeconds);
    }

    /**
     * onStepStart fires when step mode advances because a late result scored the beat.
     * onStepTimeOut fires when a non-empty beat's time runs out without a positive score for it.
     */
    public interface OnStepPlayingListener {
        void onStepStart(int stepPlayIndex);

        void onStepTimeOut(int stepPlayIndex);
    }

    public interface OnPlayScoreResultCreatedListener {
        /**
         * The list passed is the view's own resultList, so it reflects any later setResult or
         * clearResult.
         */
        void showScoreResult(ProSixlineBaseView proRender, List<ReplayScoreEntity.ScoreStatus> result, ScoreResult scoreResult);
    }

    /**
     * Created during field initialization with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructed the view. Timer tasks only post here, and all
     * index and shape updates from timers run in this method.
     */
    class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_PLAY_INDEX_CHANGED:
                    // arg1 is the beat to show and arg2 the beat this schedule started from.
                    onPlaying(msg.arg1, msg.arg1 == msg.arg2);
                    break;

                case TAG_PLAY_LAST_INDEX:
                    // Control continues into the TAG_PLAY_RESULT case. Messages from PlayTimerTask
                    // carry no obj, so setResult(null) empties the score list and redraws right
                    // after onPlayEnded.
                    onPlayEnded();
                case TAG_PLAY_RESULT:
                    setResult((List<ReplayScoreEntity.ScoreStatus>) msg.obj);
                    break;

                case TAG_SHOW_RESULT_DIALOG:
                    mListenerInfor.onPlayScoreResultCreatedListener.showScoreResult(ProSixlineBaseView.this, resultList, (ScoreResult) msg.obj);
                    break;

                case TAG_STEP_TIMEOUT:
                    // A timeout is handled once with isTimeOut true.
                    onPlayingSteping(null, true);
                    break;
                case TAG_STEP_RESULT:
                    onPlayingSteping((ReplayScoreEntity.ScoreStatus) msg.obj, false);
                    break;
            }
        }
    }

    /**
     * One scheduled callback. It posts its what code with arg1 set to currentPlayBeatIndex and
     * arg2 set to playStartBeatIndex. Callers pass the start beat before the target beat, so the
     * handler can compare the two.
     */
    public class PlayTimerTask extends TimerTask {
        PlayHandler handler;
        final int playStartBeatIndex;
        final int currentPlayBeatIndex;
        final int what;

        public PlayTimerTask(PlayHandler handler, int playStartBeatIndex, int currentPlayBeatIndex, int what) {
            this.handler = handler;
            this.playStartBeatIndex = playStartBeatIndex;
            this.currentPlayBeatIndex = currentPlayBeatIndex;
            this.what = what;
        }

        /**
         * Runs on the Timer's background thread and only posts a message; no view state is touched
         * here.
         */
        @Override
        public void run() {
            handler.obtainMessage(what, currentPlayBeatIndex, playStartBeatIndex)
                    .sendToTarget();
        }
    }

    public ProSixlineBaseView(Context context) {
        this(context, null);
    }

    public ProSixlineBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colors come from app resources when no XML attributes are given. Otherwise they are read
     * from the ProSixlineBaseView styleable, each falling back to the same resource color.
     * TypedArray.getColor reads by index within the styleable, so each number here must match its
     * attribute's position there.
     */
    public ProSixlineBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProSixlineBaseView);
        colors = new AutoShapeHelper.Colors();
        if (null == attrs) {
            colors.setSixline_name_color(context.getResources().getColor(R.color.sixline_name_color));
            colors.setSixline_chord_name_color(context.getResources().getColor(R.color.sixline_chord_name_color));
            colors.setSixline_chord_grid_color(context.getResources().getColor(R.color.sixline_chord_grid_color));
            colors.setSixline_chord_finger_value_color(context.getResources().getColor(R.color.sixline_chord_finger_value_color));
            colors.setSixline_chord_point_empty_fret_color(context.getResources().getColor(R.color.sixline_chord_point_empty_fret_color));
            colors.setSixline_chord_point_default_color(context.getResources().getColor(R.color.sixline_chord_point_default_color));
            colors.setSixline_chord_point_indigo_color(context.getResources().getColor(R.color.sixline_chord_point_indigo_color));
            colors.setSixline_chord_point_purple_color(context.getResources().getColor(R.color.sixline_chord_point_purple_color));
            colors.setSixline_chord_point_sky_blue_color(context.getResources().getColor(R.color.sixline_chord_point_sky_blue_color));
            colors.setSixline_chord_point_orange_color(context.getResources().getColor(R.color.sixline_chord_point_orange_color));
            colors.setSixline_chord_point_megenta_color(context.getResources().getColor(R.color.sixline_chord_point_megenta_color));
            colors.setSixline_grid_color(context.getResources().getColor(R.color.sixline_grid_color));
            colors.setSixline_measure_index_number_color(context.getResources().getColor(R.color.sixline_measure_index_number_color));
            colors.setSixline_measure_head_color(context.getResources().getColor(R.color.sixline_measure_head_color));
            colors.setSixline_measure_repeat_selected_fill_color(context.getResources().getColor(R.color.sixline_measure_repeat_selected_fill_color));
            colors.setSixline_measure_repeat_selected_stroke_color(context.getResources().getColor(R.color.sixline_measure_repeat_selected_stroke_color));
            colors.setSixline_beat_color(context.getResources().getColor(R.color.sixline_beat_color));
            colors.setSixline_beat_color_perfect(context.getResources().getColor(R.color.sixline_beat_color_perfect));
            colors.setSixline_beat_color_early(context.getResources().getColor(R.color.sixline_beat_color_early));
            colors.setSixline_beat_color_later(context.getResources().getColor(R.color.sixline_beat_color_later));
            colors.setSixline_beat_color_error(context.getResources().getColor(R.color.sixline_beat_color_error));
            colors.setSixline_beat_cursor_color(context.getResources().getColor(R.color.sixline_beat_cursor_color));
            colors.setSixline_beat_effect_default_color(context.getResources().getColor(R.color.sixline_beat_effect_default_color));
            colors.setSixline_beat_effect_stroke_color(context.getResources().getColor(R.color.sixline_beat_effect_stroke_color));
            colors.setSixline_beat_effect_tie_color(context.getResources().getColor(R.color.sixline_beat_effect_tie_color));
            colors.setSixline_beat_effect_shp_color(context.getResources().getColor(R.color.sixline_beat_effect_shp_color));
            colors.setSixline_beat_effect_bend_color(context.getResources().getColor(R.color.sixline_beat_effect_bend_color));
            colors.setSixline_duration_color(context.getResources().getColor(R.color.sixline_duration_color));
            colors.setSixline_tuplet_color(context.getResources().getColor(R.color.sixline_tuplet_color));
            colors.setSixline_numbered_notation_color(context.getResources().getColor(R.color.sixline_numbered_notation_color));
            colors.setSixline_numbered_tuplet_background_color(context.getResources().getColor(R.color.sixline_numbered_tuplet_background_color));
            colors.setSixline_numbered_tuplet_value_color(context.getResources().getColor(R.color.sixline_numbered_tuplet_value_color));
            colors.setSixline_lyrics_color(context.getResources().getColor(R.color.sixline_lyrics_color));
        } else {
            colors.setSixline_name_color(typedArray.getColor(0, context.getResources().getColor(R.color.sixline_name_color)));
            colors.setSixline_chord_name_color(typedArray.getColor(1, context.getResources().getColor(R.color.sixline_chord_name_color)));
            colors.setSixline_chord_grid_color(typedArray.getColor(2, context.getResources().getColor(R.color.sixline_chord_grid_color)));
            colors.setSixline_chord_finger_value_color(typedArray.getColor(10, context.getResources().getColor(R.color.sixline_chord_finger_value_color)));
            colors.setSixline_chord_point_empty_fret_color(typedArray.getColor(3, context.getResources().getColor(R.color.sixline_chord_point_empty_fret_color)));
            colors.setSixline_chord_point_default_color(typedArray.getColor(4, context.getResources().getColor(R.color.sixline_chord_point_default_color)));
            colors.setSixline_chord_point_indigo_color(typedArray.getColor(5, context.getResources().getColor(R.color.sixline_chord_point_indigo_color)));
            colors.setSixline_chord_point_purple_color(typedArray.getColor(6, context.getResources().getColor(R.color.sixline_chord_point_purple_color)));
            colors.setSixline_chord_point_sky_blue_color(typedArray.getColor(7, context.getResources().getColor(R.color.sixline_chord_point_sky_blue_color)));
            colors.setSixline_chord_point_orange_color(typedArray.getColor(8, context.getResources().getColor(R.color.sixline_chord_point_orange_color)));
            colors.setSixline_chord_point_megenta_color(typedArray.getColor(9, context.getResources().getColor(R.color.sixline_chord_point_megenta_color)));
            colors.setSixline_grid_color(typedArray.getColor(11, context.getResources().getColor(R.color.sixline_grid_color)));
            colors.setSixline_measure_index_number_color(typedArray.getColor(13, context.getResources().getColor(R.color.sixline_measure_index_number_color)));
            colors.setSixline_measure_head_color(typedArray.getColor(12, context.getResources().getColor(R.color.sixline_measure_head_color)));
            colors.setSixline_measure_repeat_selected_fill_color(typedArray.getColor(14, context.getResources().getColor(R.color.sixline_measure_repeat_selected_fill_color)));
            colors.setSixline_measure_repeat_selected_stroke_color(typedArray.getColor(15, context.getResources().getColor(R.color.sixline_measure_repeat_selected_stroke_color)));
            colors.setSixline_beat_color(typedArray.getColor(16, context.getResources().getColor(R.color.sixline_beat_color)));
            colors.setSixline_beat_color_perfect(typedArray.getColor(17, context.getResources().getColor(R.color.sixline_beat_color_perfect)));
            colors.setSixline_beat_color_early(typedArray.getColor(18, context.getResources().getColor(R.color.sixline_beat_color_early)));
            colors.setSixline_beat_color_later(typedArray.getColor(19, context.getResources().getColor(R.color.sixline_beat_color_later)));
            colors.setSixline_beat_color_error(typedArray.getColor(20, context.getResources().getColor(R.color.sixline_beat_color_error)));
            colors.setSixline_beat_cursor_color(typedArray.getColor(21, context.getResources().getColor(R.color.sixline_beat_cursor_color)));
            colors.setSixline_beat_effect_default_color(typedArray.getColor(22, context.getResources().getColor(R.color.sixline_beat_effect_default_color)));
            colors.setSixline_beat_effect_stroke_color(typedArray.getColor(23, context.getResources().getColor(R.color.sixline_beat_effect_stroke_color)));
            colors.setSixline_beat_effect_tie_color(typedArray.getColor(24, context.getResources().getColor(R.color.sixline_beat_effect_tie_color)));
            colors.setSixline_beat_effect_shp_color(typedArray.getColor(25, context.getResources().getColor(R.color.sixline_beat_effect_shp_color)));
            colors.setSixline_beat_effect_bend_color(typedArray.getColor(26, context.getResources().getColor(R.color.sixline_beat_effect_bend_color)));
            colors.setSixline_duration_color(typedArray.getColor(27, context.getResources().getColor(R.color.sixline_duration_color)));
            colors.setSixline_tuplet_color(typedArray.getColor(28, context.getResources().getColor(R.color.sixline_tuplet_color)));
            colors.setSixline_numbered_notation_color(typedArray.getColor(29, context.getResources().getColor(R.color.sixline_numbered_notation_color)));
            colors.setSixline_numbered_tuplet_background_color(typedArray.getColor(30, context.getResources().getColor(R.color.sixline_numbered_tuplet_background_color)));
            colors.setSixline_numbered_tuplet_value_color(typedArray.getColor(31, context.getResources().getColor(R.color.sixline_numbered_tuplet_value_color)));
            colors.setSixline_lyrics_color(typedArray.getColor(32, context.getResources().getColor(R.color.sixline_lyrics_color)));
        }
    }

    /**
     * true selects a horizontal list with the single-measure builder; false selects a vertical
     * list with the multiple-measure builder. The adapter is created and attached only once, so
     * later calls only swap the builder and layout manager. Current shapes stay as built until the
     * next doInit or track change.
     */
    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
        if (orientation) {
            //横向
            measureBuilder = new SixlineSingleMeasureBuilder();
            layout = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
        } else {
            //竖向
            measureBuilder = new SixlineMultipleMeasureBuilder();
            layout = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
        }
        setLayoutManager(layout);
        if (mAdapter == null) {
            mAdapter = new ProAdapter(getContext());
            mAdapter.setOnItemSelecteListener(this);
            setAdapter(mAdapter);
        }
    }

    /**
     * Loads a song. It cancels timers, rebuilds the shapes, and resets the position to beat 0 and
     * the window to the whole song at speed 1 with repeat off. It then leaves the view ready to
     * play. Drawing flags are re-read from AppSettings through PlaySettings.instance, and the
     * stored score list is kept.
     */
    public void doInit(Song song, int track, int constInforType) {
        synchronized (playState) {
            //记录原来播放状态
            PlayingState prePlayState = playState;
            playState = PlayingState.STATE_DEFAULT;
            cancleTask();
            initSongRenderInfor(song, track, constInforType);
            playBeatIndex = 0;
            // measureShapeArr.length - 1 is the last measure. For an empty song it is -1, which
            // instance clamps to 0.
            playSettings.updateSettings(PlaySettings.instance(false, 0, measureShapeArr.length - 1, 1, track));
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            setStateInforToView();//加载数据开启播放状态
            playState = PlayingState.STATE_PREPARE_PLAYING;
        }
    }

    /**
     * Continuous playback from the current beat to the window's end beat. Nothing happens while no
     * beat shapes are loaded.
     */
    public void doPlayKeepGoing() {
        synchronized (playState) {
            if (beatShapeArr.length > 0) {
                // playBeatIndex is clamped into the beat array first; for example, 120 with 100
                // beats becomes 99.
                if (playBeatIndex >= beatShapeArr.length) {
                    playBeatIndex = beatShapeArr.length - 1;
                }
                if (playBeatIndex < 0) {
                    playBeatIndex = 0;
                }
                if (playState == PlayingState.STATE_PLAYING && playState == PlayingState.STATE_DEFAULT) {
                    return;
                }
                playState = PlayingState.STATE_PLAYING;
                // The old timer is cancelled before the new schedule, so its pending tasks stop
                // posting beat changes.
                cancleTask();
                setStateInforToView();
                scrollToPlayingBeat();
                doPlayByStartAndEndBeatIndex(playBeatIndex, getPlayEndBeatIndex());
            }
        }
    }

    /**
     * Step mode. It marks playback as playing, clamps the index as doPlayKeepGoing does, and
     * schedules a single TAG_STEP_TIMEOUT after the current beat's duration at the current speed.
     * Advancing is left to onPlayingSteping.
     */
    public void doPlayStep() {
        synchronized (playState) {
            if (beatShapeArr.length > 0) {
                if (playBeatIndex >= beatShapeArr.length) {
                    playBeatIndex = beatShapeArr.length - 1;
                }
                if (playBeatIndex < 0) {
                    playBeatIndex = 0;
                }
                if (playState == PlayingState.STATE_PLAYING && playState == PlayingState.STATE_DEFAULT) {
                    return;
                }
                playState = PlayingState.STATE_PLAYING;
                timing = true;
                cancleTask();
                setStateInforToView();
                scrollToPlayingBeat();
                BeatShape b = beatShapeArr[playBeatIndex];
                long time = Math.round(AutoShapeHelper.getTime(b.getStartTime(), b.getEndTime(), playSettings.speed));
                mTimer = new Timer();
                // This task's arg1 is the window's end beat, which the timeout handler ignores.
                mTimer.schedule(new PlayTimerTask(mHandler, playBeatIndex, getPlayEndBeatIndex(), TAG_STEP_TIMEOUT), time);
            }
        }
    }

    /**
     * Step state machine fed by timeouts (isTimeOut true) and score results (a status with
     * isTimeOut false). A result that arrives while the timeout is pending is only stored. The
     * timeout then advances if the beat is empty or that result scored it; otherwise it reports
     * onStepTimeOut and waits. A result arriving after the timeout advances at once if it scores
     * the current beat. Advancing from the window's end beat ends playback instead.
     */
    private void onPlayingSteping(ReplayScoreEntity.ScoreStatus status, boolean isTimeOut) {
        boolean isTiming = timing;
        if (isTimeOut) {
            timing = false;
            // At beat 5, a stored status {statusIndex 5, curStatus 1} sends control to the else
            // branch, which advances to beat 6. With curStatus 0, a status for beat 4, or none at
            // all, the listener gets onStepTimeOut(5) and timing stays false.
            if (!beatShapeArr[playBeatIndex].getBeatInfor().isEmpty && (mStepStatus == null || mStepStatus.statusIndex != playBeatIndex || !(mStepStatus.curStatus > 0))) {
                if (mListenerInfor.mOnStepPlayingListener != null) {
                    mListenerInfor.mOnStepPlayingListener.onStepTimeOut(playBeatIndex);
                }
            } else {
                //下一步
                if (playBeatIndex == getPlayEndBeatIndex()) {
                    onPlayEnded();
                } else {
                    playBeatIndex++;
                    setStateInforToView();
                    scrollToPlayingBeat();
                    mTimer = new Timer();
                    //让其判断状态用 需要注意
                    timing = true;
                    BeatShape b = beatShapeArr[playBeatIndex];
                    long time = Math.round(AutoShapeHelper.getTime(b.getStartTime(), b.getEndTime(), playSettings.speed));
                    mTimer.schedule(new PlayTimerTask(mHandler, playBeatIndex, getPlayEndBeatIndex(), TAG_STEP_TIMEOUT), time);
                }
            }
            // Each timeout consumes the stored result, so it is never checked against a later
            // beat.
            mStepStatus = null;
        } else {
            mStepStatus = status;
            // Results received while timing is true stay in mStepStatus for the pending timeout to
            // check.
            if (!isTiming) {
                //当前拍为空或已得分时进入下一拍
                if (beatShapeArr[playBeatIndex].getBeatInfor().isEmpty || (mStepStatus != null && mStepStatus.statusIndex == playBeatIndex && mStepStatus.curStatus > 0)) {
                    //下一步
                    if (playBeatIndex == getPlayEndBeatIndex()) {
                        onPlayEnded();
                    } else {
                        playBeatIndex++;
                        setStateInforToView();
                        scrollToPlayingBeat();
                        mTimer = new Timer();
                        //让其判断状态用 需要注意
                        timing = true;
                        BeatShape b = beatShapeArr[playBeatIndex];
                        long time = Math.round(AutoShapeHelper.getTime(b.getStartTime(), b.getEndTime(), playSettings.speed));
                        mTimer.schedule(new PlayTimerTask(mHandler, playBeatIndex, getPlayEndBeatIndex(), TAG_STEP_TIMEOUT), time);
                        // onStepStart is reported only on this result-driven path, not when a
                        // timeout advances.
                        if (mListenerInfor.mOnStepPlayingListener != null) {
                            mListenerInfor.mOnStepPlayingListener.onStepStart(playBeatIndex);
                        }
                    }
                }
                // Cleared after a late result whether or not it advanced, so each later result is
                // judged on its own.
                mStepStatus = null;
            }
        }
    }

    /**
     * Rebuilds the shapes for another track or display mode while keeping the musical position.
     * When playing, the position is the wall time elapsed since asStartPlayTime multiplied by
     * speed, and playback is rescheduled from the beat found there. When stopped, the position is
     * the current beat's start time at speed 1.
     */
    public void doChangeTracksOrChangeShowState(Song song, int track, int constInforType) {
        if (isPlaying()) {
            cancleTask();
            initSongRenderInfor(song, track, constInforType);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            // For example, a start 3000 ms ago at speed 0.5 gives a search time of 1500.
            searchPlayBeatIndexByTime(Math.round((System.currentTimeMillis() - asStartPlayTime) * playSettings.speed));
            doPlayByStartAndEndBeatIndex(playBeatIndex, getPlayEndBeatIndex());
            setStateInforToView();
            scrollToPlayingBeat();
        } else {
            // Read before the rebuild replaces beatShapeArr. It indexes playBeatIndex directly, so
            // a beat array must already be loaded.
            double originalPlayingTime = AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(), 1);
            initSongRenderInfor(song, track, constInforType);
            mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
            searchPlayBeatIndexByTime(originalPlayingTime);
            setStateInforToView();
            scrollToPlayingBeat();
        }

    }

    /**
     * Sets playBeatIndex to the beat nearest the given time, with beats taken as sorted by time.
     * It halves the range around searchIndex until a beat holds the time or the midpoint stops
     * moving, then compares the distance to that beat's start and end. With beats 0-500, 500-1000,
     * 1000-1500 and 1500-2000, time 1200 passes beat 1 and lands in beat 2. Since |1000-1200| =
     * 200 < |1500-1200| = 300, beat 2 is chosen, while 1400 would pick beat 3.
     */
    public void searchPlayBeatIndexByTime(double timeInMIllSeconds) {
        if (beatShapeArr.length == 0) {
            playBeatIndex = 0;
            return;
        }
        int headIndex = 0;
        int endIndex = beatShapeArr.length - 1;
        int searchIndex = (headIndex + endIndex) / 2;
        while (true) {
            if (timeInMIllSeconds >= beatShapeArr[searchIndex].getEndTime()) {
                int nextIndex = (searchIndex + endIndex) / 2;
                // When the midpoint no longer moves, the loop exits with endIndex still the upper
                // bound. For 2500 with the beats above, the midpoint stays at 2 and endIndex stays
                // 3. The end-of-array guard below then keeps the result at 3.
                if (nextIndex != searchIndex) {
                    headIndex = searchIndex;
                    searchIndex = nextIndex;
                    continue;
                }
            } else if (timeInMIllSeconds <= beatShapeArr[searchIndex].getStartTime()) {
                int nextIndex = (headIndex + searchIndex) / 2;
                if (nextIndex != searchIndex) {
                    endIndex = searchIndex;
                    searchIndex = nextIndex;
                    continue;
                }
                // The time lies before this beat and the range cannot shrink further, so the lower
                // bound becomes the candidate. Time 0 with the beats above ends here with endIndex
                // 0.
                endIndex = headIndex;
            } else {
                // The time falls strictly inside this beat.
                endIndex = searchIndex;
            }
            break;
        }
        if (Math.abs(beatShapeArr[endIndex].getStartTime() - timeInMIllSeconds) < Math.abs(beatShapeArr[endIndex].getEndTime() - timeInMIllSeconds)) {
            playBeatIndex = endIndex;
        } else {
            playBeatIndex = (endIndex + 1 < beatShapeArr.length) ? endIndex + 1 : endIndex;
        }
    }

    /*
     * 停止播放
     */
    public void doStop() {
        // Stops without resetting the position, so a later doPlayKeepGoing resumes from
        // playBeatIndex. The stop listener gets the current beat and the window's end beat.
        synchronized (playState) {
            //doStop后playingState置为准备播放状态，因原来可能是Default状态
            playState = PlayingState.STATE_PREPARE_PLAYING;
            timing = false;
            cancleTask();
            if (null != mListenerInfor.mOnPlayStopListener) {
                mListenerInfor.mOnPlayStopListener.onPlayStop(this, playBeatIndex, getPlayEndBeatIndex(), playSettings.isRepeatOpen);
            }
        }
    }

    public void doRestart() {
        //切记不要调用doStop
        cancleTask();
        // Resets to beat 0 and to the whole song at speed 1 with repeat off, keeping the track. It
        // does this without notifying the stop listener and without taking the playState lock.
        timing = false;
        playState = PlayingState.STATE_PREPARE_PLAYING;
        playBeatIndex = 0;
        //重设播放和循环索引至默认
        playSettings.updateSettings(PlaySettings.instance(false, 0, measureShapeArr.length - 1, 1, playSettings.trackIndex));
        setStateInforToView();
        // Scrolls the first row to the top edge; this needs the layout manager from
        // setOrientation.
        layout.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Stops, scrolls to the top and empties every shape array. Play, step and setStateInforToView
     * then return early on the empty arrays until the next doInit.
     */
    public void release() {
        doStop();
        layout.scrollToPositionWithOffset(0, 0);
        measureGroupShapeArr = new MeasureGroupShape[0];
        measureShapeArr = new MeasureShape[0];
        beatShapeArr = new BeatShape[0];
        mAdapter.setMeasureGroupShapeArr(measureGroupShapeArr);
        mAdapter.notifyDataSetChanged();
    }

    protected int getResetScrollPosition() {
        return 0;
    }

    /**
     * Does nothing without a song or before setOrientation has created a builder. Otherwise it
     * replaces all three shape arrays and totalHeight together. The re-measure and layout are
     * posted, so they run after the current call returns on the view's thread.
     */
    private void initSongRenderInfor(final Song song, final int track, final int constInforType) {
        if (null == song || null == measureBuilder) {
            return;
        }
        SixlineAbstractMeasureBuilder.SixlineBuider builder = measureBuilder.initSongRenderInfor(getContext(), song, track, constInforType, getMmWidth(), getMmHeight(), colors);
        measureShapeArr = builder.measureShapeArr;
        beatShapeArr = builder.beatShapeArr;
        measureGroupShapeArr = builder.measureGroupShapeArr;
        totalHeight = builder.totalHeight;
        post(new Runnable() {
            @Override
            public void run() {
                measure(-1, -1);
                requestLayout();
            }
        });
    }

    /**
     * Schedules one TAG_PLAY_INDEX_CHANGED per beat from startIndex to endIndex, and a final
     * TAG_PLAY_LAST_INDEX at the end beat's end time. asStartPlayTime is the wall-clock moment
     * when song time 0 would have played at this speed. Each delay therefore reduces to the beat's
     * scaled start minus the start beat's scaled start; for example, 2600 − 2000 gives a 600 ms
     * delay.
     */
    private void doPlayByStartAndEndBeatIndex(int startIndex, int endIndex) {
        long currentTimeInMills = System.currentTimeMillis();
        mTimer = new Timer();
        asStartPlayTime = currentTimeInMills - AutoShapeHelper.getTime(0, beatShapeArr[startIndex].getStartTime(), playSettings.speed);
        for (int i = startIndex; i <= endIndex; i++) {
            double countDown = asStartPlayTime - currentTimeInMills + AutoShapeHelper.getTime(0, beatShapeArr[i].getStartTime(), playSettings.speed);
            // The start beat itself has delay 0 and is skipped here. It is reported straight away
            // through the listener below, with isSameBeatIndex true.
            if (countDown > 0) {
                // The task's start index is playBeatIndex, which every caller in this class also
                // passes as startIndex.
                mTimer.schedule(new PlayTimerTask(mHandler, playBeatIndex, i, TAG_PLAY_INDEX_CHANGED), (long) countDown);
            }
        }
        double lastCountDown = asStartPlayTime - currentTimeInMills + AutoShapeHelper.getTime(0, beatShapeArr[endIndex].getEndTime(), playSettings.speed);
        if (lastCountDown > 0) {
            mTimer.schedule(new PlayTimerTask(mHandler, playBeatIndex, endIndex, TAG_PLAY_LAST_INDEX), (long) lastCountDown);
        }
        if (null != mListenerInfor.mOnPlayingListener) {
            mListenerInfor.mOnPlayingListener.onPlayingIndex(this, playBeatIndex, getPlayEndBeatIndex(), isRepeatOpen(), true);
        }
    }

    /**
     * Beat index of the last beat in the window's end measure. It returns 0 when that measure
     * index lies outside the loaded measures, as it does with no song loaded.
     */
    public int getPlayEndBeatIndex() {
        if (measureShapeArr.length <= playSettings.playEndMeasureIndex) {
            return 0;
        }
        BeatShape[] beatShapes = measureShapeArr[playSettings.playEndMeasureIndex].getBeatShapes();
        return measureShapeArr[playSettings.playEndMeasureIndex].getBeatShape(beatShapes.length - 1).getBeatIndex();
    }

    /**
     * Cancelling discards every pending task of the current timer. Setting the field to null makes
     * repeated calls harmless.
     */
    private void cancleTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //子类实现滚动到当前播放位置
    protected void scrollToPlayingBeat() {
    }


    /**
     * Pushes the current state into the shapes and refreshes the adapter. Measures inside an open
     * repeat window are selected, with start and end markers on its edges, and only the beat at
     * playBeatIndex is playing. Each stored score shows only for beats at or before the current
     * one: with scores for beats 3 and 8 and playBeatIndex 5, beat 3 shows its score and beat 8
     * shows none.
     */
    public void setStateInforToView() {
        if (measureShapeArr.length == 0 || beatShapeArr.length == 0) {
            return;
        }
        for (int i = 0; i <= measureShapeArr.length - 1; i++) {
            if (playSettings.isRepeatOpen
                    && (i >= playSettings.playStartMeasureIndex && i <= playSettings.playEndMeasureIndex)) {
                measureShapeArr[i].setIsSelected(true);
            } else {
                measureShapeArr[i].setIsSelected(false);
            }
            // Markers are cleared on every measure first, so a moved window leaves no stale marker
            // behind.
            measureShapeArr[i].setIsSelectedStart(false);
            measureShapeArr[i].setIsSelectedEnd(false);
        }
        if (playSettings.isRepeatOpen) {
            measureShapeArr[playSettings.playStartMeasureIndex].setIsSelectedStart(true);
            measureShapeArr[playSettings.playEndMeasureIndex].setIsSelectedEnd(true);
        }
        for (int i = 0; i < beatShapeArr.length; i++) {
            BeatShape beatShape = beatShapeArr[i];
            beatShape.setIsPlaying(i == playBeatIndex);
            // All scores are cleared before being re-applied, so a shorter result list leaves none
            // of the old ones showing.
            beatShape.setScoreStatus(null);
        }
        for (int i = 0; i < resultList.size(); i++) {
            ReplayScoreEntity.ScoreStatus status = resultList.get(i);
            BeatShape beatShape = beatShapeArr[status.statusIndex];
            beatShape.setScoreStatus(status.statusIndex > playBeatIndex ? null : status);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Changes tempo. When playing, the schedule is rebuilt from the current beat, so the remaining
     * delays use the new speed.
     */
    public void doChangeSpeed(float newSpeed) {
        synchronized (playState) {
            PlaySettings prePlaySettings = PlaySettings.instance(playSettings);
            prePlaySettings.speed = newSpeed;
            playSettings.updateSettings(prePlaySettings);
            if (playState == PlayingState.STATE_PLAYING) {
                cancleTask();
                doPlayByStartAndEndBeatIndex(playBeatIndex, getPlayEndBeatIndex());
            }
        }
    }

    /**
     * Turns repeat off and widens the window back to the whole song; the current beat stays where
     * it is.
     */
    public void closeRepeatMode() {
        PlaySettings prePlaySettings = PlaySettings.instance(playSettings);
        prePlaySettings.isRepeatOpen = false;
        prePlaySettings.playStartMeasureIndex = 0;
        prePlaySettings.playEndMeasureIndex = measureShapeArr.length - 1;
        playSettings.updateSettings(prePlaySettings);
        setStateInforToView();
    }

    /**
     * Opens a repeat window of inclusive measure indices and moves the play position to the first
     * beat of the start measure. Both indices must be valid measure indices.
     */
    public void openRepeatMode(int startMeasureIndex, int endMeasureIndex) {
        PlaySettings prePlaySettings = PlaySettings.instance(playSettings);
        prePlaySettings.isRepeatOpen = true;
        prePlaySettings.playStartMeasureIndex = startMeasureIndex;
        prePlaySettings.playEndMeasureIndex = endMeasureIndex;
        playSettings.updateSettings(prePlaySettings);
        playBeatIndex = measureShapeArr[startMeasureIndex].getBeatShape(0).getBeatIndex();
        scrollToPlayingBeat();
        setStateInforToView();
    }

    /*
     * 设置整体播放开始小节
     */
    public void setRepeatStartIndex(int startMeasureIndex) {
        // Changes only the window start and leaves the repeat flag alone. The play position then
        // moves to the first beat of the new start measure.
        PlaySettings prePlaySettings = PlaySettings.instance(playSettings);
        //保存必要数据
        prePlaySettings.playStartMeasureIndex = startMeasureIndex;
        playSettings.updateSettings(prePlaySettings);
        playBeatIndex = measureShapeArr[startMeasureIndex].getBeatShape(0).getBeatIndex();
        setStateInforToView();
    }

    /*
     * 设置整体播放结束小节
     */
    public void setRepeatEndIndex(int endMeasureIndex) {
        // Changes only the window end. The play position still goes to the first beat of the
        // window start, not of the new end.
        PlaySettings prePlaySettings = PlaySettings.instance(playSettings);
        //保存必要数据
        prePlaySettings.playEndMeasureIndex = endMeasureIndex;
        playSettings.updateSettings(prePlaySettings);
        playBeatIndex = measureShapeArr[playSettings.playStartMeasureIndex].getBeatShape(0).getBeatIndex();
        setStateInforToView();
    }

    /**
     * Song length as the last beat's end time, rounded. A song with fewer than two beats reports
     * 0.
     */
    public long getTotalTime() {
        return beatShapeArr.length - 1 > 0 ? Math.round(beatShapeArr[beatShapeArr.length - 1].getEndTime()) : 0;
    }

    /**
     * Scaled start time of the current beat at the present speed, so the same beat gives a
     * different value after a speed change.
     */
    public double getPlayingTime() {
        return beatShapeArr.length == 0 ? 0 : AutoShapeHelper.getTime(0, beatShapeArr[playBeatIndex].getStartTime(), playSettings.speed);
    }

    public boolean isPlaying() {
        return playState == PlayingState.STATE_PLAYING;
    }

    public int getBeatCounts() {
        return beatShapeArr.length;
    }

    /**
     * Measure of the current beat, or 0 when no beats are loaded.
     */
    public int getCurrentSelectedMeaureIndex() {
        return beatShapeArr.length > 0 ? beatShapeArr[playBeatIndex].getMeasureIndex() : 0;
    }

    public boolean isRepeatOpen() {
        return playSettings.isRepeatOpen;
    }

    /**
     * Unlike doChangeSpeed, this only stores the speed. A running schedule keeps its old delays
     * until playback is scheduled again.
     */
    public void setSpeed(float newSpeed) {
        PlaySettings p = PlaySettings.instance(playSettings);
        p.speed = newSpeed;
        playSettings.updateSettings(p);
    }

    public void clearResult() {
        resultList.clear();
        setStateInforToView();
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list do not
     * show. Passing null just clears it.
     */
    public void setResult(List<ReplayScoreEntity.ScoreStatus> result) {
        resultList.clear();
        if (result != null) {
            resultList.addAll(result);
        }
        setStateInforToView();
    }

    /**
     * Right edge of the last measure laid out as a single line, or 0 with no measures.
     */
    protected float getTotalWidth() {
        return (measureShapeArr.length > 0) ? measureShapeArr[measureShapeArr.length - 1].getPositionEndXInTotalAsSingleLine() : 0;
    }

    /**
     * Handler-side beat advance. stopScroll halts any scroll in progress before the view scrolls
     * to the new playing beat.
     */
    private void onPlaying(int currentPlayBeatIndex, boolean isSameBeatIndex) {
        playBeatIndex = currentPlayBeatIndex;
        stopScroll();
        setStateInforToView();
        scrollToPlayingBeat();
        if (null != mListenerInfor.mOnPlayingListener) {
            mListenerInfor.mOnPlayingListener.onPlayingIndex(this, currentPlayBeatIndex, getPlayEndBeatIndex(), isRepeatOpen(), isSameBeatIndex);
        }
    }

    /**
     * Reached from the end-beat timer task or from the last step. The stop listener always hears
     * first. With repeat on, the position jumps to the window's first beat, playState is left
     * unchanged, no new schedule is made here, and the repeat listener gets the back-count
     * setting. Otherwise the view returns to the ready state at beat 0, scrolled to the top.
     */
    private void onPlayEnded() {
        if (null != mListenerInfor.mOnPlayStopListener) {
            mListenerInfor.mOnPlayStopListener.onPlayStop(this, getPlayEndBeatIndex(), getPlayEndBeatIndex(), isRepeatOpen());
        }
        if (isRepeatOpen()) {
            playBeatIndex = measureShapeArr[playSettings.playStartMeasureIndex].getBeatShape(0).getBeatIndex();
            timing = false;
            setStateInforToView();
            scrollToPlayingBeat();
            if (mListenerInfor.mOnPlayRepeatListener != null) {
                mListenerInfor.mOnPlayRepeatListener.onRepeat(this, AppSettings.isBackCountDefault());
            }
        } else {
            playState = PlayingState.STATE_PREPARE_PLAYING;
            timing = false;
            playBeatIndex = 0;
            setStateInforToView();
            layout.scrollToPositionWithOffset(0, 0);
        }
    }


    public AutoShapeHelper.Colors getColors() {
        return colors;
    }

    public void setMovePlayIndexToCurrentBeat(boolean movePlayIndexToCurrentBeat) {
        this.movePlayIndexToCurrentBeat = movePlayIndexToCurrentBeat;
    }

    /**
     * End time of the last beat in the first measure, or 0 when there are no groups or that
     * measure has no beats.
     */
    public double getOffTime() {
        if (measureShapeArr != null && measureGroupShapeArr.length > 0) {
            MeasureShape measureShape = measureShapeArr[0];
            if (measureShape != null && measureShape.getBeatShapes() != null && measureShape.getBeatShapes().length > 0) {
                return measureShape.getBeatShape(measureShape.getBeatShapes().length - 1).getEndTime();
            }
        }
        return 0;
    }

    /**
     * Redraws and scrolls to playBeatIndex after it has been changed from outside, without
     * touching any timer.
     */
    public void updateSeek() {
        stopScroll();
        setStateInforToView();
        scrollToPlayingBeat();
    }

    /**
     * True unless setProEnable(false) has set the flag to 0.
     */
    public final boolean isProEnable() {
        return ((proEnable & PRO_ENABLE_TRUE) > 0);
    }

    public final void setProEnable(boolean enable) {
        proEnable = enable ? PRO_ENABLE_TRUE : PRO_ENABLE_FAULSE;
    }

    /**
     * Needs both flags. With enable on (all low bits set) and selectable on (2), the AND gives 2;
     * if either is off it gives 0.
     */
    public final boolean isProBeatSelectable() {
        return ((proEnable & proBeatSelectable) > 0);
    }

    public final void setProBeatSelectable(boolean selectable) {
        proBeatSelectable = selectable ? PRO_SELECTABLE_CODE : PRO_ENABLE_FAULSE;
    }

    private int proEnable = PRO_ENABLE_TRUE;
    private int proBeatSelectable = PRO_SELECTABLE_CODE;

    /**
     * No-op in this class.
     */
    public void setOnBeatStatusReceiveListenerByPlayMode(PlayMode playMode) {
    }

    public final void setOnPlayingListener(OnPlayingListener onPlayingListener) {
        this.mListenerInfor.mOnPlayingListener = onPlayingListener;
    }

    public final void setOnStepPlayingListener(OnStepPlayingListener onStepPlayingListener) {
        this.mListenerInfor.mOnStepPlayingListener = onStepPlayingListener;
    }

    public final void setOnPlayStopListener(OnPlayStopListener onPlayStopListener) {
        this.mListenerInfor.mOnPlayStopListener = onPlayStopListener;
    }

    public final void setOnPlayScoreResultCreatedListener(OnPlayScoreResultCreatedListener onPlayResultListener) {
        this.mListenerInfor.onPlayScoreResultCreatedListener = onPlayResultListener;
    }

    public final void setOnPlayRepeatListener(OnPlayRepeatListener onPlayRepeatListener) {
        this.mListenerInfor.mOnPlayRepeatListener = onPlayRepeatListener;
    }

    public final void setOnScrollPlayingIndexChangedListener(OnScrollPlayingIndexChangedListener onScrollPlayingIndexChangedListener) {
        this.mListenerInfor.mOnScrollPlayingIndexChangedListener = onScrollPlayingIndexChangedListener;
    }

}
