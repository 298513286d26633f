/*
 * Builds the discovery list as a RecyclerView adapter that joins five data sections into one row
 * sequence: a picture header, up to two rows of album pairs, one row of three users, up to two
 * rows of goods pairs, then feeds two per row, plus a footer row when the base class's finished
 * flag is set. Setters fill the section lists. getItemCount, getItemViewType and getItemAt each
 * recompute the same section sizes in the same order, so a change to one section's row formula
 * must be made in all three. Like results for feeds come back through the handler, which flips the
 * feed's like state and redraws.
 */
package me.evtatia.app.ui.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.PicHot;
import me.evtatia.app.model.RecommendGoods;
import me.evtatia.app.model.RecommendGoodsModel;
import me.evtatia.app.model.UserSimpleInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.favorite.ViewParams;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.UsersNearActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.AlbumGroupViewHolder;
import me.evtatia.app.ui.adapter.holder.FeedViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.PicsHeaderViewHolder;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.AsyncImageView;
import me.evtatia.app.widget.RoundedAsyncImageView;

public class DiscoveryAdapter extends BaseRefreshAdapter<RecyclerView.ViewHolder> {

    /**
     * 用户列表
     */
    class UserListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Three fixed avatar slots, filled in order from the first three users in
         * onBindViewHolder; a slot without a user is cleared.
         */
        UserItemHolder[] headers = new UserItemHolder[3];
        BaseFragmentActivity activity;
        View moreView;

