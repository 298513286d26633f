/*
 * Shows a user's profile page: a zoomable header with avatar, background, nickname, VIP and level
 * badges, counts and a follow button, above a tabbed pager of the user's feeds, works and recent
 * songs. onViewCreated chooses the path. For another user it builds the pager and requests the
 * user's home data; for the logged-in user it calls loadLoginUser, and AccountEvent posts repeat
 * that call. Network replies, relationship changes and upload results all arrive as messages on
 * profileHandler, which stores them in the shared fields userProfile, isFollowing, avatarUrl and
 * backgroundUrl and redraws the header through refreshProfile. Avatar and background changes run
 * from a tap, through an image picker and onActivityResult, to an upload with its own handler and
 * then a follow-up message to profileHandler.
 */
package me.evtatia.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AccountEvent;
import me.evtatia.app.event.IReceiver;
import me.evtatia.app.event.UpdateProfileEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.District;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.model.UserProfile;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.BaseUserListActivity;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.NotifySettingActivity;
import me.evtatia.app.ui.activity.SettingActivity;
import me.evtatia.app.ui.activity.WorkRecyclerActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.course.PullToZoomSongListFragment;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.PullToZoomScrollView;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MenuPopup;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.Callback;
import me.evtatia.app.widget.SpringViewPager;
import me.evtatia.app.widget.pagerindicator.PagerSlidingTabStrip;
import me.evtatia.app.utils.EvtaTiaUtils;

/**
 * 用户信息界面
 */
public class UserProfileFragment extends BaseLoginFragment implements View.OnClickListener, IReceiver<AccountEvent> {
    /**
     * Last successfully parsed home data; null until the first reply arrives, so setupPager, the
     * page listener and onClick check it before use.
     */
    private UserProfile userProfile;

    private ProfilePagerAdapter pagerAdapter;
    /**
     * Whose profile is shown; isSelf compares it with the logged-in uid, and loadLoginUser
     * replaces it with the login's uid.
     */
    private long userId;

    private String nickName;

    private LoadingDialog progressDialog;

    /**
     * Avatar URL from the arguments or the login, overwritten with the uploaded avatar's URL
     * before message 2 is sent to profileHandler.
     */
    private String avatarUrl;

    /**
     * Set only by a successful background upload, then read when profileHandler handles message 3.
     */
    private String backgroundUrl;

    private CircleImageView avatarView;

    private PullToZoomScrollView scrollView;
    private LinearLayout statusLayout;
    private LinearLayout fansLayout;
    private LinearLayout followLayout;
    private LinearLayout opusLayout;
    private FrameLayout menuLayout;
    private FrameLayout backLayout;
    private TextView followButton;
    private TextView levelText;
    private ImageView moreImage;
    private ImageView backImage;
    private ImageView profileBgImage;
    private ImageView vipImage;
    /**
     * Five medal slots, bound to the ids named medal0 to medal4 and hidden when the view is
     * created.
     */
    private ImageView[] medalViews = new ImageView[5];
    private RelativeLayout remindLayout;
    private RelativeLayout titleLayout;
    private PagerSlidingTabStrip tabStrip;
    private TextView remindInfoText;
    private TextView nicknameText;
    private TextView fansCountText;
    private TextView followCountText;
    private TextView opusCountText;
    private TextView profileInfoText;
    private TextView messageCountText;

    private LinearLayout qaLayout;
    private RelativeLayout qaTextLayout;
    private RelativeLayout qaVoiceLayout;
    private RelativeLayout qaVideoLayout;
    private ImageView qaTextIcon;
    private ImageView qaVoiceIcon;
    private ImageView qaVideoIcon;
    private TextView qaTextLabel;
    private TextView qaVoiceLabel;
    private TextView qaVideoLabel;

    /**
     * True from onCreateView until onDetach; loadLoginUser only touches the pager and the network
     * while it is set, because both need the inflated views.
     */
    private boolean isAttached = false;
    /**
     * Public and read only in onCreateView, so another layout must be assigned before the view is
     * created and must contain every id looked up there.
     */
    public int layoutId = R.layout.user_profile_fragment;

