/*
 * Shows the signed-in user's own profile screen: counts, avatar, nickname, VIP and teacher badges,
 * background and a notice badge, plus shortcuts to lists, wallet, settings and the tuner and
 * metronome tools. onCreate seeds the identity fields from the stored login. onViewCreated then
 * binds the views, marks the fragment ready and requests the profile. The reply arrives on the
 * handler, which stores it, binds it through bindProfile and writes push and IM settings back to
 * the saved login. Swipe refresh and AccountEvent repeat the profile request, while
 * UpdateProfileEvent goes through refreshLogin, which sends its request only once ready is set.
 */
package me.evtatia.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.otto.Subscribe;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AccountEvent;
import me.evtatia.app.event.UpdateProfileEvent;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.NewBaseModel;
import me.evtatia.app.model.NewMineProfile;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.BaseUserListActivity;
import me.evtatia.app.ui.activity.MyClassActivity;
import me.evtatia.app.ui.activity.NoticeListActivity;
import me.evtatia.app.ui.activity.QRCodeActivity;
import me.evtatia.app.ui.activity.SettingActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.WorkRecyclerActivity;
import me.evtatia.app.ui.activity.me.FavoriteOfMineActivity;
import me.evtatia.app.ui.activity.me.FeedOfMineActiviy;
import me.evtatia.app.ui.activity.me.SongOfMineActivity;
import me.evtatia.app.ui.activity.tool.ToolMetronomeActivity;
import me.evtatia.app.ui.activity.tool.ToolTunerActivity;
import me.evtatia.app.ui.activity.wallet.MyWalletActivity;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.RoundedAsyncImageView;

