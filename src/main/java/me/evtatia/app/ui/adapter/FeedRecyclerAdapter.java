/*
 * Shows a refreshable RecyclerView feed of posts with ad entries merged in, and handles taps,
 * likes, the per-post menu and post deletion. Callers load posts through setFeeds and ads through
 * updateAds, and both rebuild displayFeeds, the list every binding and view-type lookup reads.
 * Rows come in three kinds: post (2), ad (1), and a trailing footer (3) that is counted only once
 * the base adapter's finished flag is set. Likes are updated on screen at once and sent in the
 * background. Deletion is a request whose reply comes back through WrhHandleMessage and may ask
 * the user to confirm before a second delete call.
 */
package me.evtatia.app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.DistanceFormat;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MenuPopup;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.model.AdvertisementType;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.PicHot;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.EvtaTiaCompetitionsActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.CircleProgressBar;
import me.evtatia.app.ui.widget.CollapsibleTextView;
import me.evtatia.app.ui.widget.CustomVideoView;
import me.evtatia.app.ui.widget.wheel.NoFocusTextView;
import me.evtatia.app.widget.AsyncImageView;
import me.evtatia.app.widget.RotateLoading;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class FeedRecyclerAdapter extends BaseRefreshAdapter implements MessageListener {
    /**
     * Set by setHotPics, which only stores the list and redraws.
     */
    protected List<PicHot> hotPics;
    protected BaseFragmentActivity activity;
    /**
     * Kept sorted with the AdvertisementType ordering so that rebuildDisplayList inserts ads in a
     * stable order.
     */
    protected List<AdvertisementType> adTypes = new ArrayList<>();
    private Dialog dialog;
    /**
     * Handler given to the delete requests so that their replies reach WrhHandleMessage on this
     * adapter.
     */
    private WeakHandler<FeedRecyclerAdapter> callbackHandler = new
            WeakHandler<FeedRecyclerAdapter>(this);
    /**
     * Post whose deletion is in progress, read again when the reply arrives; a newer delete
     * request replaces it.
     */
    private FeedSimpleInfo selectedFeed;
    /**
     * Posts exactly as loaded, with no ads, used for lookups by id.
     */
    protected List<FeedSimpleInfo> feeds = new ArrayList<>();
    /**
     * Posts with ads inserted, rebuilt from feeds and adTypes; adapter positions below its size
     * index into it.
     */
    protected List<FeedSimpleInfo> displayFeeds = new ArrayList<>();

    public FeedRecyclerAdapter(BaseFragmentActivity activity, RecyclerView recyclerView,
                               OnRefreshListener onRefreshListener) {
        super(recyclerView);
        this.activity = activity;
        this.refreshListener = onRefreshListener;
    }

    public void setHotPics(List<PicHot> list) {
        this.hotPics = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the ad list, with null treated as no ads, and re-merges only when posts are loaded,
     * since before that setFeeds does the merge.
     */
    public void updateAds(List<AdvertisementType> list) {
        adTypes.clear();
        if (list != null) {
            adTypes.addAll(list);
        }
        if (!adTypes.isEmpty()) {
            Collections.sort(this.adTypes);
        }
        if (!ListUtils.isEmpty(feeds)) {
            rebuildDisplayList();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists so that no stale post or ad row stays bound.
     */
    public void clearFeeds() {
        if (!ListUtils.isEmpty(this.feeds)) {
            this.feeds.clear();
        }
        this.displayFeeds.clear();
        notifyDataSetChanged();
    }

    /**
     * The view types match getItemViewType: 1 ad, 2 post, 3 footer. Any other value yields a null
     * holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            viewHolder = new AdViewHolder(View.inflate(activity, R.layout.adapter_advertise_item,
                    null));
        } else if (viewType == 2) {
            viewHolder = new FeedItemViewHolder(View.inflate(activity, R.layout
                    .adapter_feed_item, null));
        } else if (viewType == 3) {
            // The footer is created with the parent so layout params apply, and it is also kept in
            // footerHolder so the base adapter can update it.
            FooterViewHolder footerViewHolder = new FooterViewHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout
                    .z_footer_view, parent, false), recyclerView, refreshListener);
            viewHolder = footerViewHolder;
            this.footerHolder = footerViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so every optional part is hidden and reset first and then shown
        // again only by the branches that need it; without this a row would keep images, play
        // icons or grids from an earlier post.
        if (holder instanceof FeedItemViewHolder) {
            final FeedSimpleInfo feed = displayFeeds.get(position);
            final FeedItemViewHolder feedHolder = (FeedItemViewHolder) holder;
            feedHolder.beatImage.setVisibility(View.GONE);
            feedHolder.stickyImage.setVisibility(View.GONE);
            feedHolder.workLayout.setVisibility(View.GONE);
            feedHolder.progressBar.setVisibility(View.GONE);
            feedHolder.playImage.setVisibility(View.GONE);
            feedHolder.picLayout.setVisibility(View.GONE);
            feedHolder.infoLayout.setVisibility(View.GONE);
            feedHolder.loading.setVisibility(View.GONE);
            feedHolder.playImage.clearAnimation();
            feedHolder.picList.setVisibility(View.GONE);
            feedHolder.picImage.setVisibility(View.GONE);
            feedHolder.distance.setVisibility(View.GONE);
            feedHolder.description.setVisibility(View.GONE);
            feedHolder.playImage.setTag("");
            // Stops any pending avatar load for the previous post so that it cannot land on this
            // row.
            Picasso.with(activity).cancelRequest(feedHolder.avatar);
            feedHolder.levelText.setText("");
            feedHolder.levelText.setBackgroundResource(Levels.getLevelIcon(feed.getLevel()));
            feedHolder.workTitle.setText(feed.getWorks_name());
            if (feed.isGem()) {
                feedHolder.beatImage.setVisibility(View.VISIBLE);
            }
            // Liking needs a logged-in user; checkLoginAndRedirect decides, and on refusal a toast
            // asks the user to log in first.
            final View.OnClickListener itemClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity.checkLoginAndRedirect()) {
                        toggleLike(feed, feedHolder.likeCount);
                    } else {
                        ToastUtil.showToast("请登录以后点赞");
                    }
                }
            };
            if (feed.isTop()) {
                feedHolder.stickyImage.setVisibility(View.VISIBLE);
            }
            // A post with media is shown by media_type: 0 for work or audio posts chosen by type,
            // 1 for video; a post without media falls through to the picture grid or a single
            // picture.
            if (!TextUtils.isEmpty(feed.getMedia())) {
                if (feed.getMedia_type() == 0) {
                    if (feed.getType() < 4) {
                        // A work post with no picture or only one shows the work card with name,
                        // score, level and thumbnail instead of a picture.
                        if (ListUtils.isEmpty(feed.getPics()) || feed.getPics().size() <= 1) {
                            feedHolder.workLayout.setVisibility(View.VISIBLE);
                            feedHolder.workName.setText(feed.getWorks_name());
                            feedHolder.workScore.setText(feed.getWorks_score() + "");
                            feedHolder.workLevel.setText(feed.getWorks_level());
                            ImageLoader.loadImageDefault(activity, feedHolder.workImage, feed.getWorks_thumb());
                        } else {
                            feedHolder.picImage.setVisibility(View.VISIBLE);
                            feedHolder.picLayout.setVisibility(View.VISIBLE);
                            feedHolder.infoLayout.setVisibility(View.VISIBLE);
                            // Level text then the score rounded to a whole number with the 分
                            // suffix, so a score of 87.6 shows as 88分.
                            feedHolder.workInfo.setText(feed.getWorks_level() + " " + Math.round(feed
                                    .getWorks_score()) + "分");
                            feedHolder.playImage.setVisibility(View.VISIBLE);
                            feedHolder.playImage.setImageResource(R.drawable.feedbofang);
                            ImageLoader.loadImageDefault(activity, feedHolder.picImage, feed
                                    .getPics().get(0));
                        }
                    } else if (feed.getType() == 4) {
                        feedHolder.picImage.setVisibility(View.VISIBLE);
                        feedHolder.picLayout.setVisibility(View.VISIBLE);
                        feedHolder.infoLayout.setVisibility(View.VISIBLE);
                        feedHolder.workInfo.setText(R.string.feed_type_audio);
                        Picasso.with(activity).cancelRequest(feedHolder.picImage);
                        ImageLoader.loadImageDefault(activity, feedHolder.picImage,
                                feed.getPics_raw().get(0));
                        feedHolder.picImage.setTag(new Boolean(false));
                        feedHolder.playImage.setVisibility(View.VISIBLE);
                        feedHolder.playImage.setImageResource(R.drawable.feedbofang);
                    }
                } else if (feed.getMedia_type() == 1) {
                    // Video posts show the thumbnail URL of the work image; for types below 4 the
                    // fixed video label is overwritten with the level and rounded score.
                    ImageLoader.loadImageDefault(activity, feedHolder.picImage,
                            ImageLoader.toThumbUrl(feed.getWorks_thumb()));
                    feedHolder.infoLayout.setVisibility(View.VISIBLE);
                    feedHolder.workInfo.setText(R.string.feed_type_video);
                    if (feed.getType() < 4) {
                        feedHolder.workInfo.setText(feed.getWorks_level() + " " + Math.round(feed
                                .getWorks_score()) + "分");
                    }
                    feedHolder.picImage.setVisibility(View.VISIBLE);
                    feedHolder.picLayout.setVisibility(View.VISIBLE);
                    feedHolder.playImage.setVisibility(View.VISIBLE);
                    feedHolder.playImage.setImageResource(R.drawable.feed_item_video_play);
                }
            } else if (feed.getPics() != null && feed.getPics().size() > 1) {
                feedHolder.picList.setVisibility(View.VISIBLE);
                PicAdapter adapter = new PicAdapter(activity, feed.getPics());
                if (feed.getPics().size() == 4) {
                    feedHolder.picList.setNumColumns(2);
                } else {
                    feedHolder.picList.setNumColumns(3);
                }
                feedHolder.picList.setAdapter(adapter);
                final FeedSimpleInfo feedSimpleInfo = feed;
                feedHolder.picList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A system post whose link list has a non-empty href at the tapped index
                        // opens that link; other taps open the raw pictures full screen at the
                        // tapped index.
                        if (feedSimpleInfo.isSysposts() &&
                                !ListUtils.isEmpty(feedSimpleInfo.getLink())
                                && position < feedSimpleInfo.getLink().size()
                                && feedSimpleInfo.getLink().get(position) != null && !TextUtils.isEmpty
                                (feedSimpleInfo.getLink().get(position).getHref())) {
                            try {
                                AdvertisementType advertisementType = feedSimpleInfo.getLink()
                                        .get(0);
                                if (position < feedSimpleInfo.getLink().size()) {
                                    advertisementType = feedSimpleInfo.getLink().get(position);
                                }
                                if (advertisementType == null) {
                                    advertisementType = feedSimpleInfo.getLink().get(0);
                                }
                                String href = advertisementType.getHref();
                                if (!href.startsWith("http://") && !href.startsWith("https://")) {
                                    href = "http://" + href;
                                }
                                // The inside, intype and inid query values choose the target:
                                // inside equal to 1 with a known intype opens an in-app screen,
                                // any other link opens a web page.
                                String inside = WebPageActivity.getQueryValue(href, "inside");
                                String intype = WebPageActivity.getQueryValue(href, "intype");
                                String inid = WebPageActivity.getQueryValue(href, "inid");
                                boolean isInside = !TextUtils.isEmpty(inside) && Integer
                                        .valueOf(inside) == 1;
                                int intypeInt = -1;
                                if (!TextUtils.isEmpty(inside)) {
                                    intypeInt = Integer.valueOf(intype);
                                }
                                // In-app links open the matching screen, everything else a web page
                                if (isInside && (intypeInt == 1 || intypeInt == 2 || intypeInt == 3 ||
                                        intypeInt == 4 || intypeInt == 7 || intypeInt == 9 || intypeInt == 10)) {
                                    // intype 1 or 2 opens DetailsActivity (2 sets its flag); 3, 9
                                    // and 10 open post detail, passing 2 for 10 and 3 otherwise; 4
                                    // opens the profile of user inid; 7 opens the competitions
                                    // screen.
                                    if (intypeInt != 1 && intypeInt != 2) {
                                        if (intypeInt != 3 && intypeInt != 9 && intypeInt != 10) {
                                            if (intypeInt == 4) {
                                                activity.startActivity(UserProfileActivity
                                                        .createIntent(activity, Long.valueOf
                                                                (inid), "", ""));
                                            } else {
                                                activity.startActivity
                                                        (EvtaTiaCompetitionsActivity
                                                                .createIntent(activity, inid));
                                            }
                                        } else {
                                            activity.startActivity(FeedDetailActivity.createIntent(activity, inid, null, EvtaTiaApplication.getInstance()
                                                    .getUid(), intypeInt == 10 ? 2 : 3));
                                        }
                                    } else {
                                        activity.startActivity(DetailsActivity
                                                .createIntent(activity, inid, intypeInt == 2));
                                    }
                                } else {
                                    // Web fallback passes the link title and allows sharing only
                                    // when sinfo is exactly "1".
                                    activity.startActivity(WebPageActivity.buildShareIntent
                                            (activity, href, advertisementType.getTitle(),
                                                    "1".equals(advertisementType.getSinfo())));
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            activity.startActivity(FullScreenPictureActivity
                                    .newImageListIntent(activity, feedSimpleInfo
                                            .getPics_raw(), position));
                        }
                    }
                });
            } else {
                if (!ListUtils.isEmpty(feed.getPics_raw())) {
                    feedHolder.picImage.setVisibility(View.VISIBLE);
                    feedHolder.picLayout.setVisibility(View.VISIBLE);
                    Picasso.with(activity).cancelRequest(feedHolder.picImage);
                    ImageLoader.loadImageDefault(activity, feedHolder.picImage,
                            feed.getPics().get(0));
                    feedHolder.picImage.setTag(new Boolean(false));
                }
            }
            // Type 5 posts open their first link by the same intype rules as the grid, or the
            // first raw picture full screen when they have no usable link; every other type opens
            // post detail.
            feedHolder.picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.getType() == 5) {
                        if (feed.isSysposts() && !ListUtils.isEmpty(feed.getLink()) && feed
                                .getLink().get(0) != null && !TextUtils.isEmpty(feed.getLink
                                ().get(0).getHref())) {
                            AdvertisementType advertisementType = feed.getLink().get(0);
                            String href = advertisementType.getHref();
                            if (!href.startsWith("http://") && !href.startsWith("https://")) {
                                href = "http://" + href;
                            }
                            String inside = WebPageActivity.getQueryValue(href, "inside");
                            String intype = WebPageActivity.getQueryValue(href, "intype");
                            String inid = WebPageActivity.getQueryValue(href, "inid");
                            boolean isInside = false;
                            int intypeInt = -1;
                            // Non-numeric inside or intype values are caught here, leaving
                            // isInside false and intypeInt at -1, so the link opens as a web page.
                            try {
                                isInside = !TextUtils.isEmpty(inside) && Integer
                                        .valueOf(inside) == 1;
                                if (!TextUtils.isEmpty(inside)) {
                                    intypeInt = Integer.valueOf(intype);
                                }
                            } catch (NumberFormatException e) {
                            }
                            if (isInside && (intypeInt == 1 || intypeInt == 2 || intypeInt == 3 ||
                                    intypeInt == 4 || intypeInt == 7 || intypeInt == 9 || intypeInt == 10)) {
                                if (intypeInt != 1 && intypeInt != 2) {
                                    if ((intypeInt == 3 || intypeInt == 9 || intypeInt == 10)) {
                                        activity.startActivity(FeedDetailActivity.createIntent(activity, inid, null, EvtaTiaApplication.getInstance()
                                                .getUid(), intypeInt == 10 ? 2 : 3));
                                    } else if (intypeInt == 4) {
                                        activity.startActivity(UserProfileActivity
                                                .createIntent(activity, Long.valueOf(inid), "", ""));
                                    } else {
                                        activity.startActivity(EvtaTiaCompetitionsActivity
                                                .createIntent(activity, inid));
                                    }
                                } else {
                                    activity.startActivity(DetailsActivity
                                            .createIntent(activity, inid, intypeInt == 2));
                                }
                            } else {
                                activity.startActivity(WebPageActivity.buildShareIntent
                                        (activity, href, advertisementType.getTitle(),
                                                "1".equals(advertisementType.getSinfo())));
                            }
                        } else {
                            activity.startActivity(FullScreenPictureActivity
                                    .newSingleImageIntent(activity, feed.getPics_raw
                                            ().get(0)));
                        }
                    } else {
                        activity.startActivity(FeedDetailActivity.createIntentForSysPosts(activity, feed.getId(), feed, feed.getUid(), feed
                                .getType(), feed.isSysposts()));
                    }
                }
            });
            // Avatar, name, sex and VIP badge come from the post; a VIP level above zero also
            // turns the name red.
            ImageLoader.loadImageDefault(activity, feedHolder.avatar, feed.getAvatar());
            ImageLoader.bindUserName(feedHolder.nickname, feed.getNickname(), feed.getSex(), feed.getVip_level());
            ImageLoader.setVipLevel(feedHolder.vipImage, feed.getVip_level());
            if (feed.getVip_level() > 0) {
                feedHolder.nickname.setTextColor(activity.getResources().getColor(R.color.red));
            }
            // The play icon opens post detail; no media is played inside the row.
            feedHolder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(FeedDetailActivity.createIntentForSysPosts(activity, feed.getId(), feed,
                            feed.getUid(), feed.getType(), feed.isSysposts()));
                }
            });
            feedHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserProfileActivity.createIntent(activity, feed.getUid(), feed
                            .getNickname(), feed.getAvatar());
                    activity.startActivity(intent);
                }
            });
            feedHolder.nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserProfileActivity.createIntent(activity, feed.getUid(), feed
                            .getNickname(), feed.getAvatar());
                    activity.startActivity(intent);
                }
            });
            // Distance text is formatted from the post's score; an empty result leaves the view
            // hidden from the reset above.
            String distance = DistanceFormat.formatDistance(feed.getScore());
            if (!TextUtils.isEmpty(distance)) {
                feedHolder.distance.setVisibility(View.VISIBLE);
                feedHolder.distance.setText(distance);
            }
            if (!TextUtils.isEmpty(feed.getContent())) {
                feedHolder.description.setVisibility(View.VISIBLE);
                // Rich text is applied first and Linkify runs on the result, with a link movement
                // method so that links react to taps.
                DisplayUtils.setRichText(feedHolder.description.contentText, feed.getContent(), activity);
                Linkify.addLinks(feedHolder.description.contentText, Linkify.ALL);
                feedHolder.description.setMovementMethod(NoFocusTextView.LinkMovement.getInstance());
            }
            feedHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtils.shareFeed(activity, feed);
                }
            });
            bindLikeState(feed, feedHolder.likeCount);
            feedHolder.likeLayout.setOnClickListener(itemClick);
            feedHolder.shareCount.setText(feed.getShare_count() + "");
            // A negative comment count shows the comments label in place of a number; zero still
            // shows 0.
            if (feed.getComments_count() >= 0) {
                feedHolder.commentCount.setText(String.valueOf(feed.getComments_count()));
            } else {
                feedHolder.commentCount.setText(activity.getString(R.string.comments));
            }
            final View.OnClickListener commentClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedRecyclerAdapter.this.notifyDataSetChanged();
                    activity.startActivity(FeedDetailActivity.createIntentForSysPosts(activity, feed.getId(), feed, feed.getUid(), feed
                            .getType(), feed.isSysposts()));
                }
            };
            feedHolder.commentLayout.setOnClickListener(commentClick);
            String timeStr = "";
            // The poster's own posts use formatSmartTime, all others a relative time-ago text.
            if (EvtaTiaApplication.isCurrentUser((long) feed.getUid())) {
                timeStr = TimeUtil.formatSmartTime((long) feed.getTime());
            } else {
                timeStr = TimeUtil.timeAgo((long) feed.getTime());
            }
            feedHolder.timeText.setText(timeStr);

            // Reset on each bind so that a recycled row does not start with its menu marked as
            // open.
            feedHolder.moreButton.setTag(false);
            feedHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag tracks whether the menu is currently shown
                    if ((boolean) v.getTag()) {
                        MenuPopup.dismiss();
                        v.setTag(false);
                    } else {
                        v.setTag(true);
                        // Own posts get the menu layout with delete, others the layout with flag;
                        // both are handled in showFeedMenu.
                        showFeedMenu(activity, v, EvtaTiaApplication.isCurrentUser((long) feed.getUid()) ? R
                                .layout.feed_menu_my_layout : R.layout
                                .feed_menu_layout, feed, 1);
                    }
                }
            });
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(displayFeeds.get(position));
        } else if (holder instanceof FooterViewHolder) {
            // The footer is refreshed on each bind through the base adapter's resetFooter.
            resetFooter();
        }
    }

    /**
     * The flag item opens feedback for this post with kind 3 and the flag title, and the delete
     * item starts deletion; the menu is dismissed after any click, including clicks on other ids.
     */
    public void showFeedMenu(final Context context, View view, int layoutId, final FeedSimpleInfo feed, int type) {
        MenuPopup.showMenuWithArray(context, view, layoutId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_flag:
                        context.startActivity(FeedbackActivity.createIntent(context, feed.getId(), 3, context
                                .getString(R.string.flag)));
                        break;
                    case R.id.tv_delete:
                        requestDeleteFeed(feed);
                        break;
                }
                MenuPopup.dismiss();
            }
        }, null, type);
    }

    /**
     * Sends the first delete of the post by id and type. The 11 passed to ApiCallBack is the value
     * WrhHandleMessage matches in msg.arg1, and selectedFeed is kept because the handler needs the
     * post again.
     */
    public void requestDeleteFeed(FeedSimpleInfo feed) {
        selectedFeed = feed;
        List<PairMode> parameters = new ArrayList<PairMode>();
        parameters.add(new PairMode("id", feed.getId()));
        parameters.add(new PairMode("type", feed.getType() + ""));
        Api.getInstance().delete("posts", parameters, new Api.ApiCallBack
                (callbackHandler, 11, 0));
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        if (msg.arg1 == 11) {
            if (msg.what == 1) {
                String result = (String) msg.obj;
                // A ranked challenge entry needs confirmation before it is deleted
                if (!TextUtils.isEmpty(result) && result.contains("hasrank")) {
                    dialog = DisplayUtils.createDialog(activity, activity.getString(R.string
                            .app_name), activity.getString(R.string
                            .fdelete_challenge_tips), activity.getString(com.hyphenate.easeui.R.string.delete), null, activity
                            .getString(com.hyphenate.easeui.R.string.cancel), new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(dialog);
                            if (null != selectedFeed) {
                                // The confirmed delete sends the post id, type, mid and work score
                                // through deleteFeed; its reply comes back here under the same tag
                                // 11.
                                Api.getInstance().deleteFeed(selectedFeed.getId(), selectedFeed
                                        .getType(), selectedFeed.getMid(), 1, selectedFeed
                                        .getWorks_score(), 1, new Api
                                        .ApiCallBack(callbackHandler, 11, 0));
                            }
                        }
                    }, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(dialog);
                        }
                    });
                } else {
                    ToastUtil.showToast(R.string.success);
                    // Removal goes out as an event on the application event bus, not through
                    // removeFeed, so every screen listening can drop the post.
                    EvtaTiaApplication.getEventBus().post(new FeedItemRemovedEvent(selectedFeed
                            .getId(), true, false));
                }
            }
        }
    }

    /**
     * The selected state mirrors whether the user has liked the post; a negative count shows the
     * like label in place of a number.
     */
    protected void bindLikeState(FeedSimpleInfo feed, TextView likeCountView) {
        likeCountView.setSelected(feed.isHas_liked());
        if (feed.getLikes_count() >= 0) {
            likeCountView.setText(String.valueOf(feed.getLikes_count()));
        } else {
            likeCountView.setText(activity.getString(R.string.like));
        }
    }

    /**
     * Updates on screen before any server reply: the liked flag flips, the request is sent, and
     * the count moves by one. For example, 4 likes not yet liked becomes liked with 5, and tapping
     * again goes back to 4.
     */
    public void toggleLike(FeedSimpleInfo feed, TextView likeCountView) {
        feed.setHas_liked(!feed.isHas_liked());
        sendLike(feed.getType(), feed.getId(), feed.isHas_liked());
        if (feed.isHas_liked()) {
            feed.setLikes_count(feed.getLikes_count() + 1);
        } else {
            feed.setLikes_count(feed.getLikes_count() - 1);
        }
        bindLikeState(feed, likeCountView);
    }

    /**
     * Liking is a GET and unliking a DELETE on the type's feed URL followed by /like/ and the id;
     * no handler is passed, so the reply is not handled here.
     */
    public static void sendLike(int type, String id, boolean like) {
        String url = Constants.getFeedUrl(type) + "/like/" + id;
        if (!like) {
            Api.getInstance().delete(url, null, (Handler) null);
        } else {
            Api.getInstance().get(url, null, (Handler) null);
        }
    }

    /**
     * With isNew the loaded posts are replaced, otherwise the new page is appended; a null or
     * empty page still rebuilds and redraws, so ads are re-merged either way.
     */
    public void setFeeds(List<FeedSimpleInfo> feeds, boolean isNew) {
        if (isNew) {
            this.feeds.clear();
        }
        if (!ListUtils.isEmpty(feeds)) {
            this.feeds.addAll(feeds);
        }
        rebuildDisplayList();
        notifyDataSetChanged();
    }

    /**
     * Copies like, comment and share counts into the first post with the event's id. A redraw
     * happens whenever posts are loaded, even when no id matches.
     */
    public void onUpdateCount(UpdateCountEvent event) {
        if (!ListUtils.isEmpty(feeds)) {
            for (int i = 0; i < feeds.size(); i++) {
                FeedSimpleInfo info = feeds.get(i);
                if (info.getId().equals(event.getId())) {
                    info.setLikes_count(event.getLikeCount());
                    info.setHas_liked(event.isLiked());
                    info.setComments_count(event.getCommentCount());
                    info.setShare_count(event.getShareCount());
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the post from both lists and stops at once, so the for-each loop does not go on over
     * the list it just changed; ads are never matched because only feeds is searched.
     */
    public void removeFeed(String id) {
        for (FeedSimpleInfo info : feeds) {
            if (info.getId().equals(id)) {
                feeds.remove(info);
                displayFeeds.remove(info);
                notifyDataSetChanged();
                break;
            }
        }
    }

    // Merges the ads into the feeds; an ad with a negative index goes to a random slot among the first ten
    private void rebuildDisplayList() {
        // Starts from a copy of feeds, then inserts each ad in adTypes order. Each insert shifts
        // later rows, so a later ad's index counts the ads placed before it.
        displayFeeds.clear();
        displayFeeds.addAll(feeds);
        for (int j = 0; j < adTypes.size(); j++) {
            // Negative index: random slot from 0 up to but not including min(size, 10). With 5
            // rows the ad lands at 0 to 4, with 30 rows at 0 to 9. With no rows it is appended.
            if (adTypes.get(j).getIndex() < 0) {
                if (displayFeeds.size() > 0) {
                    displayFeeds.add(new Random().nextInt(Math.min(displayFeeds.size(), 10)),
                            FeedSimpleInfo.init(adTypes.get(j)));
                } else {
                    displayFeeds.add(FeedSimpleInfo.init(adTypes.get(j)));
                }
            } else {
                // Index inside the list inserts there, otherwise the ad is appended. With 6 rows,
                // index 2 puts the ad at position 2 (7 rows), and index 8 then appends it at
                // position 7.
                if (displayFeeds.size() > adTypes.get(j).getIndex()) {
                    displayFeeds.add(adTypes.get(j).getIndex(), FeedSimpleInfo
                            .init(adTypes.get(j)));
                } else {
                    displayFeeds.add(FeedSimpleInfo.init(adTypes.get(j)));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per display entry, plus one footer row only while the base adapter's finished
        // flag is set.
        int count = 0 + displayFeeds.size();
        if (finished) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside displayFeeds are ads (1) or posts (2); the single position after them
        // is the footer (3).
        if (position < 0 + displayFeeds.size()) {
            return displayFeeds.get(position).isAdvertisement() ? 1 : 2;
        }
        return 3;
    }

    /**
     * Looks up the row's views once; the whole row opens post detail for whichever post is at the
     * row's position when tapped.
     */
    final class FeedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        CircleProgressBar progressBar;
        RelativeLayout picLayout, workLayout, infoLayout;
        CollapsibleTextView description;
        FrameLayout controlLayout;
        TextView nickname, levelText, commentCount, likeCount, shareCount, timeText, distance
                , workName, workScore, workLevel, workTitle, workInfo;
        ImageView playImage, stickyImage, workImage, vipImage;
        RotateLoading loading;
        CircleImageView avatar;
        CustomVideoView videoView;
        ImageView picImage, beatImage;
        View moreButton;
        GridView picList;

        public FeedItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            beatImage = (ImageView) itemView.findViewById(R.id.imv_beat);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_feed);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            shareCount = (TextView) itemView.findViewById(R.id.share_count);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_feed);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            playImage = (ImageView) itemView.findViewById(R.id.imv_play);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            picList = (GridView) itemView.findViewById(R.id.pic_list);
            picImage = (ImageView) itemView.findViewById(R.id.pic);
            levelText = (TextView) itemView.findViewById(R.id.txt_level);
            workLayout = (RelativeLayout) itemView.findViewById(R.id.rl_work);
            workImage = (ImageView) itemView.findViewById(R.id.imv_work);
            workName = (TextView) itemView.findViewById(R.id.tv_work);
            workScore = (TextView) itemView.findViewById(R.id.tv_score);
            workLevel = (TextView) itemView.findViewById(R.id.tv_level);
            moreButton = itemView.findViewById(R.id.more_button);
            description = (CollapsibleTextView) itemView.findViewById(R.id.desc);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.circle_pb);
            videoView = (CustomVideoView) itemView.findViewById(R.id.videoview_test);
            picLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
            distance = (TextView) itemView.findViewById(R.id.distance);
            timeText = (TextView) itemView.findViewById(R.id.timestr);
            loading = (RotateLoading) itemView.findViewById(R.id.rotateLoading);
            controlLayout = (FrameLayout) itemView.findViewById(R.id.fl_control);
            stickyImage = (ImageView) itemView.findViewById(R.id.imv_sticky);
            workTitle = (TextView) itemView.findViewById(R.id.tv_work_title);
            workInfo = (TextView) itemView.findViewById(R.id.tv_work_info);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_infor);
            vipImage = (ImageView) itemView.findViewById((R.id.imv_vip));
        }

        @Override
        public void onClick(View v) {
            // Reads the position at click time, not at bind time, so a row that has moved opens
            // the right post.
            FeedSimpleInfo feed = displayFeeds.get(getLayoutPosition());
            v.getContext().startActivity(FeedDetailActivity.createIntentForSysPosts(v.getContext(), feed.getId(), feed, feed.getUid(), feed
                    .getType(), feed.isSysposts()));
        }
    }

    /**
     * Ad row showing the first ad link's picture; the link is kept as the row's tag for the click
     * handler.
     */
    final class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AsyncImageView adImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = (AsyncImageView) itemView.findViewById(R.id.advertisement);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the ad page only for a logged-in user and only when bind has set an ad on the
            // row.
            AdvertisementType type = (AdvertisementType) v.getTag();
            if (activity.checkLoginAndRedirect() && type != null) {
                v.getContext().startActivity(WebPageActivity.buildAdIntent(v.getContext(), type.getHref(),
                        type.getTitle(), false));
            }
        }

        /**
         * Only the first ad link is shown; with none, the image and tag are not set here.
         */
        public void bind(FeedSimpleInfo feed) {
            List<AdvertisementType> types = feed.getAd_link();
            if (!ListUtils.isEmpty(types)) {
                AdvertisementType type = types.get(0);
                itemView.setTag(type);
                adImage.load(type.getPic(), R.drawable.default_discovery_album);
            }
        }
    }

    /**
     * Grid adapter for a post's pictures; items are picture URLs and item ids equal positions.
     */
    public static class PicAdapter extends BaseAdapter {
        protected List<String> pics = new ArrayList<>();
        protected Context context;

        @Override
        public Object getItem(int position) {
            return getPic(position);
        }

        public PicAdapter(Context context, List<String> pics) {
            this.pics = pics;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        public String getPic(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new cell for each call and loads the picture at that position into it.
            View v = View.inflate(context, R.layout.pic_grid_item, null);
            ImageView picImage = (ImageView) v.findViewById(R.id.pic_item);
            ImageLoader.loadImageDefault(context, picImage, getPic(position));
            return v;
        }
    }
}
