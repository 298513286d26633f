/*
 * Shows one feed entry (a work, challenge or post) with its video or audio replay, its like,
 * comment and share counts and a paged comment list, and lets the user comment, reply, like,
 * favorite, follow, flag or delete. Intent extras fill the starting fields, onCreate builds the
 * Cocos2d-x GL view and the comment adapter, and then loadDetail and loadComments send requests
 * whose replies come back through uiHandler to WrhHandleMessage, which dispatches on what and
 * arg1. When the fetched detail holds a playable bgt replay entry, downloadReplay, downloadBgt,
 * parseSong, startGame and pushReplayData each set one readiness flag and post 666 or 777
 * messages, so the adapter's beat view and the native game start only once the flags line up.
 * Video entries go through setupVideo and playVideo, which hold back streaming over a mobile
 * network until the user confirms. The static cocosInited flag is shared by every instance of the
 * screen.
 */
package me.evtatia.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.CommentAdapter;
import me.evtatia.app.adapter.EmojiPagerAdapter;
import me.evtatia.app.imagecache.DownloadCallback;
import me.evtatia.app.imagecache.DownloadResult;
import me.evtatia.app.imagecache.DownloadThread;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.CacheUtil;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ToastUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.MenuPopup;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.event.NetWorkEvent;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.interfaces.ActionCallback;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.CommentList;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.FeedDetailInfo;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.Part;
import me.evtatia.app.model.ReplayData;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreDetails;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.Start;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.net.URLHelper;
import me.evtatia.app.player.EvtaTia;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineBaseView;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.game.GuitarGameActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.dialog.UpdateAppDialog;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.ui.widget.CustomVideoView;
import me.evtatia.app.ui.widget.FullScreenVideoView;
import me.evtatia.app.ui.widget.VideoControllerView;
import me.evtatia.app.utils.Md5;
import me.evtatia.app.utils.MessageFile;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.RotateLoading;

import org.cocos2dx.cpp.JniTestHelper;
import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Serves as its own click listener for share, send and the action-bar containers, as the video
 * cache callback (onFinished), as the WeakHandler target (WrhHandleMessage), as the full-screen
 * toggle listener and as the Cocos2d-x helper listener that receives dialog requests and GL-thread
 * work.
 */
