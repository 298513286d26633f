/*
 * Renders a question-and-answer thread in a RecyclerView. Each entry gets one row, typed by its
 * content as video, voice, pictures or plain text, and a footer row is counted only while the
 * inherited finished flag is set. setItems or setDetail fill the entry list, and binding reads
 * qaDetail for the asker and answerer ids and the user map, so a detail must be set before entry
 * rows are bound. One shared voice player and the fields playingPosition, videoPlaying,
 * returningFromFullScreen and videoView hold playback state across rows. Taps and player callbacks
 * change that state and then call notifyDataSetChanged, so every row is redrawn from it.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.AudioUtil;
import me.evtatia.app.util.CacheUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.model.QaDetail;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.FullscreenVideoActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.adapter.FeedRecyclerAdapter;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.CustomVideoView;
import me.evtatia.app.ui.widget.FullScreenVideoView;
import me.evtatia.app.ui.widget.VideoControllerView;
import me.evtatia.app.ui.widget.wheel.NoScrollGirdView;
import me.evtatia.app.widget.RotateLoading;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * Holders are created per view type from getItemViewType, and all entry rows share
 * BaseViewHolder's header views (avatar, name, role, time, text), with the media part added by a
 * subclass.
 */
public class QaDetailAdapter extends BaseRefreshAdapter implements MediaPlayer.OnCompletionListener {

    /**
     * Single player for every voice row; isCurrentFile on it decides which row shows the playing
     * animation.
     */
    AudioUtil voicePlayer = new AudioUtil();
    /**
     * Entries in display order; adapter position i maps to items.get(i), and the footer comes
     * after the last entry.
     */
    private final List items = new ArrayList<>();

    private Context context;

    /**
     * Source of the answerer id (getAuid), the asker id (getQuid) and the user map keyed by uid as
     * a string; binding an entry row reads it without a null check.
     */
    private QaDetail qaDetail;
    /**
     * Answerer data for the bar on row 0; it stays null when none is given, which keeps that bar
     * hidden.
     */
    private AnswerHeader header;

    /**
     * The list is filled before context is stored, and the player's completion listener is
     * registered here so that a clip ending rebinds the rows.
     */
    public QaDetailAdapter(Context context, RecyclerView recyclerView, QaDetail detail, AnswerHeader answerDetail) {
        super(recyclerView);
        if (null != detail) {
            qaDetail = detail;
            setItems(qaDetail.getList(), true);
        }

        if (null != answerDetail) {
            this.header = answerDetail;
        }

        if (null != voicePlayer) {
            voicePlayer.setOnCompletionListener(this);
        }
        this.context = context;
    }

    /**
     * Replaces the whole entry list with the detail's list; a null detail is ignored and the
     * current data stays.
     */
    public void setDetail(QaDetail detail) {
        if (null != detail) {
            qaDetail = detail;
            setItems(qaDetail.getList(), true);
        }
    }