public class MyProfileFragment extends ActivityBridgeFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Notice badge; hidden when the view is created and shown only when a count above zero is
     * known.
     */
    private TextView messageCountView;
    private View userView;
    private ImageView masterIcon, vipIcon;
    /**
     * Identity of the signed-in user, seeded from the stored login, with nickname and avatar
     * overwritten by each parsed profile; uid stays 0 if there is no login when onCreate runs, and
     * is sent as-is in profile requests and the follow and fans intents.
     */
    private long uid;
    private String nickname;
    private String avatar;
    /**
     * Last profile parsed by the handler; null until the first successful reply, and read by
     * updateNoticeCount when it adds the profile's notice counts.
     */
    private NewMineProfile profile;
    String consultingAccountId;
    String commentAccountId;
    View tunerView;
    View metronomeView;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }

    /**
     * A fragment no longer added (detached, or removed with its screen) has no views worth
     * binding, so it returns early. A missing medal counts as level 0.
     */
    private void bindProfile(NewMineProfile profile) {
        if (!isAdded()) {
            return;
        }
        ImageLoader.displayImage(getActivity(), avatarView, profile.getAvatar(), R.drawable.default_head_icon_70x70, 0);
        // Passes the medal's VIP level, or 0 when the server sends no medal, so bindUserName
        // always gets a level.
        ImageLoader.bindUserName(nicknameView, profile.getNickname(), profile.getSex(), profile.getMedal() != null ? profile.getMedal().getVip_level() : 0);
        nicknameView.setText(profile.getNickname());
        if (profile.isIs_teacher()) {
            masterIcon.setVisibility(View.VISIBLE);
            ImageLoader.setTeacherIcon(masterIcon, profile.getMedal() != null ? profile.getMedal().getTeacher_level() : 0);

        }
        // Example: vip_level 2 shows the VIP icon at level 2 and a red nickname, while vip_level 0
        // hides the icon and sets the colour back to white, so a later rebind does not keep the
        // red.
        if (profile.getVip_level() > 0) {
            vipIcon.setVisibility(View.VISIBLE);
            ImageLoader.setVipLevel(vipIcon, profile.getVip_level());
            nicknameView.setTextColor(getResources().getColor(R.color.red));
        } else {
            nicknameView.setTextColor(getResources().getColor(R.color.white));
            vipIcon.setVisibility(View.GONE);
        }
        followCountView.setText("" + profile.getFollowing_count());
        fansCountView.setText("" + profile.getFans_count());
        favoriteCountView.setText("" + profile.getFavor_count());
        signatureView.setText(profile.getSign());
        workCountView.setText("" + profile.getWorks_count());
        // The level is drawn by the background icon from Levels.getLevelIcon, so the text is
        // cleared.
        levelView.setText("");
        levelView.setBackgroundResource(Levels.getLevelIcon(profile.getLevel()));
        feedsCountView.setText(String.valueOf(profile.getFeeds_count()));
        // Passes false, so only the application-wide start count is shown here, not the sum over
        // the profile's notice list.
        updateNoticeCount(false);
        songCountView.setText("" + profile.getFavorite_scores_count());
        // Background comes from the profile, else from the stored login, else nothing is loaded
        // and the view keeps what it showed before.
        String background = "";
        if (!TextUtils.isEmpty(profile.getBackimg())) {
            background = profile.getBackimg();
        } else if (EvtaTiaApplication.getInstance().getLogin() != null) {
            background = EvtaTiaApplication.getInstance().getLogin().getBackimg();
        }
        if (!TextUtils.isEmpty(background)) {
            ImageLoader.loadImageDefault(getContext(), backgroundView, background);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy; while registered, Otto
        // delivers AccountEvent and UpdateProfileEvent to the @Subscribe methods.
        EvtaTiaApplication.getEventBus().register(this);
        // Seeds uid, nickname and avatar before any view exists, so the first profile request in
        // onViewCreated has a uid; with no login they keep their defaults.
        DataLogin account = EvtaTiaApplication.getInstance().getLogin();
        if (account != null) {
            uid = account.getUid();
            nickname = account.getNickname();
            avatar = account.getAvatar();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        feedsButton = view.findViewById(R.id.btn_feeds);
        followButton = view.findViewById(R.id.btn_follow);
        fansButton = view.findViewById(R.id.btn_fans);
        songButton = view.findViewById(R.id.btn_item_song);//我的谱
        classButton = view.findViewById(R.id.btn_item_class);//我的课
        messageButton = view.findViewById(R.id.btn_item_message);//消息
        workButton = view.findViewById(R.id.btn_work);//作品
        favoriteButton = view.findViewById(R.id.btn_favorite);//收藏
        walletButton = view.findViewById(R.id.btn_item_wallet);//钱包
        feedsCountView = (TextView) view.findViewById(R.id.tv_feeds_count);
        followCountView = (TextView) view.findViewById(R.id.tv_follow_count);
        fansCountView = (TextView) view.findViewById(R.id.tv_fans_count);
        favoriteCountView = (TextView) view.findViewById(R.id.tv_favorite_count);
        workCountView = (TextView) view.findViewById(R.id.tv_work_count);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        levelView = (TextView) view.findViewById(R.id.tv_level);
        signatureView = (TextView) view.findViewById(R.id.tv_signature);
        avatarView = (RoundedAsyncImageView) view.findViewById(R.id.header);
        songCountView = (TextView) view.findViewById(R.id.tv_song_count);
        messageCountView = (TextView) view.findViewById(R.id.tv_message_count);
        backgroundView = (ImageView) view.findViewById(R.id.iv_backgound);
        userView = view.findViewById(R.id.user);
        masterIcon = (ImageView) view.findViewById(R.id.imv_master);
        vipIcon = (ImageView) view.findViewById(R.id.imv_vip);
        messageCountView.setVisibility(View.GONE);
        tunerView = view.findViewById(R.id.tunner);
        metronomeView = view.findViewById(R.id.tempo);
        tunerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses playback before the tuner opens; the metronome listener below does the
                // same.
                PlayerConnector.newInstance((Context) null).setPaused(true);
                startActivity(new Intent(getContext(), ToolTunerActivity.class).putExtra("orientation", true));
            }
        });
        metronomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerConnector.newInstance((Context) null).setPaused(true);
                startActivity(new Intent(getContext(), ToolMetronomeActivity.class));
            }
        });

        // All profile shortcuts go to the fragment's own onClick, which switches on the view id.
        view.findViewById(R.id.actionbar_left_container).setOnClickListener(this);
        view.findViewById(R.id.ab_settings).setOnClickListener(this);
        userView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        feedsButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        fansButton.setOnClickListener(this);
        songButton.setOnClickListener(this);
        classButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        workButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        // Setting ready before the request lets refreshLogin send its user-home request from now
        // until onDestroy clears the flag.
        ready = true;
        requestProfile2();
        // The first badge value comes from the application's start object; when that is null the
        // badge stays hidden as set above.
        if (EvtaTiaApplication.getStart() != null) {
            int total = EvtaTiaApplication.getStart().getNotice_count();
            if (total > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText("" + total);
            } else {
                messageCountView.setVisibility(View.GONE);
                messageCountView.setText("");
            }
        }

    }

    /**
     * Requests the profile for the uid currently in the field; the handler's 1011 case parses the
     * reply and stops the spinner. Called on view creation, on swipe refresh and on AccountEvent.
     */
    void requestProfile2() {
        Api.getInstance().requestProfile(false, uid, MessageObj.obtain(handler, 1011, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
        // Clearing ready stops refreshLogin from sending requests once the fragment is destroyed.
        ready = false;
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // Re-requests with the uid already in the field; only onCreate and refreshLogin reload uid
        // from the login.
        if (event != null) {
            requestProfile2();
        }
    }

    @Subscribe
    public void onEvent(UpdateProfileEvent event) {
        if (event != null) {
            // Goes through refreshLogin, which rereads the stored login and, once views exist,
            // requests the user home rather than the profile.
            refreshLogin();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header:
            case R.id.user:
                // Header and user row both open the profile page with the identity last set from
                // the login or the parsed profile.
                startActivity(UserProfileActivity.createIntent(getContext(), uid, nickname, avatar));
                break;
            case R.id.actionbar_left_container:
                intent = new Intent(getActivity(), QRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ab_settings:
                // Started through the host activity with request code 10100, so the result reaches
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 10100);
                break;
            case R.id.btn_feeds:
                getActivity().startActivity(FeedOfMineActiviy.newIntent(getContext(), false));
                break;
            case R.id.btn_follow:
                getActivity().startActivity(BaseUserListActivity.newIntent(getActivity(), "" + uid, Constants.FOLLOW, EvtaTiaApplication.getInstance().getString(R.string.follow)));
                break;
            case R.id.btn_fans:
                getActivity().startActivity(BaseUserListActivity.newIntent(getActivity(), "" + uid, Constants.FANS, EvtaTiaApplication.getInstance().getString(R.string.fans)));
                break;
            case R.id.btn_work:
            case R.id.btn_item_work:
                // Takes the uid from the application instead of the uid field.
                getActivity().startActivity(WorkRecyclerActivity.buildIntent(getActivity(), EvtaTiaApplication.getInstance().getUid()));
                break;
            case R.id.btn_favorite:

                getActivity().startActivity(FavoriteOfMineActivity.createIntent(getActivity()));

                break;
            case R.id.btn_item_song:
                getActivity().startActivity(SongOfMineActivity.newIntent(getActivity()));

                break;
            case R.id.btn_item_class:
                getActivity().startActivity(new Intent(getActivity(), MyClassActivity.class));
                break;
            case R.id.btn_item_message:
                // Hiding the badge and zeroing the shared start count before opening the list
                // means later updateNoticeCount calls show no badge until the count is set again.
                messageCountView.setVisibility(View.GONE);
                if (EvtaTiaApplication.getStart() != null) {
                    EvtaTiaApplication.getStart().setNotice_count(0);
                }
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                break;
            case R.id.btn_item_wallet:
                getActivity().startActivity(MyWalletActivity.createIntent(getActivity()));
                break;

        }
    }

    /**
     * Rereads identity from the stored login. While ready, it requests the user home, which the
     * handler's case 10 handles, and prepares Album and ScoreListItem with the application
     * context. With no login nothing changes.
     */
    public void refreshLogin() {
        DataLogin account = EvtaTiaApplication.getInstance().getLogin();
        if (account != null) {
            uid = account.getUid();
            nickname = account.getNickname();
            avatar = account.getAvatar();
            if (ready) {
                Api.getInstance().requestUserHome(true, uid, MessageObj.obtain(handler, 10, 0));
                Album.prepare(EvtaTiaApplication.getInstance());
                ScoreListItem.prepare(EvtaTiaApplication.getInstance());
            }
        }

    }

    /**
     * Shows the start object's notice count on the badge. When updateNoticeList is true and the
     * profile has a notice list, the list's values are added on top; for example, a start count of
     * 2 and profile notices [1, 3] give 6. Any exception, such as a null start object or a null
     * profile when the list is asked for, is caught and ignored, and the badge keeps what it last
     * showed.
     */
    public void updateNoticeCount(boolean updateNoticeList) {
        try {
            int noticeCount = EvtaTiaApplication.getStart().getNotice_count();
            if (noticeCount > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText("" + noticeCount);
            } else {
                messageCountView.setText("0");
                messageCountView.setVisibility(View.GONE);
            }

            if (updateNoticeList) {
                if (!ListUtils.isEmpty(profile.getNotice())) {
                    for (int count : profile.getNotice()) {
                        noticeCount += count;
                    }
                    if (noticeCount > 0) {
                        messageCountView.setVisibility(View.VISIBLE);
                        messageCountView.setText("" + noticeCount);
                    } else {
                        messageCountView.setVisibility(View.GONE);
                        messageCountView.setText("");
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives API replies: arg1 tells which request answered and what == 1 marks success. new
     * Handler() binds to the looper of the thread that creates the fragment, and that is where
     * these view updates run.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 10: {

                    // A successful user-home reply is followed by the apply-teacher-state request;
                    // the spinner stops either way.
                    if (msg.what == 1) {

                        Api.getInstance().requestGetApplyTeacherState(MessageObj.obtain(MyProfileFragment.this.handler, 20, 0));
                    }
                    refreshLayout.setRefreshing(false);

                }
                break;
                case 1011: {
                    if (msg.what == 1) {
                        Api.getInstance().requestGetApplyTeacherState(MessageObj.obtain(handler, 20, 0));
                        if (msg.obj != null && msg.obj instanceof MessageObj.Msg) {
                            String data = ((MessageObj.Msg) msg.obj).result;
                            // Parses the JSON result into the wrapper model; the profile is only
                            // bound if the wrapper holds data.
                            NewBaseModel<NewMineProfile> baseModel = NewMineProfile.parse(data);
                            profile = baseModel.getData();
                            LogUtil.logError(data);
                            if (profile != null) {
                                // Server values replace the login-seeded nickname and avatar, so
                                // later profile clicks pass what the server returned.
                                nickname = profile.getNickname();
                                avatar = profile.getAvatar();
                                // The ids are kept as text by appending them to an empty string.
                                consultingAccountId = profile.getConsulting_account_id() + "";
                                commentAccountId = profile.getComment_account_id() + "";
                                bindProfile(profile);
                                // Copies the server's push and IM control settings onto the stored
                                // login and writes it to the application database, so the saved
                                // login matches the profile.
                                DataLogin account = EvtaTiaApplication.getInstance().getLogin();
                                if (account != null) {
                                    account.setPush_control(profile.getPush_control());
                                    account.setIm_control(profile.getIm_control());
                                    account.insert(EvtaTiaApplication.getInstance().getDatabase());
                                }
                            }
                        }
                    }
                    // Runs on success and failure alike, so a swipe never leaves the spinner
                    // running.
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
        }

    };
    /**
     * True between onViewCreated and onDestroy; refreshLogin sends requests only while it is set.
     */
    private boolean ready = false;

    @Override
    public void onRefresh() {
        requestProfile2();
    }

    private SwipeRefreshLayout refreshLayout;
    private View feedsButton;
    private View followButton;
    private View fansButton;
    private View songButton;
    private View classButton;
    private View messageButton;
    private View workButton;
    private View favoriteButton;
    private View walletButton;
    private TextView feedsCountView;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView workCountView;
    private TextView nicknameView;
    private TextView levelView;
    private TextView signatureView;
    private RoundedAsyncImageView avatarView;
    private ImageView backgroundView;
    private TextView favoriteCountView;
    private TextView songCountView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprofile_of_mine, container, false);
    }
}