        public UserListHolder(BaseFragmentActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            this.moreView = itemView.findViewById(R.id.more);
            // The holder itself is the click listener for every avatar and for the more view, so
            // onClick tells them apart by view identity and tag.
            headers[0] = new UserItemHolder(itemView, this, R.id.header1, R.id.txt_level1, R.id.title1);
            headers[1] = new UserItemHolder(itemView, this, R.id.header2, R.id.txt_level2, R.id.title2);
            headers[2] = new UserItemHolder(itemView, this, R.id.header3, R.id.txt_level3, R.id.title3);

            // Lifts the compat view by 12 pixels along Z, which gives it a shadow where the
            // platform supports elevation.
            ViewCompat.setTranslationZ(itemView.findViewById(R.id.compat), 12f);

            moreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The more view is checked first; avatar clicks are recognised by the UserSimpleInfo
            // tag that bindUser sets, so a cleared slot with a null tag does nothing.
            if (v.equals(moreView)) {
                activity.startActivity(new Intent(activity, UsersNearActivity.class)
                        .putExtra("user_type", 1));
            } else if (v.getTag() instanceof UserSimpleInfo) {
                UserSimpleInfo info = (UserSimpleInfo) v.getTag();
                // The profile is opened by uid and nickname, with null for the last argument.
                activity.startActivity(UserProfileActivity.createIntent(activity,
                        info.getUid(),
                        info.getNickname(),
                        null));
            }
        }
    }

    /**
     * Wraps one avatar slot's three views inside a shared container; it is not a ViewHolder and is
     * only reused through its UserListHolder.
     */
    class UserItemHolder {
        RoundedAsyncImageView avatarView;
        TextView levelView;
        TextView nameView;

        /**
         * The ids must come in the order avatar, level, name, and fewer than three throws
         * ArrayIndexOutOfBoundsException; only the avatar gets the listener, since its tag carries
         * the user.
         */
        public UserItemHolder(View containerView, View.OnClickListener listener, int... ids) {
            avatarView = (RoundedAsyncImageView) containerView.findViewById(ids[0]);
            levelView = (TextView) containerView.findViewById(ids[1]);
            nameView = (TextView) containerView.findViewById(ids[2]);
            avatarView.setOnClickListener(listener);
        }

        public void bindUser(UserSimpleInfo user) {
            if (user != null) {
                avatarView.load(user.getAvatar(), R.drawable.default_head_icon_70x70);
                avatarView.setTag(user);
                nameView.setText(user.getNickname());
                // The level is shown only as the background icon chosen by Levels.getLevelIcon, so
                // any leftover text is cleared.
                levelView.setText("");
                levelView.setBackgroundResource(Levels.getLevelIcon(user.getLevel()));
            } else {
                avatarView.load(R.drawable.default_head_icon_70x70);
                avatarView.setTag(null);
                nameView.setText("");
                levelView.setText("");
                // Resource 0 removes the background.
                levelView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Shows one row of up to two recommended goods side by side, each with cover, title and three
     * prices.
     */
    class CommodityHolder extends RecyclerView.ViewHolder {

        /**
         * Column count per row; it matches the two-item split that getItemAt makes for goods.
         */
        final int itemCount = 2;

        TextView[] igutarPriceViews;
        TextView[] moneyPriceViews;
        TextView[] marketPriceViews;
        TextView[] titleViews;
        View[] columnViews = new View[itemCount];
        AsyncImageView[] covers = new AsyncImageView[itemCount];

        View indicatorView;
        View moreView;

        public CommodityHolder(BaseFragmentActivity activity, View containerView) {
            super(containerView);
            this.indicatorView = containerView.findViewById(R.id.indicator);
            this.moreView = containerView.findViewById(R.id.more);

            titleViews = new TextView[itemCount];
            igutarPriceViews = new TextView[itemCount];
            moneyPriceViews = new TextView[itemCount];
            marketPriceViews = new TextView[itemCount];

            // Ids are looked up by name at runtime, so for index 0 the layout must define column0,
            // title0, price_igutar0, price_money0, price_market0 and album0, and the same with 1.
            for (int index = 0; index < itemCount; index++) {
                columnViews[index] = containerView.findViewById(activity.getResources().getIdentifier("column" + index, "id", activity.getPackageName()));
                titleViews[index] = (TextView) containerView.findViewById(activity.getResources().getIdentifier("title" + index, "id", activity.getPackageName()));
                igutarPriceViews[index] = (TextView) containerView.findViewById(activity.getResources().getIdentifier("price_igutar" + index, "id", activity.getPackageName()));
                moneyPriceViews[index] = (TextView) containerView.findViewById(activity.getResources().getIdentifier("price_money" + index, "id", activity.getPackageName()));
                marketPriceViews[index] = (TextView) containerView.findViewById(activity.getResources().getIdentifier("price_market" + index, "id", activity.getPackageName()));
                covers[index] = (AsyncImageView) containerView.findViewById(activity.getResources().getIdentifier("album" + index, "id", activity.getPackageName()));

                // Draws the market price struck through; anti-aliasing is set again because
                // setFlags replaces every paint flag.
                marketPriceViews[index].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                marketPriceViews[index].getPaint().setAntiAlias(true);
            }
        }

        /**
         * goodsModels here is the row's sublist from getItemAt and hides the adapter field of the
         * same name; it must not be empty, since get(0) is read. The click listeners are replaced
         * on every bind.
         */
        public void bindGoods(List<RecommendGoodsModel> goodsModels) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkLoginAndRedirect must return true before anything opens, and
                    // recommendGoods is the adapter field, which is null after
                    // setRecommendGoods(null).
                    if (activity.checkLoginAndRedirect()) {
                        if (recommendGoods != null) {
                                v.getContext().startActivity(WebPageActivity.buildPayIntent(v.getContext(),
                                                recommendGoods.getMore_url(),
                                                "商城"));
                        }
                    }
                }
            });

            // only the first row of goods shows the section indicator
            indicatorView.setVisibility(DiscoveryAdapter.this.goodsModels.indexOf(goodsModels.get(0)) == 0 ? View.VISIBLE : View.GONE);

            // A row with one model hides the second column; for example, three goods give rows
            // [0,1] and [2], and in the second row column 1 is GONE.
            for (int index = 0; index < itemCount; index++) {
                if (index < goodsModels.size()) {
                    columnViews[index].setVisibility(View.VISIBLE);
                    // Play money is cast to int, dropping the fraction, so 12.7 shows as "12玩币";
                    // sale and market prices use two decimals, so 9.5 shows as "9.50".
                    igutarPriceViews[index].setText((int) (goodsModels.get(index).getPlay_money()) + "玩币");
                    moneyPriceViews[index].setText("￥" + String.format("%.2f", goodsModels.get(index).getSale_money()));
                    marketPriceViews[index].setText("" + String.format("%.2f", goodsModels.get(index).getMarket_price()));
                    titleViews[index].setText(goodsModels.get(index).getTitle());
                    covers[index].load(goodsModels.get(index).getCover_img(), R.drawable.default_discovery_album);

                    // The model is stored as the tag so the listener can read which column was
                    // clicked.
                    columnViews[index].setTag(goodsModels.get(index));
                    columnViews[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecommendGoodsModel goodsModel = (RecommendGoodsModel) v.getTag();
                            if (activity.checkLoginAndRedirect()) {
                                if (recommendGoods != null) {
                                    if (goodsModel != null) {
                                        v.getContext().startActivity(WebPageActivity.buildPayIntent(v.getContext(),
                                                recommendGoods.getMore_url(),
                                                "商城"));
                                    }
                                }
                            }
                        }
                    });
                } else {
                    columnViews[index].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the goods response; its more URL is what the goods click handlers open, while
     * goodsModels keeps a copy of its goods list.
     */
    private RecommendGoods recommendGoods;
    /**
     * Replaced by reference in setPicHots; the other lists are owned by the adapter and refilled
     * in place.
     */
    private List<PicHot> picHots = new ArrayList<>();
    private List<UserSimpleInfo> userInfos = new ArrayList<>();
    private List<FeedSimpleInfo> feeds = new ArrayList<>();
    private List<Album> albums = new ArrayList<>();
    private List<RecommendGoodsModel> goodsModels = new ArrayList<>();
    private BaseFragmentActivity activity;
    private MusicPlayer service;
    /**
     * Handed to each FeedViewHolder when it is created, so it must be set before the feed rows are
     * first built.
     */
    private FeedViewHolder.ItemActionListener<DiscoveryAdapter> feedListener;

    /**
     * Created without a Looper argument, so messages run on the thread that built the adapter. It
     * expects a ViewParams whose extra is either an Exception or the response body string, and
     * whose data is the FeedSimpleInfo.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ViewParams) {
                ViewParams task = (ViewParams) msg.obj;
                if (task.extra instanceof Exception) {
                    EvtaTiaUtils.toast(activity, ((Exception) task.extra).toString());
                } else if (Api.isHttpResponseSuccess(activity, (String) task.extra)) {
                    FeedSimpleInfo simpleInfo = (FeedSimpleInfo) task.data;
                    // The like state flips locally only after the server reports success; for
                    // example, not liked with 7 likes becomes liked with 8, and liked with 7
                    // becomes not liked with 6.
                    simpleInfo.setHas_liked(!simpleInfo.isHas_liked());
                    simpleInfo.setLikes_count(simpleInfo.isHas_liked() ? simpleInfo.getLikes_count() + 1 : simpleInfo.getLikes_count() - 1);
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Copies the counters from the event onto the first feed with the same id, compared with
     * equals on the feed's id. It redraws whenever feeds is non-empty, even when no feed matched.
     */
    public void updateCount(UpdateCountEvent e) {
        if (!ListUtils.isEmpty(feeds)) {
            for (int i = 0; i < feeds.size(); i++) {
                FeedSimpleInfo info = feeds.get(i);
                if (info.getId().equals(e.getId())) {
                    info.setHas_liked(e.isLiked());
                    info.setLikes_count(e.getLikeCount());
                    info.setComments_count(e.getCommentCount());
                    info.setShare_count(e.getShareCount());
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public DiscoveryAdapter(BaseFragmentActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    public void setService(MusicPlayer service) {
        this.service = service;
    }

    /**
     * A null or empty list is ignored and the previous pictures stay; otherwise the given list
     * itself is stored, not copied, and the adapter redraws.
     */
    public void setPicHots(List<PicHot> picHots) {
        if (picHots != null && !picHots.isEmpty()) {
            this.picHots = picHots;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setPicHots, this setter and the ones below copy into the adapter's own lists and do
     * not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        if (albums != null) {
            this.albums.addAll(albums);
        }
    }

    public void setUserInfos(List<UserSimpleInfo> userInfos) {
        this.userInfos.clear();
        if (userInfos != null) {
            this.userInfos.addAll(userInfos);
        }
    }

    /**
     * Passing null clears the goods rows and also makes the goods clicks do nothing.
     */
    public void setRecommendGoods(RecommendGoods recommendGoods) {
        this.recommendGoods = recommendGoods;
        this.goodsModels.clear();
        if (recommendGoods != null && recommendGoods.getRecommend_goods() != null) {
            this.goodsModels.addAll(recommendGoods.getRecommend_goods());
        }
    }

    /**
     * With reset false, the new feeds are appended after the current ones, which supports paging;
     * null adds nothing.
     */
    public void setFeeds(List<FeedSimpleInfo> feeds, boolean reset) {
        if (reset) {
            this.feeds.clear();
        }
        if (feeds != null) {
            this.feeds.addAll(feeds);
        }
    }

    public void setFeedListener(FeedViewHolder.ItemActionListener<DiscoveryAdapter> listener) {
        this.feedListener = listener;
    }

    @Override
    public int getItemCount() {
        // Each section adds rows only when it is non-empty. Albums and goods are capped at four
        // items shown in pairs, so (min(4,n)+1)/2 gives 1 row for 1 or 2 items and 2 rows for 3 or
        // more. Feeds are uncapped pairs, so 5 feeds give 3 rows.
        int count = 0;
        count += ListUtils.isEmpty(picHots) ? 0 : 1;
        count += ListUtils.isEmpty(albums) ? 0 : (Math.min(4, albums.size()) + 1) / 2;
        count += ListUtils.isEmpty(userInfos) ? 0 : 1;
        count += ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2;
        count += ListUtils.isEmpty(feeds) ? 0 : (feeds.size() + 1) / 2;
        // The footer row is counted only when finished is true.
        count += !finished ? 0 : 1;
        return count;
    }

    /**
     * Maps a row to its data by subtracting the row counts of earlier sections, in the order
     * pictures, albums, users, goods, feeds. With pictures, 3 albums, users, 4 goods and 5 feeds,
     * the rows are 0 pictures, 1–2 albums, 3 users, 4–5 goods and 6–8 feeds. Row 5 gives goods
     * index 5-1-2-1=1, so subList(2,4); row 8 gives feed row 2, so subList(4,5) with one feed.
     * Rows past the feeds return null.
     */
    public Object getItemAt(int position) {
        if (position < (ListUtils.isEmpty(picHots) ? 0 : 1)) {
            return picHots;
        } else if (position < (ListUtils.isEmpty(albums) ? 0 : (Math.min(4, albums.size()) + 1) / 2) + (ListUtils.isEmpty(picHots) ? 0 : 1)) {
            position = position - (ListUtils.isEmpty(picHots) ? 0 : 1);
            // The returned sublists are views of the adapter's own lists, so they must not be kept
            // across a setter call that clears or refills them.
            return albums.subList(position * 2, Math.min((position + 1) * 2, albums.size()));
        } else if (position < (ListUtils.isEmpty(userInfos) ? 0 : 1)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)) {
            // The whole user list is returned; onBindViewHolder shows only the first three.
            return userInfos;
        } else if (position < (ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                + (ListUtils.isEmpty(userInfos) ? 0 : 1)) {
            position = position -
                    (ListUtils.isEmpty(picHots) ? 0 : 1)
                            - (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                            - (ListUtils.isEmpty(userInfos) ? 0 : 1);
            return goodsModels.subList(position * 2, Math.min((position + 1) * 2, goodsModels.size()));
        } else if (position < (ListUtils.isEmpty(feeds) ? 0 : ((feeds.size() + 1) / 2))
                + (ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                + (ListUtils.isEmpty(userInfos) ? 0 : 1)) {
            position = position -
                    (ListUtils.isEmpty(picHots) ? 0 : 1)
                    - (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                    - (ListUtils.isEmpty(userInfos) ? 0 : 1)
                    - (ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2);
            return feeds.subList(position * 2, Math.min((position + 1) * 2, feeds.size()));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The type numbers follow the same section bounds as getItemAt: 1 pictures, 3 albums, 2
        // users, 4 goods, 5 feeds; any row past them, including the footer, is 6.
        if (position < (ListUtils.isEmpty(picHots) ? 0 : 1)) {
            return 1;
        } else if (position < (ListUtils.isEmpty(albums) ? 0 : (Math.min(4, albums.size()) + 1) / 2) + (ListUtils.isEmpty(picHots) ? 0 : 1)) {
            return 3;
        } else if (position < (ListUtils.isEmpty(userInfos) ? 0 : 1)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)) {
            return 2;
        } else if (position < (ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                + (ListUtils.isEmpty(userInfos) ? 0 : 1)) {
            return 4;
        } else if (position < (ListUtils.isEmpty(feeds) ? 0 : (feeds.size() + 1) / 2)
                + (ListUtils.isEmpty(goodsModels) ? 0 : (Math.min(4, goodsModels.size()) + 1) / 2)
                + (ListUtils.isEmpty(picHots) ? 0 : 1)
                + (ListUtils.isEmpty(albums) ? 0 :(Math.min(4, albums.size()) + 1) / 2)
                + (ListUtils.isEmpty(userInfos) ? 0 : 1)) {
            return 5;
        } else {
            return 6;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new PicsHeaderViewHolder(activity);
                break;
            case 2:
                viewHolder = new UserListHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_opus_master, parent, false));
                break;
            case 3:
                viewHolder = new AlbumGroupViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_opus_album, parent, false));
                break;
            case 4:
                viewHolder = new CommodityHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_opus_commodity, parent, false));
                break;
            case 5:
                viewHolder = new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_column_feed_item, parent, false),
                        activity,
                        service,
                        feedListener,
                        handler,
                        this);
                break;
            case 6:
                // The footer holder is also stored in the base class's footerHolder field, and it
                // takes the base class's recyclerView and refreshListener.
                viewHolder = footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((PicsHeaderViewHolder) holder).setPics(picHots);
                break;
            case 2:
                UserListHolder userHolder = ((UserListHolder) holder);
                // At most three users are taken; for example, two users fill slots 0 and 1 and
                // clear slot 2.
                List<UserSimpleInfo> userSimpleInfos = userInfos.subList(0, Math.min(userInfos.size(), 3));
                int count = userSimpleInfos != null ? userSimpleInfos.size() : 0;
                for (int i = 0; i < userHolder.headers.length; i++) {
                    userHolder.headers[i].bindUser(i < count ? userInfos.get(i) : null);
                }
                break;
            case 3:
                List<Album> subAlbums = (List<Album>) getItemAt(position);
                ((AlbumGroupViewHolder) holder).bind(subAlbums, albums.indexOf(subAlbums.get(0)) == 0, "recomm", 6);
                break;
            case 4:
                List<RecommendGoodsModel> subGoodsModels = (List<RecommendGoodsModel>) getItemAt(position);
                ((CommodityHolder) holder).bindGoods(subGoodsModels);
                break;
            case 5:
                FeedViewHolder feedHolder = ((FeedViewHolder) holder);
                List<FeedSimpleInfo> subFeeds = (List<FeedSimpleInfo>) getItemAt(position);
                // Same first-row test as for albums, applied to feeds.
                feedHolder.bind(subFeeds, feeds.indexOf(subFeeds.get(0)) == 0);
                break;
            case 6:
                // Rebinding the footer only calls the base class's resetFooter.
                resetFooter();
                break;
        }
    }

}
