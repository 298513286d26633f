/*
 * Deprecated privacy settings screen built from ten SettingItemView rows, each wrapping a
 * LinearLayout from the layout. onCreate sets the title first, then reads the login from the
 * application object. initItems and initListeners both act only when that login exists, so with no
 * login only the back listener is set. Checked states and titles are fixed in code rather than
 * read from the login data.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.DataLogin;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.controller.SettingItemView;
import me.evtatia.app.utils.EvtaTiaUtils;

@Deprecated
public class SettingPrivacyActivity extends BaseActivity {

    //加我为朋友是否需要验证
    private SettingItemView addFriendVerifyItem;
    //向我推荐QQ好友
    private SettingItemView introduceQqItem;
    //向我推荐通讯录朋友
    private SettingItemView introduceDialItem;
    //通讯录黑名单
    private SettingItemView blackListItem;
    //通过微信号搜索到我
    private SettingItemView searchWeixinItem;
    //通过手机号搜索到我
    private SettingItemView searchPhoneItem;
    //通过QQ号搜索到我
    private SettingItemView searchQqItem;
    //不让他(她)看我的朋友圈
    private SettingItemView stopLookedItem;
    //不看他(她)的朋友圈
    private SettingItemView stopLookItem;
    //允许访问我的地理位置
    private SettingItemView accessLocationItem;

    /**
     * Null when no user is logged in; that null decides whether any row is built or wired.
     */
    private DataLogin dataLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        // Runs before the login lookup, since it only needs the base action bar views to set the
        // title.
        initViews();

        dataLogin = EvtaTiaUtils.getApplication(getApplicationContext()).getLogin();

        // initItems must come before initListeners, because the listeners are attached to the
        // objects it creates.
        initItems();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("隐私");
    }

    private void initItems() {
        if (dataLogin != null) {
            // Each row wraps the matching layout view and is configured through setChecked,
            // setTitle and setImageResource; most rows start with the unselected image.
            addFriendVerifyItem = new SettingItemView((LinearLayout) findViewById(R.id.item_check_add_friend));
            addFriendVerifyItem.setChecked(true);
            addFriendVerifyItem.setTitle("加我为朋友是否需要验证");
            addFriendVerifyItem.setImageResource(R.drawable.setting_unselected_btn);

            introduceQqItem = new SettingItemView((LinearLayout) findViewById(R.id.item_introduce_friend_qq));
            introduceQqItem.setChecked(true);
            introduceQqItem.setTitle("向我推荐QQ好友");
            introduceQqItem.setImageResource(R.drawable.setting_unselected_btn);

            introduceDialItem = new SettingItemView((LinearLayout) findViewById(R.id.item_introduce_friend_dial));
            introduceDialItem.setChecked(true);
            introduceDialItem.setTitle("向我推荐通讯录朋友");
            introduceDialItem.setImageResource(R.drawable.setting_unselected_btn);

            blackListItem = new SettingItemView((LinearLayout) findViewById(R.id.item_black_dial));
            // The blacklist, phone-number search and QQ search rows start unchecked; the other
            // rows that are given a state start checked.
            blackListItem.setChecked(false);
            blackListItem.setTitle("通讯录黑名单");
            blackListItem.setImageResource(R.drawable.setting_unselected_btn);

            searchWeixinItem = new SettingItemView((LinearLayout) findViewById(R.id.item_search_by_weixin));
            searchWeixinItem.setChecked(true);
            searchWeixinItem.setImageResource(R.drawable.setting_unselected_btn);
            searchWeixinItem.setTitle("通过微信号搜索到我");

            searchPhoneItem = new SettingItemView((LinearLayout) findViewById(R.id.item_search_by_telephone_num));
            searchPhoneItem.setChecked(false);
            searchPhoneItem.setTitle("通过手机号搜索到我");
            searchPhoneItem.setImageResource(R.drawable.setting_unselected_btn);

            searchQqItem = new SettingItemView((LinearLayout) findViewById(R.id.item_search_by_qq));
            searchQqItem.setChecked(false);
            searchQqItem.setTitle("通过QQ号搜索到我");
            searchQqItem.setImageResource(R.drawable.setting_unselected_btn);

            // These two rows and the location row get no setChecked call, and the location row
            // gets no image either, so they keep whatever SettingItemView starts with.
            stopLookedItem = new SettingItemView((LinearLayout) findViewById(R.id.item_stop_looked));
            stopLookedItem.setImageResource(R.drawable.setting_unselected_btn);
            stopLookedItem.setTitle("不让他(她)看我的朋友圈");

            stopLookItem = new SettingItemView((LinearLayout) findViewById(R.id.item_stop_look));
            stopLookItem.setImageResource(R.drawable.setting_unselected_btn);
            stopLookItem.setTitle("不看他(她)的朋友圈");

            accessLocationItem = new SettingItemView((LinearLayout) findViewById(R.id.item_access_location));
            accessLocationItem.setTitle("允许访问我的地理位置");
        }
    }

    private void initListeners() {
        // the items only exist when a user is logged in
        if (dataLogin != null) {
            // Nine rows get a listener, each given this activity, in the same order that initItems
            // builds them.
            addFriendVerifyItem.setListener(new AddFriendVerifyListener(this));

            introduceQqItem.setListener(new IntroduceQqListener(this));

            introduceDialItem.setListener(new IntroduceDialListener(this));

            blackListItem.setListener(new BlackListListener(this));

            searchWeixinItem.setListener(new SearchWeixinListener(this));

            searchPhoneItem.setListener(new SearchPhoneListener(this));

            searchQqItem.setListener(new SearchQqListener(this));

            stopLookedItem.setListener(new StopLookedListener(this));

            stopLookItem.setListener(new StopLookListener(this));
        }

        // Set outside the login check, so the back area works even when no rows exist.
        leftContainer.setOnClickListener(new BackClickListener(this));
    }


}
