/*
 * Lays out feeds two per RecyclerView row. An optional picture header row comes first when hotPics
 * is non-empty, and a footer row comes last while finished is true. getItemCount, getItemViewType
 * and getRowItem all derive positions from the same arithmetic over these inherited fields. Like
 * results return through likeHandler, which flips the feed's liked state and count locally and
 * redraws the list.
 */
package me.evtatia.app.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.favorite.ViewParams;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.holder.FeedViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.PicsHeaderViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class FeedColumnAdapter extends FeedRecyclerAdapter {
    private MusicPlayer service;
    private FeedViewHolder.ItemActionListener actionListener;

    public FeedColumnAdapter(BaseFragmentActivity activity, RecyclerView recyclerView, OnRefreshListener refreshListener) {
        super(activity, recyclerView, refreshListener);
    }

    public void setService(MusicPlayer service) {
        this.service = service;
    }

    @Override
    public void setFeeds(List<FeedSimpleInfo> feeds, boolean isClear) {
        if (isClear) {
            displayFeeds.clear();
        }

        if (feeds != null) {
            this.displayFeeds.addAll(feeds);
        }
    }

    public void setActionListener(FeedViewHolder.ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Feed rows round up, so 5 feeds need 3 rows with one feed in the last; adding a header
        // and a footer makes 5 items.
        count += ListUtils.isEmpty(displayFeeds) ? 0 : (displayFeeds.size() + 1) / 2;
        count += !ListUtils.isEmpty(hotPics) ? 1 : 0;
        count += finished ? 1 : 0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (!ListUtils.isEmpty(hotPics) && position == 0) {
            return 0;
        }

        int count = 0;
        count += ListUtils.isEmpty(displayFeeds) ? 0 : (displayFeeds.size() + 1) / 2;
        if (position - (!ListUtils.isEmpty(hotPics) ? 1 : 0) < count) {
            return 5;
        }
        return 6;
    }

    /**
     * Returns the first hot pic for the header, a subList view of up to two feeds for a feed row,
     * or null past the feed rows. With pics and 5 feeds, position 3 is row 2 and gives subList(4,
     * 5), only the fifth feed.
     */
    public Object getRowItem(int position) {
        int count = 0;
        count += ListUtils.isEmpty(displayFeeds) ? 0 : (displayFeeds.size() + 1) / 2;
        if (!ListUtils.isEmpty(hotPics) && position == 0) {
            return hotPics.get(0);
        }

        if (position - (!ListUtils.isEmpty(hotPics) ? 1 : 0) < count) {
            return displayFeeds.subList((position - (!ListUtils.isEmpty(hotPics) ? 1 : 0)) * 2, Math.min((position - (ListUtils.isEmpty(hotPics) ? 0 : 1) + 1) * 2, displayFeeds.size()));
        } else {
            return null;
        }
    }

    /**
     * params.extra holds either an Exception, shown as a toast, or the response string; only a
     * successful response changes the feed.
     */
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ViewParams) {
                ViewParams params = (ViewParams) msg.obj;
                if (params.extra instanceof Exception) {
                    EvtaTiaUtils.toast(activity, ((Exception) params.extra).toString());
                } else if (Api.isHttpResponseSuccess(activity, (String) params.extra)) {
                    FeedSimpleInfo feedSimpleInfo = (FeedSimpleInfo) params.data;
                    feedSimpleInfo.setHas_liked(!feedSimpleInfo.isHas_liked());
                    // The count follows the already flipped flag, e.g. unliked with 10 likes
                    // becomes liked with 11.
                    feedSimpleInfo.setLikes_count(feedSimpleInfo.isHas_liked() ? feedSimpleInfo.getLikes_count() + 1 : feedSimpleInfo.getLikes_count() - 1);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 5: {
                viewHolder = new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_column_feed_item, parent, false), activity, service, actionListener, likeHandler, this);
                break;
            }
            case 0: {
                viewHolder = new PicsHeaderViewHolder(activity);
                break;
            }
            case 6: {
                // The footer holder is also stored in footerHolder, and binding it goes through
                // resetFooter instead of the holder itself.
                viewHolder = footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 5:
                ((FeedViewHolder) holder).bind((List<FeedSimpleInfo>) getRowItem(position), false);
                break;
            case 0:
                ((PicsHeaderViewHolder) holder).setPics(hotPics);
                break;
            case 6:
                resetFooter();
                break;
        }
    }
}
