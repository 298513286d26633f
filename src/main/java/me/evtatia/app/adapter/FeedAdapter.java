/*
 * Turns a list of feed posts into list rows and drives the media played inside them. getView
 * resets a recycled row, then fills it in one of several forms: a work card, an audio card, an
 * inline video, a picture grid or a single picture. Which form is used depends on the post's
 * media, type and pictures. Only one video row is live at a time, tracked through playingPosition,
 * resumePosition, resumePending and playbackStarted. A single AudioPlayer and one reusable
 * PlaybackHandler serve every audio row. Like toggles and deletions change local data first and
 * then send the request; delete results reach onMessage, which refreshes the list.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.AudioPlayer;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageReceiver;
import me.evtatia.app.util.PopupMenuHelper;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.util.download.DownloadTask;
import me.evtatia.app.interfaces.PlaybackCallback;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.CircleProgressBar;
import me.evtatia.app.ui.widget.CollapsibleTextView;
import me.evtatia.app.ui.widget.CustomVideoView;
import me.evtatia.app.ui.widget.VideoControllerView;
import me.evtatia.app.ui.widget.wheel.NoFocusTextView;
import me.evtatia.app.widget.RotateLoading;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.CacheUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.model.Levels;
import me.evtatia.app.util.DistanceFormat;

public class FeedAdapter extends LoadMoreAdapter implements MessageReceiver {

  public static String sampleUrl1 =
      "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
  public static String sampleUrl2 =
      "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/VivekSilverIndiamov-3462702_8380205.mp4";

  /**
   * Static, so one callback is shared by every FeedAdapter instance and is also used from the
   * static PlaybackHandler.
   */
  protected static PlaybackCallback playCallback;

  public void setDataChangeListener(DataChangeListener dataChangeListener) {
    this.dataChangeListener = dataChangeListener;
  }

  public interface DataChangeListener {
    public void onDataChanged();
  }

  @Override
  public void notifyDataSetChanged() {
    // The listener is told only after the base adapter has notified its observers.
    super.notifyDataSetChanged();
    if (this.dataChangeListener != null) {
      this.dataChangeListener.onDataChanged();
    }
  }

  PlaybackHandler playbackHandler;

  private DataChangeListener dataChangeListener;

  /**
   * A null or empty list is replaced by a new list, so items is never null after construction.
   */
  public FeedAdapter(Context context, List data) {
    super();
    this.context = context;
    if (!ListUtils.isEmpty(data)) {
      this.items = data;
    } else {
      this.items = new ArrayList();
    }
    if (audioPlayer == null) {
      audioPlayer = new AudioPlayer();
    }
  }

  public FeedAdapter(Context context) {
    this(context, null);
  }

  public static void setPlayCallback(PlaybackCallback playCallback) {
    FeedAdapter.playCallback = playCallback;
  }

  @Override
  public int getCount() {

    // Left to the base class, which can count an extra load-more row beyond the feed items.
    return super.getCount();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so ids change whenever items are inserted or removed.
    return position;
  }

  /**
   * Returns false when nobody is logged in.
   */
  public static boolean isCurrentUser(long uid) {
    DataLogin login = EvtaTiaApplication.getInstance().getLogin();
    if (login != null && login.getUid() == uid) {
      return true;
    } else {
      return false;
    }
  }

  protected void bindLikeState(FeedSimpleInfo feed, ImageView likeImageView,
      TextView likeTextView) {
    if (feed.isHas_liked()) {
      likeImageView.setImageResource(R.drawable.feed_liked);
      likeTextView.setTextColor(context.getResources().getColor(R.color.green));

    } else {
      likeImageView.setImageResource(R.drawable.feed_like_grey);
      likeTextView
          .setTextColor(context.getResources().getColor(R.color.content_font_color_tip));

    }
    // A count of zero or less shows the cached "like" label instead of a number.
    if (feed.getLikes_count() > 0) {
      likeTextView.setText(String.valueOf(feed.getLikes_count()));
    } else {
      likeTextView.setText(getLikeLabel());
    }
  }

  /**
   * -1 means no saved resume point; the video branch of getView also checks for a value above 0.
   */
  protected int resumePosition = -1;
  /**
   * Adapter position of the row whose video is live, or -1 when there is none.
   */
  protected int playingPosition = -1;
  protected boolean resumePending = false;
  protected boolean playbackStarted = false;
  protected RelativeLayout videoContainer;
  protected VideoControllerView mediaController;
  protected CustomVideoView videoView;
  protected AudioPlayer audioPlayer;

  public void releaseVideo() {
    if (videoView != null) {
      videoView.release();
    }
  }

  /**
   * The visible range is inclusive at both ends, e.g. first 3 and 8 on screen covers positions 3
   * to 11. A playing position of 12 is then offscreen, but only once playbackStarted is true.
   */
  public boolean isVideoOffscreen(int firstVisiblePosition, int itemsOnScreen) {
    if ((playingPosition < firstVisiblePosition || playingPosition > firstVisiblePosition
        + itemsOnScreen) && playbackStarted) {
      return true;
    }
    return false;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    if (super.isLoadMoreItem(position)) {
      return super.getView(position, convertView, parent);
    } else {

      final FeedSimpleInfo feed = (FeedSimpleInfo) getItem(position);
      ViewHolder holder;
      boolean update = false;
      // A new row is inflated and its view lookups are cached in the holder. A recycled row
      // instead has pending image loads for its previous post cancelled, so late images cannot
      // land on this post.
      if (convertView == null) {
        update = false;
        convertView =
            LayoutInflater.from(context).inflate(R.layout.feed_list_item, null);
        holder = new ViewHolder();
        holder.bindViews(convertView);
        convertView.setTag(holder);
      } else {
        update = true;
        holder = (ViewHolder) convertView.getTag();
        ImageLoader.cancelImage(context, holder.picView);
        ImageLoader.cancelImage(context, holder.workImage);
      }
      // Every optional media part is hidden first so a recycled row never keeps the previous
      // post's video, grid or picture; the branches below show only what this post needs.
      holder.progress.setVisibility(View.GONE);
      holder.playButton.setVisibility(View.GONE);
      holder.picLayout.setVisibility(View.GONE);
      holder.playButton.setTag("");
      holder.loading.setVisibility(View.GONE);
      holder.playButton.clearAnimation();
      holder.picGrid.setVisibility(View.GONE);
      holder.picView.setVisibility(View.GONE);

      if (feed.getLevel() > 0) {
        holder.levelIcon.setVisibility(View.VISIBLE);
        holder.levelIcon.setImageResource(Levels.getLevelIcon(feed.getLevel()));
      } else {
        holder.levelIcon.setVisibility(View.GONE);
      }

      final ViewHolder holder1 = holder;

      // A new listener is built on each bind, so each click refers to the post this row currently
      // shows.
      final ItemClickListener itemClickListenr = new ItemClickListener(this, feed, holder1);
      holder1.playButton.setOnClickListener(
          new PlayClickListener(this, feed, holder1));

      if (feed.isTop()) {
        holder1.stickyIcon.setVisibility(View.VISIBLE);
      } else {
        holder1.stickyIcon.setVisibility(View.GONE);
      }

      // A post with media uses the work card for types below 4. From type 4 up, media_type 0 shows
      // an audio-style card, 1 shows inline video and any other value hides the card.
      if (!TextUtils.isEmpty(feed.getMedia())) {
        if (feed.getType() < 4) {
          holder1.workLayout.setVisibility(View.VISIBLE);
          ImageLoader.loadImageDefault(context, holder1.workImage, feed.getWorks_thumb());
          holder1.workName.setText(feed.getWorks_name());
          holder1.workScore.setText(feed.getWorks_score() + "");
          holder1.workLevel.setText(feed.getWorks_level());
        } else {
          if (feed.getMedia_type() == 0) {
            holder1.workLayout.setVisibility(View.VISIBLE);
            // The card thumbnail falls back to the first picture when there is no work thumbnail.
            if (!TextUtils.isEmpty(feed.getWorks_thumb())) {
              ImageLoader.loadImageDefault(context, holder1.workImage, feed.getWorks_thumb());
            } else if (!ListUtils.isEmpty(feed.getPics())) {
              ImageLoader.loadImageDefault(context, holder1.workImage, feed.getPics().get(0));
            }
            holder1.workName.setText(feed.getWorks_name());

            holder1.workScore.setText(context.getString(R.string.audio));
            holder1.workLevel.setText("");
          } else if (feed.getMedia_type() == 1) { // video

            videoContainer = holder1.picLayout;
            String thumbUrl = ImageLoader.toThumbUrl(feed.getWorks_thumb());
            ImageLoader.loadImageDefault(context, holder1.picView, thumbUrl);

            holder1.workLayout.setVisibility(View.GONE);
            holder1.picLayout.setVisibility(View.VISIBLE);
            // This replaces the PlayClickListener set above, so video rows start playback by
            // position.
            holder1.playButton.setOnClickListener(new VideoPlayClickListener(this, position));
            holder1.playButton.setVisibility(View.VISIBLE);
            holder1.playButton.setImageResource(R.drawable.feed_item_video_play);

            // Only the row at playingPosition gets the live video view; every other video row
            // shows just the thumbnail and play button.
            if (playingPosition == position) {

              videoView = holder1.videoView;
              videoView.stopVideo();

              videoView.setListener(new VideoFullscreenListener(this));
              videoView.setOnToggleFullScreen(new FullScreenToggleListener(this, holder1, feed));

              // A new controller is made on every bind of the playing row.
              mediaController = new VideoControllerView(context);
              holder1.loading.setVisibility(View.VISIBLE);
              holder1.loading.start();
              videoView.setVisibility(View.VISIBLE);
              holder1.playButton.setVisibility(View.INVISIBLE);
              holder1.picView.setVisibility(View.INVISIBLE);
              // If playback had already started, or there is no saved resume point, the view is
              // hidden and stopped before being shown and started again below.
              if (playbackStarted || resumePosition == -1) {

                if (videoView != null) {
                  videoView.setVisibility(View.GONE);
                  videoView.stopVideo();
                }
              }

              videoView.setOnTouchListener(new VideoTouchListener(this));
              videoView.setVisibility(View.VISIBLE);
              holder1.picView.setVisibility(View.INVISIBLE);

              videoView.setMediaController(mediaController);
              mediaController.resetController();
              videoView.setFullScreen(false);
              videoView.requestFocus();
              videoView.startVideo();

              // A pending resume with a positive position starts the video again without setting a
              // path. Otherwise the media URL is resolved through CacheUtil and set as the path;
              // both ways mark playback as started and clear the pending flag.
              if (resumePosition > 0 && resumePending) {

                videoView.startVideo();
                resumePending = false;
                playbackStarted = true;
              } else {

                videoView.setVideoPath(CacheUtil.resolveUrl(feed.getMedia(), true));
                resumePending = false;
                playbackStarted = true;
              }

              videoView.setOnCompletionListener(new VideoCompletionListener(this));
              videoView.setOnPreparedListener(new VideoPreparedListener(this, holder1));

            } else {
              holder1.playButton.setVisibility(View.VISIBLE);
              holder1.playButton.setImageResource(R.drawable.feed_item_video_play);
              holder1.picView.setVisibility(View.VISIBLE);
              holder1.videoView.setVisibility(View.GONE);
            }
          } else {
            holder1.workLayout.setVisibility(View.GONE);
          }
        }
      } else {
        holder1.workLayout.setVisibility(View.GONE);
        // Without media, two or more pictures use the grid and a single raw picture uses the large
        // image view.
        if (feed.getPics() != null && feed.getPics().size() > 1) {
          holder1.picGrid.setVisibility(View.VISIBLE);
          PicAdapter picAdapter = new PicAdapter(context, feed.getPics());
          // Exactly four pictures form a 2x2 grid; any other count of two or more uses three
          // columns.
          if (feed.getPics().size() == 4) {
            holder1.picGrid.setNumColumns(2);
          } else {
            holder1.picGrid.setNumColumns(3);
          }
          holder1.picGrid.setAdapter(picAdapter);
          holder1.picGrid.setOnItemClickListener(new PicItemClickListener(this, feed));
        } else if (!ListUtils.isEmpty(feed.getPics_raw())) {
          holder1.videoView.setVisibility(View.GONE);
          holder1.picView.setVisibility(View.VISIBLE);
          holder1.picLayout.setVisibility(View.VISIBLE);
          if (update) {
            Picasso.with(context).cancelRequest(holder1.picView);
          }
          ImageLoader.loadImageDefault(context, holder1.picView, feed.getPics_raw().get(0));
          // The picture view is tagged false on each bind.
          holder1.picView.setTag(new Boolean(false));
        }
      }

      if (update) {
        Picasso.with(context).cancelRequest(holder1.avatar);
      }
      ImageLoader.loadImageDefault(context, holder1.avatar, feed.getAvatar());
      ImageLoader.bindUserName(holder1.nickname, feed.getNickname(), feed.getSex(), 0);

      holder1.avatar.setOnClickListener(new AvatarClickListener(this, feed));
      holder1.nickname.setOnClickListener(new NicknameClickListener(this, feed));

      // The distance comes from the post's score; an empty formatted result hides the distance
      // label.
      String withKMTip = DistanceFormat.formatDistance(feed.getScore());
      if (!TextUtils.isEmpty(withKMTip)) {

        holder1.distance.setVisibility(View.VISIBLE);
        holder1.distance.setText(withKMTip);
      } else {
        holder1.distance.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(feed.getContent())) {
        holder1.desc.setVisibility(View.VISIBLE);
        DisplayUtils.setRichText(holder1.desc.contentText, feed.getContent(), context);
        Linkify.addLinks(holder1.desc.contentText, Linkify.ALL);
        //NoFocusTextView for link click
        holder1.desc.setMovementMethod(
            NoFocusTextView.LinkMovement.getInstance());
      } else {
        holder1.desc.setVisibility(View.GONE);
      }

      holder1.shareLayout.setOnClickListener(new ShareClickListener(this, feed));

      bindLikeState(feed, holder1.likeIcon, holder1.likeCount);

      holder1.likeLayout.setOnClickListener(itemClickListenr);
      holder1.shareCount.setText(feed.getShare_count() + "");
      // As with likes, a count of zero or less shows a label instead of a number.
      if (feed.getComments_count() > 0) {
        holder1.commentCount.setText(String.valueOf(feed.getComments_count()));
      } else {
        holder1.commentCount.setText(getCommentsLabel());
      }

      final CommentClickListener commentClickListener =
          new CommentClickListener(this, holder1, feed);

      holder1.commentLayout.setOnClickListener(commentClickListener);
      String timeTip = "";
      // The current user's own posts use formatSmartTime; posts by others show relative time via
      // timeAgo.
      if (isCurrentUser(feed.getUid())) {
        timeTip = TimeUtil.formatSmartTime(feed.getTime());
      } else {
        timeTip = TimeUtil.timeAgo(feed.getTime());
      }
      holder1.timeText.setText(timeTip);

      holder1.moreButton.setTag(Boolean.valueOf(false));

      holder1.moreButton.setOnClickListener(
          new MoreClickListener(this, feed));
      // Tapping the row or its text uses the same listener as the comment button.
      convertView.setOnClickListener(commentClickListener);
      holder1.desc.setOnClickListener(commentClickListener);
    }
    return convertView;
  }

  private String commentsLabel = "";
  private String likeLabel = "";
  private String placeholderText = "";

  /**
   * Filled on first use and kept; an empty string marks "not loaded yet".
   */
  private String getLikeLabel() {
    if (TextUtils.isEmpty(likeLabel)) {
      likeLabel = EvtaTiaApplication.getInstance().getString(R.string.like);
    }
    return likeLabel;
  }

  private String getCommentsLabel() {
    if (TextUtils.isEmpty(commentsLabel)) {
      commentsLabel = EvtaTiaApplication.getInstance().getString(R.string.comments);
    }
    return commentsLabel;
  }

  /**
   * playingPosition is cleared only when a video is actually playing, so the next bind shows that
   * row's thumbnail.
   */
  public void stopVideoIfPlaying() {
    if (videoView != null && videoView.isVideoPlaying()) {

      videoView.stopVideo();
      playingPosition = -1;
    }
  }

  public void showItemMenu(Context context, View v, int itemSource,
      final FeedSimpleInfo feed, int position) {
    PopupMenuHelper.show(context, v, itemSource,
        new FeedMenuCallback(this, context, feed),
        null, position);
  }

  /**
   * Feeds the multi-picture grid; each cell shows one picture URL from the list it was given.
   */
  public static class PicAdapter extends BaseAdapter {
    protected List<String> pics = new ArrayList<String>();
    protected Context context;

    @Override
    public Object getItem(int position) {
      // The item is the picture URL itself.
      return getPicUrl(position);
    }

    public PicAdapter(Context context, List<String> pics) {
      this.pics = pics;
      this.context = context;
    }

    @Override
    public int getCount() {

      return pics.size();
    }

    public String getPicUrl(int position) {
      return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new cell is inflated on every call; convertView is not reused.
      convertView = View.inflate(context, R.layout.pic_grid_item, null);
      ImageView imv = (ImageView) convertView.findViewById(R.id.pic_item);
      ImageLoader.loadImageDefault(context, imv, getPicUrl(position));
      return convertView;
    }

  }

  /**
   * The post leaves the local list at once, but the list is not redrawn here. The delete request
   * carries id and type, and its result goes to uiHandler, whose message reaches onMessage and
   * refreshes the list.
   */
  public void deleteFeed(FeedSimpleInfo feed) {
    List<PairMode> extraParams = new ArrayList<PairMode>();
    extraParams.add(new PairMode("id", feed.getId()));
    extraParams.add(new PairMode("type", feed.getType() + ""));
    this.items.remove(feed);
    Api.getInstance()
        .delete("posts", extraParams,
            new Api.ApiCallBack(uiHandler, 11, 0));
  }

  /**
   * Holds the adapter through WeakHandler and is the handler passed with delete requests.
   */
  private WeakHandler<FeedAdapter> uiHandler = new WeakHandler<>(this);

  /**
   * The like flag and count change locally without waiting for the server. For example, 5 likes
   * and not liked becomes liked with 6; pressing again gives 5 and unliked.
   */
  public void toggleLike(FeedSimpleInfo feed, ImageView likeImageView, TextView likeTextView) {
    feed.setHas_liked(!feed.isHas_liked());
    sendLike(feed.getType(), feed.getId(), feed.isHas_liked());
    if (feed.isHas_liked()) {
      feed.setLikes_count(feed.getLikes_count() + 1);
    } else {
      feed.setLikes_count(feed.getLikes_count() - 1);
    }
    bindLikeState(feed, likeImageView, likeTextView);
  }

  /**
   * The same URL is used both ways: a GET when liked and a DELETE when unliked. No handler is
   * passed, so nothing here receives the response.
   */
  public static void sendLike(int type, String id, boolean liked) {
    String url = Constants.getFeedUrl(type) + "/like/" + id;
    if (!liked) {
      Api.getInstance().delete(url, null, (Handler) null);
    } else {
      Api.getInstance().get(url, null, (Handler) null);
    }
  }

  public void stopAudioPlayback() {
    if (audioPlayer != null) {
      audioPlayer.stop();
    }
  }

  /**
   * Pressing the button of the audio that is playing (URLs compared ignoring case) stops it,
   * resets the icon and progress, and drops the player; the next call creates a new one. If a
   * different audio is playing it is stopped and the new one starts.
   */
  protected void playAudio(View v, String url, CircleProgressBar progressBar) {
    if (!TextUtils.isEmpty(url) && v != null) {

      if (audioPlayer == null) {
        audioPlayer = new AudioPlayer();
      } else {
        if (audioPlayer.isPlaying()) {
          audioPlayer.stop();
          if (url.equalsIgnoreCase(audioPlayer.getPlayingUrl())) { // 相同的播放地址
            if (playCallback != null) {
              playCallback.onPlaybackStopped();
            }
            v.clearAnimation();
            ((ImageView) v).setImageResource(R.drawable.feedbofang);
            progressBar.setProgressNotInUiThread(0);
            audioPlayer = null;
            return;
          }
        }
      }
      // The URL tag on the button lets PlaybackHandler check that a recycled view still belongs to
      // this audio before updating it.
      v.setTag(url);
      audioPlayer.currentUrl = url;
      // One handler is kept and pointed at the newest button and progress bar, not created for
      // each play.
      if (playbackHandler == null) {
        playbackHandler = new PlaybackHandler(context, this, v, progressBar);
      } else {
        playbackHandler.setAnchorView(v);
        playbackHandler.setProgressBar(progressBar);
      }
      playbackHandler.setAudioUrl(url);
      // With no cached file the audio is downloaded first and handled by AudioCompletionCallback;
      // a cached file plays at once and reports start to the shared callback.
      String localPath = CacheUtil.getCachedPath(url);
      if (localPath == null) {
        DownloadTask downloadTask = new DownloadTask(url);
        downloadTask.getCallbacks()
            .setCompletionCallback(
                new AudioCompletionCallback(this, url, progressBar));
        downloadTask.start();
      } else {
        audioPlayer.play(localPath);
        audioPlayer.setHandler(playbackHandler);
        if (playCallback != null) {
          playCallback.onPlaybackStarted();
        }
      }
    }
  }

  @Override
  public void onMessage(Message msg) {
    notifyDataSetChanged();
  }

  /**
   * Receives playback messages from the audio player and updates the tapped button and progress
   * bar. Views are held weakly, so recycled or destroyed rows can still be freed.
   */
  public static class PlaybackHandler extends android.os.Handler {

    WeakReference<View> anchorView;
    Context context;
    String audioUrl;
    BaseAdapter adapter;
    WeakReference<CircleProgressBar> progressRef;

    public PlaybackHandler(Context context, BaseAdapter adapter, View v,
        CircleProgressBar progressBar) {

      anchorView = new WeakReference<>(v);
      this.context = context;
      this.adapter = adapter;
      progressRef = new WeakReference<CircleProgressBar>(progressBar);
    }

    public void setAudioUrl(String audioUrl) {
      this.audioUrl = audioUrl;
    }

    public void setProgressBar(CircleProgressBar progressBar) {
      progressRef = new WeakReference<CircleProgressBar>(progressBar);
    }

    public void setAnchorView(View view) {
      anchorView = new WeakReference<>(view);
    }

    /**
     * The audio is current only when the stored URL matches the anchor view's tag, ignoring case.
     * Any exception, such as a cleared reference or a non-String tag, counts as not current.
     */
    public boolean isCurrentAudio() {
      try {
        return !TextUtils.isEmpty(audioUrl) && audioUrl.equalsIgnoreCase(
            (String) anchorView.get().getTag());
      } catch (Exception e) {

      }
      return false;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      boolean isCurrent = isCurrentAudio();

      // The stop callback fires for every completion, but the icon and progress are reset only
      // when the view still shows this audio.
      if (msg.what == 10) { // 播放完成

        if (playCallback != null) {
          playCallback.onPlaybackStopped();
        }
        if (isCurrent) {
          if (anchorView != null && anchorView.get() != null) {
            anchorView.get().clearAnimation();
            if (anchorView.get() instanceof ImageView) {
              ((ImageView) anchorView.get()).setImageResource(R.drawable.feedbofang);
            }
          }
          if (progressRef != null && progressRef.get() != null) {
            progressRef.get().setProgressNotInUiThread(0);
          }
        }

      } else if (isCurrent && msg.what == 0) { // 播放中

        FeedAdapter.playAudioAnimation(context, anchorView.get());
        if (anchorView != null && anchorView.get() != null
            && anchorView.get() instanceof ImageView) {
          ((ImageView) anchorView.get()).setImageResource(R.drawable.feedzanting);
        }
      } else if (isCurrent && msg.what == 2) { // 更新进度

        if (progressRef != null && progressRef.get() != null) {
          // The progress shown is one more than arg1, e.g. arg1 49 shows 50.
          progressRef.get().setProgressNotInUiThread(msg.arg1 + 1);
        }
      } else if (msg.what == 1 && msg.arg1 == 11) {
        adapter.notifyDataSetChanged();

      } else if (msg.what == 13) {
        if (playCallback != null) {
          playCallback.onPlaybackFinished();
        }
      }
    }
  }

  /**
   * The animation uses a linear interpolator and is skipped when the view is null.
   */
  public static void playAudioAnimation(Context context, View anchorView) {

    Animation ament = AnimationUtils.loadAnimation(context, R.anim.audio_anim);
    ament.setInterpolator(new LinearInterpolator());
    if (anchorView != null) {
      anchorView.startAnimation(ament);
    }
  }

  /**
   * Caches the row's child views so getView does not search for them on every bind.
   */
  static class ViewHolder {
    TextView nickname;
    ImageView levelIcon;
    CircleImageView avatar;
    LinearLayout shareLayout;
    TextView distance;
    RelativeLayout workLayout;
    ImageView workImage;
    TextView workName;
    TextView workScore;
    TextView workLevel;
    GridView picGrid;
    CollapsibleTextView desc;
    LinearLayout likeLayout;
    ImageView likeIcon;
    TextView likeCount;
    TextView shareCount;
    LinearLayout commentLayout;
    TextView commentCount;
    TextView timeText;
    //視頻
    ImageView picView;
    RelativeLayout picLayout;

    FrameLayout controlLayout;

    FrameLayout moreButton;

    ImageView playButton;
    RotateLoading loading;

    CustomVideoView videoView;

    CircleProgressBar progress;
    ImageView stickyIcon;

    /**
     * With a null view every field stays null.
     */
    public void bindViews(View view) {
      if (view != null) {
        shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
        likeLayout = (LinearLayout) view.findViewById(R.id.ll_like_feed);
        likeIcon = (ImageView) view.findViewById(R.id.like);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        shareCount = (TextView) view.findViewById(R.id.share_count);
        commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment_feed);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        nickname = (TextView) view.findViewById(R.id.nickname);
        playButton = (ImageView) view.findViewById(R.id.imv_play);
        avatar = (CircleImageView) view.findViewById(R.id.avatarImageView);
        picGrid = (GridView) view.findViewById(R.id.pic_list);
        picView = (ImageView) view.findViewById(R.id.pic);
        levelIcon = (ImageView) view.findViewById(R.id.imv_level);
        workLayout = (RelativeLayout) view.findViewById(R.id.rl_work);
        workImage = (ImageView) view.findViewById(R.id.imv_work);
        workName = (TextView) view.findViewById(R.id.tv_work);
        workScore = (TextView) view.findViewById(R.id.tv_score);
        workLevel = (TextView) view.findViewById(R.id.tv_level);
        moreButton = (FrameLayout) view.findViewById(R.id.more_button);
        desc = (CollapsibleTextView) view.findViewById(R.id.desc);
        progress = (CircleProgressBar) view.findViewById(R.id.circle_pb);
        videoView = (CustomVideoView) view.findViewById(R.id.videoview_test);
        picLayout = (RelativeLayout) view.findViewById(R.id.rl_pic);
        distance = (TextView) view.findViewById(R.id.distance);
        timeText = (TextView) view.findViewById(R.id.timestr);
        loading = (RotateLoading) view.findViewById(R.id.rotateLoading);
        controlLayout = (FrameLayout) view.findViewById(R.id.fl_control);
        stickyIcon = (ImageView) view.findViewById(R.id.imv_sticky);
      }
    }
  }
}