public class FeedDetailActivity extends BaseFragmentActivity implements View.OnClickListener, CacheUtil.Callback2, MessageListener,
        FullScreenVideoView.OnToggleFullScreenListener, Cocos2dxHelper.Cocos2dxHelperListener {

    /**
     * Static, so it outlives one screen: once any instance has seen Cocos2d-x initialize, later
     * instances skip waiting for onInitFinish and take the start steps directly in onCreate and
     * onResume.
     */
    private static boolean cocosInited = false;
    protected String pid;
    protected long userId;
    /**
     * Selects the API route: 2 uses challenge endpoints, 5 uses post endpoints and the layout
     * without media, and 0, 1, 3, 4 or any other value use works endpoints.
     */
    protected int type = 0;
    /**
     * Starts as the object from the intent and is replaced by the server's copy in
     * WrhHandleMessage; it can be null before that, which is why most readers check it first.
     */
    public FeedDetailInfo feedInfo;
    RelativeLayout rootLayout;
    VideoControllerView videoController;
    LinearLayout likeLayout;
    TextView likeCountView;
    LinearLayout commentLayout;
    TextView commentCountView;
    private ListView listView;
    private ActionBarHolder actionBar;
    private View sendButton;
    private EditText inputEditText;
    private ViewPager emojiPager;
    private CommentAdapter commentAdapter;
    private ImageView emojiButton;
    private RelativeLayout inputContainer;
    private LinearLayout bottomLayout;
    private LinearLayout shareLayout;
    private TextView shareCountView;
    private LinearLayout pageIndicator;
    private RelativeLayout videoContainer;
    private CustomVideoView videoView;
    private RotateLoading loadingView;
    private String aids;
    private String workName;
    private boolean fromWorkList = false;
    private List<ImageView> pageIndicatorViews = new ArrayList<ImageView>();
    private FrameLayout controlLayout;
    private ImageView playButton;
    private boolean sysPosts;
    private boolean isLocal = false;
    private ReplayScoreEntity replayScore;
    private Song song;
    private Timer timer;
    private TimerTask timerTask;
    private boolean videoLoop;
    private PlayerConnector playerService;
    private Dialog notWifiDialog;
    /**
     * Set only when the user confirms playback over a mobile network and never cleared here, so
     * the warning is not shown again for the life of this screen.
     */
    private boolean mobileAllowed = false;
    /**
     * Makes setupVideo attach the controller and listeners only once, even though setupVideo runs
     * from onCreate and again after every detail reply.
     */
    private boolean videoInited = false;
    /**
     * Receives every API reply plus the internal 555, 666, 777 and 333 messages; all of them are
     * handled in WrhHandleMessage.
     */
    private WeakHandler<FeedDetailActivity> uiHandler = new WeakHandler<FeedDetailActivity>(this);
    /**
     * Target of the next comment; 0 here together with an empty nickname means a top-level
     * comment. setReplyTarget sets both, resetReplyTarget clears both.
     */
    private long replyUserId;
    private String replyNickname = null;
    private Dialog deleteDialog;

    static {
        // Runs once when the class is initialized, before any onCreate can call into JniTestHelper
        // or NativeInterfaceHelper.
        System.loadLibrary("AudioAnalyze");
        System.loadLibrary("evtatia");
        System.loadLibrary("juce_jni");
    }

    private Cocos2dxGLSurfaceView glView = null;
    /**
     * Filled from Cocos2dxActivity.getGLContextAttrs() in onCreate; entry 3 decides on a
     * translucent surface and all six entries feed EglConfigChooser, so it must be set before
     * setupGLView runs.
     */
    private int[] glAttrs = null;
    private Cocos2dxHandler cocosHandler = null;
    private boolean hasWindowFocus = false;
    private String bgtPath;
    /**
     * Shared by every failure path of downloadBgt and never reset here; a retry starts only while
     * it is below 3 and it is incremented afterwards, so failures at 0, 1 and 2 retry and the
     * fourth failure stops, giving at most four attempts.
     */
    private int downloadRetries = 0;
    /**
     * Readiness flags for the replay pipeline: bgtReady once the file is on disk, replayLoaded
     * once the replay score is parsed, gameLoaded once the native game has the path, scoreLoaded
     * once the scores were pushed, songParsed once parseSong is done; allReady is the AND of the
     * first four and is recomputed at each step.
     */
    private boolean bgtReady = false;
    private boolean allReady = false;
    private boolean replayLoaded = false;
    private boolean gameLoaded = false;
    private boolean scoreLoaded = false;
    private boolean songParsed = false;
    /**
     * Lets the 777 handler hand the parsed song to the beat view a single time; onResume hands it
     * over again on its own.
     */
    private boolean scoresApplied = false;

    /**
     * Read from preferences in onCreate; onFinished turns it off so later calls to
     * CacheUtil.resolveUrl are made with false.
     */
    private boolean useVideoCache = true;
    /**
     * Milliseconds to seek to on the next start: it comes from the position extra or is saved in
     * onPause, and playVideo sets it back to 0 after using it.
     */
    private int resumePosition = 0;

    private GuitarProInfor guitarProInfo;
    ScoreDetails scoreDetails = null;
    /**
     * Passed through from createIntentWithIndex to the adapter; -1 when the extra is absent.
     */
    private int index = -1;
    /**
     * Set when a bgt entry has no replay URL, so the next 777 message switches the adapter's mode
     * once and then clears it.
     */
    private boolean needScrollTop = false;

    /**
     * Keys are stop times, values are either an entry's mtype string or a parsed
     * ReplayScoreEntity; the debug timer in onResume compares the values with the current playback
     * second.
     */
    private HashMap<Integer, Object> markers = new HashMap<Integer, Object>();
    /**
     * Taken from EvtaTiaApplication.getReplayMode(); the 666 and 777 handlers treat 0 as hiding
     * the beat container, 1 as the pro beat view and 2 (666 only) as replaying.
     */
    private int replayMode = 0;
    /**
     * 0 until a detail with a playable bgt entry arrives, 1 when that entry has a replay URL, 2
     * when it has none; the 666 handler acts only in state 1 and the 777 handler in states 1 and
     * 2.
     */
    private int loadState = 0;

    /**
     * Passes a null FeedSimpleInfo, so no work name extra is added and the title and counts come
     * from the detail request.
     */
    public static Intent createIntentWithIndex(Context context, String pid, long user_id, int type, int index) {
        Intent intent = createIntent(context, pid, (FeedSimpleInfo) null, user_id, type);
        intent.putExtra("index", index);
        return intent;
    }

    public static Intent createIntent(Context context, String works_id, FeedSimpleInfo info, long user_id, int type) {
        return createIntentForSysPosts(context, works_id, info, user_id, type, false);
    }

    /**
     * Converts the list item into a FeedDetailInfo so the screen has data before the network
     * reply; the work name extra is added only when non-empty, otherwise setupActionBar keeps the
     * comments label as title.
     */
    public static Intent createIntentForSysPosts(Context context, String works_id, FeedSimpleInfo info, long user_id, int type, boolean sys_posts) {
        FeedDetailInfo detailInfo = FeedDetailInfo.initFeedDetailInfo(info);
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("serializable", detailInfo);
        intent.putExtra("pid", works_id);
        if (info != null && !TextUtils.isEmpty(info.getWorks_name())) {
            intent.putExtra("workname", info.getWorks_name());
        }
        intent.putExtra("user_id", user_id);
        intent.putExtra("sysposts", sys_posts);
        intent.putExtra("type", type);
        return intent;
    }

    public static Intent createDetailIntent(Context context, FeedDetailInfo info, String works_id, long user_id, int type) {
        return createDetailIntentWithAids(context, info, works_id, user_id, type, null);
    }

    /**
     * For callers that already hold a full FeedDetailInfo; aids may be null and is only used when
     * the fetched detail has no aids of its own.
     */
    public static Intent createDetailIntentWithAids(Context context, FeedDetailInfo info, String works_id, long user_id, int type, String aids) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("serializable", info);
        intent.putExtra("pid", works_id);
        intent.putExtra("user_id", user_id);
        intent.putExtra("aids", aids);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * The isfromworklist flag changes deletion: requestDeleteFeed then sends 0 instead of 1, and a
     * reply containing hasrank asks the user to confirm before the request is repeated with 1.
     */
    public static Intent createWorkIntent(Context context, String works_id, WorkInfo info, long user_id, int type, boolean isFromWorkList) {
        FeedDetailInfo detailInfo = FeedDetailInfo.initFeedDetailInfo(info);
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("pid", works_id);
        intent.putExtra("serializable", detailInfo);
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            intent.putExtra("workname", info.getName());
        }
        intent.putExtra("isfromworklist", isFromWorkList);
        intent.putExtra("user_id", user_id);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Returns the negation of the static cocosInited flag: true until some instance has set it.
     */
    public static boolean isCocosReady() {
        return !cocosInited;
    }

    /**
     * Copies the like count, the comment count and the liked state (shown as the selected state)
     * into the bottom bar, reading the values from feedInfo.
     */
    private void showCounts(FeedDetailInfo info) {
        if (info != null) {
            likeCountView.setText(feedInfo.getLikes_count() + "");
            commentCountView.setText(String.valueOf(feedInfo.getComments_count()));
            likeCountView.setSelected(feedInfo.isHas_liked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: the adapter built below, the player binding and the video setup all use
        // pid, userId, type and feedInfo from the extras.
        readIntentExtras();
        // Loads the library named by the android.app.lib_name metadata on top of the libraries
        // loaded by the static block.
        loadNativeLibrary();
        // The handler must exist before JniTestHelper and NativeInterfaceHelper are initialized
        // with it a few lines below.
        cocosHandler = new Cocos2dxHandler(this);
        Cocos2dxHelper.init(this);
        // Needed before setupGLView, whose surface view reads these attributes for its pixel
        // format and config chooser.
        glAttrs = Cocos2dxActivity.getGLContextAttrs();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        JniTestHelper.setPackageName(getPackageName());
        JniTestHelper.init(cocosHandler);
        NativeInterfaceHelper.init(cocosHandler);

        // Built before setupGLView because that method hands the GL view and its edit box to the
        // adapter through bindEditors.
        commentAdapter = new CommentAdapter(this, feedInfo, userId, pid, sysPosts, index);
        commentAdapter.setScrollListener(new ProSixlineBaseView.OnScrollPlayingIndexChangedListener() {
            @Override
            public void onPlayingTimeChanged(double newTime) {
            }
        });
        setupGLView();
        setKeepScreenOn(true);
        // Takes the same steps as onInitFinish right away when Cocos2d-x was set up earlier or
        // needs no setup, instead of waiting for that callback.
        if (cocosInited || !GuitarGameActivity.isCocos2dNeedInited()) {
            cocosInited = true;
            // The frame height keeps a 300:568 ratio to the screen width; on a 1080-pixel-wide
            // screen it is (int)(1080 * 300 / 568) = 570.
            NativeInterfaceHelper.setFrameSize(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 300f / 568f), 4);
            if (EvtaTiaApplication.startConfig != null) {
                NativeInterfaceHelper.setRules(EvtaTiaApplication.getPointsArray(), EvtaTiaApplication.getRuleArray());
            }
            // bgtReady is still false at this point, so startGame and pushReplayData do nothing
            // here; they take effect when called again after the downloads finish.
            startGame();
            pushReplayData();
        }

        // Registered after the direct start above; it repeats those steps when the native side
        // reports that init is done, and forwards score updates and the end of play to
        // gameHandler.
        NativeInterfaceHelper.setInitFinish(new NativeInterfaceHelper.Cocos2dxInterface() {
            @Override
            public void onInitFinish() {
                cocosInited = true;
                NativeInterfaceHelper.setFrameSize(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 300f / 568f), 4);
                if (EvtaTiaApplication.startConfig != null) {
                    NativeInterfaceHelper.setRules(EvtaTiaApplication.getPointsArray(), EvtaTiaApplication.getRuleArray());
                }
                startGame();
                pushReplayData();
            }

            @Override
            public void updateGameScore(ScoreResult result) {
                if (result != null) {
                    // Ratio of curScore to curStatus truncated to an int, or 1 when curStatus is 0
                    // so there is no division by zero; for example 90 over 30 gives 3. The score
                    // travels as arg1 and the ratio as arg2.
                    int p = result.curStatus == 0f ? 1 : (int) (result.curScore / result.curStatus);
                    int score = result.score;
                    gameHandler.obtainMessage(0, score, p).sendToTarget();
                }
            }

            @Override
            public void playEnd() {
                // Message 10 makes gameHandler queue a native restart on the GL thread.
                gameHandler.sendEmptyMessage(10);
            }

        });
        useVideoCache = PreferenceHelper.getInstance().getBooleanOrDefault("using_video_cache", true);
        videoLoop = PreferenceHelper.getInstance().getBooleanOrDefault("video_play_loop", false);
        // Posts (type 5) use a layout without media views, so loadingView, playButton,
        // videoContainer and videoView stay null and no player service is bound.
        if (type == 5) {
            setContentView(R.layout.activity_feed_detail_no_media);
        } else {
            setContentView(R.layout.activity_feed_detail);
            loadingView = (RotateLoading) findViewById(R.id.rotateLoading);
            controlLayout = (FrameLayout) findViewById(R.id.fl_control);
            playButton = (ImageView) findViewById(R.id.imv_play);
            videoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
            videoView = (CustomVideoView) findViewById(R.id.feed_detail_videoView);
            // Binding comes before setupVideo so an audio entry can close a player that is busy
            // with another title.
            setupPlayerService(feedInfo);
            setupVideo(feedInfo);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (feedInfo != null && feedInfo.getType() < 5) {
                        if (feedInfo.getMedia_type() == 0) {
                            long time = commentAdapter.getPlayPosition();
                            if (markers.containsValue(time / 1000)) {
                                LogUtil.logError("find something to show");
                            }
                        } else if (feedInfo.getMedia_type() == 1) {
                            long time = videoView.getCurrentPosition();
                            if (markers.containsValue(time / 1000)) {
                                LogUtil.logError("find something to show");
                            }
                        }
                    }
                }
            };
        }
        // Runs after readIntentExtras so a work name from the extras can replace the default
        // title.
        setupActionBar();

        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        likeLayout = (LinearLayout) findViewById(R.id.ll_like_feed);
        likeCountView = (TextView) findViewById(R.id.like_count);
        inputContainer = (RelativeLayout) findViewById(com.hyphenate.easeui.R.id.rl_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        shareCountView = (TextView) findViewById(R.id.share_count);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment_feed);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        shareLayout.setOnClickListener(this);
        // The input box replaces the bottom bar only when checkLoginAndRedirect returns true.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoginAndRedirect()) {
                    bottomLayout.setVisibility(View.GONE);
                    inputContainer.setVisibility(View.VISIBLE);
                    DisplayUtils.showKeyboard(FeedDetailActivity.this, inputEditText);
                    inputEditText.requestFocus();
                }
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (checkLoginAndRedirect()) {
                                                  if (commentAdapter != null) {
                                                      // Falls back to the adapter's detail when feedInfo
                                                      // is null or has no id, so the like works with
                                                      // whichever copy already has an id.
                                                      if ((feedInfo == null || TextUtils.isEmpty(feedInfo.getId()))
                                                              && commentAdapter.getDetail() != null && !TextUtils.isEmpty(commentAdapter.getDetail().getId())) {
                                                          feedInfo = commentAdapter.getDetail();
                                                      }
                                                      if (feedInfo != null) {
                                                          // After the toggle, the liked state and count are
                                                          // read back from feedInfo, shown, and published on
                                                          // the event bus for other screens.
                                                          commentAdapter.toggleLike();
                                                          likeCountView.setSelected(feedInfo.isHas_liked());
                                                          likeCountView.setText(feedInfo.getLikes_count() + "");
                                                          FeedDetailActivity.this.postCountUpdate(feedInfo.getLikes_count());
                                                      }
                                                  }
                                              }
                                          }
                                      }
        );

        sendButton = findViewById(R.id.btn_send);
        emojiButton = (ImageView) findViewById(R.id.chatting_biaoqing_btn);
        sendButton.setOnClickListener(this);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoji();
            }
        });

        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(commentAdapter);
        listView.smoothScrollToPosition(0);
        // Any touch on the list closes the keyboard and the input box and drops the reply target;
        // returning false lets the list still scroll and deliver item clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DisplayUtils.hideKeyboard(FeedDetailActivity.this, inputEditText);
                bottomLayout.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.GONE);
                resetReplyTarget();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bottomLayout.setVisibility(View.GONE);
                inputContainer.setVisibility(View.VISIBLE);
                DisplayUtils.showKeyboard(FeedDetailActivity.this, inputEditText);
                inputEditText.requestFocus();
                // Position 0 is treated as the header rather than a comment: it resizes the window
                // for the keyboard and starts a top-level comment, while later rows make that
                // row's author the reply target.
                if (position > 0) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                    );
                    FeedDetailInfo.CommentsEntity comment = (FeedDetailInfo.CommentsEntity) commentAdapter.getItem(position);
                    setReplyTarget(comment.getNickname(), comment.getUid());
                } else {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                    resetReplyTarget();
                }
            }
        });

        if (feedInfo != null && feedInfo.getMedia_type() == 0) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        pageIndicator = (LinearLayout) findViewById(R.id.page_select);
        emojiPager = (ViewPager) findViewById(R.id.viewpager);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(this, inputEditText);
        emojiPager.setAdapter(adapter);

        // One indicator dot per emoji page with the first one selected; onPageSelected below keeps
        // exactly one dot selected as pages change.
        for (int index = 0; index < adapter.getCount(); index++) {
            ImageView indicatorView = new ImageView(this);
            setPageIndicator(index == 0, indicatorView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 15;
            indicatorView.setLayoutParams(params);
            indicatorView.setScaleType(ImageView.ScaleType.MATRIX);
            pageIndicatorViews.add(indicatorView);
            pageIndicator.addView(indicatorView);
        }

        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < FeedDetailActivity.this.pageIndicatorViews.size(); i++) {
                    ImageView imageView = FeedDetailActivity.this.pageIndicatorViews.get(i);
                    FeedDetailActivity.this.setPageIndicator(i == position, imageView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Touching the text field puts the soft keyboard back in place of the emoji pager;
        // returning false keeps normal focus and cursor handling.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmoji();
                return false;
            }
        });

        // When the adapter asks for more rows, loadComments sends the last_id it stored, so the
        // next page continues after the current one.
        commentAdapter.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                FeedDetailActivity.this.loadComments();
            }
        });

        // Read before loadDetail so the 666 and 777 handlers see the mode when the replies arrive.
        replayMode = EvtaTiaApplication.getReplayMode();
        loadDetail();
        loadComments();
        showCounts(feedInfo);
    }

    /**
     * Publishes the current share and comment counts, the liked state and the given like count on
     * the app event bus; nothing is sent while feedInfo is null.
     */
    private void postCountUpdate(int likeCount) {
        if (feedInfo != null) {
            UpdateCountEvent event = new UpdateCountEvent(feedInfo.getId(), likeCount, feedInfo.isHas_liked(), feedInfo.getShare_count(),
                    feedInfo.getComments_count());
            EvtaTiaApplication.getEventBus().post(event);
        }
    }

    /**
     * Takes guitarProInfo from scoreDetails on the calling thread, then parses the file on a new
     * thread; when that ends it sets songParsed and posts 777, whose handler gives the song to the
     * beat view.
     */
    private void parseSong(final String path) {
        if (scoreDetails != null) {
            guitarProInfo = scoreDetails.getGameMeta();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (guitarProInfo == null || guitarProInfo.getIndex() < 0) {
                    song = EvtaTia.parse(1, path);
                } else {
                    Part part = guitarProInfo.getPartlist().get(guitarProInfo.getIndex());
                    song = EvtaTia.parse(1, path);
                }
                songParsed = true;
                uiHandler.sendEmptyMessage(777);
            }
        }).start();
    }

    /**
     * Binds the player service only for audio entries (media type 0) that are not posts; once
     * bound, if the service's title differs from pid, the close-play-state broadcast is sent.
     */
    private void setupPlayerService(FeedDetailInfo info) {
        if (info != null && info.getType() != 5 && info.getMedia_type() == 0) {
            playerService = PlayerConnector.newInstance(this);

            playerService.bindService(new PlayerConnector.PlayerBindListener() {
                @Override
                public void onBound(EvtaTiaPlayerService service) {
                    if (playerService == null || !pid.equals(playerService.getTitle())) {
                        sendBroadcast(new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"));
                    }
                }
            });
        }
    }

    /**
     * Event type 0 resumes the video and any other type pauses it; the event's text is shown as a
     * toast in both cases. Delivered only between onResume and onPause, while this screen is
     * registered on the bus.
     */
    @Subscribe
    public void onWifiConnected(NetWorkEvent event) {
        if (event != null) {
            if (event.getType() == 0) {
                playVideo(feedInfo);
            } else {
                pauseVideo(feedInfo);
            }
            ToastUtil.showToast(event.getNetWorkInfo());
        }
    }

    /**
     * Only streamed video is stopped; when isLocal is true the cached file keeps playing.
     */
    public void pauseVideo(FeedDetailInfo info) {
        if (info != null && info.getMedia_type() == 1 && videoView != null) {
            if (!isLocal && videoView.isPlaying()) {
                videoView.stop();
            }
        }
    }

    /**
     * Does nothing while the view is already playing or when the entry is not a video. When
     * setVideoPathIfChanged returns false, the path is set again with the host header from
     * URLHelper before starting.
     */
    private void playVideo(FeedDetailInfo feedDetailInfo) {
        if (feedDetailInfo != null && feedDetailInfo.getMedia_type() == 1 && videoView != null) {
            if (!videoView.isPlaying()) {
                if (videoController == null) {
                    videoController = new VideoControllerView(this);
                }
                videoController.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.requestFocus();
                CacheUtil.getCache().setCallback(this);
                if (!videoView.setVideoPathIfChanged(CacheUtil.resolveUrl(feedDetailInfo.getMedia(), useVideoCache))) {
                    videoView.setVideoPath(CacheUtil.resolveUrl(feedDetailInfo.getMedia(), useVideoCache), URLHelper
                            .getVideoHostHeader(feedDetailInfo
                                    .getMedia()));
                }
                // Streaming over mobile data waits for confirmation; a cached file or an earlier
                // confirmation starts at once.
                if (Api.isMobile(this) && !isLocal && !mobileAllowed) {
                    showMobileWarning();
                } else {
                    videoView.start();
                    // A saved position is used once: 42000 saved in onPause seeks to the 42-second
                    // mark and is then reset to 0, so later starts do not jump back.
                    if (resumePosition > 0) {
                        videoView.seekTo(resumePosition);
                        resumePosition = 0;
                    }
                }

                videoController.show();
            }
        }
    }

    /**
     * Builds the dialog the first time and shows the same instance afterwards. Cancel pauses,
     * stops the spinner and shows the play button; confirm sets mobileAllowed and calls playVideo
     * again, which then passes the network check.
     */
    private void showMobileWarning() {
        if (!mobileAllowed) {
            if (notWifiDialog == null) {
                notWifiDialog = DisplayUtils.showConfirmDialog(FeedDetailActivity.this, getString(R.string.not_wifi_network), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(notWifiDialog);
                        videoView.pause();
                        loadingView.stop();
                        playButton.setVisibility(View.VISIBLE);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mobileAllowed = true;
                        DialogUtil.dismissDialog(notWifiDialog);
                        playVideo(feedInfo);
                    }
                });
            } else {
                DialogUtil.showDialog(notWifiDialog);
            }
        }
    }

    /**
     * Sets up the player only for video entries (media type 1) with a media URL; any other entry
     * just hides the video container when one exists.
     */
    private void setupVideo(FeedDetailInfo feedDetailInfo) {
        if (feedInfo != null &&
                !TextUtils
                        .isEmpty(feedInfo
                                .getMedia())
                && feedInfo.getMedia_type() == 1) {

            // Dismisses a pending network warning and broadcasts the close-play-state action
            // before the video is set up.
            DialogUtil.dismissDialog(notWifiDialog);
            sendBroadcast(new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"));
            if (!videoInited) {
                videoInited = true;
                videoContainer.setVisibility(View.VISIBLE);
                videoController = new VideoControllerView(this);
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                }
                videoView.setMediaController(videoController);
                videoController.setAnchorView(controlLayout);

                if (feedInfo.getWorks() != null) {
                    videoController.setTotalTime(feedInfo.getWorks().getDuration());
                }
                videoView.setMediaController(videoController);
                videoController.setMediaPlayer(videoView);
                CacheUtil.getCache().setCallback(this);
                // True when the media is already in the cache; local playback skips the
                // mobile-data warning here, in onPrepared and in the play button.
                isLocal = CacheUtil.isCached(feedDetailInfo.getMedia());
                videoView.setVideoPath(CacheUtil.resolveUrl(feedDetailInfo.getMedia(), useVideoCache), URLHelper.getVideoHostHeader(feedDetailInfo
                        .getMedia()));

                videoController.setStatusChange(new VideoControllerView.StatusChangeListener() {
                    @Override
                    public void onShow() {
                        playButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHide() {
                        playButton.setVisibility(View.INVISIBLE);
                    }
                });

                // The same network rule as playVideo applies to the first start.
                if (Api.isMobile(this) && !isLocal) {
                    showMobileWarning();
                } else {
                    videoView.start();
                }
                videoController.show();
                videoView.setOnToggleFullScreen(FeedDetailActivity.this);
                // Hides the spinner once the source is ready; the play button and action bar are
                // hidden only if playback is allowed, otherwise the warning shows again.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                            loadingView.stop();
                        }

                        if (Api.isMobile(FeedDetailActivity.this) && !isLocal && !mobileAllowed) {
                            showMobileWarning();
                        } else {
                            playButton.setVisibility(View.INVISIBLE);
                            actionBar.rootContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });


                // Each finger lift toggles the action bar and the controller together, and when
                // shown the controller hides itself after 2000 ms; returning true consumes every
                // touch on the video.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int action = event.getAction();
                        switch (action & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                if (actionBar.rootContainer.getVisibility() == View.VISIBLE) {
                                    actionBar.rootContainer.setVisibility(View.INVISIBLE);
                                    videoController.setVisibility(View.GONE);

                                } else {
                                    actionBar.rootContainer.setVisibility(View.VISIBLE);
                                    videoController.setVisibility(View.VISIBLE);
                                    videoController.showWithTimeout(2000);
                                }
                                break;
                        }
                        return true;

                    }
                });

                // With a duration above 0, start is called directly; with 0 or less, playVideo
                // sets the source up first. The network check comes before both.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButton.setVisibility(View.INVISIBLE);
                        if (Api.isMobile(FeedDetailActivity.this) && !isLocal && !mobileAllowed) {
                            showMobileWarning();
                        } else if (videoView.getDuration() > 0) {
                            videoView.start();
                        } else {
                            playVideo(feedInfo);
                        }
                        videoController.show();
                    }
                });
                // Rewinds to 0 first, so a loop restarts from the beginning and, without looping,
                // pressing play starts over.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.seekTo(0);
                        if (videoLoop) {
                            videoView.start();
                        } else {
                            if (playButton != null) {
                                playButton.setVisibility(View.VISIBLE);
                            }
                            actionBar.rootContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (videoContainer != null) {
                videoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Absent extras fall back to -1 for index, 0 for type, user_id and position, false for the
     * flags and null for the strings.
     */
    protected void readIntentExtras() {
        if (getIntent() != null) {
            this.index = getIntent().getIntExtra("index", -1);
            feedInfo = (FeedDetailInfo) getIntent().getSerializableExtra("serializable");
            sysPosts = getIntent().getExtras().getBoolean("sysposts");
            aids = getIntent().getExtras().getString("aids");
            pid = getIntent().getExtras().getString("pid");
            userId = getIntent().getExtras().getLong("user_id");
            type = getIntent().getIntExtra("type", 0);
            workName = getIntent().getStringExtra("workname");
            fromWorkList = getIntent().getBooleanExtra("isfromworklist", false);
            resumePosition = getIntent().getIntExtra("position", 0);
        }
    }

    /**
     * Fetches one page of comments from the route matching type; nothing is sent while pid is
     * empty.
     */
    private void loadComments() {
        if (!TextUtils.isEmpty(pid)) {
            String url = "v2/works/comments/" + pid;
            switch (type) {
                case 0:
                case 1:
                case 3:
                case 4:
                    url = "v2/works/comments/" + pid;
                    break;
                case 2:
                    url = "v2/challenge/comments/" + pid;
                    break;
                case 5:
                    url = "v2/posts/comments/" + pid;
                    break;
            }
            // last_id is added only once the adapter holds a media key from an earlier page, so
            // the first request has none; every request asks for 20 rows.
            List<PairMode> params = new ArrayList<PairMode>();
            if (commentAdapter != null && !TextUtils.isEmpty(commentAdapter.getMediaKey())) {
                params.add(new PairMode("last_id", commentAdapter.getMediaKey()));
            }
            params.add(new PairMode("count", "20"));
            // The 20 here matches the arg1 branch in WrhHandleMessage that appends the page.
            Api.getInstance().get(url, params, new Api.ApiCallBack(uiHandler, null, 20, 21));
        }
    }

    /**
     * Requests the detail from the route matching type, and also the song details when feedInfo
     * already has a mid; without a mid, the song request is sent from WrhHandleMessage after the
     * detail arrives.
     */
    private synchronized void loadDetail() {
        if (!TextUtils.isEmpty(pid)) {
            String url = "v2/works/detail/" + pid;
            switch (type) {
                case 0:
                case 1:
                case 3:
                case 4:
                    url = "v2/works/detail/" + pid;
                    break;
                case 2:
                    url = "v2/challenge/detail/" + pid;
                    break;
                case 5:
                    url = "v2/posts/detail/" + pid;
                    break;
            }
            List<PairMode> params = new ArrayList<PairMode>();
            params.add(new PairMode("type", type));
            // Its reply is parsed by the last branch of WrhHandleMessage, reached when no other
            // what or arg1 case matches.
            Api.getInstance().get(url, params, new Api.ApiCallBack(uiHandler));
            if (feedInfo != null && !TextUtils.isEmpty(feedInfo.getMid())) {
                Api.getInstance().requestSongDetails(feedInfo.getMid(), false, new MessageObj(uiHandler, 33, 0, true, null));
            }
        }
    }

    /**
     * Clears the reply target and the text and restores the default hint, so the next comment is
     * top-level.
     */
    private void resetReplyTarget() {
        replyNickname = "";
        replyUserId = 0;
        inputEditText.setHint(getString(R.string.click_to_reply));
        inputEditText.setText("");
        inputEditText.setSelection(0);
    }

    /**
     * Stops the adapter's media tracking and removes its player callback whenever the screen is
     * finished, including from the full-screen toggle.
     */
    @Override
    public void finish() {
        super.finish();
        if (commentAdapter != null) {
            commentAdapter.stopMediaTracking();
            commentAdapter.unregisterPlayerCallback();
        }
    }

    /**
     * Entry point for other code to start a reply: opens the input box with the keyboard and sets
     * the target just as clicking a comment row does.
     */
    public void replyTo(String nickname, long uid) {
        bottomLayout.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        DisplayUtils.showKeyboard(FeedDetailActivity.this, inputEditText);
        inputEditText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        );
        setReplyTarget(nickname, uid);
    }

    /**
     * Replying to oneself turns into a top-level comment: with current uid 7 and target uid 7 the
     * hint returns to the default and replyUserId becomes 0.
     */
    private void setReplyTarget(String nickname, long uid) {
        inputEditText.setText("");
        if (EvtaTiaApplication.getInstance().getUid() != uid) {
            inputEditText.setHint(String.format("%s %s: ", this
                    .getString(R.string.reply), nickname)
            );
            this.replyUserId = uid;
            this.replyNickname = nickname;
        } else {
            inputEditText.setHint(getString(R.string.click_to_reply));
            this.replyUserId = 0;
            this.replyNickname = "";
        }
    }

    private void setPageIndicator(boolean selected, ImageView imageView) {
        if (!selected) {
            imageView.setImageResource(R.drawable.page_unfocused);
        } else {
            imageView.setImageResource(R.drawable.page_focused);
        }
    }

    /**
     * Adds the comment to the list and the counter locally, then posts it to the route matching
     * type; the local list and counter change before the request, and only a successful reply
     * (message 333) clears the reply target.
     */
    private synchronized void postComment(String comment) {
        FeedDetailInfo.CommentsEntity entity = new FeedDetailInfo.CommentsEntity();
        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
        int commentCount = this.feedInfo.getComments_count();
        if (login != null) {
            entity.setUid(login.getUid());
            entity.setNickname(login.getNickname());
            entity.setAvatar(login.getAvatar());
            entity.setAllow_delete(true);
            entity.setContent(comment);
            entity.setSex(login.getSex());
            entity.setTime(System.currentTimeMillis() / 1000);
            entity.setLevel(login.getLevel());
            // The new entry gets the index one above the adapter's first index.
            entity.setIndex(commentAdapter.getFirstIndex() + 1);
            if (replyUserId > 0 && !TextUtils.isEmpty(replyNickname)) {
                entity.setReply_id(replyUserId);
                entity.setReply_nickname(replyNickname);
            }
        }
        feedInfo.setComments_count(commentCount + 1);
        this.commentAdapter.addComment(entity);
        commentAdapter.notifyDataSetChanged();
        commentCountView.setText(feedInfo.getComments_count() + "");
        bottomLayout.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);

        // These routes carry no v2 prefix; 5 goes to posts, 2 to challenges, everything else to
        // works.
        String url = "works/comments/" + pid;
        if (type == 5) {
            url = "posts/comments/" + pid;
        } else if (type == 2) {
            url = "challenge/comments/" + pid;
        }

        FormEncodingBuilder builder = new FormEncodingBuilder().add("content", comment);
        // reply_id is sent only for a positive target; resetReplyTarget and setReplyTarget leave 0
        // for top-level comments.
        if (replyUserId > 0) {
            builder.add("reply_id", replyUserId + "");
        }
        RequestBody body = builder.build();
        DisplayUtils.hideKeyboard(this, inputEditText);
        Api.getInstance().post(url, body, new Api.ApiCallBack(false) {
            @Override
            protected void onSuccess(String rawJson) {
                super.onSuccess(rawJson);
                FeedDetailActivity.this.uiHandler.sendEmptyMessage(333);
            }

            @Override
            protected void onFailure() {
                super.onFailure();
            }
        });
    }

    /**
     * Text that is empty or whitespace only is refused with a prompt; otherwise the field is
     * cleared before postComment runs.
     */
    private void sendComment() {
        if (feedInfo != null) {
            String content = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim()))
            {
                inputEditText.setText("");
                postComment(content);
            } else {
                ToastUtil.showToast(R.string.say_something);
            }
        }
    }

    /**
     * Hides the keyboard and flips the emoji pager and its dots between shown and hidden.
     */
    private void toggleEmoji() {
        DisplayUtils.hideKeyboard(FeedDetailActivity.this, inputEditText);
        if (emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else {
            emojiPager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the emoji pager and its dots and brings the keyboard back.
     */
    private void hideEmoji() {
        emojiPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        DisplayUtils.showKeyboard(FeedDetailActivity.this, inputEditText);
    }

    protected void setupActionBar() {
        actionBar = new ActionBarHolder(this);
        actionBar.leftContainer.setOnClickListener(this);
        actionBar.rightContainer.setOnClickListener(this);
        actionBar.titleText.setText(getString(R.string.comments));
        if (!TextUtils.isEmpty(workName)) {
            actionBar.titleText.setText(workName);
        }
        actionBar.rightIcon.setVisibility(View.VISIBLE);
        actionBar.rightIcon.setImageResource(R.drawable.state_icon_ab_other);
        // The right icon is selected for every type except posts.
        actionBar.rightIcon.setSelected(type != 5);
    }

    /**
     * Back closes one layer per press: the emoji pager first, then the input box, and only then
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else if (inputContainer.getVisibility() == View.VISIBLE) {
            inputContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                if (feedInfo != null && !TextUtils.isEmpty(feedInfo.getShare_url())) {
                    DisplayUtils.share(FeedDetailActivity.this, feedInfo);
                }
                break;
            case R.id.btn_send:
                if (checkLoginAndRedirect()) {
                    sendComment();
                }
                break;
            case R.id.actionbar_left_container:
                finish();
                break;
            case R.id.actionbar_right_container:
                if (feedInfo != null) {
                    // A second press on the right container closes the menu instead of opening
                    // another one.
                    if (MenuPopup.showing) {
                        MenuPopup.dismiss();
                    } else {
                        showMoreMenu(FeedDetailActivity.this, actionBar.rightIcon, feedInfo);
                    }
                }
                break;
        }
    }

    /**
     * Builds the menu titles in order: delete for the owner or follow/unfollow plus flag for
     * others, then a challenge or scores link when type is below 4, then favorite or unfavorite
     * last. Favorite is matched by text and the other items by their position id.
     */
    private void showMoreMenu(Context context, View anchorView, final FeedDetailInfo info) {
        List<String> titles = new ArrayList<String>();
        if (EvtaTiaApplication.isCurrentUser(feedInfo.getUid())) {
            titles.add(getString(com.hyphenate.easeui.R.string.delete));
        } else {
            if (feedInfo != null && feedInfo.isIs_my_following()) {
                titles.add(getString(R.string.unfollow));
                titles.add(getString(R.string.flag));
            } else {
                titles.add(getString(R.string.follow));
                titles.add(getString(R.string.flag));
            }
        }
        if (type < 4) {
            if (type == 2) {
                titles.add(getString(R.string.go_challenge));
            } else {
                titles.add(getString(R.string.go_scores));
            }
        }
        titles.add(feedInfo.isfavor() ? getString(R.string.cancle_favorite) : getString(R.string.favorite));

        MenuPopup.showMenuWithList(context, anchorView, new View.OnClickListener() {

            // Clicked items are matched by their text first, so the playback and favorite entries
            // work wherever they sit in the list.
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                if ("测试视频".equalsIgnoreCase(textView.getText().toString())) {
                    startActivity(TestActivity.createIntent(FeedDetailActivity.this, feedInfo.getMedia()));
                } else if (getString(R.string.open_playback).equalsIgnoreCase(textView.getText().toString())) {
                    commentAdapter.refreshBeatLayout();
                } else if (getString(R.string.close_playback).equalsIgnoreCase(textView.getText().toString())) {
                    commentAdapter.hideContainer();
                } else if (getString(R.string.favorite).equals(textView.getText().toString())
                        || getString(R.string.cancle_favorite).equals(textView.getText().toString())) {
                    if (checkLoginAndRedirect()) {
                        Api.getInstance().requestDoFavorite(feedInfo.isfavor(), feedInfo.getType(), feedInfo.getId(), MessageObj
                                .obtain(uiHandler, 30, 0, true));
                    }
                } else {
                    // Remaining items are matched by position: 0 is delete for the owner or
                    // follow/unfollow, 1 is the scores link for the owner or flag, 2 is the scores
                    // or challenge link for other users' entries.
                    switch (v.getId()) {
                        case R.id.menu_tv_0:
                            if (checkLoginAndRedirect()) {
                                if (EvtaTiaApplication.isCurrentUser(feedInfo.getUid())) {
                                    requestDeleteFeed(feedInfo);
                                } else {
                                    // The following flag is flipped locally at once; the request
                                    // is sent with a null handler, so its result does not come
                                    // back here.
                                    Api.getInstance().relationShipUtil(info.isIs_my_following() ? 1 : 0, info.getUid() + "", (Handler) null);
                                    info.setIs_my_following(!info.isIs_my_following());
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case R.id.menu_tv_1:
                            if (EvtaTiaApplication.isCurrentUser(feedInfo.getUid())) {
                                startActivity(DetailsActivity.createIntent(FeedDetailActivity.this, feedInfo.getMid(), type == 0));
                            } else {
                                startActivity(FeedbackActivity.createIntent(FeedDetailActivity.this, pid, 3, getString(R.string.flag)));
                            }
                            break;
                        case R.id.menu_tv_2:
                            if (feedInfo != null) {
                                if (feedInfo.getType() == 2) {
                                    startActivity(EvtaTiaCompetitionsActivity.createIntent(FeedDetailActivity.this, feedInfo.getCid()));
                                } else {
                                    startActivity(DetailsActivity.createIntent(FeedDetailActivity.this, feedInfo.getMid(), type == 0));
                                }
                            }
                            break;
                    }
                }
                MenuPopup.dismiss();
            }
        }, titles, ListUtils.isEmpty(titles) ? 0 : titles.size());
    }

    /**
     * Sends the work's score, or 0 when the entry has no works data, and 0 instead of 1 when
     * opened from a work list; the reply comes back to uiHandler tagged 11.
     */
    public void requestDeleteFeed(FeedDetailInfo info) {
        int score = 0;
        if (info.getWorks() != null) {
            score = info.getWorks().getWorks_score();
        }
        Api.getInstance().deleteFeed(pid, info.getType(), info.getMid(), 1, score, fromWorkList ? 0 : 1, new Api.ApiCallBack(uiHandler, 11, 0));
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        // Any exception while handling a message is only logged, so a failed parse leaves the
        // screen as it was.
        try {
            // Shows the update dialog when the start config's version map has an up value above 0,
            // using its url and desc entries.
            if (msg.what == 555) {
                Start start = EvtaTiaApplication.startConfig;
                if ((start.getVersion() != null) && (start.getVersion().containsKey("up"))
                        && ((Double) start.getVersion().get("up") > 0.0D)) {
                    new UpdateAppDialog(FeedDetailActivity.this, (String) start.getVersion().get("url"), (String) start.getVersion().get(
                            "desc")).show();
                }
            } else if (msg.what == 777) {
                // Runs only after a playable bgt entry set loadState; needScrollTop switches the
                // adapter's mode a single time, and the 160 ms delay lets the list lay out before
                // it scrolls back to the top.
                if (loadState == 1 || loadState == 2) {
                    commentAdapter.setKeepPlaying(true);
                    if (needScrollTop) {
                        commentAdapter.setModeSwitch(false);
                        needScrollTop = false;
                        if (replayMode == 0) {
                            commentAdapter.setProMode(false);
                            commentAdapter.setReplaying(false);
                            commentAdapter.hideContainer();
                        } else {
                            commentAdapter.setProMode(true);
                            commentAdapter.showBeatView();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollToPosition(0);
                                    listView.scrollTo(0, 0);
                                }
                            }, 160);
                        }
                    }

                    // The parsed song goes to the beat view once; if the file is ready but not yet
                    // parsed, parsing starts here and posts 777 again when done.
                    if (songParsed && !scoresApplied) {
                        scoresApplied = true;
                        commentAdapter.setupBeatView(song, 0, guitarProInfo == null ? -1 : guitarProInfo.getMelody());
                        commentAdapter.syncPlayback();
                    } else if (bgtReady && !songParsed) {
                        parseSong(bgtPath);
                    }
                }
            } else if (msg.what == 666) {
                // Runs each time one of the readiness flags changes while loadState is 1; playback
                // syncs only when all four flags are true.
                if (loadState == 1) {
                    allReady = replayLoaded & bgtReady & gameLoaded & scoreLoaded;
                    LogUtil.logError("" + replayLoaded + bgtReady + gameLoaded + scoreLoaded);
                    commentAdapter.setKeepPlaying(true);
                    commentAdapter.setModeSwitch(true);
                    // Mode changes apply only when the adapter is not already replaying, so
                    // repeated 666 messages do not reset a running replay.
                    if (!commentAdapter.isReplaying()) {
                        if (replayMode == 0) {
                            commentAdapter.setProMode(false);
                            commentAdapter.setReplaying(false);
                            commentAdapter.hideContainer();
                        } else {
                            if (replayMode == 2) {
                                commentAdapter.setReplaying(true);
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                        listView.scrollTo(0, 0);
                                    }
                                }, 160);
                                commentAdapter.notifyDataSetChanged();
                            } else if (replayMode == 1) {
                                commentAdapter.setProMode(true);
                                commentAdapter.showBeatView();
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                        listView.scrollTo(0, 0);
                                    }
                                }, 160);
                            }
                        }
                    }
                    if (allReady) {
                        commentAdapter.setHasPlayed(true);
                        commentAdapter.syncPlayback();
                    }
                }
            } else {
                // Replies tagged by their request: 33 is song details, 30 is favorite, 22 is a
                // game event, 20 is a comment page, 11 is deletion; a what of 1 is treated as
                // success.
                if (msg.arg1 == 33) {
                    APIData apiData = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData<ScoreDetails>>() {
                            }.getType(),
                            msg
                    );
                    if (apiData != null) {
                        scoreDetails = (ScoreDetails) apiData.data;
                    }
                } else if (msg.arg1 == 30) {
                    if (msg.what == 1) {
                        if (feedInfo.isfavor()) {
                            ToastUtil.showToast(getApplicationContext(), "已取消收藏");
                            EvtaTiaApplication.getEventBus().post(new FeedItemRemovedEvent(feedInfo.getId(), true, true));
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "收藏成功");
                        }
                        loadDetail();
                    }
                } else if (msg.arg1 == 22) {
                    if (msg.what == 1) {
                        EvtaTiaApplication.getEventBus().post(new GameEvent(true));
                    }
                } else if (msg.arg1 == 20) {
                    if (msg.what == 1) {
                        CommentList list = CommentList.parse((String) msg.obj);
                        if (list != null && list.getData() != null && commentAdapter != null) {
                            // appendComments returns a row position; above 0 the list jumps there,
                            // and an empty page switches hasMore off.
                            int position = commentAdapter.appendComments(list.getData().getList());
                            commentAdapter.setMediaKey(list.getData().getLast_id());
                            commentAdapter.setHasMore(!ListUtils.isEmpty(list.getData().getList()));
                            if (position > 0) {
                                listView.smoothScrollToPosition(position);
                                listView.setSelection(position);
                            }
                        } else {
                            commentAdapter.setHasMore(false);
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if (msg.arg1 == 11) {
                    if (msg.what == 1) {
                        String message = (String) msg.obj;
                        // When opened from a work list and the reply contains hasrank, the user is
                        // asked to confirm, and the repeated request sends 1 where the first sent
                        // 0; any other success publishes the removal and closes the screen.
                        if (fromWorkList && !TextUtils.isEmpty(message) && message.contains("hasrank")) {
                            DialogUtil.dismissDialog(deleteDialog);
                            deleteDialog = DisplayUtils.createDialog(this, getString(R.string.app_name), getString(R.string.fdelete_challenge_tips),
                                    getString(com.hyphenate.easeui.R.string.delete), null, getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtil.dismissDialog(deleteDialog);
                                            int score = 0;
                                            if (feedInfo.getWorks() != null) {
                                                score = feedInfo.getWorks().getWorks_score();
                                            }
                                            Api.getInstance().deleteFeed(pid, feedInfo.getType(), feedInfo.getMid(), 1, score, 1, new Api
                                                    .ApiCallBack(uiHandler, 11,
                                                            0));
                                        }
                                    }, null, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            DialogUtil.dismissDialog(deleteDialog);
                                        }
                                    });
                        } else {
                            EvtaTiaApplication.getEventBus().post(new FeedItemRemovedEvent(feedInfo.getId(), true, false));
                            ToastUtil.showToast(R.string.success);
                            finish();
                        }
                    }
                } else if (msg.what == 333) {
                    resetReplyTarget();
                } else {
                    // Default case: the detail reply. It replaces feedInfo, refreshes title,
                    // counts, comments and video, and starts the replay downloads for bgt entries.
                    Base<FeedDetailInfo> response = FeedDetailInfo.parse(msg.obj.toString());
                    if (response != null && response.getData() != null) {
                        // Song details were not requested in loadDetail when the intent's copy had
                        // no mid, so they are requested here from the fetched mid.
                        if ((feedInfo == null || TextUtils.isEmpty(feedInfo.getMid())) && !TextUtils.isEmpty(response.getData().getMid())) {
                            Api.getInstance().requestSongDetails(response.getData().getMid(), false, new MessageObj(uiHandler,
                                    33, 0, true, null));
                        }
                        feedInfo = response.getData();
                        if (feedInfo.getWorks() != null) {
                            actionBar.titleText.setText(feedInfo.getWorks().getWorks_name());
                        }
                        // The aids from the intent fill in only when the server's copy has none.
                        if (TextUtils.isEmpty(this.feedInfo.getAids())) {
                            this.feedInfo.setAids(this.aids);
                        }
                        feedInfo.getComments();

                        showCounts(feedInfo);
                        showComments(feedInfo);
                        setupVideo(feedInfo);
                        List<ReplayData.ReplayEntity> replays = feedInfo.getReplay_data();
                        if (!ListUtils.isEmpty(replays)) {
                            for (ReplayData.ReplayEntity entity : replays) {
                                // For a playable bgt entry, a replay URL sets loadState 1 and
                                // starts downloadReplay; no replay URL sets loadState 2 and asks
                                // for a scroll to the top. The background track is downloaded in
                                // both cases, and an entry that cannot play triggers the update
                                // check instead.
                                if (TextUtils.equals("bgt", entity.mtype)) {
                                    if (entity.can_play) {
                                        if (!TextUtils.isEmpty(entity.url)) {
                                            loadState = 1;
                                            uiHandler.sendEmptyMessage(666);
                                            downloadReplay(entity.start, entity.url);
                                        } else {
                                            needScrollTop = true;
                                            loadState = 2;
                                            uiHandler.sendEmptyMessage(777);
                                        }
                                        downloadBgt(entity.bgt_url);
                                    } else {
                                        uiHandler.sendEmptyMessage(555);
                                    }
                                }
                                // Every replay entry, not only bgt ones, records its stop time
                                // with its mtype.
                                markers.put(entity.stop, entity.mtype);
                            }
                        }
                    } else {
                        ToastUtil.showToast(response.getDesc());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("REST", "There was an error", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("FeedDetailActivity", "onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        this.hasWindowFocus = hasFocus;
        resumeGame();
    }

    /**
     * Cocos2d-x and the GL view resume only while the window has focus, so an onResume before
     * focus does nothing and onWindowFocusChanged(true) completes it.
     */
    private void resumeGame() {
        if (hasWindowFocus) {
            Cocos2dxHelper.onResume();
            glView.onResume();
        }
    }

    /**
     * Hands the dialog to cocosHandler as message 1 instead of building it here.
     */
    @Override
    public void showDialog(String title, String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new Cocos2dxHandler.DialogMessage(title, message);
        cocosHandler.sendMessage(msg);
    }


    /**
     * Queues the runnable on the GL view's render thread; all NativeInterfaceHelper game calls in
     * this screen go through here.
     */
    @Override
    public void runOnGLThread(final Runnable r) {
        glView.queueEvent(r);
    }

    /**
     * Cocos2d-x listeners see the result before the base class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the Cocos2d-x edit box and GL surface view and gives both to the adapter, which owns
     * where they are shown.
     */
    public void setupGLView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Create an editbox for text entry
        Cocos2dxEditBox edittext = new Cocos2dxEditBox(this);
        edittext.setLayoutParams(params);
        // Create a glsurfaceview for openGL and cocos2dx
        glView = createGLSurfaceView();
        // On an emulator the fixed 8-8-8-8 color, 16 depth, 0 stencil chooser replaces the
        // attribute-based chooser set in createGLSurfaceView.
        if (isEmulator()) {
            glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        glView.setCocos2dxRenderer(new Cocos2dxRenderer());
        glView.setCocos2dxEditText(edittext);
        commentAdapter.bindEditors(glView, edittext);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * Requested sizes in the order red, green, blue, alpha, depth, stencil.
         */
        protected int[] attributes;

        public EglConfigChooser(int[] attributes) {
            this.attributes = attributes;
        }

        /**
         * Reads one attribute of a config, returning defaultValue when the query fails.
         */
        private int getConfigAttrib(EGL10 egl,
                                    EGLDisplay eglDisplay,
                                    EGLConfig eglConfig,
                                    int configAttrib,
                                    int defaultValue) {
            int[] val = new int[1];
            return egl.eglGetConfigAttrib(eglDisplay, eglConfig, configAttrib, val) ? val[0] : defaultValue;
        }

        /**
         * Tries an exact match for the requested sizes first; when none exists, it scores every
         * config with the same renderable type and picks one by a search over those scores,
         * returning null if no config exists at all.
         */
        @Override
        public EGLConfig chooseConfig(EGL10 egl,
                                      EGLDisplay eglDisplay) {
            int[] filters = {
                    EGL10.EGL_RED_SIZE, attributes[0],
                    EGL10.EGL_GREEN_SIZE, attributes[1],
                    EGL10.EGL_BLUE_SIZE, attributes[2],
                    EGL10.EGL_ALPHA_SIZE, attributes[3],
                    EGL10.EGL_DEPTH_SIZE, attributes[4],
                    EGL10.EGL_STENCIL_SIZE, attributes[5],
                    EGL10.EGL_RENDERABLE_TYPE, 4,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configArr = new EGLConfig[1];
            int[] numConfig = new int[1];

            EGLConfig config = null;
            // Asks for a single config; success needs both a true return and at least one match.
            if (egl.eglChooseConfig(eglDisplay, filters, configArr, 1, numConfig) &&
                    (numConfig[0] > 0)) {
                config = configArr[0];
            } else {
                int[] idx = {
                        EGL10.EGL_RENDERABLE_TYPE, 4,
                        EGL10.EGL_NONE
                };

                // Passing a null array with size 0 only returns the count of matching configs,
                // which sizes the arrays filled by the next call.
                if (egl.eglChooseConfig(eglDisplay, idx, null, 0, numConfig) && (numConfig[0] > 0)) {
                    int n = numConfig[0];
                    FeedDetailActivity.EglConfigChooser.EglConfigScore[] configs = new FeedDetailActivity.EglConfigChooser.EglConfigScore[n];
                    EGLConfig[] cs = new EGLConfig[n];
                    egl.eglChooseConfig(eglDisplay, idx, cs, n, numConfig);
                    for (int i = 0; i < n; ++i) {
                        configs[i] = new FeedDetailActivity.EglConfigChooser.EglConfigScore(egl, eglDisplay, cs[i]);
                    }
                    // Scores the requested attributes so configs can be compared with the request.
                    FeedDetailActivity.EglConfigChooser.EglConfigScore asc = new FeedDetailActivity.EglConfigChooser.EglConfigScore(attributes);
                    int low = 0;
                    int high = n;
                    // Narrows low and high until they are adjacent; e.g. with 5 configs and every
                    // comparison below, high goes 5, 2, 1 and low stays 0, giving index 1. Index 0
                    // is picked only when there is a single config.
                    while (low < high - 1) {
                        int mid = (low + high) / 2;
                        if (asc.compareScore(configs[mid]) >= 0) {
                            low = mid;
                        } else {
                            high = mid;
                        }
                    }
                    int index = low == n - 1 ? low : low + 1;

                    Log.w("cocos2d", "Can't find EGLConfig match: " + asc + ", instead of closest one:" + configs[index]);
                    config = configs[index].config;
                } else {
                    config = null;
                    Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                }
            }

            return config;
        }

        /**
         * Wraps one config with its six sizes and a score so configs and the request can be
         * ordered.
         */
        class EglConfigScore implements Comparable {
            public EGLConfig config = null;    // not part of key
            public int[] attributes = null;
            public int score = 0;

            @Override
            public int compareTo(Object anotherObj) {
                FeedDetailActivity.EglConfigChooser.EglConfigScore another = (FeedDetailActivity.EglConfigChooser.EglConfigScore)anotherObj;
                return compareScore(another);
            }

            /**
             * Reads the six sizes from the driver, using 0 for any query that fails, then scores
             * them.
             */
            public EglConfigScore(EGL10 egl, EGLDisplay dpy, EGLConfig cfg) {
                attributes = new int[6];
                config = cfg;
                attributes[0] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_RED_SIZE, 0);
                attributes[1] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_GREEN_SIZE, 0);
                attributes[2] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_BLUE_SIZE, 0);
                attributes[3] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_ALPHA_SIZE, 0);
                attributes[4] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_DEPTH_SIZE, 0);
                attributes[5] = getConfigAttrib(egl, dpy, cfg, EGL10.EGL_STENCIL_SIZE, 0);
                computeScore();
            }

            /**
             * Scores the requested sizes; no config is attached.
             */
            public EglConfigScore(int[] atts) {
                this.attributes = atts;
                computeScore();
            }

            /**
             * Presence of alpha, depth and stencil sets high flag bits, and the sizes fill lower
             * bits; for 8, 8, 8, 8, 16, 0 the total is 0x48000000 + 0x20000400 + 0x800000 +
             * 0x80000 + 0x8000 = 0x68888400. Sizes are taken modulo 16 or 64, so an alpha of 16
             * adds only the flag bit.
             */
            private void computeScore() {
                if(attributes[4] > 0)
                    score += 0x20000000 + ((attributes[4] % 64) << 6);

                if(attributes[5] > 0)
                    score += 0x10000000 + attributes[5] % 64;

                if(attributes[3] > 0)
                    score += 0x40000000 + ((attributes[3] % 16) << 24);

                if(attributes[1] > 0)
                    score += ((attributes[1] % 16) << 20);

                if(attributes[2] > 0)
                    score += ((attributes[2] % 16) << 16);

                if(attributes[0] > 0)
                    score += ((attributes[0] % 16) << 12);
            }

            /**
             * Plain three-way comparison of the two scores.
             */
            public int compareScore(FeedDetailActivity.EglConfigChooser.EglConfigScore another) {
                return score < another.score ? -1 : ((score > another.score) ? 1 : 0);
            }

            /**
             * The color sizes are joined without separators in alpha, blue, green, red order; 8,
             * 8, 8, 8 prints as 8888.
             */
            @Override
            public String toString() {
                return "{ color: " + attributes[3] + attributes[2] + attributes[1] + attributes[0] +
                        "; depth: " + attributes[4] + "; stencil: " + attributes[5] + ";}";
            }
        }
    }

    /**
     * A positive alpha size in glAttrs makes the surface translucent before the config chooser is
     * attached.
     */
    public Cocos2dxGLSurfaceView createGLSurfaceView() {
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        if (glAttrs[3] > 0)
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        view.setEGLConfigChooser(new EglConfigChooser(glAttrs));
        return view;
    }

    /**
     * Treats a PRODUCT equal to sdk or containing _sdk or sdk_ as an emulator; the model and
     * result are logged.
     */
    private static final boolean isEmulator() {
        boolean check = false;
        Log.d("FeedDetailActivity", "model=" + android.os.Build.MODEL);
        String product = android.os.Build.PRODUCT;
        Log.d("FeedDetailActivity", "product=" + product);
        if (product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_")))
            check = true;
        Log.d("FeedDetailActivity", "isEmulator=" + check);
        return check;
    }

    /**
     * Bound to the thread that creates the activity; message 0 passes the ratio (arg2) and score
     * (arg1) to the adapter, and message 10 queues a native restart on the GL thread.
     */
    protected Handler gameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    commentAdapter.updateScore(msg.arg2, msg.arg1);
                    break;
                case 10:
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeInterfaceHelper.doRestart();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cache callback: switches to uncached URL resolution and tries playVideo again.
     */
    @Override
    public void onFinished() {
        useVideoCache = false;
        playVideo(feedInfo);
    }

    /**
     * Posted to the UI thread because view flags must be set there; glView must already exist,
     * which setupGLView ensures in onCreate.
     */
    public void setKeepScreenOn(final boolean isOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glView.setKeepScreenOn(isOn);
            }
        });
    }

    /**
     * The library name comes from the manifest metadata; a missing metadata bundle or a failed
     * load only prints the stack trace.
     */
    protected void loadNativeLibrary() {
        String app_name = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            app_name = ai.metaData.
                    getString("android.app.lib_name");
            System.loadLibrary(app_name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the file under the proCache cache folder by its URL file name; an existing file
     * counts as ready at once, otherwise it is downloaded on the UI thread's request queue, with
     * the counter in downloadRetries limiting retries.
     */
    private void downloadBgt(final String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = FileUtils2.getFileName(url);
            bgtPath = FileUtils2.getCacheDir(getApplicationContext(), new String[]{"proCache"}) + File.separator + fileName;
            // A file already on disk sets bgtReady and runs the same follow-up steps as a finished
            // download.
            if (FileUtils2.exists(bgtPath)) {
                bgtReady = true;
                startGame();
                pushReplayData();
                uiHandler.sendEmptyMessage(666);
                uiHandler.sendEmptyMessage(777);
            } else {
                // No new download is started once the screen is finishing, which also ends any
                // retry chain.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Api.getInstance().enqueueDownLoadFile(url, new MessageFile(null, bgtPath, 0, 0) {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    super.onFailure(request, e);
                                    // The check comes before the increment, so failures at counts
                                    // 0, 1 and 2 retry and the count 3 stops; the failure toast
                                    // shows on every failed attempt.
                                    if (downloadRetries < 3) {
                                        downloadBgt(url);
                                    }
                                    downloadRetries++;
                                    ToastUtil.showToast(R.string.get_bgt_failed);
                                }

                                @Override
                                public void onResponse(Response response) {
                                    super.onResponse(response);

                                    if (response == null || !response.isSuccessful()) {
                                        if (downloadRetries < 3) {
                                            downloadBgt(url);
                                        }
                                        downloadRetries++;
                                        return;
                                    }

                                    // Copies the body to the file in 2048-byte chunks; only after
                                    // closing it are bgtReady set and the game, scores and UI
                                    // steps triggered.
                                    try {
                                        InputStream inputStream = response.body().byteStream();
                                        FileOutputStream fos = new FileOutputStream(new File(bgtPath));
                                        int len = 0;
                                        byte[] buffer = new byte[2048];
                                        while ((len = inputStream.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            fos.flush();
                                        }
                                        fos.close();
                                        bgtReady = true;
                                        startGame();
                                        pushReplayData();
                                        uiHandler.sendEmptyMessage(666);
                                        uiHandler.sendEmptyMessage(777);
                                    } catch (Exception e) {
                                        // A failed write removes the partial file, so a later call
                                        // does not take it as ready.
                                        new File(bgtPath).delete();
                                        if (downloadRetries < 3) {
                                            downloadBgt(url);
                                        }
                                        downloadRetries++;
                                    }
                                }

                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts the native game once Cocos2d-x is up, the file is ready and the game is not loaded
     * yet; the work runs on the GL thread, where gameLoaded is set and 666 is posted.
     */
    public void startGame() {
        allReady = replayLoaded & bgtReady & gameLoaded & scoreLoaded;
        if (cocosInited && bgtReady && !gameLoaded && !TextUtils.isEmpty(bgtPath)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeInterfaceHelper.setGameModeOnly(4);
                    // Without a valid part index, the whole file is played; otherwise only the
                    // selected part's start-to-end segment is given to the native side.
                    if (scoreDetails == null || scoreDetails.getGameMeta() == null || guitarProInfo == null || guitarProInfo.getIndex() < 0) {
                        NativeInterfaceHelper.setPath(bgtPath);
                    } else {
                        Part part = scoreDetails.getGameMeta().getPartlist().get(scoreDetails.getGameMeta().getIndex());
                        NativeInterfaceHelper.setPathAndSegment(bgtPath, part.getStart(), part.getEnd());
                    }
                    NativeInterfaceHelper.setSpeed(1.0f);
                    NativeInterfaceHelper.setGameMode(4);
                    gameLoaded = true;
                    allReady = replayLoaded & bgtReady & gameLoaded & scoreLoaded;
                    uiHandler.sendEmptyMessage(666);
                    pushReplayData();
                }
            });
        }

    }

    /**
     * Unregisters from the bus, pauses Cocos2d-x and the native game when loaded, releases the
     * beat view, and saves the video position for playVideo to seek back to.
     */
    @Override
    protected void onPause() {
        EvtaTiaApplication.getEventBus().unregister(FeedDetailActivity.this);
        MenuPopup.dismiss();
        DialogUtil.dismissDialog(notWifiDialog);
        Cocos2dxHelper.onPause();
        glView.onPause();
        commentAdapter.releaseBeatView();
        if (cocosInited && gameLoaded) {
            NativeInterfaceHelper.doPause();
        }
        if (videoView != null) {
            videoView.pause();
            resumePosition = videoView.getCurrentPositionIgnorePlaybackState();
            if (DisplayUtils.isDebugMode() && timer != null) {
                timer.cancel();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's player when the screen is destroyed.
        super.onDestroy();
        MenuPopup.dismiss();
        if (commentAdapter != null) {
            commentAdapter.stopPlayer();
        }
    }

    /**
     * Sends the replay's status values to the native side once the game is loaded and scores were
     * not sent yet; e.g. three entries with curStatus 0.5, 0.8, 1.0 become a float array of length
     * 3.
     */
    private void pushReplayData() {
        allReady = replayLoaded & bgtReady & gameLoaded & scoreLoaded;
        if (gameLoaded && !scoreLoaded && replayScore != null && !ListUtils.isEmpty(replayScore.scoreList)) {
            final float[] datas = new float[replayScore.scoreList.size()];
            int index = 0;
            for (ReplayScoreEntity.ScoreStatus status : replayScore.scoreList) {
                datas[index] = status.curStatus;
                ++index;
            }
            final int count = datas.length;
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeInterfaceHelper.setReplayData(datas, count);
                }
            });
            // Set on the calling thread right after queuing, so a second call cannot queue the
            // data again.
            scoreLoaded = true;
            uiHandler.sendEmptyMessage(666);
            allReady = replayLoaded & bgtReady & gameLoaded & scoreLoaded;
        }
    }

    /**
     * Downloads the replay file on a DownloadThread, saves it under the replay folder named by the
     * MD5 of its URL, and parses its first line as the replay score; a failure in that handling is
     * ignored.
     */
    public void downloadReplay(final long time, final String url) {
        if (!TextUtils.isEmpty(url)) {
            final String replayDir = FileUtils2.getDir("replay");
            DownloadThread downloadThread = new DownloadThread(url);
            downloadThread.getDownloader().setCallback(new DownloadCallback<DownloadResult>() {

                @Override
                public void onSuccess(DownloadResult data) {
                    try {
                        String path = replayDir + File.separator + Md5.md5(url);
                        FileUtils2.saveFile(path, data.data);
                        BufferedReader reader = new BufferedReader(new FileReader(path));
                        String readLine = reader.readLine();
                        if (readLine != null) {
                            replayScore = ReplayScoreEntity.parse(readLine);
                            replayLoaded = true;
                            // The cast applies before the division, so a time of 125000 gives the
                            // key 125.
                            markers.put((int) time / 1000, replayScore);
                            // A parsed replay may finish the readiness set, so the game and score
                            // steps are tried again.
                            startGame();
                            pushReplayData();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Sorts the entry's comments, gives the entry to the adapter and scrolls back to the top.
     */
    private void showComments(FeedDetailInfo feedInfo) {
        if (feedInfo != null) {
            if (!ListUtils.isEmpty(feedInfo.getComments())) {
                Collections.sort(feedInfo.getComments());
            }
            commentAdapter.setDetail(feedInfo);
            commentAdapter.sortComments();
            commentAdapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * Shows and stores a new comment count and publishes all counts on the event bus; feedInfo
     * must not be null here.
     */
    public void setCommentCount(int commentCount) {
        commentCountView.setText(commentCount + "");
        feedInfo.setComments_count(commentCount);
        UpdateCountEvent event = new UpdateCountEvent(feedInfo.getId(), feedInfo.getLikes_count(), feedInfo.isHas_liked(), feedInfo.getShare_count(),
                commentCount);
        EvtaTiaApplication.getEventBus().post(event);
    }

    @Override
    protected void onResume() {
        // Registration here pairs with the unregister in onPause; playback resumes at the position
        // saved there.
        super.onResume();
        resumeGame();
        EvtaTiaApplication.getEventBus().register(this);
        playVideo(feedInfo);
        if (allReady) {

        }

        // The beat view is released in onPause, so a parsed song is handed to it again on every
        // resume.
        if (songParsed) {
            commentAdapter.setupBeatView(song, 0, guitarProInfo == null ? -1 : guitarProInfo.getMelody());
            commentAdapter.syncPlayback();
        }

        // The frame size is set again only while the adapter is replaying.
        if (cocosInited || !GuitarGameActivity.isCocos2dNeedInited()) {
            cocosInited = true;
            if (commentAdapter.isReplaying()) {
                NativeInterfaceHelper.setFrameSize(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 300f / 568f), 4);
            }
        }

        // Only in debug mode: a timer checks every 601 ms, after a 100 ms delay, whether any
        // marker value equals the current playback second; onPause cancels it.
        if (DisplayUtils.isDebugMode()) {
            if (timer != null) {
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (feedInfo != null && feedInfo.getType() < 5) {
                        if (feedInfo.getMedia_type() == 0) {
                            long time = commentAdapter.getPlayPosition();
                            if (markers.containsValue(time / 1000)) {
                                LogUtil.logError("find something to show");
                            }
                        } else if (feedInfo.getMedia_type() == 1 && videoView != null) {
                            long time = videoView.getCurrentPosition();
                            if (markers.containsValue(time / 1000)) {
                                LogUtil.logError("find something to show");
                            }
                        }
                    }
                }
            }, 100, 601);
        }
    }

    /**
     * Closes this screen and opens the full-screen player with the current view size, entry data
     * and the position given by the video view.
     */
    @Override
    public void onToggleFullScreen(boolean isFullScreen, int position) {
        finish();
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        startActivity(FullscreenVideoActivity.createFeedIntent(this, feedInfo, feedInfo.getMedia(), videoView.getWidth(),
                        videoView.getHeight(), true, pid, userId,
                        feedInfo
                                .getAids(),
                        feedInfo.getMid(), type, position
                )
        );
    }
}
