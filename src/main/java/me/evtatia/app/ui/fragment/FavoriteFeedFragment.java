/*
 * Shows the user's favourite posts as a feed list, reusing the parent's view, refresh and paging
 * but fetching pages through the favourites request and parsing replies with its own handler.
 * loadData sends the current cursor. WrhHandleMessage stores the raw reply in the object cache,
 * advances the cursor, and hands the feeds to the adapter with a flag derived from arg2.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.Md5;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ObjectCache;

/**
 * 收藏列表
 */
public class FavoriteFeedFragment extends FeedListFragment {
    public static FavoriteFeedFragment newInstance() {
        FavoriteFeedFragment fragment = new FavoriteFeedFragment();

        Bundle args = new Bundle();
        // The parent's onCreate copies this into url because url starts empty, and
        // WrhHandleMessage uses it in the cache key.
        args.putString("url", "v1/favor/posts");
        args.putString("last_id", "-1");

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (msg.arg1 == 1) {
            try {
                APIData<List<FeedSimpleInfo>> data = (APIData<List<FeedSimpleInfo>>) Api.isHttpResponseSuccess(new TypeToken<APIData<List<FeedSimpleInfo>>>() {
                }.getType(), msg);

                if (data != null && data.result == 1) {
                    List<FeedSimpleInfo> feeds = data.data;

                    // The key is built before lastId moves on, so it names the page just
                    // requested: url "v1/favor/posts", uid 0 and lastId "" give the string
                    // "v1/favor/posts0" to hash.
                    String cacheKey = Md5.md5(url + uid + lastId);
                    ObjectCache.getInstance(null).writeString(cacheKey, msg.obj.toString());

                    lastId = data.last_id;
                    if (!ListUtils.isEmpty(feeds)) {
                        adapter.setFeeds(feeds, msg.arg2 == 0);
                    }
                }
                // Runs even when result is not 1, using the old cursor; it passes false only when
                // the cursor is the string "0", and true for any other value including null.
                adapter.setFinished(!"0".equals(lastId));
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        } else {
            adapter.showFooterFailed();
        }
        updateEmptyTips();
    }

    @Override
    @Subscribe
    public void onEvent(FeedItemRemovedEvent event) {
        super.onEvent(event);
    }

    @Override
    @Subscribe
    public void onEvent(UpdateCountEvent event) {
        super.onEvent(event);
    }

    @Override
    protected void loadData(boolean fresh) {
        // A fresh load clears the cursor so the first page is requested; the third obtain argument
        // is 0 for a fresh load and 1 for paging, matching the arg2 == 0 test in the handler.
        if (fresh) {
            lastId = "";
        }

        params = new ArrayList<>();
        params.add(new PairMode("uid", String.valueOf(uid)));
        params.add(new PairMode("last_id", lastId));
        if (LocationHelper.getLocation() != null) {
            params.add(new PairMode("latitude", LocationHelper.getLocation().getLatitude() + ""));
            params.add(new PairMode("longitude", LocationHelper.getLocation().getLongitude() + ""));
        }
        if (!TextUtils.isEmpty(tag)) {
            params.add(new PairMode("tag", tag));
        }

        Api.getInstance().requestGetFavorite(lastId, MessageObj.obtain(messageHandler, 1, fresh ? 0 : 1, false));
    }
}
