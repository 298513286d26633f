/*
 * Shows one album in a pull-to-refresh list and lets the user favorite it, unfavorite it, share it
 * or send feedback on it. onCreate reads the "label_id" extra and requests the album. Replies for
 * loading, adding and removing all come back through messageHandler, which fills the adapter and
 * sets up the action bar's right button. That button also works as a busy flag: it is disabled
 * while an add request is pending. Reloads come from the swipe gesture, from a GameEvent on the
 * event bus, or from an activity result with request code 512.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AlbumOfMineChangeEvent;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.ShareInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.adapter.AlbumAdapter;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.ActionBarPopup;
import me.evtatia.app.widget.RoundedAsyncImageView;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class AlbumDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener, OnRefreshListener{

    private ActionBarHolder header;

    private RecyclerView contentList;

    private SwipeRefreshLayout swipeRefresh;

    private String[] popupItems;

    private int[] popupIcons;

    private AlbumAdapter adapter;

    private ActionBarPopup popup;

    private LinearLayoutManager layoutManager;

    private RoundedAsyncImageView teacherHeader;

    private TextView teacherName;

    private View teacherView;

    private String labelId;

    private Album album;

    /**
     * Stores albumId under "label_id", the key onCreate reads to request the album.
     */
    public static Intent createIntent(Context context, String albumId, int albumType) {

        Intent i = new Intent(context, AlbumDetailActivity.class);
        i.putExtra("label_id", albumId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);
        EvtaTiaApplication.getEventBus().register(this);
        header = new ActionBarHolder(this);
        header.leftIcon.setImageResource(R.drawable.icon_ab_back);
        header.leftContainer.setOnClickListener(this);
        header.rightContainer.setOnClickListener(this);
        header.rightIcon.setImageResource(R.drawable.state_icon_ac_more);
        // The right button stays invisible until an album reply decides whether it acts as the
        // favorite/menu button or as a share button.
        header.rightContainer.setVisibility(View.INVISIBLE);

        // The popup pairs a remove icon and a suggest icon with the array's items. Because this
        // activity is passed as the popup's listener, clicks on menu_tv_0 (remove) and menu_tv_1
        // (feedback) arrive in onClick.
        popupItems = getResources().getStringArray(R.array.popup_song_detail_items);
        popupIcons = new int[]{R.drawable.icon_remove_small,R.drawable.icon_suggest};
        popup = new ActionBarPopup(this, R.layout.menu_popup_container, popupItems, popupIcons, this);

        teacherView = findViewById(R.id.teacher);
        teacherHeader = (RoundedAsyncImageView) findViewById(R.id.teacher_header);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        teacherView.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        contentList = (RecyclerView) findViewById(R.id.spring_refresh_content);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,
                false);
        adapter = new AlbumAdapter(this);
        contentList.setAdapter(adapter);

        contentList.setLayoutManager(layoutManager);
        swipeRefresh.setOnRefreshListener(this);
        // setRefreshing(true) does not call onRefresh, so the spinner is started by hand here and
        // turned off by case 1 of messageHandler.
        swipeRefresh.setRefreshing(true);
        labelId = this.getIntent().getStringExtra("label_id");
        Api.getInstance().requestAlbum(labelId, true,
                new MessageObj(messageHandler, 1, 0, true, null));
    }

    /**
     * Returns true only when no request is pending (the right button is enabled),
     * checkLoginAndRedirect passes and checkNetwork(true) passes. Only the pending case shows a
     * "requesting" toast; the empty branches simply leave the result false.
     */
    private boolean canProceed() {

        boolean result = false;
        if (!header.rightContainer.isEnabled()) {

            EvtaTiaUtils.toast(this, "正在请求");
        } else if (!checkLoginAndRedirect()) {

        } else if (!checkNetwork(true)) {

        } else {
            result = true;
        }
        return result;
    }

    private Handler messageHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // The cases match the numbers given with each request: 1 for requestAlbum, 2 for
            // requestAddAlbum and 3 for requestDeleteAlbum. In each case the body is parsed only
            // when msg.what is 1.
            switch (msg.arg1) {

                case 1:

                    if (msg.what == 1 && adapter != null) {

                        Type type = new TypeToken<APIData<Album>>() {
                        }.getType();

                        APIData<Album> apiData = (APIData<Album>) Api.isHttpResponseSuccess(type, msg);

                        if (apiData != null && apiData.data != null) {
                            album = apiData.data;
                            if(album != null){
                                // labelId is replaced by the returned album's aid, so later
                                // refreshes ask for the album by the server's id.
                                labelId = album.getAid();
                                header.titleText.setText(apiData.data.getType_name());

                                // Album type 0 gets the "more" icon and the favorite behavior.
                                // Other types get a share icon only when a share URL exists; for
                                // example, type 1 with an empty share URL keeps the button hidden.
                                if(album.getAlbum_type() == 0){
                                    header.rightContainer.setVisibility(View.VISIBLE);
                                } else if(!TextUtils.isEmpty(album.getShare_url())){
                                    header.rightContainer.setVisibility(View.VISIBLE);
                                    header.rightIcon.setImageResource(R.drawable.icon_share_white_fang);
                                } else {
                                    header.rightContainer.setVisibility(View.INVISIBLE);
                                }

                                // Selected means favorited, either through the server's is_favor
                                // flag or because the local DataRepository album list already
                                // contains this album. onClick uses this state to choose between
                                // adding the album and opening the remove menu.
                                header.rightIcon.setSelected(album.is_favor()
                                        || (DataRepository.getInstance().getAlbums().contains(album)));
                                adapter.setAlbum(album);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Stops the spinner whatever the reply was, including failures and an empty
                    // body.
                    if (swipeRefresh != null) {

                        swipeRefresh.setRefreshing(false);
                    }
                    break;

                case 2:
                    if (msg.what == 1) {

                        Type type = new TypeToken<APIData>() {
                        }.getType();

                        APIData apiData = (APIData) Api.isHttpResponseSuccess(type, msg);

                        if (apiData != null && apiData.result == 1) {
                            // After a successful add, the album moves to the front of the local
                            // list, the icon shows as favorited, and an AlbumOfMineChangeEvent is
                            // posted on the bus.
                            DataRepository.getInstance().getAlbums().addFirst(album);
                            header.rightIcon.setSelected(true);
                            EvtaTiaApplication.getEventBus().post(new AlbumOfMineChangeEvent(album.getAid(), true));
                        }
                    }

                    // Re-enabled whether or not the add succeeded, so canProceed accepts the next
                    // action.
                    header.rightContainer.setEnabled(true);
                    break;

                case 3:
                    if (msg.what == 1) {

                        Type type = new TypeToken<APIData>() {
                        }.getType();

                        APIData apiData = (APIData) Api.isHttpResponseSuccess(type, msg);

                        if (apiData != null && apiData.result == 1) {
                            // A successful removal drops the album from the local list and clears
                            // the favorited look of the icon.
                            DataRepository.getInstance().getAlbums().remove(album);
                            header.rightIcon.setSelected(false);
                            EvtaTiaApplication.getEventBus().post(new AlbumOfMineChangeEvent(album.getAid(), true));
                        }
                    }
                    header.rightContainer.setEnabled(true);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        // Closes the popup when the activity stops so it is not left attached to a hidden window.
        if (popup.isShowing()) {
            popup.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // instance.
        EvtaTiaApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(GameEvent event) {
        // Only events with access set cause a reload. The spinner is shown first because onRefresh
        // does not start it.
        if (event.access) {
            swipeRefresh.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {

        // Right-button clicks do nothing until an album has loaded. For type 0, an album that is
        // not yet favorited is added at once and the button stays disabled until case 2 answers; a
        // favorited album opens the popup instead. For other types, a non-empty share URL builds a
        // ShareInfo from the album's description, picture, name and URL and opens the share UI.
        if(v == header.rightContainer) {
            if (album != null) {
                if (album.getAlbum_type() == 0) {
                    if (!header.rightIcon.isSelected()) {

                        if (canProceed() && album != null) {
                            header.rightContainer.setEnabled(false);
                            Api.getInstance().requestAddAlbum(album.getAid(), album.getAlbum_type(),
                                    MessageObj.obtain(messageHandler, 2, 0));
                        }
                        popup.dismiss();
                    } else {
                        popup.showAsDropDown(header.rightIcon, 12, 0);
                    }
                } else if(!TextUtils.isEmpty(album.getShare_url())){
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setContent(album.getDesc());
                    shareInfo.setImageUrl(album.getPic());
                    shareInfo.setName(album.getName());
                    shareInfo.setShare_url(album.getShare_url());
                    DisplayUtils.showShare(this,shareInfo);
                }
            }
        } else if (v == header.leftContainer){
            finish();
        } else if (v.getId() == R.id.menu_tv_0) {
            // Removal goes through the same canProceed checks. The popup is dismissed whether or
            // not the request was sent.
            if (canProceed() && album != null) {
                Api.getInstance().requestDeleteAlbum(album.getAid(), album.getAlbum_type(),
                        MessageObj.obtain(messageHandler, 3, 0));
            }
            popup.dismiss();
        } else if (v.getId() == R.id.menu_tv_1) {
                startActivity(FeedbackActivity.createIntent(this, album.getAid(), 1,
                        "反馈"));
            popup.dismiss();
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {
        // Without a network the spinner stops at once, because no reply will reach case 1 to stop
        // it.
        if(checkNetwork(true)){
            Api.getInstance().requestAlbum(labelId, false,
                    new MessageObj(messageHandler, 1, 0, true, null));
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result arrives for request code 512, the album is reloaded only if checkLogin(0)
        // passes.
        if (requestCode == 512) {
            if (checkLogin(0)) {
                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        }
    }
}
