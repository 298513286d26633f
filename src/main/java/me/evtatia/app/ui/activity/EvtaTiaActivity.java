/*
 * Runs the main tabbed screen: a RadioGroup picks one of five fragments held in fragmentMap, which
 * are added once to one container and then shown or hidden rather than replaced, and each tab also
 * sets action-bar visibility flags. onCreate wires the views, restores or adds the fragments,
 * binds the player connector, requests a location, registers on the event bus and sets the JPush
 * alias. The location callback sends the start request, and its reply sets the teacher flag and
 * may raise an update dialog. Bus events drive the player indicator, the progress bar and the
 * message badge. Back closes popups first and exits only on a second press within one second.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calmetro.evtatia.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.BusMessager;
import me.evtatia.app.event.IsTeacherEvent;
import me.evtatia.app.event.NewMessageEvent;
import me.evtatia.app.event.PlayEvent;
import me.evtatia.app.event.UpdateProgressEvent;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.feed.AddFeedsPopup;
import me.evtatia.app.ui.activity.tool.ToolPopup;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.ui.dialog.NonCancelableDialog;
import me.evtatia.app.ui.fragment.DiscoverFragment;
import me.evtatia.app.ui.fragment.MyProfileFragment;
import me.evtatia.app.ui.fragment.PracticeFragment;
import me.evtatia.app.ui.fragment.ToolFragment;
import me.evtatia.app.ui.fragment.WebViewFragment;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.JpushUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.util.ToastUtil;

/**
 * Acts as the click, tab-change and location listener for its own views; every action-bar method
 * reaches the views through one ActionBarHolder, which each of those methods builds lazily when it
 * is still null.
 */
public class EvtaTiaActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        BDLocationListener {
    /**
     * Keyed by tab radio-button id. SparseArray orders valueAt by ascending key, so the indexes 0
     * to 4 used in the first transaction follow the numeric order of the resource ids, not the
     * order of the put calls below.
     */
    private final SparseArray<Fragment> fragmentMap = new SparseArray<>(5);
    /**
     * Kept so that a new update dialog can dismiss the old one first and so that its own buttons
     * can dismiss it.
     */
    public  Dialog updateDialog;
    private PlayerConnector playerController;
    private TextView messageBadge;
    private RadioGroup tabGroup;
    private Fragment currentFragment;
    private RadioButton discoverTab;
    private View kechengTab;
    private View meTab;
    private View toolTab;
    private View meDecoView;
    private View addFeedButton;
    /**
     * Set to 1 when the decoration view opens the profile tab, and back to -1 after any handled
     * activity result.
     */
    private int pendingTabIndex = -1;
    private AddFeedsPopup addFeedsPopup;
    private ToolPopup toolPopup;
    private AlertDialog.Builder dialogBuilder;
    private ActionBarHolder actionBarHolder;
    private FragmentManager fragmentManager;
    private ViewAnimator contentAnimator;
    private ProgressBar progressBar;
    /**
     * Scales from full size to zero about the view's center; its end listener, set in
     * showHongbaoDialog, swaps the first dialog panel for the second.
     */
    private ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * The reverse of shrinkAnimation, played on the second panel as it appears.
     */
    private ScaleAnimation growAnimation   = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f
            , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Preference key for the prompt counter: 0 to 3 counts how many times the dialog was shown and
     * -1 marks the offer as taken. With a date appended, the same key also stores that day's shown
     * marker.
     */
    private String         hongbaoFlagKey  = "hongbao_flag";
    /**
     * When either flag is true, onResume skips the badge refresh; this one is public, so other
     * code can set it.
     */
    public boolean refreshBlocked = false;
    private boolean refreshLocked = false;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, EvtaTiaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {

        }
        setContentView(R.layout.activity_main);
        EvtaTiaApplication.loggingEnabled = true;

        SplashActivity.finishSplash();

        // The holder has to be built after setContentView, because its constructor looks up
        // action-bar views in this layout.
        actionBarHolder = new ActionBarHolder(this);
        playerController = PlayerConnector.newInstance(this);
        playerController.bindService(null);

