/*
 * Backs a feed detail list whose row 0 is a header for the post (an audio work, pictures or a
 * video container). One row per comment follows, plus, when hasMore is set, a trailing row that
 * asks loadMoreListener for the next page each time it is bound. Comments are kept sorted and
 * deduplicated by their index through indexToUid. The header also ties audio playback from
 * PlayerConnector to a beat view and a Cocos2d-x GL view that share one container, switched by the
 * proMode, replaying, keepPlaying and modeSwitchOn flags. GL work is queued through runOnGlThread,
 * so bindEditors must run before replay or seeking reaches it.
 */
package me.evtatia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.interfaces.ActionCallback;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.util.AudioUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.MenuPopup;
import me.evtatia.app.util.NoUnderlineClickableSpan;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.FeedDetailInfo;
import me.evtatia.app.model.FeedDetailInfo.CommentsEntity;
import me.evtatia.app.model.FeedDetailInfo.LikesUsersEntity;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.Link;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.player.decorate.UnitShapeMananger;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineBaseView;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineView;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.ui.activity.BaseUserListActivity;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.EvtaTiaCompetitionsActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.ui.adapter.FeedRecyclerAdapter;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.CircleProgressBar;
import me.evtatia.app.ui.widget.CollapsibleTextView;
import me.evtatia.app.ui.widget.wheel.NoFocusTextView;
import me.evtatia.app.widget.PlayerPager;
import me.evtatia.app.widget.RotateLoading;
import me.evtatia.app.widget.RoundedAsyncImageView;

import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * A ListView adapter with three row kinds. Most header state (container, divider, switches,
 * timeView, likeTipsView, likeHeadAdapter) is only assigned when row 0 is bound, so methods
 * touching those fields assume the header has been shown at least once.
 */
public class CommentAdapter extends BaseAdapter {
  /**
   * Must match the three values getItemViewType returns (0 header, 1 comment, 2 load-more);
   * ListView sizes its recycle pools from this count.
   */
  private final int VIEW_COUNT = 3;
  /**
   * Rebuilt on every header bind from likeUsersPreview; toggleLike calls into it directly, so the
   * header has to be bound before a like is toggled.
   */
  public LikeHeadAdapter likeHeadAdapter = null;
  public ActionCallback loadMoreListener;
  /**
   * startIndex, endIndex and song are captured only by the first setupBeatView call with a
   * non-null song, so each later header bind can re-run setupBeatView with the same arguments.
   */
  int startIndex;
  int endIndex;
  Song song;
  private ProSixlineBaseView.OnScrollPlayingIndexChangedListener scrollListener;
  private PlayerConnector playerManager;
  private MusicPlayer.PlaybackListener playerListener;
  private Activity activity;
  private String feedKey;
  private FeedDetailInfo detail;
  private String mediaKey;
  /**
   * Passed as the first argument of the like-list screen opened from the "more likes" button.
   */
  private final long ownerId;
  /**
   * 当前播放的信息
   */
  private AudioUtil mediaState = new AudioUtil();
  protected TextView timeView;
  /**
   * How many like avatars fit in one row; the constructor recomputes it from the screen width, and
   * it also caps likeUsersPreview and drives LikeHeadAdapter.removeFirstLike.
   */
  private int maxLikeCount = 8;
  protected List<FeedDetailInfo.CommentsEntity> comments = null;
  protected List<FeedDetailInfo.LikesUsersEntity> likeUsers = null;
  /**
   * The first maxLikeCount entries of likeUsers, handed to LikeHeadAdapter, which keeps its own
   * copy.
   */
  List<FeedDetailInfo.LikesUsersEntity> likeUsersPreview;
  /**
   * Last playback position reported by the player
   */
  private long playPosition = 0;
  /**
   * When true, tapping a picture follows the post's links instead of opening the full-screen
   * viewer.
   */
  private boolean linkMode;
  public boolean videoAttached = false;
  public boolean replaying = false;
  public boolean hasPlayed = false;
  /**
   * Read from the application in the constructor; 2 pre-checks the mode switch and 0 pre-checks
   * the play switch in the header.
   */
  private int playMode = -1;
  /**
   * Comment index to highlight and scroll to; -1 disables both.
   */
  private int highlightIndex = -1;
  protected TextView scoreTextView;
  protected TextView scoreCountView;
  protected TextView scoreTotalView;
  /**
   * Its keys are the comment indexes already in the list; a comment whose index is present is
   * skipped. The mapped uid values are not read in this file.
   */
  private HashMap<Integer, Long> indexToUid = new HashMap<>();
  private boolean modeSwitchOn = false;
  private boolean proMode = false;
  private boolean keepPlaying = false;
  boolean replayBarShown = false;
  Cocos2dxGLSurfaceView glView;
  Cocos2dxEditBox editBox;
  private CheckBox playSwitch;
  private CheckBox modeSwitchBox;
  /**
   * Guards sizeContainer so the container's layout params are written once per header inflation;
   * getView resets it because each bind inflates a new container.
   */
  private boolean layoutSized = false;
  private ProSixlineView beatView;
  protected View divider;
  /**
   * Created lazily by togglePlay or startPlayback with the first views passed in; later header
   * binds keep the same handler and its weak view references.
   */
  PlayHandler handler;
  protected boolean hasMore = false;
  /**
   * Maps the highlighted comment index to its adapter position, filled by appendComments.
   */
  private SparseIntArray indexPositions = new SparseIntArray();
  TextView likeTipsView;
  protected RelativeLayout replayBar = null;
  protected FrameLayout container = null;
  private boolean playbackActive = false;

