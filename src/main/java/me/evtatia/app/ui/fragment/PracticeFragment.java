/*
 * Shows the practice screen: a header with total practice time, the sign-in streak and a sign-in
 * button, above two child lists (courses and the user's scores) that a radio group swaps inside
 * one spring-refresh container. On view creation it finds or creates both children, orders them by
 * user level in refreshTabs, and adds them once. It then requests practice history and, for a
 * logged-in user with access, the profile. Replies arrive on the handler keyed by msg.arg1: a
 * profile reply can reorder the tabs, and a successful sign-in requests history again. Account
 * events from the app event bus run a full refresh.
 */
package me.evtatia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.Map;

import fileselector.files.AccessChecker;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AccountEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.UserProfile;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.SearchActivity;
import me.evtatia.app.ui.activity.common.SongActivity;
import me.evtatia.app.ui.dialog.SignDialog;
import me.evtatia.app.ui.course.AlbumListFragment2;
import me.evtatia.app.ui.course.SongOfMineListFragment;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.refresh.NestedSpringRefreshLayout;
import me.evtatia.app.widget.refresh.NestedSwipeRefreshLayout;

public class PracticeFragment extends ActivityBridgeFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View addCourseButton;
    private View addSongButton;
    private View toolButton;
    private RadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private NestedSwipeRefreshLayout swipeRefresh;
    private NestedSpringRefreshLayout springRefresh;

    /**
     * Tab order as the radio group shows it: index 0 belongs to radio_1 and index 1 to radio_2.
     * refreshTabs rebuilds it, so code that means "the visible tab" must go through this array,
     * not through courseFragment or songFragment.
     */
    private Fragment[] tabFragments;
    private AlbumListFragment2 courseFragment;
    private SongOfMineListFragment songFragment;
    private TextView timeValue, timeUnit, keepTimeText;
    private View signatureButton;
    private SignDialog resultDialog;
    /**
     * Chooses the tab order. It stays at the int default 0 until a login level or a profile reply
     * sets it.
     */
    private int userLevel;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framgent_guitar_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize fields
        setActivityTitle("练琴");
        // The search button belongs to the host activity and other fragments rebind it too, so
        // this fragment claims it here and again each time it is shown.
        getActivityHost().searchButton.setOnClickListener(this);

        // When logged out the current value is kept, which on a fresh instance is 0 and so selects
        // the courses-first order if access is allowed.
        userLevel = EvtaTiaApplication.getInstance().isLoggedIn() ?
                EvtaTiaApplication.getInstance().getLogin().getLevel() : userLevel;

        resultDialog = new SignDialog(getContext());

        // widgets initialization
        swipeRefresh = (NestedSwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        springRefresh = (NestedSpringRefreshLayout) view.findViewById(R.id.spring_refresh);
        timeValue = (TextView) view.findViewById(R.id.txt_time_value);
        timeUnit = (TextView) view.findViewById(R.id.txt_time_unit);
        keepTimeText = (TextView) view.findViewById(R.id.txt_keep_time);
        signatureButton = view.findViewById(R.id.btn_signature);
        signatureButton.setEnabled(false);
        addCourseButton = view.findViewById(R.id.btn_add_course);
        addSongButton = view.findViewById(R.id.btn_add_song);
        toolButton = view.findViewById(R.id.btn_tool);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio);
        radio1 = (RadioButton) view.findViewById(R.id.radio_1);
        radio2 = (RadioButton) view.findViewById(R.id.radio_2);

        toolButton.setOnClickListener(this);

        // setup events
        radioGroup.setOnCheckedChangeListener(this);
        addSongButton.setOnClickListener(this);
        signatureButton.setOnClickListener(this);
        addCourseButton.setOnClickListener(this);
        // Runs before the add transaction so that courseFragment, songFragment and tabFragments
        // exist; children restored by the child manager are reused through their tags.
        refreshTabs();
        // Adds both children only when neither is attached, so restored ones are not added twice;
        // the first tab is shown and the second hidden so only one list is visible.
        if (!courseFragment.isAdded() && !songFragment.isAdded())
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragments_container, courseFragment, "course")
                    .add(R.id.fragments_container, songFragment, "song")
                    .show(tabFragments[0])
                    .hide(tabFragments[1])
                    .commitAllowingStateLoss();

        springRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(this);
        // Each child is cast to ISpringInterface here and on every tab switch, so anything placed
        // in tabFragments must implement it.
        springRefresh.setSpringer((ISpringInterface) tabFragments[0]);

        radioGroup.check(R.id.radio_1);


        Api.getInstance().requestUserHistory(MessageObj.obtain(handler, 11, 1));
        if (EvtaTiaApplication.getInstance().isLoggedIn() && AccessChecker.isAllowed()) {
            Api.getInstance().requestUserHome(false, EvtaTiaApplication.getInstance().getUid(),
                    MessageObj.obtain(handler, 31, 1));
        }
        EvtaTiaApplication.getEventBus().register(this);
    }

    /**
     * Resolves each child in order: the existing field, then the fragment found by tag, then a new
     * instance, so repeated calls never create duplicates. It then builds tabFragments from
     * userLevel and access, relabels both radios to match, shows the first tab and hides the
     * second if they are already added, and checks radio_1.
     */
    private void refreshTabs() {
        // Also runs from the handler after an asynchronous profile reply, when the fragment may be
        // detached.
        if (isDetached()) return;
        if (courseFragment == null) courseFragment = (AlbumListFragment2) getChildFragmentManager().findFragmentByTag("course");
        if (songFragment == null) songFragment = (SongOfMineListFragment) getChildFragmentManager().findFragmentByTag("song");
        if (courseFragment == null) courseFragment = AlbumListFragment2.newInstance("me", 0);
        if (songFragment == null) songFragment = SongOfMineListFragment.newInstance(1, "me", String.valueOf(EvtaTiaApplication.getInstance().getUid()), false);

        // lower levels see their courses first, others their scores
        if (userLevel < 4 && AccessChecker.isAllowed()) {
            radio1.setText("我的课程");
            radio2.setText("我的曲谱");
            tabFragments = new Fragment[] { courseFragment, songFragment };
        } else {
            radio1.setText("我的曲谱");
            radio2.setText("我的课程");
            tabFragments = new Fragment[] { songFragment, courseFragment };
        }

        if (tabFragments[0].isAdded())
            getChildFragmentManager().beginTransaction().show(tabFragments[0]).commitAllowingStateLoss();
        if (tabFragments[1].isAdded())
            getChildFragmentManager().beginTransaction().hide(tabFragments[1]).commitAllowingStateLoss();
        // RadioGroup fires onCheckedChanged only when the checked id changes, so if radio_1 was
        // already checked, the show and hide above are what update the visible tab.
        radioGroup.check(R.id.radio_1);
    }

    /**
     * Swaps visibility between the two tabs and points the spring container at the newly visible
     * one, so its gestures reach the right list.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        switch (checkedId) {
            case R.id.radio_1:
                getChildFragmentManager().beginTransaction()
                        .hide(tabFragments[1])
                        .show(tabFragments[0])
                        .commitAllowingStateLoss();
                springRefresh.setSpringer((ISpringInterface) tabFragments[0]);
                break;
            case R.id.radio_2:
                getChildFragmentManager().beginTransaction()
                        .hide(tabFragments[0])
                        .show(tabFragments[1])
                        .commitAllowingStateLoss();
                springRefresh.setSpringer((ISpringInterface) tabFragments[1]);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_search:
                // The type is chosen by the fragment's class rather than its index, because the
                // order depends on the level: Type 1 when the visible tab is the score list,
                // otherwise 0.
                Fragment current = radioGroup.getCheckedRadioButtonId() == R.id.radio_1 ? tabFragments[0] : tabFragments[1];
                startActivity(new Intent(getActivity(), SearchActivity.class)
                        .putExtra("Type", current instanceof SongOfMineListFragment ? 1 : 0));
                break;
            case R.id.btn_signature:
                // The sign-in request is sent only when checkLogin(2) passes; its reply is handled
                // under code 21.
                if (checkLogin(2))
                    Api.getInstance().requsetSign(MessageObj.obtain(handler, 21, 1));
                break;
            case R.id.btn_add_song:
                startActivity(SongActivity.createIntent(getActivity(), 1));
                break;
            case R.id.btn_add_course:
                startActivity(SongActivity.createIntent(getActivity(), 0));
                break;
            case R.id.btn_tool:
                ((EvtaTiaActivity) getActivity()).toggleToolPopup(true);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setActivityTitle("练琴");
            getActivityHost().searchButton.setOnClickListener(this);
        }
    }

    /**
     * Any non-null account event triggers the same reload as a pull-to-refresh.
     */
    @Subscribe
    public void onEvent(AccountEvent event) {
        if (event != null) onRefresh();
    }

    @Override
    public void onDestroy() {
        EvtaTiaApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Stops the spinner at once in both branches. With a network it requests history again and
     * forwards the refresh to the checked tab, picking the cast by class because either type can
     * sit at either index.
     */
    @Override
    public void onRefresh() {
        if (checkNetwork(true)) {
            swipeRefresh.setRefreshing(false);
            Api.getInstance().requestUserHistory(MessageObj.obtain(handler, 11, 1));
            int currentIdx = radio1.isChecked() ? 0 : 1;
            if (tabFragments[currentIdx] instanceof AlbumListFragment2)
                ((AlbumListFragment2) tabFragments[currentIdx]).onRefresh();
            else if (tabFragments[currentIdx] instanceof SongOfMineListFragment)
                ((SongOfMineListFragment) tabFragments[currentIdx]).onRefresh();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Dispatches on msg.arg1, which matches the code given to MessageObj.obtain in each request;
     * for every code only msg.what == 1 is processed.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // sign-in result
                case 21:
                    if (msg.what == 1) {
                        APIData<Map<String, Object>> info = (APIData<Map<String, Object>>)
                                Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, Object>>>() {}.getType(), msg);
                        // Only a result of exactly 1 counts as a successful sign-in; history is
                        // then requested again so the header switches to the signed-in layout.
                        if (info != null && info.result == 1) {
                            Api.getInstance().requestUserHistory(MessageObj.obtain(handler, 11, 1));
                            Map<String, Object> result = info.data;
                            if (result != null) {
                                // Gson reads untyped JSON numbers into a Map<String, Object> as
                                // Double, hence the casts; Math.round turns, for example, 7.0 into
                                // the text "7".
                                Double signCounts = (Double) result.get("count");
                                Double score = (Double) result.get("point");
                                String countText = String.valueOf(Math.round(signCounts));
                                String scoreText = String.valueOf(Math.round(score));
                                resultDialog.setInfo(countText, scoreText);
                                resultDialog.show();
                            }
                        }
                    }
                    break;
                // practice history
                case 11:
                    if (msg.what == 1) {
                        try {
                            APIData<Map<String, String>> apiData = (APIData<Map<String, String>>) Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, String>>>(){}.getType(), msg);
                            if (apiData != null && apiData.result > 0) {
                                Map<String, String> info = apiData.data;
                                String time = info.get("totaltime");
                                String signDays = info.get("sign_count");
                                // Boolean.valueOf is true only for "true", ignoring case, so a
                                // missing key counts as not signed and the button is shown.
                                boolean isSigned = Boolean.valueOf(info.get("has_signed"));

                                // Integer division by 60: "125" shows 2 and "59" shows 0; a
                                // missing or empty value shows "0".
                                timeValue.setText(TextUtils.isEmpty(time) ? "0" : String.valueOf(Integer.valueOf(time) / 60));
                                keepTimeText.setText("持续打卡" + (TextUtils.isEmpty(signDays) ? "0" : signDays) + "天");

                                // When signed, the streak text is shown and the button hidden;
                                // when unsigned, the streak is hidden and the button shown and
                                // enabled.
                                keepTimeText.setVisibility(isSigned ? View.VISIBLE : View.GONE);
                                signatureButton.setVisibility(isSigned ? View.GONE : View.VISIBLE);
                                signatureButton.setEnabled(!isSigned);
                            }
                        } finally {
                            // Kept in finally so the spinner stops even if parsing or
                            // Integer.valueOf throws.
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                    break;
                // user profile
                case 31:
                    if (msg.what == 1) {
                        UserProfile profile = Api.isHttpResponseSuccess(getActivity(), UserProfile.class, msg);
                        if (profile != null) {
                            userLevel = profile.getLevel();
                            refreshTabs();
                        }
                    }
                    break;
            }
        }

    };
}