        actionBarHolder.simulatorView.setOnClickListener(this);
        contentAnimator = (ViewAnimator) findViewById(R.id.viewanimator);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab);
        messageBadge = (TextView) findViewById(R.id.message);
        kechengTab = findViewById(R.id.main_tab_kecheng);
        meTab = findViewById(R.id.main_tab_me);
        meDecoView = findViewById(R.id.main_tab_me_deco);
        addFeedButton = findViewById(R.id.main_add_feed);
        toolTab = findViewById(R.id.main_tab_tool);
        discoverTab = (RadioButton) findViewById(R.id.main_tab_discover);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        addFeedsPopup = (AddFeedsPopup) findViewById(R.id.add_feeds_popup);
        toolPopup = (ToolPopup) findViewById(R.id.tool_popup);

        kechengTab.setVisibility(View.VISIBLE);
        discoverTab.setOnClickListener(this);
        meDecoView.setOnClickListener(this);
        messageBadge.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        addFeedButton.setOnClickListener(this);
        toolTab.setOnClickListener(this);

        // New fragment objects are made on every create, even after a restore; the loop below
        // replaces them with the ones the fragment manager brought back, matched by class, so a
        // tab never gets a second copy.
        fragmentMap.put(R.id.main_tab_kecheng, WebViewFragment.instantiate(this, WebViewFragment.class.getName(), savedInstanceState));
        fragmentMap.put(R.id.main_tab_qupu, PracticeFragment.instantiate(this, PracticeFragment.class.getName(), savedInstanceState));
        fragmentMap.put(R.id.main_tab_discover, DiscoverFragment.instantiate(this, DiscoverFragment.class.getName(), savedInstanceState));
        fragmentMap.put(R.id.main_tab_tool, ToolFragment.instantiate(this, ToolFragment.class.getName(), savedInstanceState));
        fragmentMap.put(R.id.main_tab_me, MyProfileFragment.instantiate(this, MyProfileFragment.class.getName(), savedInstanceState));
        fragmentManager = getSupportFragmentManager();
        // The manager holds earlier fragments only when the activity is recreated from saved
        // state; on a fresh start, restored stays null.
        List<Fragment> restored = savedInstanceState != null ? fragmentManager.getFragments() : null;
        if (restored != null) {
            for (Fragment f : restored) {
                // getFragments can hold null slots, so those are skipped.
                if (f == null) {
                    continue;
                }
                for (int i = 0; i < fragmentMap.size(); i++) {
                    // Matching on exact class works because each tab uses a different fragment
                    // class; two tabs sharing a class would both receive the last match.
                    if (fragmentMap.valueAt(i).getClass() == f.getClass()) {
                        fragmentMap.setValueAt(i, f);
                    }
                }
            }
        }
        // Fragments are added only on a fresh start, or after a restore that brought none back.
        // Every one except index 0 is added hidden, so later tab changes only flip visibility and
        // each fragment keeps its state.
        if (restored == null || restored.isEmpty()) {
        fragmentManager
                .beginTransaction()
                .add(R.id.content, fragmentMap.valueAt(0)).show(fragmentMap.valueAt(0))
                .add(R.id.content, fragmentMap.valueAt(1)).hide(fragmentMap.valueAt(1))
                .add(R.id.content, fragmentMap.valueAt(2)).hide(fragmentMap.valueAt(2))
                .add(R.id.content, fragmentMap.valueAt(3)).hide(fragmentMap.valueAt(3))
                .add(R.id.content, fragmentMap.valueAt(4)).hide(fragmentMap.valueAt(4))
                .commit();
        }
        // Checking the tab fires onCheckedChanged, which calls switchFragment for the course tab
        // and sets its flags; the setActionBarFlags(2) after it applies the same value again.
        tabGroup.check(R.id.main_tab_kecheng);

        setActionBarFlags(2);

        // The result arrives in onReceiveLocation, which sends the start request.
        LocationHelper.getInstance(this).requestLocation(this);

        EvtaTiaApplication.getEventBus().register(this);
        // Posted events reach this activity only while it is registered; onDestroy unregisters it.
        // BusMessager registers its one instance itself, so a second main screen leaves it as it is.
        BusMessager.getInstance();

        LoginActivity.finishWithResult(Activity.RESULT_OK);

        // Prefixing an empty string turns the uid into text; setJpushAlias drops it when it is
        // empty or invalid.
        setJpushAlias("" + EvtaTiaApplication.getInstance().getUid());

        // Runs a real recording probe on the UI thread during create; if the probe reports false,
        // a dialog sends the user toward the app settings.
        warnIfNoRecordPermission();
        // The hongbao prompt is delayed by 2000 ms; posting through tabGroup ties the delay to a
        // view of this layout.
        tabGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHongbaoIfNeeded();
            }
        }, 2000);
    }

    /**
     * Shows the hongbao dialog at most once per calendar day and at most three times in all, and
     * never after go was tapped (flag -1). Example: stored flag 1 and no marker for today, so
     * today's marker is written, the flag becomes 2 and the dialog shows; a second call that day
     * finds the marker and returns. Once the flag is 3, the day marker is still written but
     * nothing shows.
     */
    void showHongbaoIfNeeded() {
        int flag = PreferenceHelper.getInstance().getIntOrDefault(hongbaoFlagKey, 0);
        if (flag < 0) {// 已领过
            return;
        }
        Date today = new Date();
        // SimpleDateFormat uses the default time zone, so the day boundary falls at the device's
        // local midnight.
        String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(today);
        // Any nonzero value stored under today's key means today has already been handled.
        int showCountToday = PreferenceHelper.getInstance().getInt(hongbaoFlagKey + todayStr);
        if (showCountToday == 0) {// 今日未提示
            PreferenceHelper.getInstance().putInt(hongbaoFlagKey + todayStr, 1);
        } else {
            return;
        }

        if (flag < 3) {
            PreferenceHelper.getInstance().putInt(hongbaoFlagKey, ++flag);
            showHongbaoDialog(this);
        }
    }

    /**
     * Builds a two-stage dialog. Tapping open shrinks the first panel; when that animation ends,
     * the panel is hidden, the second panel grows in and the close button appears. Tapping go
     * dismisses the dialog, opens a web page and stores -1, so showHongbaoIfNeeded returns early
     * from then on.
     */
    void showHongbaoDialog(final Context context) {
        final NonCancelableDialog dialog = new NonCancelableDialog(context, R.style.Theme_EvtaTia_Dialog_RX);
        View dialogContentView = View.inflate(context, R.layout.dialog_hongbao, null);
        View goButton = dialogContentView.findViewById(R.id.go);
        View openButton = dialogContentView.findViewById(com.hyphenate.easeui.R.id.open);
        final View closeButton = dialogContentView.findViewById(R.id.imv_close);
        final View content0 = dialogContentView.findViewById(R.id.ll_content0);
        final View content1 = dialogContentView.findViewById(R.id.ll_content1);

        // Close stays hidden until the second panel appears; together with the non-cancelable
        // dialog, this leaves no way out from the first panel.
        closeButton.setVisibility(View.INVISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(dialog);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content0.startAnimation(shrinkAnimation);
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(dialog);
                WebPageActivity.launch(
                        context, "http://api.musicapp.example/d?c=appHB", "示例课堂"
                );
                PreferenceHelper.getInstance().putInt(hongbaoFlagKey, -1);
            }
        });

        // The listeners are set on the shared animation fields on each call, so the animations act
        // on the views of the most recently built dialog.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logError("onAnimationStart ______________________ 0 ");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logError("onAnimationEnd ______________________ 0 ");
                // Panels are swapped only while the first one is still visible, so a repeated end
                // callback cannot swap them twice.
                if (content0.getVisibility() == View.VISIBLE) {
                    content0.setVisibility(View.INVISIBLE);
                    content1.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    content1.startAnimation(growAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logError("onAnimationStart ______________________ 1");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logError("onAnimationEnd ______________________ 1 ");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dialog.setContentView(dialogContentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // The size is 300 by 360 density-independent units converted with the screen density; for
        // example, at density 2.0 this gives 600 by 720 pixels. These values are set only after
        // show().
        params.width = (int) (DisplayUtils.density * 300f);
        params.height = (int) (DisplayUtils.density * 360f);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.Animation_EvtaTia_Fade);
    }

    /**
     * Probes microphone access by preparing and starting a MediaRecorder that writes to a
     * timestamp-named file. The file goes in the external cache when storage is mounted, otherwise
     * in the internal cache. The result is true when start succeeds and also when an IOException
     * or another checked exception is thrown. Only a RuntimeException, the kind MediaRecorder
     * throws when a call fails, leaves it false.
     */
    public boolean canRecordAudio(Context ctx) {
        boolean canRecord = false;
        File    file      = null;
        MediaRecorder recorder = new MediaRecorder();
        try {
            String path;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // If getExternalCacheDir returns null, the NullPointerException here is a
                // RuntimeException, so the probe reports false.
                path = ctx.getExternalCacheDir().getAbsolutePath();
            } else {
                path = ctx.getCacheDir().getAbsolutePath();
            }

            File parentDir = new File(path);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // A millisecond timestamp as the name keeps each probe's file distinct within the
            // cache directory.
            file = new File(path + File.separator + System.currentTimeMillis());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(file.getAbsolutePath());
            file.createNewFile();
            recorder.prepare();
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                    Log.i("RecordVoiceController", "recorder prepare failed!");
                }
            });
            recorder.start();
            canRecord = true;
        } catch (IOException e) {
            e.printStackTrace();
            canRecord = true;
        } catch (RuntimeException e) {
            LogUtil.logError("录音权限异常....");
        } catch (Exception e) {
            e.printStackTrace();
            canRecord = true;
        }
        // stop throws when start never ran or nothing was recorded, so its exception is caught,
        // and release in finally frees the recorder in both cases.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                Log.d("RecordVoice", "Catch exception: stop recorder failed!");
            } finally {
                recorder.release();
            }

        }
        // The probe file is deleted whether or not recording started; file is still null only when
        // the failure happened before its name was built.
        if(file!=null){
            file.delete();
        }
        return canRecord;
    }

    /**
     * Builds a dialog only when the probe reports false. The positive button hands off to
     * JpushUtils.openAppSettings, and the negative button just dismisses.
     */
    void warnIfNoRecordPermission() {
        boolean canRecordAudio = canRecordAudio(this);
        if (!canRecordAudio) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("提醒");
            builder.setMessage("你尚未开启权限，为了保证应用正常运行请你前往设置开启");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JpushUtils.openAppSettings(EvtaTiaActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Empty or invalid aliases are dropped. A valid alias goes through aliasHandler as message
     * 1001 rather than straight to JPush, so the timeout retry in aliasCallback can reuse the same
     * path with a delay.
     */
    public void setJpushAlias(String alias) {
        if (!TextUtils.isEmpty(alias)) {
            if (JpushUtils.isValidAlias(alias)) {
                aliasHandler
                        .sendMessage(aliasHandler.obtainMessage(1001, alias));
            }
        }
    }

    /**
     * The badge is refreshed on each return to the foreground unless one of the two flags blocks
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!refreshBlocked && !refreshLocked) {
            refreshMessageBadge();
        }
    }

    /**
     * refreshMessageBadge posts its work through runOnUiThread, so it can be called from whatever
     * thread delivers the event.
     */
    @Subscribe
    public void onNewMessage(NewMessageEvent event) {
        refreshMessageBadge();
    }

    /**
     * When the profile fragment is the current tab, its notice count is updated first. The badge
     * then shows the unread count when it is above zero and is set INVISIBLE otherwise, which
     * keeps its layout space.
     */
    public void refreshMessageBadge() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFragment != null && currentFragment instanceof MyProfileFragment) {
                    ((MyProfileFragment) currentFragment).updateNoticeCount(false);
                }
                int unreadCounter = getUnreadCount();
                if (unreadCounter > 0) {
                    messageBadge.setText(String.valueOf(unreadCounter));
                    messageBadge.setVisibility(View.VISIBLE);
                } else {
                    messageBadge.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public int getUnreadCount() {
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Shows the fragment for a tab id and hides every other fragment the manager holds, all in one
     * transaction. An id with no fragment sets currentFragment to null and changes nothing on
     * screen. The hide loop covers every fragment in this manager, not only the five tabs.
     */
    public void switchFragment(int fragmentId) {
        Fragment fragment = fragmentMap.get(fragmentId);
        currentFragment = fragment;
        if (fragment != null) {
            // The notice count is refreshed before the profile fragment is shown, so it is current
            // when the tab appears.
            if (fragment instanceof MyProfileFragment) {
                ((MyProfileFragment)fragment).updateNoticeCount(false);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            List<Fragment> list = fragmentManager.getFragments();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (!list.get(i).equals(fragment)) {
                        transaction.hide(list.get(i));
                    }
                }
            }
            transaction.commit();
        }
    }

    /**
     * Each non-null fix sends a new start request with the latitude, longitude and address, or a
     * null address when there is none. A parsed reply sets the app-wide teacher flag, posts
     * IsTeacherEvent, stores the flag, may show the update dialog and updates the level; when
     * parsing yields null, nothing changes.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (null != location) {
            Api.getInstance().start("1", location.getLatitude(), location.getLongitude(), location.getAddress() != null ? location.getAddress().address : null, false, MessageObj.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Start start = Api.isHttpResponseSuccess(EvtaTiaActivity.this,
                            Start.class, msg);
                    if (null != start) {
                        EvtaTiaApplication.getInstance().isTeacher = start.is_teacher();
                        IsTeacherEvent event = new IsTeacherEvent();
                        event.isTeacher = start.is_teacher();
                        EvtaTiaApplication.getEventBus().post(event);
                        // The key is the uid followed by is_teacher, so each account keeps its own
                        // stored value.
                        PreferenceHelper.getInstance().putBoolean(EvtaTiaApplication.getInstance().getUid() + "is_teacher", start.is_teacher());

                        //update version
                        if (start.getVersion() != null && start.getVersion().containsKey("up") && (Double) start.getVersion().get("up") > 0) {
                            // The casts expect version, desc and url as Strings and force_update
                            // as a Boolean, after up was read as a Double above zero. Any other
                            // type throws ClassCastException, and a missing force_update throws
                            // NullPointerException on unboxing.
                            String version = (String) start.getVersion().get("version");
                            String desc = (String) start.getVersion().get("desc");
                            String url = (String) start.getVersion().get("url");
                            boolean isForceUpdate = (Boolean) start.getVersion().get("force_update");
                            showUpdateDialog(desc, version, url, isForceUpdate);
                        }

                        DataLogin.updateLevel(start.getLevel(), start.isBeginner());
                    }
                }
            }, false));
        }
    }

    /**
     * Closes any open update dialog before anything else, even when no new dialog follows. For an
     * optional update, the left button stores the version so that version never prompts again; for
     * a forced update, it finishes this activity. The stored version is compared
     * case-insensitively and the check applies to forced updates too. Example: stored 2.1 and
     * incoming 2.1 returns without a dialog. The right button starts the WebPageActivity intent
     * built for the url.
     */
    public void showUpdateDialog(String desc, final String version, final String url, final boolean force) {
        DialogUtil.dismissDialog(updateDialog);
        String lButtonTitle;
        String rButtonTitle;
        if (!force) {
            lButtonTitle = getString(R.string.do_not_remind);
            rButtonTitle = getString(R.string.update_app);
        } else {
            lButtonTitle = getString(com.hyphenate.easeui.R.string.cancel);
            rButtonTitle = getString(R.string.update_app);
        }
        if (!TextUtils.isEmpty(version) && version.equalsIgnoreCase(PreferenceHelper.getInstance().getString("app_update_version"))) {
            return;
        }
        updateDialog = DisplayUtils.createDialog(this, getString(R.string.find_new_version) + ": " + version,
                desc,
                lButtonTitle,
                null
                , rButtonTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(updateDialog);
                        if (!force) {
                            PreferenceHelper.getInstance().putString("app_update_version", version);
                        } else {
                            finish();
                        }
                    }
                }
                , null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(updateDialog);
                        startActivity(WebPageActivity.buildShareIntent(EvtaTiaActivity.this, url, null, false));
                    }
                });
    }

    /**
     * Switches the fragment first, then sets per-tab flags: course and profile 2, which hides the
     * bar; discover 16, menu and arrow; qupu 128, search; tool 64, which matches no bit tested in
     * setActionBarFlags, so only the title and divider show.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchFragment(checkedId);
        switch (checkedId) {
            case R.id.main_tab_kecheng:
                setActionBarFlags(2);
                break;
            case R.id.main_tab_discover:
                setActionBarFlags(16);
                break;
            case R.id.main_tab_qupu:
                setActionBarFlags(128);
                break;
            case R.id.main_tab_tool:
                setActionBarFlags(64);
                break;
            case R.id.main_tab_me:
                setActionBarFlags(2);
                break;
        }
        meTab.setVisibility(checkedId == R.id.main_tab_me ? View.VISIBLE : View.GONE);
        // Derived from meTab's visibility just set above, so the decoration view and the me tab
        // are always opposites.
        meDecoView.setVisibility(meTab.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // The add-feed button shows only on the discover tab, whose label switches between the
        // post and feeds strings.
        addFeedButton.setVisibility(checkedId == R.id.main_tab_discover ? View.VISIBLE : View.GONE);
        discoverTab.setText(checkedId == R.id.main_tab_discover ? getString(R.string.post) : getString(R.string.feeds));
    }

    /**
     * Because of &&, checkLoginAndRedirect runs only for the decoration view, and the profile tab
     * opens only when it returns true. The add-feed button toggles its popup. The simulator view
     * opens the feed detail screen with the player's title and current position.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(meDecoView) && checkLoginAndRedirect()) {
            tabGroup.check(R.id.main_tab_me);
            pendingTabIndex = 1;
        } else if (v.equals(addFeedButton)) {
            if (addFeedsPopup.isShowing()) {
                closeAddFeedsPopup();
            } else {
                openAddFeedsPopup();
            }
        } else if (actionBarHolder != null && v.equals(actionBarHolder.simulatorView)) {
            if (playerController != null) {
                String title = playerController.getTitle();
                int playTime = playerController.getPosition();
                startActivity(FeedDetailActivity.createIntent(this, title, null, EvtaTiaApplication.getInstance().getUid(), playTime));
            }
        }
    }

    /**
     * Shows only when show is true and toolPopup exists and is not already showing. The whole
     * window is captured into the drawing cache as the popup background, and the launch count is
     * passed as the instrument type. Every other call, including show true while already showing,
     * dismisses the popup and turns the cache off.
     */
    public void toggleToolPopup(boolean show) {
        if (show && toolPopup != null && !toolPopup.isShowing()) {
            int launchCount = EvtaTiaApplication.getLaunchCount();
            View rootView = getWindow().getDecorView();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache(true);
            toolPopup.loadBackground(rootView.getDrawingCache());
            toolPopup.setInstrumentType(launchCount);
            toolPopup.show();
        } else {
            getWindow().getDecorView().setDrawingCacheEnabled(false);
            toolPopup.dismiss();
        }
    }

    /**
     * Turns the drawing cache off and destroys it, freeing the bitmap captured in
     * openAddFeedsPopup, then hides the popup and makes the discover tab visible.
     */
    private void closeAddFeedsPopup() {
        discoverTab.setVisibility(View.VISIBLE);
        View rootView = getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(false);
        rootView.destroyDrawingCache();
        addFeedsPopup.hide();
    }

    /**
     * The window is captured while the popup is still hidden, so its background is the screen
     * underneath; closeAddFeedsPopup releases this cache.
     */
    private void openAddFeedsPopup() {
        if (addFeedsPopup != null) {
            View rootView = getWindow().getDecorView();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache(true);
            addFeedsPopup.processBackground(rootView.getDrawingCache());
            addFeedsPopup.show();
        }
    }

    /**
     * Request 512 refreshes the profile fragment's login state when checkLogin(0) is true. 2501
     * resumes playback. 10100 without a login resets to the course tab, starts login and finishes
     * this screen. Any other code returns early, so only these three reset pendingTabIndex.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 512:
                if (checkLogin(0)) {
                    ((MyProfileFragment) fragmentMap.get(R.id.main_tab_me)).refreshLogin();
                }
                break;
            case 2501:
                if (playerController != null) {
                    playerController.setPlaying(true);
                }
                break;
            case 10100:
                if (!checkLogin(0)) {
                    tabGroup.check(R.id.main_tab_kecheng);
                    startActivityForResult(new Intent(this, LoginActivity.class), 512);
                    finish();
                }
                break;
            default:
                return;
        }
        pendingTabIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EvtaTiaApplication.mainHandler.sendEmptyMessage(3);
    }

    /**
     * Shows the action-bar simulator view while playing and sets it GONE otherwise; null events
     * are ignored.
     */
    @Subscribe
    public void onPlayEvent(PlayEvent event) {
        if (event != null) {
            if (actionBarHolder != null) {
                actionBarHolder.setSimulatorVisibility(event.isPlaying() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The bar stays visible for progress from 0 up to anything but 100 while showIt is set, and it
     * only moves forward. Progress 100, a negative value or showIt false hides it and resets it to
     * 0. Example: 30 then 20 leaves 30 shown; a later 100 hides it, so the next cycle starts from
     * 0.
     */
    @Subscribe
    public void onUpdateProgessEvent(final UpdateProgressEvent event) {
        if (event != null) {
            if (progressBar != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getProgress() >= 0 && event.getProgress() != 100 && event.isShowIt()) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (event.getProgress() > progressBar.getProgress()) {
                                progressBar.setProgress(event.getProgress());
                            }
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unregisters from the bus first, matching the register call in onCreate, so no event reaches
     * this activity during teardown.
     */
    @Override
    protected void onDestroy() {
        EvtaTiaApplication.getEventBus().unregister(this);
        if (dialogBuilder != null) {
            dialogBuilder.create().dismiss();
            dialogBuilder = null;
        }
        super.onDestroy();
    }

    /**
     * Handles back in order: the tool popup, then the add-feed popup, then the discover tab's tag
     * fragment (when removeTagFragment reports a removal, the feeds tag is shown again), then the
     * not-logged-in case, which opens login and finishes. Otherwise the first press sets
     * backPressedOnce, shows a toast and schedules a reset after 1000 ms; a second press within
     * that window cancels the reset, finishes and exits the app.
     */
    @Override
    public void onBackPressed() {
        if (toolPopup.isShowing()) {
            toggleToolPopup(false);
        } else if (addFeedsPopup.isShowing()) {
            closeAddFeedsPopup();
        } else if (tabGroup.getCheckedRadioButtonId() == R.id.main_tab_discover && ((DiscoverFragment) fragmentMap.get(R.id.main_tab_discover)).removeTagFragment()) {
            ((DiscoverFragment) fragmentMap.get(R.id.main_tab_discover)).showTag(getString(R.string.feeds),0);
        } else if (!EvtaTiaApplication.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (backPressedOnce) {
                getWindow().getDecorView().removeCallbacks(resetBackPressRunnable);
                SplashActivity.finishSplash();
                finish();
                EvtaTiaUtils.getApplication(this).exitApp(1);
            } else {
                backPressedOnce = true;
                ToastUtil.showToast(R.string.click_back_key_again);
                getWindow().getDecorView().postDelayed(resetBackPressRunnable, 1000);
            }
        }
    }

    /**
     * True only during the one-second window after a first back press; resetBackPressRunnable
     * clears it.
     */
    private boolean backPressedOnce = false;

    /**
     * Code 0 is success. 6002 sends message 1001 again with the same alias after 60 seconds (1000
     * * 60 ms), and this repeats as long as each attempt times out. Other codes are only logged.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set tags) {

            switch (code) {
                case 0:
                    Log.i("Jpush", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("Jpush", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(1001, alias), 1000 * 60);
                    break;

                default:
                    Log.e("Jpush", "Failed with errorCode = " + code);
            }

        }

    };

    /**
     * Created along with the activity on the main thread, so its messages, including the delayed
     * retries, run on the main looper; message 1001 carries the alias in obj.
     */
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    Log.d("Jpush", "Set alias in handler.");
                    JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, aliasCallback);
                    break;

                default:
                    Log.i("Jpush", "Unhandled msg - " + msg.what);
            }
        }
    };

    private Runnable resetBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };

    /**
     * Each bit controls views: 2 hides the whole bar, 4 shows refresh, 0x80 shows search, 0x10
     * shows the menu and arrow, and 0x20 shows settings and the left image. Title and divider are
     * always made visible. Example: 16 leaves the bar visible with the menu and arrow. Any
     * exception, such as a view missing from the layout, is printed, and the views after the
     * failing line keep their old visibility.
     */
    public void setActionBarFlags(int flags) {
        LogUtil.logError("showActionBar_____________________" + flags);
        try {
            if (actionBarHolder == null) {
                actionBarHolder = new ActionBarHolder(this);
            }
            if (actionBarHolder != null) {
                actionBarHolder.actionBar.setVisibility((flags & 2) != 0 ? View.GONE : View.VISIBLE);
                actionBarHolder.refreshButton.setVisibility((flags & 4) != 0 ? View.VISIBLE : View.GONE);
                actionBarHolder.searchButton.setVisibility((flags & 0x80) != 0 ? View.VISIBLE : View.GONE);
                actionBarHolder.titleText.setVisibility(View.VISIBLE);
                actionBarHolder.settingsButton.setVisibility((flags & 0x20) != 0 ? View.VISIBLE : View.GONE);
                actionBarHolder.menuButton.setVisibility((flags & 0x10) != 0 ? View.VISIBLE : View.GONE);
                actionBarHolder.arrowText.setVisibility((flags & 0x10) != 0 ? View.VISIBLE : View.GONE);
                actionBarHolder.divider.setVisibility(View.VISIBLE);
                actionBarHolder.leftImage.setVisibility((flags & 0x20) != 0 ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the holder on first use, so callers always receive one bound to this activity's
     * layout.
     */
    public ActionBarHolder getActionBarHolder() {
        if (actionBarHolder == null) {
            actionBarHolder = new ActionBarHolder(this);
        }
        return actionBarHolder;
    }

    /**
     * Sets only the simulator view's visibility, creating the holder first when it is missing.
     */
    public void setActionBarState(int visibility) {
        if (actionBarHolder == null) {
            actionBarHolder = new ActionBarHolder(this);
        }
        if (actionBarHolder != null) {
            actionBarHolder.setSimulatorVisibility(visibility);
        }
    }

    /**
     * Sets the title when the holder has a title view, creating the holder first when it is
     * missing.
     */
    public void setActionBarTitle(String title) {
        if (actionBarHolder == null) {
            actionBarHolder = new ActionBarHolder(this);
        }
        if (actionBarHolder != null && actionBarHolder.titleText != null) {
            actionBarHolder.titleText.setText(title);
        }
    }

    /**
     * Looks up every action-bar view once from the activity's current layout. An id absent from
     * the layout leaves its field null; setSimulatorVisibility checks for that, while
     * setActionBarFlags relies on its catch.
     */
    public class ActionBarHolder {
        public final EvtaTiaActivity activity;
        public final View            actionBar;
        public final View refreshButton;
        public final View            menuButton;
        public final View            searchButton;
        public final View            settingsButton;
        public final View            simulatorView;
        public final View divider;
        public final ImageView       leftImage;
        public final TextView        titleText;
        public final TextView        arrowText;
        public final View            leftContainer;

        public ActionBarHolder(EvtaTiaActivity a) {
            activity = a;
            actionBar = a.findViewById(R.id.ab);
            settingsButton = a.findViewById(R.id.ab_settings);
            refreshButton = a.findViewById(R.id.ab_refresh);
            searchButton = a.findViewById(R.id.ab_search);
            menuButton = a.findViewById(R.id.ab_menu);
            simulatorView = a.findViewById(R.id.simulater);
            divider=a.findViewById(R.id.divider);
            arrowText = (TextView) a.findViewById(R.id.img_arraw);
            titleText = (TextView) a.findViewById(R.id.title);
            leftImage = (ImageView) a.findViewById(R.id.left_image);
            leftContainer = a.findViewById(R.id.actionbar_left_container);
        }

        public void setSimulatorVisibility(int visibility) {
            if (simulatorView != null) {
                simulatorView.setVisibility(visibility);
            }
        }
    }
}
