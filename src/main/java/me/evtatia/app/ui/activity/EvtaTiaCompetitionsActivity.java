/*
 * Shows one challenge screen and its ranking tabs. onCreate reads the rank id and mid from the
 * intent, wires the click and refresh listeners, and asks Api for the challenge with
 * responseHandler as the reply target. Each successful reply is stored in the rank field and
 * passed to bindRank. bindRank builds the tab pager once, then fills the header views, the action
 * button and the share dialog, and pushes the description, judges and vote permission into every
 * RankFragment tab. Pull-to-refresh repeats the request and also refreshes the visible tab. The
 * refreshing flag decides when stopRefreshing may hide the spinner.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.Rank;
import me.evtatia.app.model.RankScore;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.adapter.FragmentPageAdapter;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.game.GameNoviceGuideActivity;
import me.evtatia.app.ui.activity.game.GuitarGameActivity;
import me.evtatia.app.ui.activity.unity.UnityPlayerActivity;
import me.evtatia.app.ui.course.RankFragment;
import me.evtatia.app.ui.dialog.ShareDialog;
import me.evtatia.app.ui.dialog.UpdateAppDialog;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.ActionBarPopup;
import me.evtatia.app.widget.AsyncImageView;
import me.evtatia.app.widget.CoverImageView;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.ISpringPagerAdapterInterface;
import me.evtatia.app.widget.SpringViewPager;
import me.evtatia.app.widget.pagerindicator.PagerSlidingTabStrip;
import me.evtatia.app.widget.refresh.NestedSwipeRefreshLayout;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class EvtaTiaCompetitionsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,OnRefreshListener {
    private View backButton;
    private AsyncImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView popularityText;
    private TextView awardText;
    private TextView challengeButton;
    private RatingBar levelBar;
    private View hardContainer;

    private CoverImageView backgroundImage;

    private ShareDialog shareDialog;

    private RankScore score;
    private String rankId;
    private ActionBarPopup menuPopup;
    private View menuButton;

    private SpringViewPager viewPager;
    private NestedSwipeRefreshLayout swipeRefresh;
    private PagerSlidingTabStrip tabStrip;
    private ChallengePagerAdapter pagerAdapter;

    /**
     * Index of the selected tab, kept by onPageSelected, so onRefresh reloads only the fragment
     * the user is looking at.
     */
    private int currentPage;
    private Rank rank;
    /**
     * True from onRefresh until the next reply reaches responseHandler; while true, stopRefreshing
     * leaves the spinner running.
     */
    private boolean refreshing;
    /**
     * False until the first reply sets rank; the value decides the judge block in onClick, each
     * tab's vote permission, and the vote tab's flag in the adapter constructor.
     */
    public boolean isJudge() {
        return rank == null ? false : rank.is_judges();
    }
    /**
     * Falls back to 0 while no rank has been loaded.
     */
    public int getHasVote() {
        return rank == null ? 0 : rank.getHas_vote();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * REORDER_TO_FRONT can bring back an existing instance; onNewIntent then reads this rankId.
     */
    public static Intent createIntent(Context context, String rankId) {
        Intent intent = new Intent(context, EvtaTiaCompetitionsActivity.class);
        // The key must match the one read by onCreate and onNewIntent.
        intent.putExtra("rankID", rankId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
    private String mid;// mid    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought back for another challenge: the screen is built again for that one.
        if (!TextUtils.equals(rankId, intent.getStringExtra("rankID"))) {
            // setIntent must come before recreate, so the new onCreate reads the new rankID from
            // getIntent instead of the old one; when the ids match, even both null, the screen is
            // kept as is.
            setIntent(intent);
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitions);
        // A null or empty id is still sent by the first request below, but onRefresh refuses to
        // refresh with it.
        this.rankId = getIntent().getStringExtra("rankID");
        // createIntent puts no "mid" extra, so mid is null for intents built there unless the
        // caller adds one.
        mid = getIntent().getStringExtra("mid");
        this.backButton = findViewById(R.id.actionbar_back);
        this.swipeRefresh = (NestedSwipeRefreshLayout) findViewById(R.id.swipe);
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.backgroundImage = (CoverImageView) findViewById(R.id.background);
        this.coverImage = (AsyncImageView) findViewById(R.id.cover);
        this.titleText = (TextView) findViewById(R.id.title);
        this.subtitleText = (TextView) findViewById(R.id.title1);
        this.popularityText = (TextView) findViewById(R.id.popularity);
        this.awardText = (TextView) findViewById(R.id.award);
        this.hardContainer = findViewById(R.id.hard_container);
        this.challengeButton = (TextView) findViewById(R.id.title3);
        this.levelBar = (RatingBar) findViewById(R.id.level);

        // The popup gets this activity as its click listener; its single share item arrives in
        // onClick under the id menu_tv_0.
        this.menuPopup = new ActionBarPopup(this, R.layout.menu_popup_container, new String[] {getString(R.string.share)}, this);
        this.menuButton = findViewById(R.id.ab_menu);
        this.menuButton.setOnClickListener(this);

        this.backButton.setOnClickListener(this);
        this.awardText.setOnClickListener(this);
        this.challengeButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        // The first load passes false to MessageObj.obtain, while onRefresh passes true; both
        // replies go to the same handler.
        Api.getInstance().requestScoreChallenge(false, rankId, mid, MessageObj.obtain(responseHandler, false));
    }
    /**
     * Set only in onDestroy and returned by the isDestroyed override below.
     */
    private boolean destroyed;
    /**
     * Created in a field initializer, so the handler is bound to the thread that constructs the
     * activity, and replies are handled there.
     */
    private Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The anonymous TypeToken subclass keeps the full generic type APIData<Rank>, which
            // Gson needs to build the nested Rank.
            Type type = new TypeToken<APIData<Rank>>() {}.getType();
            // A null result leaves rank and all views as they were, yet the spinner is still
            // released below.
            APIData<Rank> json = Api.isHttpResponseSuccess(type, msg);
            if (json != null) {
                rank = json.getData();
                bindRank(rank);
            }
            // Must be cleared before stopRefreshing, whose first check would otherwise keep the
            // spinner spinning.
            refreshing = false;
            stopRefreshing();
        }
    };
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
    private void bindRank(Rank rank) {
        if (rank != null) {
            // The pager is built only on the first non-null rank; later replies reuse it, so the
            // tab set chosen from the score's v value stays as the first reply set it.
            if (pagerAdapter == null) {
                tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
                this.viewPager = (SpringViewPager) findViewById(R.id.spring_refresh_child_scroller);
                viewPager.setInterceptTouchEvent(true);
                viewPager.addOnPageChangeListener(this);
                viewPager.setAdapter(pagerAdapter = new ChallengePagerAdapter(getSupportFragmentManager(), rankId, this.rank.getScore().getV()));
                tabStrip.setViewPager(viewPager);
            }
            score = rank.getScore();
            if (score != null) {
                // State 0 gives a disabled, unselected button; state 1 gives an enabled, selected
                // one; any other state gives a selected but disabled one. Disabled views get no
                // clicks and onClick needs isSelected, so only state 1 leads anywhere. State 0
                // shares the challenge; the other states share an invitation.
                if (score.getState() == 0) {
                    challengeButton.setSelected(false);
                    challengeButton.setEnabled(false);
                    challengeButton.setText("挑战已结束");
                    shareDialog = new ShareDialog(this, ShareDialog.ShareType.ShareChallenge);
                } else if (score.getState() == 1) {
                    challengeButton.setEnabled(true);
                    challengeButton.setSelected(true);
                    challengeButton.setText("录制/上传参赛作品");
                    shareDialog = new ShareDialog(this, ShareDialog.ShareType.InviateChallenge);
                } else {
                    challengeButton.setEnabled(false);
                    challengeButton.setSelected(true);
                    challengeButton.setText("即将开始");
                    shareDialog = new ShareDialog(this, ShareDialog.ShareType.InviateChallenge);
                }
                titleText.setText(score.getName());
                // Pattern 2 hides both the cover and the difficulty container; any other pattern
                // shows them.
                coverImage.setVisibility(score.getPattern() == 2 ? View.GONE : View.VISIBLE);
                hardContainer.setVisibility(score.getPattern() == 2 ? View.GONE : View.VISIBLE);

                coverImage.load(score.getThumb(), R.drawable.evtatia_placeholder);
                subtitleText.setText(score.getName());

                // The difficulty bar runs from 0 to 3; Classis.getDiff turns label2 into that
                // progress.
                levelBar.setMax(3);
                levelBar.setProgress(Classis.getDiff(score.getLabel2()));

                popularityText.setText("人气:" + score.getNums());
                backgroundImage.load(score.getBackimg_new(), R.drawable.bg_competition);
                // The prize URL is kept on the view as its tag; onClick reads it back to open the
                // prize page.
                awardText.setTag(score.getPrize_url());
                shareDialog.setShareContent(score.getThumb(), "", score.getShare_url(), new String[] {"", score.getName()});
                // Runs on every bind with a score, so a refresh updates the tabs that already
                // exist. The cast holds because the adapter creates only RankFragment instances.
                Fragment[] fragmentArray = pagerAdapter.fragments;
                for (Fragment fragment : fragmentArray) {
                    RankFragment rankFragment = (RankFragment) fragment;
                    rankFragment.setDesc(this.rank.getScore().getDesc());
                    rankFragment.setJudges(this.rank == null ? null : this.rank.getJudges());
                    rankFragment.setCanVote(isJudge());
                    rankFragment.notifyAdapter();
                }
            }
        }
    }

    /**
     * Does nothing while a request is in flight or before the pager exists. As a result the
     * spinner also stays up when the first load failed and no pager was built.
     */
    public void stopRefreshing() {
        if (!refreshing && pagerAdapter != null && pagerAdapter.fragments != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * True only when a rank is loaded and it allows play. A loaded rank that forbids play shows
     * the update dialog, if checkForUpdate returns one, plus a toast. With no rank it returns
     * false silently.
     */
    private boolean canPlay() {
        if (rank != null) {
            if (rank.isCan_play()) {
                return true;
            } else {
                UpdateAppDialog dialog = UpdateAppDialog.checkForUpdate(this);
                if (dialog != null) {
                    dialog.show();
                }
                EvtaTiaUtils.toast(this, "内容有改动,更新版本试试吧");
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The menu button toggles the popup: the first tap opens it 12 px to the right of the
        // button, the next tap closes it.
        if (v.equals(menuButton)) {
            if (!menuPopup.isShowing()) {
                menuPopup.showAsDropDown(v, 12, 0);
            } else {
                menuPopup.dismiss();
            }
        } else if (v.getId()== R.id.menu_tv_0) {
            menuPopup.dismiss();
            if (shareDialog != null) {
                shareDialog.show();
            }
        } else if (v.equals(challengeButton)) {
            // Unselected means the challenge ended (state 0), so the tap is ignored.
            if (v.isSelected()) {
                // Each gate must pass in order: logged in, play allowed, and not a judge.
                if (checkLoginAndRedirect()) {
                    if (canPlay()) {
                        if(isJudge()){
                            ToastUtil.showToast(getApplicationContext(), "评委不能参赛哦！！！");
                            return;
                        }
                        // Pattern 1 launches a game; every other pattern opens video recording
                        // with the score id as "cid".
                        if(rank.getScore().getPattern()==1){
                            
                            // With Unity support, the Unity player gets the game meta's mid;
                            // without game meta the tap does nothing.
                            if (DisplayUtils.isUnitySupported()) {
                                if (score == null || score.getGameMeta() == null) {
                                    return;
                                } else {
                                    score.get_id();
                                    startActivity(UnityPlayerActivity.createIntent(this, score.getGameMeta().getMid()));
                                }
                            } else {
                                DetailsActivity.GameLauncher gm = new DetailsActivity.GameLauncher(this, score.getGameMeta(), GuitarGameActivity.class);
                                // When the latency check has to run first, it is started instead
                                // and the game waits for the next tap.
                                if(GameNoviceGuideActivity.launchLatencyCheckIfNeeded(this, score.getGameMeta())) {
                                    return;
                                } else {
                                    gm.run();
                                }
                                //第一次参赛需新手指引
                            }
                        }else{
                            
                            startActivity(new Intent(getApplicationContext(), RecordVideoActivity.class).putExtra("cid", rank.getScore().get_id()));

                        }
                    }
                }
            }
        } else if (v.equals(awardText)) {
            // The tag is only set by bindRank, so before the first reply the page opens with a
            // null URL.
            startActivity(WebPageActivity.buildShareIntent(this, (String) v.getTag(), "奖品", false));
        } else {
            // Every other view reaching here, in practice the back button, closes the screen.
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Without network or a rank id, the spinner is stopped at once so it does not hang.
        if (checkNetwork(true) && !TextUtils.isEmpty(rankId)) {
            refreshing  = true;
            Api.getInstance().requestScoreChallenge(false, rankId, mid, MessageObj.obtain(responseHandler, true));
            if (pagerAdapter != null) {
                // Reloads only the visible tab. The cast back to RankFragment holds because the
                // adapter holds only RankFragments. The local variable shadows the rank field.
                final RankFragment rank = (RankFragment) pagerAdapter.getCurrentItem(currentPage);
                rank.onRefresh();
            }
        }else{
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onLoad() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK only shows the refresh spinner here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs and popups are dismissed before destruction, so their windows do not
        // outlive the activity.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Titles and fragments are built once in the constructor as index-paired arrays, and
     * createItem hands back those same instances. That is why bindRank and onRefresh can reach the
     * live fragments through the fragments array.
     */
    class ChallengePagerAdapter extends FragmentPageAdapter implements ISpringPagerAdapterInterface {
        final String[] titles;
        final Fragment[] fragments;

        public ChallengePagerAdapter(FragmentManager fm, String rankId, int v) {
            super(fm);
            // Example: v = 2 gives three tabs, the third a vote tab. v = 1, 0 or any larger value
            // gives the same two tabs.
            if (v == 2) {//支持投票
                titles = new String[] {"入围作品", "最新参赛", "评委投票"};
                // Every tab shares the activity's swipe layout. The vote tab receives !isJudge(),
                // computed when the adapter is built; because bindRank runs after rank is set,
                // that value reflects the loaded rank.
                fragments = new Fragment[] {RankFragment.newInstance("challenge", "likes", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh),
                RankFragment.newInstance("challenge", "new", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh), RankFragment.newInstance("challenge", "vote", rankId, 2, false, !isJudge(), true, true).setRefreshLayout(swipeRefresh)};
            } else if (v < 2) {//不支持投票
                titles = new String[] {"点赞榜", "得分榜"};
                fragments = new Fragment[] {RankFragment.newInstance("challenge", "likes", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh),
                RankFragment.newInstance("challenge", "score", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh)};
            } else {
                titles = new String[] {"点赞榜", "得分榜"};
            	fragments = new Fragment[] {RankFragment.newInstance("challenge", "likes", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh),
            			RankFragment.newInstance("challenge", "score", rankId, 2, true, false, false, true).setRefreshLayout(swipeRefresh)};
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment createItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public ISpringInterface getCurrentItem(int position) {
            // Returns the same instance createItem returns for this position.
            return (ISpringInterface) fragments[position];
        }
    }


}