    /**
     * With isRefresh true the list is replaced, otherwise newBuyList is appended; a null list adds
     * nothing but still triggers a full rebind. Example: 5 entries plus an append of 3 give 8
     * entry rows, plus the footer if finished.
     */
    public void setItems(List newBuyList, boolean isRefresh) {
        if (isRefresh) {
            items.clear();
        }

        if (null != newBuyList) {
            items.addAll(newBuyList);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside 0 to 4; getItemViewType only yields those five.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                FooterViewHolder footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                holder = footerHolder;
                // The footer holder is also stored in the inherited footerHolder field.
                this.footerHolder = footerHolder;
                break;
            case 1:
                holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qadetail_item_text, parent, false));
                break;
            case 2:
                holder = new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qadetail_item_pic, parent, false));
                break;
            case 3:
                holder = new VoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qadetail_item_voice, parent, false));
                break;
            case 4:
                holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qadetail_item_video, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Adapter position of the row that should play its video inline, or -1 for none. The play
     * button sets it; a full-screen toggle, completion and the stop callback clear it.
     */
    private int playingPosition = -1;
    /**
     * Only ever set to -1 in this class, while the resume branch in the playing row needs it above
     * zero.
     */
    protected int lastPlayingPosition = -1;

    /**
     * Set when a full-screen toggle left the inline player; the playing row clears it after
     * starting.
     */
    protected boolean returningFromFullScreen = false;
    protected boolean videoPlaying = false;

    protected VideoControllerView videoController;

    /**
     * Video view of the most recently bound video row; the prepared and completion callbacks act
     * on this field, not on their own holder's view.
     */
    private CustomVideoView videoView;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BaseViewHolder) {
            final BaseViewHolder baseHolder = (BaseViewHolder) holder;
            final QaDetail.DetailListEntity entity = (QaDetail.DetailListEntity) getItem(position);
            if (null != entity) {
                ((BaseViewHolder) holder).container.setTag(position);
                ((BaseViewHolder) holder).avatarView.setTag(position);

                // The answerer's uid is checked first; the asker's uid shows as asker on row 0 and
                // as a follow-up on later rows. A uid matching neither leaves roleView as it was.
                if (entity.getUid() == qaDetail.getAuid()) {
                    ((BaseViewHolder) holder).roleView.setText("[回答者]");
                    ((BaseViewHolder) holder).roleView.setTextColor(context.getResources().getColor(R.color.text_color_brown));
                } else if (entity.getUid() == qaDetail.getQuid()) {
                    ((BaseViewHolder) holder).roleView.setTextColor(context.getResources().getColor(R.color.text_color_green_2));
                    ((BaseViewHolder) holder).roleView.setText(position == 0 ? "[提问者]" : "[追问]");
                }

                // The answerer bar is filled only on the first row and only when both avatar and
                // name are present. It is hidden on every other row, so a recycled holder does not
                // keep it visible.
                if (position == 0 && null != header && !TextUtils.isEmpty(header.avatar) && !TextUtils.isEmpty(header.name)) {
                    baseHolder.bottomBar.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageDefault(context, baseHolder.answerImageView, header.avatar);
                    String title = header.name;
                    // Names longer than 8 characters are cut to 7 plus an ellipsis, so a
                    // 10-character name shows its first 7 characters, the ellipsis, then the
                    // answer suffix; an 8-character name stays whole.
                    if (!TextUtils.isEmpty(title) && title.length() > 8) {
                        title = title.substring(0, 7) + "…";
                    }
                    title = title + "（回答）";
                    baseHolder.answerTextView.setText(title);
                    // A rating of zero or below hides the rating bar.
                    if (header.rating > 0) {
                        baseHolder.ratingBar.setVisibility(View.VISIBLE);
                        baseHolder.ratingBar.setRating((float)header.rating);
                    } else {
                        baseHolder.ratingBar.setVisibility(View.GONE);
                    }
                } else {
                    baseHolder.bottomBar.setVisibility(View.GONE);
                }

                // user_map keys are uid strings, hence the concatenation with an empty string;
                // with no entry, the avatar, name and badges keep what the holder last showed.
                QaDetail.UserEntity user = qaDetail.getUser_map().get("" + entity.getUid());
                if (null != user) {
                    ImageLoader.loadImageDefault(context, baseHolder.avatarView, user.avatar);
                    ImageLoader.bindUserName(baseHolder.nicknameView, user.nickname, user.sex, user.vip_level);
                    // The VIP badge is only set for a level above zero, while the teacher icon is
                    // also hidden for a level of zero.
                    if (user.vip_level > 0) {
                        ImageLoader.setVipLevel(baseHolder.vipView, user.vip_level);
                    }
                    if (user.teacher_level > 0) {
                        ImageLoader.setTeacherIcon(((BaseViewHolder) holder).masterIcon, user.teacher_level);
                        ((BaseViewHolder) holder).masterIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((BaseViewHolder) holder).masterIcon.setVisibility(View.GONE);
                    }
                }

                // getTime is cast to long and turned into relative text by TimeUtil.
                String time = TimeUtil.timeAgo((long) entity.getTime());
                baseHolder.timeView.setText(time);
                // Empty content hides the text view, so media-only entries take no space for it.
                if (!TextUtils.isEmpty(entity.getContent())) {
                    baseHolder.descView.setVisibility(View.VISIBLE);
                    baseHolder.descView.setText(entity.getContent());
                } else {
                    baseHolder.descView.setVisibility(View.GONE);
                }


                // PicViewHolder, VideoViewHolder and VoiceViewHolder all extend BaseViewHolder, so
                // the shared header is bound above and only the media part is bound here.
                if (holder instanceof PicViewHolder) {
                    FeedRecyclerAdapter.PicAdapter picAdapter = new FeedRecyclerAdapter.PicAdapter(context, entity.getPics());
                    // Exactly four pictures use a 2x2 grid; any other count uses three columns, so
                    // 5 pictures give rows of 3 and 2.
                    if (entity.getPics().size() == 4) {
                        ((PicViewHolder) holder).picGrid.setNumColumns(2);
                    } else {
                        ((PicViewHolder) holder).picGrid.setNumColumns(3);
                    }
                    ((PicViewHolder) holder).picGrid.setAdapter(picAdapter);
                    ((PicViewHolder) holder).picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int tempPosition, long id) {
                            // The gallery opens on getPics_raw at the tapped index while the grid
                            // shows getPics, so both lists must have the same order and length.
                            context.startActivity(FullScreenPictureActivity.newImageListIntent(context, entity.getPics_raw(), tempPosition));
                        }
                    });
                }
                else if (holder instanceof VideoViewHolder) {
                    // The cover comes from the first raw picture, else the first picture; with
                    // neither, picView keeps its previous image.
                    if (!ListUtils.isEmpty(entity.getPics_raw())) {
                        ImageLoader.loadImageDefault(context, ((VideoViewHolder) holder).picView, entity.getPics_raw().get(0));
                    } else if (!ListUtils.isEmpty(entity.getPics())) {
                        ImageLoader.loadImageDefault(context, ((VideoViewHolder) holder).picView, entity.getPics().get(0));
                    }

                    // Stored in the shared field, which the callbacks set below read later.
                    videoView = ((VideoViewHolder) holder).videoView;

                    ((VideoViewHolder) holder).picContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the cover opens full screen with a fixed 480 by 640 size
                            // instead of the measured view size.
                            context.startActivity(FullscreenVideoActivity.createSizedIntent(context, entity.getVideo(),
                                    480, 640, true, 0));
                        }
                    });
                    ((VideoViewHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks this row as the one to play and rebinds everything, so this
                            // row enters the playing branch and any other video row falls back to
                            // its cover; position is the value captured at bind time.
                            playingPosition = position;
                            lastPlayingPosition = -1;
                            notifyDataSetChanged();
                        }
                    });

                    videoView.setOnToggleFullScreen(new FullScreenVideoView.OnToggleFullScreenListener() {
                        @Override
                        public void onToggleFullScreen(boolean isFullScreen, int orientation) {
                            // Inline playback is cleared and the rows rebound before the
                            // full-screen activity starts; the size passed is the inline view's
                            // current width and height.
                            playingPosition = -1;
                            videoPlaying = false;
                            returningFromFullScreen = true;
                            ((VideoViewHolder) holder).loading.stop();
                            notifyDataSetChanged();
                            int videoWidth = ((VideoViewHolder) holder).videoView.getWidth();
                            int videoHeight = ((VideoViewHolder) holder).videoView.getHeight();
                            context.startActivity(FullscreenVideoActivity.createSizedIntent(context, entity.getVideo(),
                                    videoWidth, videoHeight, true, 0));
                        }
                    });
                    // A rebind of the row whose video is playing (a voice clip tapped or ended)
                    // leaves its playback as it is.
                    if (playingPosition == position && videoView.isPlaying()) {
                        return;
                    }
                    // Every rebind that is not the running row resets the view and restores the
                    // play button, so a recycled holder does not keep another row's video.
                    videoView.reset();
                    videoView.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).playButton.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).playButton.setImageResource(R.drawable.feed_item_video_play);
                    // onStop only clears playingPosition without a rebind, so the row's look
                    // changes at the next rebind.
                    videoView.setListener(new CustomVideoView.PlayStateListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onStop() {
                            playingPosition = -1;
                        }
                    });

                    if (playingPosition == position) {
                        // A new controller is made on each bind of the playing row.
                        videoController = new VideoControllerView(context);
                        ((VideoViewHolder) holder).loading.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).loading.start();
                        videoView.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).playButton.setVisibility(View.INVISIBLE);
                        ((VideoViewHolder) holder).picView.setVisibility(View.INVISIBLE);
                        // After a play tap lastPlayingPosition is -1, so this hides and resets the
                        // view; it is made visible again below before starting.
                        if (videoPlaying || lastPlayingPosition == -1) {
                            if (videoView != null) {
                                videoView.setVisibility(View.GONE);
                                videoView.reset();
                            }
                        }

                        // Each touch-down toggles the controller, and returning true consumes
                        // every touch event on the view.
                        videoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (videoController.isShowing()) {
                                            videoController.hide();
                                        } else {
                                            videoController.show();
                                        }
                                        break;
                                }
                                return true;
                            }
                        });

                        videoView.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).picView.setVisibility(View.INVISIBLE);

                        videoView.setMediaController(videoController);
                        videoController.show();
                        videoView.setFullScreen(false);
                        videoView.requestFocus();
                        videoView.start();
                        // The resume branch needs lastPlayingPosition above zero and a return from
                        // full screen; otherwise the cached path from CacheUtil is loaded. Both
                        // branches end with videoPlaying set and the full-screen flag cleared.
                        if (lastPlayingPosition > 0 && returningFromFullScreen) {
                            videoView.start();
                            returningFromFullScreen = false;
                            videoPlaying = true;
                        } else {
                            videoView.setVideoPath(CacheUtil.getCachedPath(entity.getVideo()));
                            returningFromFullScreen = false;
                            videoPlaying = true;
                        }

                        // On completion the video is rewound, reset and all playback state
                        // cleared, and the rebind shows the cover and play button again.
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (videoView != null) {
                                    videoView.seekTo(0);
                                    videoView.reset();
                                    playingPosition = -1;
                                    returningFromFullScreen = false;
                                    videoPlaying = false;
                                    notifyDataSetChanged();
                                }
                            }
                        });

                        // Playback starts once the media is prepared, and the spinner started
                        // above is hidden here.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                ((VideoViewHolder) holder).loading.setVisibility(View.GONE);
                                ((VideoViewHolder) holder).loading.stop();
                                videoView.start();
                            }
                        });

                    } else {
                        ((VideoViewHolder) holder).playButton.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).playButton.setImageResource(R.drawable.feed_item_video_play);
                        ((VideoViewHolder) holder).picView.setVisibility(View.VISIBLE);
                        // Rows that are not playing show the cover and play button, with the video
                        // view gone.
                        videoView.setVisibility(View.GONE);
                    }
                }
                else if (holder instanceof VoiceViewHolder) {
                    // A duration of zero or less shows no length and keeps the current width.
                    if (entity.getDuration() > 0) {
                    	((VoiceViewHolder) holder).lengthView.setText(entity.getDuration() + "\"");
                        // Bubble width grows with duration: 48dp plus screen width times duration
                        // over 120, held at half the screen above 60. On a 1080 px screen, 30
                        // gives 48dp + 270 px and 60 or more gives 48dp + 540 px; 10 or less
                        // leaves the width as set before.
                        if (entity.getDuration() > 60) {
                            ViewGroup.LayoutParams params = ((VoiceViewHolder) holder).voiceContainer.getLayoutParams();
                            params.width = DisplayUtils.dpToPx(48) + DisplayUtils.getScreenWidth() / 2;
                            ((VoiceViewHolder) holder).voiceContainer.setLayoutParams(params);
						} else if (entity.getDuration() > 10){
                            ViewGroup.LayoutParams params = ((VoiceViewHolder) holder).voiceContainer.getLayoutParams();
                            // Integer math multiplies before dividing, so 1080 * 25 / 120 gives
                            // 225.
                            params.width = DisplayUtils.dpToPx(48) + DisplayUtils.getScreenWidth() * entity.getDuration() / 120;
                            ((VoiceViewHolder) holder).voiceContainer.setLayoutParams(params);
						}
                    }
                    // Only the row whose audio is the player's current file, while it plays, shows
                    // the animated icon; every other voice row gets the static image on rebind.
                    if (null != voicePlayer && voicePlayer.isPlaying() && voicePlayer.isCurrentFile(entity.getAudio())) {
                        ((VoiceViewHolder) holder).voiceIcon.setImageResource(R.anim.qa_voice_anims);
                        AnimationDrawable drawable = (AnimationDrawable) ((VoiceViewHolder) holder).voiceIcon.getDrawable();
                        drawable.start();
                    } else {
                        ((VoiceViewHolder) holder).voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
                    }
                    ((VoiceViewHolder) holder).voiceContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the clip that is playing releases the player; tapping any
                            // other clip loads it into the shared player and plays it. The rebind
                            // then moves the animation to the matching row.
                            if (voicePlayer.isPlaying() && voicePlayer.isCurrentFile(entity.getAudio())) {
                                voicePlayer.releasePlayer();
                            } else {
                                voicePlayer.setDataSource(entity.getAudio());
                                voicePlayer.play();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        else if (holder instanceof FooterViewHolder) {
            // The footer row has no entry and is updated through resetFooter from the base
            // adapter.
            resetFooter();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the entries plus one footer row only while finished is true, so 6 entries give 7
        // when finished and 6 otherwise.
        int count = 0 + items.size();
        if (finished) {
            count++;
        }
        return count;
    }

    // 0: footer, 1: text, 2: pictures, 3: voice, 4: video
    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end of items are the footer. The rest go by priority video,
        // audio, pictures, text, so an entry with both audio and pictures is a voice row and its
        // pictures are not shown; a null entry is text.
        int type = 0;
        if (!ListUtils.isEmpty(items) && position < items.size()) {
            QaDetail.DetailListEntity entity = (QaDetail.DetailListEntity) getItem(position);
            if (null != entity) {
                if (!TextUtils.isEmpty(entity.getVideo())) {
                    type = 4;
                } else if (!TextUtils.isEmpty(entity.getAudio())) {
                    type = 3;
                } else if (!ListUtils.isEmpty(entity.getPics())) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else {
                type = 1;
            }
        }
        return type;
    }

    private Object getItem(int position) {
        // Null for any position outside items, the footer position included.
        return !ListUtils.isEmpty(items) && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void setRefreshListener(OnRefreshListener refreshListener) {
        super.setRefreshListener(refreshListener);
    }

    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        notifyDataSetChanged();
    }

    /**
     * Clicks on the container and avatar read the adapter position from the view tags set in
     * onBindViewHolder.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RelativeLayout container;
        protected CircleImageView avatarView;
        protected TextView nicknameView;
        protected TextView timeView;
        protected ImageView masterIcon;
        protected TextView descView;
        protected RelativeLayout bottomBar;
        protected TextView roleView;
        protected CircleImageView answerImageView;
        protected TextView answerTextView;
        protected RatingBar ratingBar;
        protected ImageView vipView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            masterIcon = (ImageView) itemView.findViewById(R.id.imv_master);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            bottomBar = (RelativeLayout) itemView.findViewById(com.hyphenate.easeui.R.id.rl_bottom);
            roleView = (TextView) itemView.findViewById(R.id.tv_role);
            answerImageView = (CircleImageView) itemView.findViewById(R.id.imv_answer);
            answerTextView = (TextView) itemView.findViewById(R.id.tv_answer);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_answer);
            vipView = (ImageView) itemView.findViewById(R.id.imv_vip);

            // Hidden until the bind of row 0 shows it.
            bottomBar.setVisibility(View.GONE);

            container.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.equals(container)) {
                // A missing or non-Integer tag ends the click.
                if (null == v.getTag() || !(v.getTag() instanceof Integer)) {
                    return;
                }

                QaDetail.DetailListEntity entity = (QaDetail.DetailListEntity) getItem((int)v.getTag());

                if (null == entity) {
                    return;
                }
            } else if (v.equals(avatarView)) {
                if (null == v.getTag() || !(v.getTag() instanceof Integer)) {
                    return;
                }
                QaDetail.DetailListEntity entity = (QaDetail.DetailListEntity) getItem((int)v.getTag());
                if (null == entity) {
                    return;
                }
                // Opens the author's profile; with no user map entry the name and avatar are
                // passed as empty strings, and isTeacher is true when the author is the answerer.
                QaDetail.UserEntity user = qaDetail.getUser_map().get("" + entity.getUid());
                Intent intent = UserProfileActivity.createIntent(context, entity.getUid(), null == user ? "" : user.nickname, null == user ? "" : user.avatar);
                intent.putExtra("isTeacher", qaDetail.getAuid() == entity.getUid());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Adds the picture grid, which is filled with a PicAdapter on bind.
     */
    class PicViewHolder extends BaseViewHolder {
        protected NoScrollGirdView picGrid;

        public PicViewHolder(View itemView) {
            super(itemView);
            picGrid = (NoScrollGirdView) itemView.findViewById(R.id.pic_list);
        }
    }

    /**
     * voiceContainer is the tappable bubble whose width bind derives from the duration.
     */
    class VoiceViewHolder extends BaseViewHolder {
        protected TextView lengthView;
        protected ImageView voiceIcon;
        protected RelativeLayout voiceContainer;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            lengthView = (TextView) itemView.findViewById(R.id.tv_length);
            voiceIcon = (ImageView) itemView.findViewById(R.id.imv_voice);
            voiceContainer = (RelativeLayout) itemView.findViewById(R.id.rl_voice);
        }
    }

    /**
     * Holds the cover image, play button, inline video view and spinner; bind switches between the
     * cover and the video view.
     */
    class VideoViewHolder extends BaseViewHolder {
        protected ImageView picView;
        protected RelativeLayout picContainer;
        protected ImageView playButton;
        CustomVideoView videoView;
        private RotateLoading loading;

        public VideoViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.pic);
            picContainer = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
            playButton = (ImageView) itemView.findViewById(R.id.imv_play);
            videoView = (CustomVideoView) itemView.findViewById(R.id.videoview_test);
            loading = (RotateLoading)itemView.findViewById(R.id.rotateLoading);
        }
    }

    /**
     * Answerer summary shown in the bar on row 0, with the rating displayed only when above zero.
     */
    public static class AnswerHeader {
        public String name;
        public String avatar;
        public double rating;
    }

}