  /**
   * Seeds comments from dataInfo, skipping repeated indexes, reads the stored replay mode and
   * builds the like preview. dataInfo may be null, which leaves both lists empty and makes
   * getCount return 0.
   */
  public CommentAdapter(Activity context, FeedDetailInfo dataInfo, long ownerId, String feedKey, boolean linkmode, int highlightIndex) {
    this.linkMode = linkmode;
    this.activity = context;
    this.detail = dataInfo;
    this.feedKey = feedKey;
    this.ownerId = ownerId;
    this.highlightIndex = highlightIndex;
    this.comments = new ArrayList<>();
    this.likeUsers = new ArrayList<>();
    // Width left after 80dp of margin divided by a 38dp avatar slot, using integer division.
    // Example: 1080px screen at density 3 gives (1080 - 240) / 114 = 840 / 114 = 7 avatars.
    this.maxLikeCount = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80.0F)) / DisplayUtils.dpToPx(38.0F);
    // The first comment seen for an index wins; later duplicates in the same data are dropped.
    if (dataInfo != null && !ListUtils.isEmpty(dataInfo.getComments())) {
      for (CommentsEntity commentsEntity : dataInfo.getComments()) {
        if (!indexToUid.containsKey(commentsEntity.getIndex())) {
          comments.add(commentsEntity);
          indexToUid.put(commentsEntity.getIndex(), commentsEntity.getUid());
        }
      }
    }
    playMode = EvtaTiaApplication.getReplayMode();
    // Must run after likeUsers is created above, because rebuildLikePreview appends into it.
    rebuildLikePreview(dataInfo);
  }

  public void setLoadMoreListener(ActionCallback loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }

  public FeedDetailInfo getDetail() {
    return detail;
  }

  /**
   * Shows score with an "x" suffix and scoreBase as plain text. Both views only exist after
   * showReplayBar has inflated the replay bar, so earlier calls change nothing.
   */
  public void updateScore(int score, int scoreBase) {
    if (scoreCountView != null) {
      scoreCountView.setText(score + "x");
    }
    if (scoreTextView != null) {
      scoreTextView.setText("" + scoreBase);
    }
  }

  /**
   * Must be called before showReplayBar can attach the GL view and before any runOnGlThread call,
   * which dereferences glView.
   */
  public void bindEditors(Cocos2dxGLSurfaceView glView, Cocos2dxEditBox edt) {
    this.glView = glView;
    this.editBox = edt;
  }

  public void setHasPlayed(boolean hasPlayed) {
    this.hasPlayed = hasPlayed;
  }

  public boolean isReplaying() {
    return replaying;
  }

  public void setReplaying(boolean replaying) {
    this.replaying = replaying;
  }

  public void setModeSwitch(boolean modeSwitchOn) {
    this.modeSwitchOn = modeSwitchOn;
    refreshSwitches();
  }

  /**
   * The play switch is visible when either keepPlaying or modeSwitchOn is set; the mode switch
   * only with modeSwitchOn. Both stay null until a header with non-video media is bound, so calls
   * before that are no-ops.
   */
  public void refreshSwitches() {
    if (playSwitch != null) {
      if (keepPlaying || modeSwitchOn) {
        playSwitch.setVisibility(View.VISIBLE);
      } else {
        playSwitch.setVisibility(View.GONE);
      }
    }
    if (modeSwitchBox != null) {
      if (modeSwitchOn) {
        modeSwitchBox.setVisibility(View.VISIBLE);
      } else {
        modeSwitchBox.setVisibility(View.GONE);
      }
    }
  }

  public void setKeepPlaying(boolean keepPlaying) {
    this.keepPlaying = keepPlaying;
    refreshSwitches();
  }

  public void setProMode(boolean proMode) {
    this.proMode = proMode;
  }

  public void releaseBeatView() {
    if (beatView != null)
      beatView.release();
  }

  /**
   * Does nothing for a null song. The beat view is only built for feed types below 4. An existing
   * view is released and re-initialised instead of replaced, so anything already holding it keeps
   * the same instance.
   */
  public void setupBeatView(Song song, int index, int count) {
    if (song != null) {
      if (this.song == null) {
        this.song = song;
        this.startIndex = index;
        this.endIndex = count;
      }
      // Shared shape state is cleared before doInit so the new song starts from an empty set.
      UnitShapeMananger.clearUnitShapes();
      if (detail.getType() < 4) {
        // Keeps a 568:300 aspect ratio on the full screen width; on a 1080px screen this gives
        // 1080 * 300 / 568 = 570.4, truncated to 570px.
        int height = (int) (DisplayUtils.getScreenWidth() * 300f / 568f);
        int width = DisplayUtils.getScreenWidth();
        if (beatView == null) {
          beatView = new ProSixlineView(activity);
        } else {
          beatView.release();
        }
        beatView.setProBeatSelectable(false);
        beatView.setMmHeight(height);
        beatView.setMmWidth(width);
        beatView.setOrientation(true);
        beatView.doInit(song, index, count);
      }
    }
  }

  /**
   * Precondition: the header has been bound so container is set. The container is shown whenever
   * either beat mode or replay mode is active, and replayBarShown mirrors that visibility.
   */
  public void refreshBeatLayout() {
    if (detail.getType() < 4)
      sizeContainer();
    if (proMode || replaying) {
      container.setVisibility(View.VISIBLE);
      replayBarShown = true;
    } else {
      replayBarShown = false;
      container.setVisibility(View.GONE);
    }
  }

  public void hideContainer() {
    if (container != null) {
      replayBarShown = false;
      container.setVisibility(View.GONE);
    }
  }

  /**
   * In beat mode, for types below 4, moves the beat view into the container and wires the scroll
   * listener; otherwise hides the beat view and divider.
   */
  public void showBeatView() {
    if (proMode && detail.getType() < 4) {
      container.setVisibility(View.VISIBLE);
      if (divider != null) {
        divider.setVisibility(View.VISIBLE);
      }
      int height = (int) (DisplayUtils.getScreenWidth() * 300f / 568f);
      int width = DisplayUtils.getScreenWidth();
      if (beatView == null) {
        beatView = new ProSixlineView(activity);
        beatView.setOrientation(true);
        beatView.setProBeatSelectable(false);
        beatView.setMmHeight(height);
        beatView.setMmWidth(width);
      } else {
        // An Android view can have only one parent, so a reused beat view is detached from its old
        // parent first; addView would throw otherwise.
        ViewGroup parent = (ViewGroup) beatView.getParent();
        if (parent != null) {
          parent.removeAllViewsInLayout();
        }
      }
      // Clearing the container makes the beat view replace whatever was there, including the GL
      // view added by showReplayBar.
      container.removeAllViews();
      container.addView(beatView);
      beatView.setVisibility(View.VISIBLE);
      beatView.setMovePlayIndexToCurrentBeat(true);
      beatView.setOnScrollPlayingIndexChangedListener(scrollListener);
    } else {
      if (beatView != null)
        beatView.setVisibility(View.GONE);
      if (divider != null) {
        divider.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Sizes the container to full width and the same 568:300 ratio as the beat view, once per header
   * inflation.
   */
  public void sizeContainer() {
    if (!layoutSized) {
      layoutSized = true;
      ViewGroup.LayoutParams lp = container.getLayoutParams();
      lp.height = (int) (DisplayUtils.getScreenWidth() * 300f / 568f);
      lp.width = DisplayUtils.getScreenWidth();
      container.setLayoutParams(lp);
    }
  }

  /**
   * Needs replay mode, a type below 4, a bound container and both editor views from bindEditors;
   * in any other case the container is hidden.
   */
  public void showReplayBar() {
    if (replaying && detail.getType() < 4 && container != null && glView != null &&
            editBox != null) {
      container.setVisibility(View.VISIBLE);
      if (divider != null) {
        divider.setVisibility(View.GONE);
      }
      // The status-bar layout is inflated here only to obtain the score views that updateScore
      // writes to.
      View root = View.inflate(activity, R.layout.replay_status_bar, null);
      replayBar = (RelativeLayout) root.findViewById(R.id.rl_replay_bar);
      ViewGroup.LayoutParams lp = replayBar.getLayoutParams();
      lp.height = DisplayUtils.dpToPx(16.0F);
      replayBar.setLayoutParams(lp);
      scoreTextView = (TextView) root.findViewById(R.id.score_text);
      scoreCountView = (TextView) root.findViewById(R.id.score_count_text);
      scoreTotalView = (TextView) root.findViewById(R.id.score_total_text);
      if (scoreTotalView != null && detail != null) {
        // Shown as a denominator, for example a works score of 95 appears as "/95".
        scoreTotalView.setText("/" + detail.getWorks().getWorks_score());
      }
      // On a repeat attach the GL view and edit box are removed from their current parents and the
      // container is emptied, because a view cannot be added while it still has a parent.
      if (videoAttached) {
        ViewGroup parent = (ViewGroup) glView.getParent();
        if (parent != null) {
          parent.removeAllViewsInLayout();
        }
        ViewGroup editparent = (ViewGroup) editBox.getParent();
        if (editparent != null) {
          editparent.removeAllViewsInLayout();
        }
        container.removeAllViews();
      }
      container.addView(glView);
      videoAttached = true;
    } else {
      if (container != null) {
        container.setVisibility(View.GONE);
      }
    }
  }

  public void setScrollListener(ProSixlineBaseView.OnScrollPlayingIndexChangedListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  /**
   * Example with 5 comments and hasMore set: getCount is 7, position 0 is the header, positions 1
   * to 5 are comments and position 6 is the load-more row.
   */
  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return 0;
    } else if (isLoadMorePosition(position)) {
      return 2;
    } else {
      return 1;
    }
  }

  /**
   * Only the last position can be the load-more row, and never position 0, so the header keeps its
   * type even when the list is short.
   */
  public boolean isLoadMorePosition(int position) {
    return position + 1 == getCount() && position > 0 && hasMore;
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_COUNT;
  }

  /**
   * One extra row for the header plus one more for the load-more row; 0 rows while there is no
   * detail.
   */
  @Override
  public int getCount() {
    if (detail != null && null != comments) {
      if (hasMore) {
        return comments.size() + 2;
      } else {
        return comments.size() + 1;
      }
    } else {
      return 0;
    }
  }

  /**
   * Invoked from getView every time the load-more row is bound, so the listener has to tolerate
   * repeated requests while a page is loading.
   */
  public void notifyLoadMore() {
    if (null != loadMoreListener) {
      loadMoreListener.onAction();
    }
  }

  /**
   * Merges a new page into the list and returns the adapter position of the highlighted comment on
   * the first page, or 0 when there is nothing to scroll to. Synchronized with addComment and
   * sortComments, which also rebuild the list.
   */
  public synchronized int appendComments(List<FeedDetailInfo.CommentsEntity> entitys) {
    boolean toLocationMode = false;
    // An empty list means this is the first page, and only then is a scroll position returned.
    if (ListUtils.isEmpty(comments)) {
      comments = new ArrayList<>();
      toLocationMode = true;
    }
    if (!ListUtils.isEmpty(entitys)) {
      // Existing and new unique comments are combined in a temporary list, sorted by
      // CommentsEntity's own ordering, and copied back so the comments list keeps its identity.
      List<FeedDetailInfo.CommentsEntity> tmp = new ArrayList<>();
      tmp.addAll(comments);
      comments.clear();
      for (CommentsEntity commentsEntity : entitys) {
        if (!indexToUid.containsKey(commentsEntity.getIndex())) {
          tmp.add(commentsEntity);
          indexToUid.put(commentsEntity.getIndex(), commentsEntity.getUid());
        }
      }
      Collections.sort(tmp);
      comments.addAll(tmp);
    }
    if (highlightIndex > -1) {
      // The counter is incremented before the compare, giving 1-based positions that match adapter
      // positions because the header occupies 0. Example: the highlighted comment third after
      // sorting is stored as 3.
      int i = 0;
      for (FeedDetailInfo.CommentsEntity commentsEntity : comments) {
        i++;
        if (commentsEntity.getIndex() == highlightIndex) {
          indexPositions.put(highlightIndex, i);
        }
      }
    }
    notifyDataSetChanged();
    if (toLocationMode && highlightIndex > -1) {
      // SparseIntArray.get returns 0 for a missing key, so the position > 0 check means the
      // highlighted comment was not in this page.
      int position = indexPositions.get(highlightIndex);
      if (position > 0) {
        return position;
      }
    }
    return 0;
  }

  /**
   * Adds one comment, sorted into place, unless its index is already known. The list view is not
   * notified here, so the caller has to trigger a refresh for the row to appear.
   */
  public synchronized void addComment(FeedDetailInfo.CommentsEntity entity) {
    if (detail != null && comments != null) {
      List<FeedDetailInfo.CommentsEntity> tmp = new ArrayList<>();
      tmp.addAll(comments);
      if (!indexToUid.containsKey(entity.getIndex())) {
        tmp.add(entity);
      }
      Collections.sort(tmp);
      comments.clear();
      comments.addAll(tmp);
    }
  }

  /**
   * Index of the first comment in sorted order, or 0 when there are no comments.
   */
  public int getFirstIndex() {
    if (detail != null && !ListUtils.isEmpty(comments)) {
      return comments.get(0).getIndex();
    } else {
      return 0;
    }
  }

  public synchronized void sortComments() {
    Collections.sort(comments);
    notifyDataSetChanged();
  }

  /**
   * Removes the first comment with this index and lowers the post's comment count by one, also
   * when no comment matched, then pushes the new count to the detail screen.
   */
  public void removeComment(int index) {
    if (detail != null && !ListUtils.isEmpty(comments)) {
      for (FeedDetailInfo.CommentsEntity entity : comments) {
        if (entity.getIndex() == index) {
          comments.remove(entity);
          // Leaving the for-each loop right after remove keeps the iterator from advancing over a
          // modified list, which would throw ConcurrentModificationException.
          break;
        }
      }
      detail.setComments_count(detail.getComments_count() - 1);
      if (activity != null && activity instanceof FeedDetailActivity) {
        ((FeedDetailActivity) activity).setCommentCount(detail.getComments_count());
      }
      notifyDataSetChanged();
    }
  }

  /**
   * Position 0 maps to the detail itself and position n to comment n - 1. While there are no
   * comments, every position returns the detail.
   */
  @Override
  public Object getItem(int position) {
    Object item = detail;
    if (detail != null && !ListUtils.isEmpty(comments)) {
      if (position > 0) {
        item = comments.get(position - 1);
      }
    }
    return item;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Binds one of three row kinds. Comment and load-more rows reuse convertView; the header is
   * inflated fresh on every bind and its views are stored in fields.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (isLoadMorePosition(position)) {
      // The spinner animation is started only when the row is first inflated; a recycled load-more
      // view keeps its running animation.
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.load_more, parent, false);
        ImageView iv = (ImageView) convertView.findViewById(R.id.loading);
        iv.setImageResource(R.drawable.loading_spin_w);
        ((AnimationDrawable) iv.getDrawable()).start();
      }
      notifyLoadMore();
    } else if (position == 0) {
      // A fresh container is inflated below, so it must be sized again.
      layoutSized = false;
      // Media type 1 uses the video layout, which only supplies the container; the other types get
      // the full layout with play controls and switches.
      if (detail.getMedia_type() == 1) {
        convertView = View.inflate(activity, R.layout.feed_detail_item_video, null);
        container = (FrameLayout) convertView.findViewById(R.id.fl_container);
      } else {
        convertView = View.inflate(activity, R.layout.feed_detail_item, null);
        divider = convertView.findViewById(R.id.v_div);
        container = (FrameLayout) convertView.findViewById(R.id.fl_container);
        convertView.findViewById(R.id.view_cover);
        modeSwitchBox = (CheckBox) convertView.findViewById(R.id.cb_mode_switch);
        playSwitch = (CheckBox) convertView.findViewById(R.id.cb_switch);
        final ImageView playIcon = (ImageView) convertView.findViewById(R.id.imv_play);
        final FrameLayout playLayout = (FrameLayout) convertView.findViewById(R.id.fl_play);
        final FrameLayout coverLayout = (FrameLayout) convertView.findViewById(R.id.fl_cover);
        this.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        final TextView currentTimeView = (TextView) convertView.findViewById(R.id.tv_time_current);
        final RotateLoading loading = (RotateLoading) convertView.findViewById(R.id.rotateLoading);
        final ProgressBar progressParent = (ProgressBar) convertView.findViewById(R.id.progress);
        TextView levelTxt = (TextView) convertView.findViewById(R.id.tv_level);
        TextView rankTxt = (TextView) convertView.findViewById(R.id.tv_rank);
        PlayerPager coverView = (PlayerPager) convertView.findViewById(R.id.cover);
        final SeekBar seekBarPlayer = (SeekBar) convertView.findViewById(R.id.seekbar);
        GridView picList = (GridView) convertView.findViewById(R.id.pic_list);
        ImageView picView = (ImageView) convertView.findViewById(R.id.pic);
        RelativeLayout rlContainer = (RelativeLayout) convertView.findViewById(R.id.sl_main_container);
        LinearLayout llImv = (LinearLayout) convertView.findViewById(R.id.ll_works);
        ImageView imv = (ImageView) convertView.findViewById(R.id.work_pic);
        final CircleProgressBar progress = (CircleProgressBar) convertView.findViewById(R.id.circle_pb);
        // Media type 0 is the audio-work header; any other non-video type takes the picture branch
        // below.
        if (detail.getMedia_type() == 0) {
          timeView.setText(TimeUtil.formatSecondsDuration((detail.getWorks() != null ? detail.getWorks().getDuration() : 0)));
          // No pictures shows the placeholder; exactly one shows it in the work image; several go
          // to a pager and hide the work image with INVISIBLE so its space is kept.
          if (ListUtils.isEmpty(detail.getPics_raw())) {
            ImageLoader.displayImage(activity, imv, null, R.drawable.andio_bg_holder, 0);
          } else if (detail.getPics_raw().size() == 1) {
            imv.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(activity, imv, detail.getPics_raw().get(0), R.drawable.andio_bg_holder, 0);
          } else {
            imv.setVisibility(View.INVISIBLE);
            coverView.setAdapter(new CoverPagerAdapter(activity, detail.getPics_raw()));
          }
          if (detail.getWorks() != null) {
            // Rank and level are only shown for types below 4; ranks 1 to 3 get their own badge
            // backgrounds and any other rank the default one.
            if (detail.getType() < 4) {
              rankTxt.setText("" + detail.getWorks().getRanking());
              if (detail.getWorks().getRanking() == 1) {
                rankTxt.setBackgroundResource(R.drawable.jiangbei1);
              } else if (detail.getWorks().getRanking() == 2) {
                rankTxt.setBackgroundResource(R.drawable.jiangbei2);
              } else if (detail.getWorks().getRanking() == 3) {
                rankTxt.setBackgroundResource(R.drawable.jiangbei3);
              } else {
                rankTxt.setBackgroundResource(R.drawable.jiangbei);
              }
              levelTxt.setText(detail.getWorks().getWorks_level() + " " + detail.getWorks().getWorks_score());
            } else {
              rankTxt.setVisibility(View.GONE);
              levelTxt.setVisibility(View.GONE);
            }
          }
        } else {
          rlContainer.setVisibility(View.GONE);
          // Several pictures use the grid; a single one (or none) goes to the single-image branch.
          if (detail.getPics() != null && detail.getPics().size() > 1) {
            picList.setVisibility(View.VISIBLE);
            picView.setVisibility(View.GONE);
            progressParent.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            FeedRecyclerAdapter.PicAdapter adapter = new FeedRecyclerAdapter.PicAdapter(activity, detail.getPics());
            // Four pictures are laid out 2x2; any other count uses three columns.
            if (detail.getPics().size() == 4) {
              picList.setNumColumns(2);
            } else {
              picList.setNumColumns(3);
            }
            picList.setAdapter(adapter);
            picList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // In link mode the tapped cell's link is used when one exists at that index,
                // falling back to the first link. Any exception, such as a non-numeric query
                // value, is swallowed and the tap does nothing.
                if (linkMode && !ListUtils.isEmpty(detail.getLink())) {
                  try {
                    Link link = detail.getLink().get(0);
                    if (index < detail.getLink().size()) {
                      link = detail.getLink().get(index);
                    }
                    if (link == null) {
                      link = detail.getLink().get(0);
                    }
                    String url = link.getHref();
                    // A href without an http or https scheme is given an http prefix before its
                    // query is read.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                      url = "http://" + url;
                    }
                    String inside = WebPageActivity.getQueryValue(url, "inside");
                    String intype = WebPageActivity.getQueryValue(url, "intype");
                    String inid = WebPageActivity.getQueryValue(url, "inid");
                    boolean insid = false;
                    int inty = -1;
                    // inside equal to 1 plus a recognised intype keeps navigation in the app.
                    // Example: a query of inside=1&intype=4&inid=123 opens the profile of user
                    // 123.
                    if (!TextUtils.isEmpty(inside)) {
                      insid = Integer.valueOf(inside) == 1 ? true : false;
                    }
                    if (!TextUtils.isEmpty(intype)) {
                      inty = Integer.valueOf(intype);
                    }
                    if (insid && (inty == 1 || inty == 2 || inty == 3 || inty == 4
                            || inty == 7 || inty == 9 || inty == 10)) {
                      // intype 1 and 2 open DetailsActivity, with 2 setting its flag; 3, 9 and 10
                      // open a feed detail, with 10 passing mode 2 and the others 3; 4 opens a
                      // profile; 7 falls to the last branch.
                      if (inty == 1 || inty == 2) {
                        activity.startActivity(DetailsActivity.createIntent(activity, inid, inty == 2 ? true : false));
                      } else if (inty == 3 || inty == 9 || inty == 10) {
                        activity.startActivity(FeedDetailActivity.createIntent(activity, inid, null,
                                EvtaTiaApplication.getInstance().getUid(), (inty == 10 ? 2 : 3)));
                      } else if (inty == 4) {
                        activity.startActivity(UserProfileActivity.createIntent(activity,
                                Long.valueOf(inid), "", ""));
                      } else {
                        activity.startActivity(EvtaTiaCompetitionsActivity.createIntent(activity, inid));
                      }
                      return;
                    }
                    // Any other link, or an unrecognised intype, opens the web page screen, with
                    // the share flag set when the link's sinfo is "1".
                    activity.startActivity(WebPageActivity.buildShareIntent(activity, url, link.getTitle(), "1".equals(link.getSinfo())));
                    return;
                  } catch (Exception eee) {
                    return;
                  }
                }
                // Outside link mode the full-screen viewer opens on the raw picture list at the
                // tapped index.
                activity.startActivity(FullScreenPictureActivity.newImageListIntent(activity,
                        detail.getPics_raw(), index));
              }
            });
          } else {
            //图片模式
            picView.setVisibility(View.VISIBLE);
            picList.setVisibility(View.GONE);
            if (!ListUtils.isEmpty(detail.getPics_raw())) {
              picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Follows the same routing rules as the grid handler but always uses the first
                  // link.
                  if (linkMode && !ListUtils.isEmpty(detail.getLink())) {
                    Link link = detail.getLink().get(0);
                    String url = link.getHref();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                      url = "http://" + url;
                    }
                    String inside = WebPageActivity.getQueryValue(url, "inside");
                    String intype = WebPageActivity.getQueryValue(url, "intype");
                    String inid = WebPageActivity.getQueryValue(url, "inid");
                    boolean insid = false;
                    int inty = -1;
                    if (!TextUtils.isEmpty(inside)) {
                      insid = Integer.valueOf(inside) == 1 ? true : false;
                    }
                    if (!TextUtils.isEmpty(intype)) {
                      inty = Integer.valueOf(intype);
                    }
                    if (insid && (inty == 1 || inty == 2 || inty == 3 || inty == 4
                            || inty == 7 || inty == 9 || inty == 10)) {
                      if (inty == 1 || inty == 2) {
                        activity.startActivity(DetailsActivity.createIntent(activity, inid, inty == 2 ? true : false));
                      } else if (inty == 3 || inty == 9 || inty == 10) {
                        activity.startActivity(FeedDetailActivity.createIntent(activity, inid, null,
                                EvtaTiaApplication.getInstance().getUid(), (inty == 10 ? 2 : 3)));
                      } else if (inty == 4) {
                        activity.startActivity(UserProfileActivity.createIntent(activity,
                                Long.valueOf(inid), "", ""));
                      } else {
                        activity.startActivity(EvtaTiaCompetitionsActivity.createIntent(activity, inid));
                      }
                    } else {
                      activity.startActivity(WebPageActivity.buildShareIntent(activity, url, link.getTitle(), "1".equals(link.getSinfo())));
                    }
                  } else {
                    activity.startActivity(FullScreenPictureActivity.newSingleImageIntent(activity, detail.getPics_raw().get(0)));
                  }
                }
              });
              // The progress views are only shown when the post carries media to play.
              if (TextUtils.isEmpty(detail.getMedia())) {
                progressParent.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
              } else {// player module
                progress.setProgress(0);
                progressParent.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                // The pause icon is shown only when the tracked player is running this same media
                // path, compared case-insensitively.
                if (mediaState != null && mediaState.isPlaying() && detail.getMedia().equalsIgnoreCase(mediaState.getCurrentPath())) {
                  showPauseIcon(activity,playIcon);
                } else {
                  playIcon.clearAnimation();
                  playIcon.setImageResource(R.drawable.playios);
                }
              }
              ImageLoader.loadImageDefault(activity, picView, detail.getPics_raw().get(0));
              picView.setTag(new Boolean(false));
            } else {
              // With no raw pictures the whole picture area is hidden.
              convertView.findViewById(R.id.rl_pic).setVisibility(View.GONE);
            }
          }
        }
        // 点击播放区域等同点击播放按钮
        playLayout.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (playIcon != null)
              playIcon.performClick();
          }
        });
        // 播放按钮的点击事件
        playIcon.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            startPlayback(v,detail.getMedia(),
                    progressParent, seekBarPlayer, currentTimeView);
          }
        });
        // Reconnects the new header views to a track that may already be playing for this media.
        togglePlay(playIcon, seekBarPlayer, progressParent, currentTimeView);
        refreshSwitches();
        // Initial checked states are applied before the listeners below are set, so they do not
        // trigger mode changes.
        modeSwitchBox.setChecked(playMode == 2 ? true : false);
        playSwitch.setChecked(playMode == 0 ? true : false);
        playSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the play switch turns on a display mode when none is active: replay when
            // the mode switch is on and the stored mode is 2, otherwise the beat view. Checking it
            // hides the container.
            if (!isChecked) {
              if (replaying || proMode) {
                //pass
              } else {
                if (modeSwitchOn && playMode == 2) {
                  replaying = true;
                  proMode = false;
                  showReplayBar();
                  modeSwitchBox.setChecked(playMode == 2 ? true : false);
                } else {
                  proMode = true;
                  replaying = false;
                  showBeatView();
                }
              }
              syncPlayback();
              refreshBeatLayout();
            } else {
              hideContainer();
            }
          }
        });
        modeSwitchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked selects the beat view and checked selects replay; the two modes are kept
            // mutually exclusive.
            if (!isChecked) {
              proMode = true;
              replaying = false;
              showBeatView();
            } else {
              replaying = true;
              proMode = false;
              showReplayBar();
            }
            syncPlayback();
          }
        });

      }
      // Everything from here on applies to every media type, including video.
      ImageView imvGem = (ImageView) convertView.findViewById(R.id.imv_gem);
      imvGem.setVisibility(detail.isGem() ? View.VISIBLE : View.GONE);
      final TextView tvLikeTitle = (TextView) convertView.findViewById(R.id.tv_like_title);
      final TextView tvNoComment = (TextView) convertView.findViewById(R.id.tv_no_comment);
      TextView nicknameTextView = (TextView) convertView.findViewById(R.id.nickname);
      ImageView imvVip = (ImageView) convertView.findViewById(R.id.imv_vip);
      CircleImageView avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
      TextView txtLevel = (TextView) convertView.findViewById(R.id.txt_level);
      CollapsibleTextView descTextView = (CollapsibleTextView) convertView.findViewById(R.id.desc);
      RecyclerView gallery = (RecyclerView) convertView.findViewById(R.id.gallery_like_list);
      gallery.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
      likeTipsView = (TextView) convertView.findViewById(R.id.tv_like_tips);
      final TextView imvFollow = (TextView) convertView.findViewById(R.id.tv_follow);
      final TextView imvLikeMore = (TextView) convertView.findViewById(R.id.tv_like_more);
      descTextView.setmState(1);
      likeHeadAdapter = new LikeHeadAdapter(activity, likeUsersPreview);
      // These run in sequence against the same container: showReplayBar may add the GL view, and
      // showBeatView then clears the container and adds the beat view when beat mode is on, so
      // beat mode takes precedence.
      refreshBeatLayout();
      showReplayBar();
      showBeatView();
      setupBeatView(song, startIndex, endIndex);
      gallery.setAdapter(likeHeadAdapter);
      // Follow is offered only on another user's post that is not already followed.
      if (EvtaTiaApplication.getInstance().getUid() != detail.getUid() && !detail.isIs_my_following()) {
        imvFollow.setVisibility(View.VISIBLE);
        imvFollow.setSelected(!detail.isIs_my_following());
      } else {
        imvFollow.setVisibility(View.GONE);
      }
      imvFollow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (EvtaTiaApplication.getInstance().isLoggedIn()) {
            // The follow state is updated locally before the request, and the request's outcome is
            // not checked.
            if (!detail.isIs_my_following()) {
              detail.setIs_my_following(true);
              Api.getInstance().relationShipUtil(0, detail.getUid() + "", (Handler) null);
              imvFollow.setVisibility(View.GONE);
            }
          } else {
            ToastUtil.showToast("请登录以后再进行操作");
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
          }
        }
      });
      imvLikeMore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.startActivity(BaseUserListActivity.newIntent(activity, ownerId + "",
                  Constants.getFeedUrl(detail.getType()) + "/likelist/" + feedKey, ""));
        }
      });
      // The empty-comments message needs both a zero server count and an empty local list.
      if (detail.getComments_count() == 0 &&
              ListUtils.isEmpty(comments)) {
        tvNoComment.setVisibility(View.VISIBLE);
      } else {
        tvNoComment.setVisibility(View.GONE);
      }
      if (detail.getLikes_count() == 0) {
        likeTipsView.setVisibility(View.VISIBLE);
        tvLikeTitle.setVisibility(View.GONE);
      } else {
        likeTipsView.setVisibility(View.GONE);
        tvLikeTitle.setVisibility(View.VISIBLE);
        // The "more" button appears when there are more likes than avatars fit in the row.
        if (detail.getLikes_count() > maxLikeCount) {
          imvLikeMore.setVisibility(View.VISIBLE);
        } else {
          imvLikeMore.setVisibility(View.GONE);
        }
      }
      txtLevel.setText("");
      txtLevel.setBackgroundResource(Levels.getLevelIcon(detail.getLevel()));
      ImageLoader.loadImageDefault(activity, avatarImageView, detail.getAvatar());
      ImageLoader.bindUserName(nicknameTextView, detail.getNickname(), detail.getSex(), detail.getVip_level());
      ImageLoader.setVipLevel(imvVip, detail.getVip_level());
      if (detail.getVip_level() > 0) {
        nicknameTextView.setTextColor(activity.getResources()
                .getColor(R.color.red));
      }
      avatarImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = UserProfileActivity.createIntent(activity, detail.getUid(), detail.getNickname(), detail.getAvatar());
          activity.startActivity(intent);
        }
      });
      nicknameTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = UserProfileActivity.createIntent(activity, detail.getUid(), detail.getNickname(), detail.getAvatar());
          activity.startActivity(intent);
        }
      });
      if (!TextUtils.isEmpty(detail.getContent())) {
        descTextView.setVisibility(View.VISIBLE);
        DisplayUtils.setRichText(descTextView.contentText, detail.getContent(), activity);
        Linkify.addLinks(descTextView.contentText, Linkify.ALL);
        descTextView.setMovementMethod(NoFocusTextView.LinkMovement.getInstance());
        descTextView.setmState(2);
      } else {
        descTextView.setVisibility(View.GONE);
      }
      TextView timestrTextView = (TextView) convertView.findViewById(R.id.timestr);
      // Both branches set the same relative time.
      if (EvtaTiaApplication.isCurrentUser(detail.getUid())) {
        timestrTextView.setText(TimeUtil.timeAgo(detail.getTime()));
      } else {
        timestrTextView.setText(TimeUtil.timeAgo(detail.getTime()));
      }
    } else {
      // Comment rows start at position 1, so position - 1 indexes comments.
      final FeedDetailInfo.CommentsEntity entity = comments.get(position - 1);
      boolean refresh = false;
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.comment_row, null);
      } else {
        refresh = true;
      }
      bindCommentRow(convertView, refresh, entity);
    }
    return convertView;
  }

  /**
   * Only acts on ImageView instances; other views and null are left unchanged.
   */
  public static void showPauseIcon(Context context, View playIcon) {
    if (null != playIcon && playIcon instanceof ImageView) {
      ((ImageView) playIcon).setImageResource(R.drawable.pauseios);
    }
  }

  /**
   * Binds a comment row; refresh is true for a recycled view so its pending avatar load is
   * cancelled before the new one starts.
   */
  private void bindCommentRow(View convertView, boolean refresh, final CommentsEntity entity) {
    RelativeLayout rlComment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
    TextView louzhu = (TextView) convertView.findViewById(R.id.tv_louzhu);
    ImageView imvMore = (ImageView) convertView.findViewById(R.id.imv_more);
    ImageView imvVip = (ImageView) convertView.findViewById(R.id.imv_vip);
    imvMore.setTag(entity);
    imvMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCommentMenu(activity, v, entity);
      }
    });
    // Backgrounds are only set while a highlight is active; otherwise the row keeps its layout
    // default.
    if (highlightIndex > -1) {
      if (entity.getIndex() == highlightIndex) {
        rlComment.setBackgroundResource(R.color.highlight_comment);
      } else {
        rlComment.setBackgroundResource(R.color.transparent);
      }
    }
    // Marks comments written by the post's author.
    if (entity.getUid() == detail.getUid()) {
      louzhu.setVisibility(View.VISIBLE);
    } else {
      louzhu.setVisibility(View.GONE);
    }
    TextView nicknameTextView = (TextView) convertView.findViewById(R.id.nickname);
    nicknameTextView.setText(entity.getNickname());
    CircleImageView avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
    if (refresh) {
      ImageLoader.cancelImage(activity, avatarImageView);
    }
    ImageLoader.loadImageDefault(activity, avatarImageView, entity.getAvatar());
    ImageLoader.bindUserName(nicknameTextView, entity.getNickname(), entity.getSex(), entity.getVip_level());
    ImageLoader.setVipLevel(imvVip, entity.getVip_level());
    if (entity.getVip_level() > 0) {
      nicknameTextView.setTextColor(activity.getResources()
              .getColor(R.color.red));
    }
    avatarImageView.setTag(entity);
    avatarImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = UserProfileActivity.createIntent(activity, entity.getUid(), entity.getNickname(), entity.getAvatar());
       activity. startActivity(intent);
      }
    });
    TextView descTextView = (TextView) convertView.findViewById(R.id.desc);
    descTextView.setTag(entity);
    // A reply_id above 10 renders the text as "@nick: content" through setLinkText with a span
    // that opens the replied user's profile; other comments render as rich text.
    if (entity.getReply_id() > 10) {
      NoUnderlineClickableSpan span = new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = UserProfileActivity.createIntent(activity, entity.getReply_id(), entity.getReply_nickname(), null);
          activity.startActivity(intent);
        }
      };
      DisplayUtils.setLinkText(descTextView, String.format("@%s: %s", entity.getReply_nickname(), entity.getContent()), activity, span, R.color.text_color_green_2);
    } else {
      DisplayUtils.setRichText(descTextView, entity.getContent(), activity);
    }
    descTextView.setMovementMethod(NoFocusTextView.LinkMovement.getInstance());
    TextView timestrTextView = (TextView) convertView.findViewById(R.id.timestr);
    timestrTextView.setText(TimeUtil.timeAgo(entity.getTime()));
  }

  /**
   * Flips the like state first and sends it, then updates the local count and avatar lists.
   * Requires a bound header because likeHeadAdapter and likeTipsView are used.
   */
  public void toggleLike() {
    detail.setHas_liked(!detail.isHas_liked());
    sendLike(detail.getType(), feedKey, detail.isHas_liked());
    int likesCount = detail.getLikes_count();
    if (detail.isHas_liked()) {
      likesCount++;
      // The current login user is put at the front of all three lists; with no login nothing is
      // added, though the count still rises.
      LikesUsersEntity entity = new LikesUsersEntity();
      DataLogin login = EvtaTiaApplication.getInstance().getLogin();
      if (login != null) {
        entity.setUid(login.getUid());
        entity.setAvatar(login.getAvatar());
        entity.setNickname(login.getNickname());
        likeHeadAdapter.addLikeHead(entity);
        if (likeUsers != null) {
          likeUsers.add(0, entity);
        }
        if (likeUsersPreview != null) {
          likeUsersPreview.add(0, entity);
        }
        likeHeadAdapter.notifyDataSetChanged();
      }
    } else {
      // Unliking assumes the user's own like is first. removeFirstLike must run before likeUsers
      // loses its head: with 7 slots and 10 likers it appends likeUsers[7], then drops the first
      // entry, leaving 7 avatars.
      likeHeadAdapter.removeFirstLike();
      if (likeUsers != null && likeUsers.size() > 0) {
        likeUsers.remove(0);
      }
      if (likeUsersPreview != null && likeUsersPreview.size() > 0) {
        likeUsersPreview.remove(0);
      }
      likeHeadAdapter.notifyDataSetChanged();
      likesCount--;
    }
    // A count that would drop below 0 is not stored; example: unliking at 0 likes gives -1 and the
    // old 0 stays.
    if (likesCount >= 0) {
      detail.setLikes_count(likesCount);
      if (likesCount == 0) {
        likeTipsView.setVisibility(View.VISIBLE);
      } else {
        likeTipsView.setVisibility(View.GONE);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Removes the listener created by createPlayerCallback; safe to call before any playback has
   * started.
   */
  public void unregisterPlayerCallback() {
    if (playerManager != null && playerListener != null)
      playerManager.removeListener(playerListener);
  }

  public String getMediaKey() {
    return mediaKey;
  }

  public void setMediaKey(String key) {
    this.mediaKey = key;
  }

  /**
   * Like sends a GET and unlike a DELETE to the same "/like/" endpoint; no handler is passed, so
   * the response is not examined.
   */
  public void sendLike(int type, String key, boolean like) {
    String url = Constants.getFeedUrl(type) + "/like/" + key;
    if (!like) {
      Api.getInstance().delete(url, null, (Handler) null);
    } else {
      Api.getInstance().get(url, null, (Handler) null);
    }
  }

  /**
   * Lazily creates the handler and player connector and binds the service. If this post's media is
   * already playing, the UI and the beat and GL views are brought in step and a single fresh
   * listener is registered; otherwise the play icon is shown and seeking is disabled.
   */
  public void togglePlay(final View playIcon,
                         final SeekBar seekBarPlayer,
                         final ProgressBar pb,
                         final TextView currentTimeView) {
    if (handler == null) {
      handler = new PlayHandler(activity, this, playIcon, pb, seekBarPlayer, currentTimeView);
    }
    if (null == playerManager) {
      playerManager = PlayerConnector.newInstance(activity);
    }
    if (null != playerManager) {
      if (!playerManager.isBound()) {
        playerManager.bindService(null);
      }
      if (playerManager.getPlayer() != null && null != seekBarPlayer) {
        seekBarPlayer.setOnSeekBarChangeListener(playerManager.getPlayer().getSeekBarListener());
      }
      if (playerManager.getPlayer() != null && playerManager.getPlayer().isPlaying() &&
              playerManager.canPlayUri(detail.getMedia())) {
        showPauseIcon(activity, playIcon);
        playbackActive = true;
        syncBeatPosition();
        resumePlayback();
        // The old listener is removed first so the player holds only one callback from this
        // adapter.
        unregisterPlayerCallback();
        playerManager.addListener(createPlayerCallback(playIcon, seekBarPlayer, pb, currentTimeView));
      } else {
        playIcon.clearAnimation();
        if (playIcon instanceof ImageView) {
          ((ImageView) playIcon).setImageResource(R.drawable.playios);
        }
        if (null != seekBarPlayer) {
          seekBarPlayer.setEnabled(false);
        }
      }
    } else {
      if (null != seekBarPlayer) {
        seekBarPlayer.setEnabled(false);
      }
    }
  }

  /**
   * When this media is playing, pausing and resuming around syncBeatPosition makes the beat and GL
   * views jump to the player's current position after a mode switch.
   */
  public void syncPlayback() {
    if (playerManager != null && playerManager.getPlayer() != null &&
            playerManager.getPlayer().isPlaying() && playerManager.canPlayUri(detail.getMedia())) {
      playbackActive = true;
      pausePlayback();
      syncBeatPosition();
      resumePlayback();
    } else {
      pausePlayback();
    }
  }

  /**
   * Builds the playback listener and keeps it in playerListener so unregisterPlayerCallback can
   * remove it later.
   */
  private MusicPlayer.PlaybackListener createPlayerCallback(final View playIcon,
                                                            final SeekBar seekBarPlayer,
                                                            final ProgressBar pb,
                                                            final TextView currentTimeView) {
    playerListener = new MusicPlayer.PlaybackListener() {

      @Override
      public void onStateChanged(int state) {
        if (playerManager.getPlayer().isPlaying()) {
          syncBeatPosition();
          resumePlayback();
          // Fills the total time only while the label still reads "00:00"; the duration is in
          // milliseconds, so 185000 becomes 185 seconds before formatting.
          if (timeView != null && "00:00".equalsIgnoreCase(timeView.getText().toString())) {
            int duration = playerManager.getPlayer().getDuration();
            timeView.setText(TimeUtil.formatSecondsDuration(duration / 1000));
          }
          if (null != pb)
            pb.setVisibility(View.GONE);
          if (null != playIcon) {
            playIcon.setVisibility(View.VISIBLE);
            showPauseIcon(activity, playIcon);
          }
          if (null != seekBarPlayer) {
            seekBarPlayer.setEnabled(true);
            seekBarPlayer.setVisibility(View.VISIBLE);
          }
        } else if (playerManager.getPlayer().isPreparing()) {
          if (null != pb)
            pb.setVisibility(View.VISIBLE);
          if (null != playIcon) {
            playIcon.setVisibility(View.GONE);
          }
        } else {
          if (null != playIcon) {
            playIcon.clearAnimation();
            if (playIcon instanceof ImageView) {
              ((ImageView) playIcon).setImageResource(R.drawable.playios);
            }
          }
          pausePlayback();
        }
      }

      @Override
      public void onProgressUpdate(boolean playing, boolean seeking, String current, String total, int seek, int maximum, boolean seekable) {
        if (seeking) {
          Message msg = handler.obtainMessage();
          msg.obj = current;
          msg.what = 4;
          if (null != currentTimeView) {
           currentTimeView. setText(current);
          }

          // seek is treated as thousandths of the track. Example: seek 250 gives ratio 0.25, and
          // on a 200000 ms track the beat view looks up the beat at 50000 ms minus its offset.
          final float ratio = seek / 1000f;
          if (beatView != null) {
            beatView.searchPlayBeatIndexByTime(playerManager.getPlayer().getDuration() * ratio - beatView.getOffTime());
            beatView.updateSeek();
            if (playerManager.getPlayer().isPlaying()) {
              beatView.doStop();
            }
          }

          // Native player calls go through the GL thread; native playback is paused before seeking
          // so the replay does not run on from the old point.
          runOnGlThread(new Runnable() {
            @Override
            public void run() {
              if (replaying && videoAttached && hasPlayed) {
                if (NativeInterfaceHelper.isPlaying()) {
                  NativeInterfaceHelper.doPause();
                }
                NativeInterfaceHelper.seekTo(ratio);
              }
            }
          });

          if (null != playIcon) {
            playIcon.clearAnimation();
            if (playIcon instanceof ImageView) {
              ((ImageView) playIcon).setImageResource(R.drawable.playios);
            }
          }
          if (playerManager != null) {
            playerManager.setPaused(false);
          }
        } else {
          Message msg = handler.obtainMessage();
          msg.obj = current;
          msg.arg1 = seek;
          msg.what = 3;
          if (null != currentTimeView) {
            currentTimeView. setText(current);
          }
          if (null != seekBarPlayer) {
            seekBarPlayer.setVisibility(View.VISIBLE);
            seekBarPlayer.setEnabled(true);
            seekBarPlayer.setProgress(seek);
          }
          // Keeps the beat view following the audio during normal progress updates, for the case
          // where the beat track starts after the audio.
          resumeKeepPlaying();
        }
      }

      @Override
      public void onPositionChanged(long position) {
        playPosition = position;
      }
    };
    return playerListener;
  }

  /**
   * Moves the beat view to the player's position and, when the GL view is attached and has played,
   * seeks it to the same fraction. Example: 30000 ms of a 120000 ms track gives ratio 0.25. The
   * duration > 0 check avoids dividing by zero.
   */
  private void syncBeatPosition() {
    if (detail != null && playerManager != null && playerManager.getPlayer() != null &&
            playerManager.getPlayer().getDuration() > 0 &&
            playerManager.canPlayUri(detail.getMedia())) {
      final float ratio = (playerManager.getPlayer().getCurrentPosition() * 1f /
              (playerManager.getPlayer().getDuration()) * 1f);
      if (beatView != null) {
        beatView.searchPlayBeatIndexByTime(playerManager.getPlayer().getCurrentPosition() - beatView.getOffTime());
      }
      LogUtil.logError("onPlayStateChanged______________" +
              ratio + "__________" + playerManager.getPlayer().getCurrentPosition());
      if (modeSwitchOn && videoAttached && hasPlayed) {
        runOnGlThread(new Runnable() {
          @Override
          public void run() {
            LogUtil.logError("seekto___________________" + ratio);
            NativeInterfaceHelper.seekTo(ratio);
          }
        });
      }
    }
  }

  /**
   * Pauses the native replay on the GL thread and stops the beat view in beat mode, each only when
   * that mode is active.
   */
  private void pausePlayback() {
    if (replaying && videoAttached && hasPlayed && NativeInterfaceHelper.isPlaying()) {
      runOnGlThread(new Runnable() {
        @Override
        public void run() {
          NativeInterfaceHelper.doPause();
        }
      });
    }
    if (proMode && beatView != null) {
      int timePoint = (playerManager != null && playerManager.getPlayer() != null) ?
              (int) (playerManager.getPlayer().getCurrentPosition() - beatView.getOffTime()) : 0;
      if (beatView.isPlaying()) {
        beatView.doStop();
      }
    }
  }

  /**
   * Restarts the native replay when the GL view is attached and has played, and in keep-playing
   * mode restarts the beat view. The beat view starts at once if its offset has been passed, or
   * after the remaining delay; a timePoint of exactly 0 starts nothing.
   */
  private void resumePlayback() {
    if (modeSwitchOn && videoAttached && hasPlayed) {
      if (!NativeInterfaceHelper.isPlaying()) {
        runOnGlThread(new Runnable() {
          @Override
          public void run() {
            NativeInterfaceHelper.doPlay();
          }
        });
      }
    }
    if (keepPlaying && beatView != null && playerManager != null && playerManager.getPlayer() != null) {
      int timePoint = (int) (playerManager.getPlayer().getCurrentPosition() - beatView.getOffTime());
      if (!beatView.isPlaying() && timePoint > 0) {
        beatView.doPlayKeepGoing();
      } else if (timePoint < 0) {
        // Example: audio at 200 ms with a 1500 ms beat offset gives timePoint -1300, so the beat
        // view starts in 1300 ms.
        beatView.postDelayed(new Runnable() {
          @Override
          public void run() {
            beatView.doPlayKeepGoing();
          }
        }, -timePoint);
      }
    }
  }

  /**
   * Covers only the case where the beat offset is still ahead; it expects playerManager and its
   * player to exist, which holds when called from the playback listener.
   */
  public void resumeKeepPlaying() {
    if (keepPlaying && beatView != null) {
      int timePoint = (int) (playerManager.getPlayer().getCurrentPosition() - beatView.getOffTime());
      if (!beatView.isPlaying() && timePoint < 0) {
        beatView.postDelayed(new Runnable() {
          @Override
          public void run() {
            beatView.doPlayKeepGoing();
          }
        }, -timePoint);
      }

    }
  }

  public void stopPlayer() {
    if (playerManager != null) {
      playerManager.stop();
    }
  }

  /**
   * GLSurfaceView.queueEvent runs the runnable on the renderer thread; glView must have been set
   * by bindEditors.
   */
  public void runOnGlThread(Runnable r) {
    glView.queueEvent(r);
  }

  /**
   * Last position reported through onPositionChanged, or 0 before any report.
   */
  public long getPlayPosition() {
    return playPosition;
  }

  /**
   * Starts, pauses or resumes the feed's audio for the given play button.
   *
   * @param playIcon 播放按钮
   */
  private void startPlayback(final View playIcon,
                             final String mediaUrl,
                             final ProgressBar progress,
                             final SeekBar seekBar,
                             final TextView currentTimeView) {
    // Acts as a toggle. No connector yet: create it and start. Playing this media: pause and
    // return. Playing other media: stop it and start this one. Paused on this media: resume and
    // return.
    if (!TextUtils.isEmpty(mediaUrl) && playIcon != null) {
      if (null == playerManager) {
        playerManager = PlayerConnector.newInstance(activity);
        playerManager.bindService(null);
      } else if (playerManager.getPlayer() != null && playerManager.getPlayer().isPlaying()) {
        if (playerManager.canPlayUri(detail.getMedia())) {
          playIcon.clearAnimation();
          if (playIcon instanceof ImageView) {
            ((ImageView) playIcon).setImageResource(R.drawable.playios);
          }
          // This pause path switches the icon and calls setPaused(false) on the connector, then
          // pauses the native replay and stops the beat view where those modes are active.
          this.playerManager.setPaused(false);
          if (modeSwitchOn && videoAttached && NativeInterfaceHelper.isPlaying()) {
            NativeInterfaceHelper.doPause();
          }
          if (keepPlaying && beatView != null && beatView.isPlaying()) {
            beatView.doStop();
          }
          return;
        } else {
          playerManager.stop();
        }
      } else if (playerManager.getPlayer() != null && playerManager.canPlayUri(detail.getMedia()) && playerManager.getPlayer().isPaused()) {
        showPauseIcon(activity,playIcon);
        playerManager.setPlaying(false);
        syncBeatPosition();
        resumePlayback();
        unregisterPlayerCallback();
        playerManager.addListener(createPlayerCallback(playIcon, seekBar, progress, currentTimeView));
        return;
      }
      if (handler == null) {
        handler = new PlayHandler(activity, this, playIcon, progress, seekBar, currentTimeView);
      }
      // Playback extras come from the detail for this feed key, with the feed id added under "id".
      Bundle extras = detail.build(feedKey);
      extras.putString("id", detail.getId());
      seekBar.setVisibility(View.VISIBLE);
      seekBar.setEnabled(true);
      // The mobile-network warning is only shown when a new playback actually starts, not on pause
      // or resume.
      if (Api.isMobile(activity)) {
        ToastUtil.showToast(activity.getString(R.string.use_mobile_net_work_tips));
      }
      this.playerManager.playWithExtras(createPlayerCallback(playIcon, seekBar, progress, currentTimeView), extras);
    }
  }

  /**
   * The delete entry is offered only when the comment allows deletion and a user is logged in.
   * Tapping while a menu is open just closes it.
   */
  public void showCommentMenu(final Activity activity, View view, final FeedDetailInfo.CommentsEntity entity) {
    if (entity != null) {
      int layout = R.layout.comment_menu;
      if (entity.isAllow_delete() && EvtaTiaApplication.getInstance().isLoggedIn()) {
        layout = R.layout.comment_menu_my;
      }

      if (MenuPopup.isShowing()) {
        MenuPopup.dismiss();
      } else {
        MenuPopup.showMenuWithArray(activity, view, layout, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            switch (v.getId()) {
              case R.id.tv_flag:
                // Reports go to feedback with category 4 for type 5 posts and 3 otherwise.
                activity.startActivity(FeedbackActivity.createIntent(activity, detail.getId(), detail.getType() == 5 ? 4 : 3, activity.getString(R.string.flag)));
                break;
              case R.id.tv_reply:
                CommentAdapter.this.activity.getWindow().
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                if (CommentAdapter.this.activity instanceof FeedDetailActivity) {
                  ((FeedDetailActivity) CommentAdapter.this.activity).replyTo
                          (entity.getNickname(), entity.getUid());
                }
                break;
              case R.id.tv_delete:
                int index = entity.getIndex();
                deleteComment(index);
                break;
            }
            MenuPopup.dismiss();
          }
        }, null, 2);
      }
    }
  }

  /**
   * The comment is removed locally before the request. On error or failure only a toast is shown;
   * the comment is not put back.
   */
  public void deleteComment(int index) {
    String url = Constants.getFeedUrl(detail.getType()) + "/comments/" + feedKey;
    List<PairMode> params = new ArrayList<PairMode>();
    params.add(new PairMode("index", index + ""));
    //删除评论
    removeComment(index);
    Api.getInstance().delete(url, params, new Api.ApiCallBack(false) {

      @Override
      protected void onSuccess(String responseInfo) {
        super.onSuccess(responseInfo);
        ToastUtil.showToast(R.string.success);
      }

      @Override
      protected void onError(int errorNo) {
        super.onError(errorNo);
        ToastUtil.showToast(activity.getString(R.string.fail) + "(" + errorNo + ")");
      }

      @Override
      protected void onFailure() {
        super.onFailure();
        ToastUtil.showToast(activity.getString(R.string.fail));
      }

    });
  }

  // 当前是否在播放语音
  public void stopMediaTracking() {
    // Resets the tracked audio state only when it reports playing.
    if (mediaState != null && mediaState.isPlaying()) {
      mediaState.reset();
    }
  }

  /**
   * Replaces the detail and reloads comments. Comments whose index repeats within the new data are
   * skipped, and the list is left as is when the new detail has none.
   */
  public void setDetail(FeedDetailInfo dataInfo) {
    // The like lists are rebuilt from the new detail even when it has no comments.
    detail = dataInfo;
    if (likeUsers != null) {
      likeUsers.clear();
    }
    if (dataInfo != null && !ListUtils.isEmpty(dataInfo.getComments())) {
      comments.clear();
      indexToUid.clear();
      for (CommentsEntity commentsEntity : dataInfo.getComments()) {
        if (!indexToUid.containsKey(commentsEntity.getIndex())) {
          comments.add(commentsEntity);
          indexToUid.put(commentsEntity.getIndex(), commentsEntity.getUid());
        }
      }
    }
    rebuildLikePreview(dataInfo);
    notifyDataSetChanged();
  }

  /**
   * Starts a new preview list each time and appends the detail's likers to likeUsers rather than
   * replacing them, so setDetail clears likeUsers before calling this. Example: 7 slots and 20
   * likers gives a preview of the first 7.
   */
  public void rebuildLikePreview(FeedDetailInfo dataInfo) {
    if (likeUsersPreview != null) {
      likeUsersPreview.clear();
    }
    likeUsersPreview = new ArrayList<>();
    if (dataInfo != null && !ListUtils.isEmpty(dataInfo.getLikes_users())) {
      likeUsers.addAll(dataInfo.getLikes_users());
      if (this.likeUsers.size() > maxLikeCount) {
        likeUsersPreview.addAll(this.likeUsers.subList(0, maxLikeCount));
      } else {
        likeUsersPreview.addAll(this.likeUsers);
      }
    }
  }

  /**
   * Static, holding views through WeakReference, so queued messages do not keep the header views
   * alive. Each message code updates a fixed subset of the play icon, seek bar, time text and
   * spinner, and code 1 with arg1 11 refreshes the adapter.
   */
  public static class PlayHandler extends Handler {
    private BaseAdapter adapter;
    private WeakReference<View> viewRef;
    private WeakReference<CircleProgressBar> progressRef;
    private WeakReference<TextView> textRef;
    private WeakReference<SeekBar> seekRef;
    private WeakReference<ProgressBar> barRef;
    private Context context;

    public PlayHandler(Context context, BaseAdapter adapter, View imageView, ProgressBar pb, SeekBar seekBarPlayer, TextView currentTimeView) {
      this.viewRef = new WeakReference<View>(imageView);
      this.context = context;
      this.adapter = adapter;
      this.progressRef = new WeakReference<CircleProgressBar>(null);
      this.textRef = new WeakReference<TextView>(currentTimeView);
      this.seekRef = new WeakReference<SeekBar>(seekBarPlayer);
      this.barRef = new WeakReference<ProgressBar>(pb);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Code 10 shows the play icon and code 0 the pause icon.
      if (msg.what == 10) {
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().clearAnimation();
          if (viewRef.get() instanceof ImageView) {
            ((ImageView) viewRef.get()).setImageResource(R.drawable.playios);
          }
        }
      } else if (msg.what == 0) {
        showPauseIcon(context, viewRef.get());
      } else if (msg.what == 2) {
        if (progressRef != null && progressRef.get() != null) {
          progressRef.get().setProgressNotInUiThread(msg.arg1);
        }
        if (seekRef != null && seekRef.get() != null) {
          seekRef.get().setProgress(msg.arg1);
        }
        if (textRef != null && textRef.get() != null) {
          textRef.get().setText(TimeUtil.formatSecondsDuration(msg.arg2));
        }
      } else if (msg.what == 3) {
        //如果progress已经改变
        if (progressRef != null && progressRef.get() != null) {
          progressRef.get().setProgressNotInUiThread(msg.arg1 * 10);
        }
        if (barRef != null && barRef.get() != null) {
          barRef.get().setVisibility(View.GONE);
        }
        if (seekRef != null && seekRef.get() != null) {
          seekRef.get().setProgress(msg.arg1);
        }
        if (textRef != null && textRef.get() != null) {
          textRef.get().setText((String) msg.obj);
        }
      } else if (msg.what == 4) {
        if (textRef != null && textRef.get() != null) {
          textRef.get().setText((String) msg.obj);
        }
      } else if (msg.what == 5) {
        if (barRef != null && barRef.get() != null) {
          barRef.get().setVisibility(View.VISIBLE);
        }
      } else if (msg.what == 1) {
        if (msg.arg1 == 11) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Inner class so it can read the outer likeUsers, maxLikeCount and activity. It keeps its own
   * copy of the avatars, which toggleLike keeps in step with the outer lists.
   */
  public class LikeHeadAdapter extends RecyclerView.Adapter {

    private List<LikesUsersEntity> likeUsers = null;
    private Context context = null;

    public LikeHeadAdapter(Context context, List<LikesUsersEntity> likeUsers) {
      this.context = context;
      this.likeUsers = new ArrayList<>();
      if (!ListUtils.isEmpty(likeUsers)) {
        this.likeUsers.addAll(likeUsers);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The item layout's root view is the avatar image itself, which onBindViewHolder casts it
      // to.
      return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(
              R.layout.item_comment_head, parent, false)) {
      };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      String imageUrl = likeUsers.get(position).getAvatar();
      final RoundedAsyncImageView imageView = (RoundedAsyncImageView) holder.itemView;
      ImageLoader.loadImageDefault(context, imageView, imageUrl);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the entry at click time using the position captured at bind time.
          LikesUsersEntity entity = likeUsers.get(position);
          activity.startActivity(UserProfileActivity.createIntent(activity, entity.getUid(),
                  entity.getNickname(), entity.getAvatar()));
        }
      });
    }

    @Override
    public int getItemCount() {
      return ListUtils.isEmpty(likeUsers) ? 0 : likeUsers.size();
    }

    /**
     * When the row is full and more likers exist beyond it, the next outer liker is appended
     * before the first avatar is dropped, so the row stays full.
     */
    public synchronized void removeFirstLike() {
      if (!ListUtils.isEmpty(likeUsers)) {
        if (likeUsers.size() == maxLikeCount && CommentAdapter.this.likeUsers.size() > maxLikeCount) {
          likeUsers.add(CommentAdapter.this.likeUsers.get(maxLikeCount));
        }
        likeUsers.remove(0);
      }
    }

    /**
     * Prepends without trimming, so the row holds one extra avatar until the next rebuild.
     */
    public synchronized void addLikeHead(LikesUsersEntity mLikesUsersEntity) {
      if (likeUsers == null) {
        likeUsers = new ArrayList<>();
      }
      likeUsers.add(0, mLikesUsersEntity);
    }
  }
}
