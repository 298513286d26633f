/*
 * Shows a course screen: a banner pager sized from the screen width above a vertically scrolling
 * album list, both filled by asynchronous Api requests whose replies come back through one
 * Handler. onViewCreated, and onRefresh when the network check passes, send two requests: a banner
 * request with no tag and an album request tagged 222. The handler reads arg1 to tell the replies
 * apart, updates the matching adapter and stops the pull-to-refresh spinner. The fragment is also
 * the album adapter's refresh listener, so the adapter's onLoad and onRefresh calls land here.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.PicHots;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.BannerPagerAdapter;
import me.evtatia.app.ui.adapter.MixedListAdapter;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.pagerindicator.CirclePageIndicator;
import me.evtatia.app.widget.refresh.NestedSwipeRefreshLayout;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class CourseFragment extends BaseLoginFragment implements OnRefreshListener{
    private   ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private CirclePageIndicator indicator;
    private NestedSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MixedListAdapter albumAdapter;
    private String lastId;
    /**
     * Every Api reply is handled here on the thread that built the fragment; replies that arrive
     * after the fragment is detached are ignored, so no view or adapter is touched.
     */
    @SuppressWarnings("All")
    private Handler handler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(!isDetached()) {
                // The switch keys on arg1, matching the 222 given with the album request; the
                // banner request carries no such tag and lands in default.
                switch (msg.arg1) {
                    case 222:
                        // Only what 1 is parsed as an album list; any other value leaves the list
                        // unchanged, though the spinner is still stopped below.
                        if(msg.what== 1){
                            APIData<List<Album>> apiData= (APIData<List<Album>>) Api.isHttpResponseSuccess(new TypeToken<APIData<List<Album>>>(){}.getType(), msg);
                            if(apiData!=null){
                                lastId=apiData.last_id;
                                List<Album> courseList=apiData.data;
                                albumAdapter.setAlbums(courseList);
                                albumAdapter.clearItems();
                            }
                        }
                        break;
                    default:
                        // Not gated on what; a null PicHots, a null picture list or an empty one
                        // leaves the banner's pages untouched, so the default background set in
                        // onCreateView stays.
                        PicHots pichots = (PicHots) Api.isHttpResponseSuccess(getActivity(),
                                PicHots.class, msg);
                        if (bannerPager != null && pichots != null
                                && pichots.getPicture() != null
                                && pichots.getPicture().size() > 0) {
                            bannerAdapter.setPics(pichots.getPicture());
                        }
                        break;
                }
                // Either reply stops the spinner, so with two requests in flight the first one to
                // arrive ends it.
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }

            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_guitar_classes, container, false);
        refreshLayout = (NestedSwipeRefreshLayout) contentView.findViewById(R.id.swipe);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        bannerPager= (ViewPager) contentView.findViewById(R.id.simple_pager);
        indicator= (CirclePageIndicator) contentView.findViewById(R.id.simple_indicator_circle);
        recyclerView= (RecyclerView) contentView.findViewById(R.id.spring_refresh_child_scroller);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        albumAdapter = new MixedListAdapter((BaseFragmentActivity) getActivity(),null,0,false,true, true);
        albumAdapter.setEmptyText(getString(R.string.tip_mime_class));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        // The adapter gets the RecyclerView and this fragment as its refresh listener, so it can
        // call onLoad and onRefresh here.
        albumAdapter.setRecyclerView(recyclerView);
        albumAdapter.setRefreshListener(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The banner height follows the screen width: a 1080 px wide screen gives (int)(1080 *
        // 0.37333333) = 403 px.
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width * 0.37333333f)));
        bannerPager.setBackgroundResource(R.drawable.default_cover_banner);
        return contentView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner adapter is created after the pager exists and before either request is sent,
        // so it is in place by the time a banner reply is handled.
        bannerPager.setAdapter(bannerAdapter=new BannerPagerAdapter());
        indicator.setViewPager(bannerPager);
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner at once; the handler turns it off when the first reply arrives.
        refreshLayout.setRefreshing(true);
        /**获取bannner图*/
        Api.getInstance().requestPicHots("3", false, MessageObj.obtain
                (handler, false));
        // Differs from the request in onRefresh only in its first argument, true here and false
        // there.
        Api.getInstance().requestAlbumList(true, "recomm", 0, "", 0,
                MessageObj.obtain(handler, 222, 0));
    }

    @Override
    public void onLoad() {
        // The load callback fetches nothing; it only swaps the empty text to the connection error
        // when checkNetwork(true) reports no network.
        if(!checkNetwork(true)){
            if(albumAdapter!=null) {
                albumAdapter.setEmptyText(getString(R.string.connected_error));
            }
        }

    }

    @Override
    public void onRefresh() {
        if(checkNetwork(true)){
              /**获取bannner图*/
            Api.getInstance().requestPicHots("3", false, MessageObj.obtain
                    (handler, false));
            Api.getInstance().requestAlbumList(false, "recomm", 0, "", 0,
                    MessageObj.obtain(handler, 222, 0));
        }else {
            // Offline, no reply will come to stop the spinner, so it is stopped here.
            refreshLayout.setRefreshing(false);
        }
    }
}