    /**
     * Updated by relationship replies with arg1 2 or 3 on profileHandler.
     */
    private boolean isFollowedBy = false;
    /**
     * Drives the follow button and the popup menu's first item; set from the home data and by
     * relationship replies with arg1 0 or 1.
     */
    private boolean isFollowing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("uid");
            nickName = getArguments().getString("nickName");
            avatarUrl = getArguments().getString("avatar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates layoutId and caches every view used later; all view fields stay null until this
        // runs.
        View vw = inflater.inflate(layoutId, container, false);
        avatarView = (CircleImageView) vw.findViewById(R.id.civ_avatar);
        scrollView = (PullToZoomScrollView) vw.findViewById(R.id.pull_to_scroll);
        titleLayout = (RelativeLayout) vw.findViewById(R.id.rl_title);
        statusLayout = (LinearLayout) vw.findViewById(R.id.ll_status);
        fansLayout = (LinearLayout) vw.findViewById(R.id.ll_fans);
        followLayout = (LinearLayout) vw.findViewById(R.id.ll_follow);
        opusLayout = (LinearLayout) vw.findViewById(R.id.ll_opus);
        menuLayout = (FrameLayout) vw.findViewById(R.id.ll_menu);
        backLayout = (FrameLayout) vw.findViewById(R.id.ll_back);
        backImage = (ImageView) vw.findViewById(R.id.backImageView);
        moreImage = (ImageView) vw.findViewById(R.id.moreImageView);
        profileBgImage = (ImageView) vw.findViewById(R.id.imv_profile_bg);
        levelText = (TextView) vw.findViewById(R.id.txt_level);
        vipImage = (ImageView) vw.findViewById(R.id.imv_vip);
        remindLayout = (RelativeLayout) vw.findViewById(R.id.settings_item_remind);
        remindInfoText = (TextView) vw.findViewById(R.id.remind_info_text);
        nicknameText = (TextView) vw.findViewById(R.id.tv_nickname);
        fansCountText = (TextView) vw.findViewById(R.id.tv_fans_count);
        opusCountText = (TextView) vw.findViewById(R.id.tv_opus_count);
        followCountText = (TextView) vw.findViewById(R.id.tv_follow_count);
        followButton = (TextView) vw.findViewById(R.id.tv_follow);
        profileInfoText = (TextView) vw.findViewById(R.id.tv_profile);
        tabStrip = (PagerSlidingTabStrip) vw.findViewById(R.id.tabs);
        viewPager = (SpringViewPager) vw.findViewById(R.id.pager);
        viewPager.setInterceptTouchEvent(false);
        messageCountText = (TextView) vw.findViewById(R.id.tv_message_cnt);



        qaLayout = (LinearLayout) vw.findViewById(R.id.ll_qa);
        qaTextLayout = (RelativeLayout) vw.findViewById(R.id.rl_qa_text);
        qaVoiceLayout = (RelativeLayout) vw.findViewById(R.id.rl_qa_voice);
        qaVideoLayout = (RelativeLayout) vw.findViewById(R.id.rl_qa_video);
        qaTextLabel = (TextView) vw.findViewById(R.id.tv_qa_text);
        qaVoiceLabel = (TextView) vw.findViewById(R.id.tv_qa_voice);
        qaVideoLabel = (TextView) vw.findViewById(R.id.tv_qa_video);
        qaTextIcon = (ImageView) vw.findViewById(R.id.imv_qa_text);
        qaVoiceIcon = (ImageView) vw.findViewById(R.id.imv_qa_voice);
        qaVideoIcon = (ImageView) vw.findViewById(R.id.imv_qa_video);


        // Each slot is resolved by resource name, for example i = 3 looks up the id named medal3
        // in the app package.
        for (int i = 0; i < medalViews.length; i++) {
            medalViews[i] = (ImageView) vw.findViewById(getResources().getIdentifier("medal" + i, "id", getContext().getPackageName()));
            medalViews[i].setVisibility(View.GONE);
        }

        // A long press zooms the header and hides the status row; finishing or cancelling the
        // press undoes both, so the status row is hidden only while a zoom runs.
        scrollView.setLongClickFinishListener(new PullToZoomScrollView.LongClickFinishListener() {
            @Override
            public void onLongPress() {
                scrollView.startZoom();
                statusLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTap(float x, float y) {
                // The tap test rebuilds the avatar's centre from the screen width, treating the
                // header as screen-width tall. Example: width 1080, title 300, avatar 200, 25dp =
                // 75px gives centerX 540 and centerY (1080 - 100 - 75) / 2 = 452.
                int centerX = DisplayUtils.getScreenWidth() / 2;
                int centerY = (DisplayUtils.getScreenWidth() - (titleLayout.getHeight() - avatarView.getHeight()) - DisplayUtils.dpToPx(25)) / 2;
                // For a UserProfileFragment2 instance the avatar centre moves up by half of 25dp.
                if (UserProfileFragment.this instanceof UserProfileFragment2) {
                    centerY -= DisplayUtils.dpToPx(25) / 2;
                }
                // The follow button is taken to start at the avatar's right edge; with the numbers
                // above, followX = 540 + 100 = 640.
                int followX = centerX + avatarView.getWidth() / 2;
                // On API 11 and above the tests run in order: the avatar box, the follow button to
                // its right, and, on the own profile, the background above the bottom 80dp.
                // Earlier levels use an avatar box twice as wide and tall and have no
                // follow-button test.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (Math.abs((centerX - x)) < avatarView.getWidth() / 2 && Math.abs(centerY - y) < avatarView.getHeight() / 2) {
                        avatarView.performClick();
                    } else if (Math.abs(y - centerY) < followButton.getHeight() && x > followX && x < followX + followButton.getWidth()) {
                        followButton.performClick();
                    } else if (isSelf() && y < DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80)) {
                        openBackgroundPicker();
                    }
                } else {
                    if (Math.abs((centerX - x)) < avatarView.getWidth() && Math.abs(centerY - y) < avatarView.getHeight()) {
                        avatarView.performClick();
                    } else if (isSelf() && y < DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80)) {
                        openBackgroundPicker();
                    }
                }

            }

            @Override
            public void onLongPressFinish() {
                scrollView.stopZoom();
                statusLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLongPressCancel() {
                scrollView.stopZoom();
                statusLayout.setVisibility(View.VISIBLE);
            }
        });

        scrollView.setScalingListener(new PullToZoomScrollView.ScalingListener() {
            @Override
            public void onScaling() {
                // On a scaling gesture, re-requests the home data with flag false and posts an
                // UpdateProfileEvent. The event carries 1 for a UserProfileFragment2 instance and
                // 0 otherwise, the name of the other of the two classes, and the class of the
                // fragment on the current page.
                super.onScaling();
                Api.getInstance().requestUserHome(false, userId, MessageObj.obtain(profileHandler, 10, 0));
                EvtaTiaApplication.getEventBus().post(new UpdateProfileEvent(UserProfileFragment.this instanceof UserProfileFragment2 ? 1 : 0, UserProfileFragment.this instanceof UserProfileFragment2 ? UserProfileFragment.class.getName() : UserProfileFragment2.class.getName(), pagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getName()));
            }
        });

        scrollView.setScrollViewListener(new PullToZoomScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                int[] location = new int[2];
                int[] location2 = new int[2];
                tabStrip.getLocationInWindow(location);
                tabStrip.getLocationOnScreen(location2);

                String s = "______" + location[1] + "____" + location2[1];
                // The back and more icons show, and the scroll view intercepts touches, only while
                // y is above the bottom 80dp of the screen-width header and the move is more
                // vertical than horizontal. For example, on a 1080px wide screen at density 3, y
                // must be below 840.
                if (y < DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80) && Math.abs((float) (x - oldx)) < Math.abs((float) (y - oldy))) {
                    backImage.setVisibility(View.VISIBLE);
                    moreImage.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
                    UserProfileFragment.this.scrollView.setInterceptTouchEvent(true);
                } else {
                    moreImage.setVisibility(View.GONE);
                    backImage.setVisibility(View.GONE);
                    UserProfileFragment.this.scrollView.setInterceptTouchEvent(false);
                }

                // The header is visible above the same threshold. On API 21 and above a
                // UserProfileFragment2 instance uses a threshold 25dp smaller, the same condition
                // that turns on immersive mode below.
                int headVisibleY = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80);
                if (Build.VERSION.SDK_INT >= 21) {
                    if (UserProfileFragment.this instanceof UserProfileFragment2) {
                        if (y < headVisibleY - DisplayUtils.dpToPx(25))
                            UserProfileFragment.this.scrollView.setHeadVisible(true);
                        else
                            UserProfileFragment.this.scrollView.setHeadVisible(false);
                    } else if (y < headVisibleY)
                        UserProfileFragment.this.scrollView.setHeadVisible(true);
                    else
                        UserProfileFragment.this.scrollView.setHeadVisible(false);
                } else if (y < headVisibleY) {
                    UserProfileFragment.this.scrollView.setHeadVisible(true);
                } else {
                    UserProfileFragment.this.scrollView.setHeadVisible(false);
                }

            }
        });


        // Each listed view routes to onClick, which switches on the view id.
        menuLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        opusLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        scrollView.setImmersive(Build.VERSION.SDK_INT >= 21 && this instanceof UserProfileFragment2);

        // Without a login the menu container is hidden.
        if (!EvtaTiaApplication.getInstance().isLoggedIn()) {
            vw.findViewById(R.id.ll_menu).setVisibility(View.GONE);
        }

        // The own profile never shows the more icon or the follow button.
        moreImage.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        followButton.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        // Converts 20dp to pixels with the current display metrics, for example 60px at density 3.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);

        // 使pagerview的高度等于屏幕高度减去头部、pagerTab以及状态栏的高度
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Pager height is the screen height minus 36dp for the tabs and the status bar, and
        // outside UserProfileFragment2 also minus the 60dp header. Example: a 1920px screen at
        // density 3 with a 72px status bar gives 1920 - 180 - 108 - 72 = 1560px. The params object
        // is changed in place before the view is laid out.
        if (this instanceof UserProfileFragment2) {
            params.height = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(36) - EvtaTiaUtils.getStatusBarHeight(getActivity());
        } else {
            params.height = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(headerHeightDp) - DisplayUtils.dpToPx(36) - EvtaTiaUtils.getStatusBarHeight(getActivity());
        }


        // Registration here pairs with unregister in onDestroy; AccountEvent posts arrive in
        // onEvent.
        isAttached = true;
        EvtaTiaApplication.getEventBus().register(this);

        return vw;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshRemindTime();
        // Another user's pager is built at once and the request uses flag false. The own profile
        // goes through loadLoginUser, which first takes userId and avatar from the login and then
        // requests with flag true.
        if (userId != EvtaTiaApplication.getInstance().getUid()) {
            setupPager();
            Api.getInstance().requestUserHome(false, userId, MessageObj.obtain(profileHandler, 10, 0));
        } else {
            loadLoginUser();
        }
    }

    @Override
    public void onDestroy() {
        EvtaTiaApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(AccountEvent event) {
        // Any AccountEvent with a nonzero action reloads the logged-in user into this screen,
        // replacing userId.
        if (event.action != 0) {
            loadLoginUser();
        }
    }

    private void setupPager() {
        // Builds the adapter on first use. Once a loaded profile has a teacher, every call builds
        // a new adapter and replaces the pages, so refreshProfile recreates them on each reply for
        // such a profile. An ordinary profile keeps the first adapter.
        if (pagerAdapter == null || userProfile != null && userProfile.getTeacher() != null) {
            // isSelf and userId are captured at construction. A later call with an existing
            // adapter and no teacher keeps the old values.
            pagerAdapter = new ProfilePagerAdapter(getContext(), getChildFragmentManager(),
                    isSelf(), userId);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (viewPager.getCurrentItem() == 0 && userProfile != null && userProfile.getTeacher() != null) {
                        qaLayout.setVisibility(View.GONE);
                    } else {
                        qaLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Main-thread handler through which all profile network replies and follow-up messages pass.
     * arg1 10 is tested before what, so a message with arg1 10 is always treated as home data.
     */
    private Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 10) {
                // Parses the reply into UserProfile; null means the request did not succeed, and
                // nothing changes.
                UserProfile profile = Api.isHttpResponseSuccess(getActivity(), UserProfile.class, msg);
                if (profile != null) {
                    userProfile = profile;
                    isFollowing = userProfile.isIs_my_following();
                    refreshProfile(msg.what == 101);
                    // For the own profile, the cached login gets the fresh background, push and IM
                    // settings, avatar, nickname and birthday in memory. The birthday is stored as
                    // its string form, and no database write happens here.
                    if (isSelf()) {
                        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
                        if (login != null) {
                            login.setBackimg(profile.getBackimg());
                            login.setPush_control(profile.getPush_control());
                            login.setIm_control(profile.getIm_control());
                            login.setAvatar(profile.getAvatar());
                            login.setNickname(profile.getNickname());
                            login.setBirthday("" + profile.getBirthday());
                        }
                    }
                }
            } else if (msg.what == 1) {
                // Relationship replies: arg1 0 and 1 turn following on and off, and 2 and 3 do the
                // same for followed-by. Other values change no flag, but the button is still
                // redrawn.
                switch (msg.arg1) {
                    case 0:
                        isFollowing = true;
                        break;
                    case 1:
                        isFollowing = false;
                        break;
                    case 2:
                        isFollowedBy = true;
                        break;
                    case 3:
                        isFollowedBy = false;
                        break;
                }
                // The button is disabled and shows followed on the own profile or when already
                // following; otherwise it is enabled and shows follow. refreshProfile applies the
                // same rule.
                if (isSelf() || isFollowing) {
                    followButton.setEnabled(false);
                    followButton.setText(getString(R.string.followed));
                } else {
                    followButton.setEnabled(true);
                    followButton.setText(getString(R.string.follow));
                }

            } else if (msg.what == 2) {
                // Message 2 follows a successful avatar upload: it shows the new avatar and writes
                // it into the login record in the database.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageLoader.displayImage(getActivity(), avatarView, avatarUrl, R.drawable.default_head_icon_70x70, 0);

                    // 更新头像需要保存到数据库
                    DataLogin login = EvtaTiaApplication.getInstance().getLogin();
                    login.setAvatar(avatarUrl);
                    login.insert(EvtaTiaApplication.getInstance().getDatabase());
                }
            } else if (msg.what == 3) {
                // Message 3 follows a successful background upload and only redraws the background
                // image.
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    ImageLoader.displayImage(getActivity(), profileBgImage, backgroundUrl, R.drawable.andio_bg_holder, 0);
                }
            }
        }
    };

    private void refreshProfile(boolean forceRefresh) {
        // Replies can arrive after the host is gone, so the header is redrawn only while a live
        // BaseFragmentActivity hosts this fragment.
        if (getActivity() == null || ((BaseFragmentActivity)getActivity()).isDestroyed()) {
            return;
        }
        // Rebuilds the pager when the loaded profile has a teacher; see setupPager.
        setupPager();
        ImageLoader.displayImage(getActivity(), avatarView, userProfile.getAvatar(), R.drawable.default_head_icon_70x70, 0);

        ImageLoader.bindUserName(nicknameText, userProfile.getNickname(), userProfile.getSex(), userProfile.getMedal() != null ?
                userProfile.getMedal().vip_level : 0);
        nicknameText.setText(userProfile.getNickname());
        // The VIP badge shows only for a VIP level above 0, and its image follows that level.
        if (userProfile != null && userProfile.getMedal() != null && userProfile.getMedal().vip_level > 0) {
            vipImage.setVisibility(View.VISIBLE);
            ImageLoader.setVipLevel(vipImage, userProfile.getMedal().vip_level);
        } else {
            vipImage.setVisibility(View.GONE);
        }
        nicknameText.setTextColor(EvtaTiaApplication.getInstance().getResources().getColor(R.color.white));
        ImageLoader.displayImage(getActivity(), profileBgImage, userProfile.getBackimg(), R.drawable.andio_bg_holder, 0);
        // Counts are shown as plain numbers through string concatenation.
        followCountText.setText("" + userProfile.getFollowing_count());
        fansCountText.setText("" + userProfile.getFans_count());
        opusCountText.setText("" + userProfile.getSavenums());
        levelText.setText("");
        // The level appears only as a background icon chosen by Levels.getLevelIcon, with empty
        // text.
        levelText.setBackgroundResource(Levels.getLevelIcon(userProfile.getLevel()));
        if (isSelf() || isFollowing) {
            followButton.setEnabled(false);
            followButton.setText(getString(R.string.followed));
        } else {
            followButton.setEnabled(true);
            followButton.setText(getString(R.string.follow));
        }

        if (userProfile != null) {
            if (!isSelf()) {
                if (profileInfoText != null) {
                    // For another user, the address falls back to the from_mars string when it is
                    // empty or equals the unknown string, and age 0 falls back to default_age. For
                    // example, address Paris and age 25 give "Paris  25 岁".
                    String address = TextUtils.isEmpty(userProfile.getAddress())
                            || EvtaTiaApplication.getInstance().getString(R.string.unknown).equals(userProfile.getAddress())
                            ? EvtaTiaApplication.getInstance().getString(R.string.from_mars) : userProfile.getAddress();
                    String age = userProfile.getAge() == 0 ? EvtaTiaApplication.getInstance().getString(R.string.default_age) : userProfile.getAge() + " 岁";
                    profileInfoText.setText(address + "  " + age);
                }
            } else if (!TextUtils.isEmpty(userProfile.getDistrict())) {
                District.getDistrictStr(Integer.parseInt(userProfile.getDistrict()), new Callback() {
                    @Override
                    public void onCallback(Object result, Object obj) {
                        updateDistrict((String) result, (Void) obj);
                    }

                    public void updateDistrict(String result, Void obj) {
                        if (profileInfoText != null)
                            profileInfoText.setText(result + "  " + userProfile.getAge() + " 岁");
                    }
                });
            } else if (profileInfoText != null) {
                // Own profile without a district: the from_mars string followed by default_age, or
                // by a space and the age, such as " 25 岁".
                String address = EvtaTiaApplication.getInstance().getString(R.string.from_mars);
                String age = userProfile.getAge() == 0 ? EvtaTiaApplication.getInstance().getString(R.string.default_age) : " " + userProfile.getAge() + " 岁";
                profileInfoText.setText(address + age);
            }
        }
    }

    /**
     * The remind row has three states: alarm mode off, on with no days set, or on with days. The
     * last shows the alarm time as HH:mm, a space and the day label, such as "07:30 " plus the
     * label.
     */
    private void refreshRemindTime() {
        if (remindInfoText != null) {
            if (AppSettings.isOpenCloseMode()) {
                if (AppSettings.getAlarmDaysArray() != null && AppSettings.getAlarmDaysArray().length > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(AppSettings.getAlarmTime());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    remindInfoText.setText(simpleDateFormat.format(calendar.getTime()) + " " + AppSettings.getAlarmDaysLabel());
                } else {
                    remindInfoText.setText("未设置闹钟日期");
                }
            } else {
                remindInfoText.setText("未开启闹钟");
            }
        }
    }

    /**
     * Compares with the logged-in uid on every call, so the result follows userId changes made by
     * loadLoginUser.
     */
    public boolean isSelf() {
        return EvtaTiaApplication.getInstance().getUid() == userId;
    }

    /**
     * Switches the screen to the logged-in user; with no login nothing changes. Pager setup and
     * the request run only while the view exists, and Album and ScoreListItem are prepared after
     * the request is sent.
     */
    public void loadLoginUser() {
        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
        if (login != null) {
            userId = login.getUid();
            nickName = login.getNickname();
            avatarUrl = login.getAvatar();
            if (isAttached) {
                setupPager();
                Api.getInstance().requestUserHome(true, userId, MessageObj.obtain(profileHandler, 10, 0));
                Album.prepare(EvtaTiaApplication.getInstance());
                ScoreListItem.prepare(EvtaTiaApplication.getInstance());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The own avatar opens the picker with request 10310. Another user's avatar opens its
            // large version full screen, once the profile has loaded.
            case R.id.civ_avatar:
                if (isSelf()) {
                    intent = DialogImagePickerActivity.createIntent(getContext(), true, 1);
                    startActivityForResult(intent, 10310);
                } else if (userProfile != null) {
                    startActivity(FullScreenPictureActivity.newSingleImageIntent(getContext(), userProfile.getAvatar_large()));
                }
                break;
            case R.id.tv_follow:
                // The button switches to followed at once. The reply later reaches profileHandler
                // as a relationship message, which redraws the button from isFollowing.
                if (requireLogin()) {
                    Api.getInstance().relationShipUtil(0, userId + "", profileHandler);
                    followButton.setEnabled(false);
                    followButton.setText(getString(R.string.followed));
                }
                break;

            case R.id.ll_follow:
                getActivity().startActivity(BaseUserListActivity.newIntent(getActivity(), userId + "",
                        Constants.FOLLOW, EvtaTiaApplication.getInstance().getString(R.string.follow)));
                break;
            case R.id.ll_fans:
                getActivity().startActivity(BaseUserListActivity.newIntent(getActivity(), userId + "",
                        Constants.FANS, EvtaTiaApplication.getInstance().getString(R.string.fans)));
                break;
            case R.id.ll_opus:
                getActivity().startActivity(WorkRecyclerActivity.buildIntent(getContext(), userId));
                break;
            // Started from the host activity; onStart also redraws the remind text when this
            // screen comes back.
            case R.id.settings_item_remind:
                intent = new Intent(getActivity(), NotifySettingActivity.class);
                getActivity().startActivityForResult(intent, 10150);
                break;
            case R.id.ll_back:
                // The own profile in this class opens settings with request 10100 instead of
                // closing; otherwise the host activity finishes.
                if (isSelf() && !(this instanceof UserProfileFragment2)) {
                    getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 10100);
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.ll_menu:
                // The popup menu is offered only for other users, and tapping again while it shows
                // closes it. The first item reads unfollow or follow depending on isFollowing, and
                // the second flags the user.
                if (!isSelf()) {
                    if (MenuPopup.isShowing()) {
                        MenuPopup.dismiss();
                    } else {
                        final List<String> list = new ArrayList<>();
                        if (isFollowing) {
                            list.add(EvtaTiaApplication.getInstance().getString(R.string.unfollow));
                        } else {
                            list.add(EvtaTiaApplication.getInstance().getString(R.string.follow));
                        }
                        list.add(EvtaTiaApplication.getInstance().getString(R.string.flag));
                        MenuPopup.showMenuWithList(getActivity(), v, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.menu_tv_0:
                                        // Operation 1 unfollows when currently following and 0
                                        // follows; the reply goes to profileHandler.
                                        Api.getInstance().relationShipUtil(isFollowing ? 1 : 0, userId + "", profileHandler);
                                        break;
                                    case R.id.menu_tv_1:
                                        // Opens feedback with the user id, type 2 and the
                                        // flag_user title.
                                        startActivity(FeedbackActivity.createIntent(getActivity(), userId + "", 2, EvtaTiaApplication.getInstance().getString(R.string.flag_user)));
                                        break;
                                }
                                MenuPopup.dismiss();
                            }
                        }, list, list != null ? list.size() : 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the picker for the own background with request 10210; a tap on the header reaches
     * this.
     */
    public void openBackgroundPicker() {
        Intent intent = DialogImagePickerActivity.createIntent(getActivity(), true, 2);
        startActivityForResult(intent, 10210);
    }

    /**
     * Shows a loading dialog, uploads the file, and handles the reply on a handler made for this
     * call. Any reply dismisses the dialog.
     */
    private void uploadBackground(String imagePath) {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only arg1 1 with what 1 is parsed. A result of 1 means success: the new URL is
                // read under the key header, and message 3 lets profileHandler draw it.
                if (msg.arg1 == 1 && msg.what == 1) {
                    APIData<Map<String, String>> apiData = Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, String>>>() {
                    }.getType(), msg);
                    if (apiData != null) {
                        ToastUtil.showToast(getActivity(), apiData.getDesc());
                        if (apiData.result == 1) {
                            backgroundUrl = apiData.getData().get("header");
                            profileHandler.sendEmptyMessage(3);
                        }
                    }
                }
            }
        };
        Api.getInstance().updateBackground(imagePath, MessageObj.obtain(handler, 1, 1));
    }

    /**
     * Same flow as uploadBackground, except the URL goes to avatarUrl, and message 2 also saves it
     * in the login database record.
     */
    private void uploadAvatar(String imagePath) {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (msg.arg1 == 1 && msg.what == 1) {
                    APIData<Map<String, String>> apiData = Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, String>>>() {
                    }.getType(), msg);
                    if (apiData != null) {
                        ToastUtil.showToast(getActivity(), apiData.getDesc());
                        if (apiData.result == 1) {
                            avatarUrl = apiData.getData().get("header");
                            profileHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        };
        Api.getInstance().updateAvatar(imagePath, MessageObj.obtain(handler, 1, 1));
    }

    /**
     * Field initializers run at construction, so these are set before onCreateView reads
     * headerHeightDp and assigns viewPager.
     */
    private int headerHeightDp = 60;
    private SpringViewPager viewPager = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Scrolls the header back to the top on every visibility change, before passing the hint
        // on.
        scrollView.smoothScrollTo(0, 0);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results carry the chosen file under the extra key image_path0. Only RESULT_OK
        // starts an upload or a refresh.
        switch (requestCode) {
            case 10310:
                if (resultCode == Activity.RESULT_OK) {
                    uploadAvatar(data.getStringExtra("image_path" + 0));
                }
                break;
            case 10210:
                if (resultCode == Activity.RESULT_OK) {
                    uploadBackground(data.getStringExtra("image_path" + 0));
                }
                break;
            case 10150:
                if (resultCode == Activity.RESULT_OK) {
                    refreshRemindTime();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Refreshes the remind text each time the fragment starts, which also covers returns from
        // the remind settings screen.
        super.onStart();
        refreshRemindTime();
    }

    /**
     * Pages shown under the header. The own profile gets three tabs with a 40dp tab strip: the
     * feed from feeds/me, works, and recently played songs. Other users get one feed tab from
     * feeds/his and a zero-height strip, which hides the tabs. Each page gets the shared zoom
     * scroll view.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> titles;
        private boolean isSelf = false;
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private Context context;
        long userId;

        public ProfilePagerAdapter(Context context, FragmentManager fm, boolean isSelf, long userId) {
            super(fm);
            this.context = context;
            titles = new ArrayList<String>();
            this.isSelf = isSelf;
            this.userId = userId;
            if (isSelf) {
                tabStrip.getLayoutParams().height = DisplayUtils.dpToPx(40);
                titles.add("动态");
                titles.add("作品");
                titles.add("最近在弹");


                fragments.add(UserFeedFragment.newInstance("feeds/me", userId).setZoomView(
                        scrollView));
                fragments.add(WorkListFragment.newInstance(userId, false).setScrollView(
                        scrollView));
                fragments.add(PullToZoomSongListFragment.newInstance(0, "lately", String.valueOf(userId), null,
                        null, null, false, false, true).setZoomView(scrollView));

            } else {
                tabStrip.getLayoutParams().height = 0;
                titles.add("动态");

                fragments.add(UserFeedFragment.newInstance("feeds/his", userId).setZoomView(
                        scrollView));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles give an empty title; otherwise the position indexes titles directly.
            return ListUtils.isEmpty(titles) ? "" : titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return ListUtils.isEmpty(fragments) || position >= fragments.size() ? null
                    : fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows titles; both constructor branches add one title per fragment,
            // three and one.
            return ListUtils.isEmpty(titles) ? 0 : titles.size();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so a later loadLoginUser only updates fields, without touching views or
        // starting requests.
        isAttached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a menu popup left open so it does not stay up after the screen pauses.
        MenuPopup.dismiss();
    }

}
