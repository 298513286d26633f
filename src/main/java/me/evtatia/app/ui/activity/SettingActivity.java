/*
 * Shows the settings screen: the signed-in user's avatar, name and level, alarm status, replay
 * mode and external cache size, and routes each row's tap to another screen or to a local action.
 * Cache sizing and cache deletion run on a background HandlerThread created in onCreate. Results
 * come back to the main thread as uiHandler messages, which update the cache label and re-enable
 * the clean button. Screens started for a result make onActivityResult refresh the user or alarm
 * section, and the activity closes itself as soon as no user is logged in.
 */
package me.evtatia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.hyphenate.chatuidemo.ui.BlacklistActivity;

import java.io.File;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AccountEvent;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.Levels;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.me.DownloadListActivity;
import me.evtatia.app.ui.activity.settings.AccountInfoActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.activity.settings.InvitationFriendActivity;
import me.evtatia.app.ui.activity.settings.SettingChangePasswordActivity;
import me.evtatia.app.ui.activity.settings.SettingRemindActivity;
import me.evtatia.app.ui.activity.settings.SettingsAboutUsActivity;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.dialog.SelectionDialog;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.RoundedAsyncImageView;

/**
 * 系统设置页面
 *
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Level badge: its text is cleared and the level icon is drawn as its background.
     */
    private TextView levelView;
    private TextView replayView;
    private TextView blacklistView;
    private View        backButton;
    private View        userView;
    private View        passwordView;    // 修改密码
    private View        friendsView;     // 邀请好友
    private View        clockView;        // 闹钟设置
    private View        notificationView; //通知设置
    private View videoSettingView; //视频设置
    private View        cleanButton;     // 清理缓存
    private View downloadView;            // 下载列表
    private View helpView;                // 帮助
    private View markingView;            // 评分
    private View suggestView;            // 意见反馈
    private View aboutUsView;            // 关于我们
    /**
     * Shows the computed cache size, a progress text while cleaning, or the amount just cleared.
     */
    private TextView cacheInfoView;
    private RoundedAsyncImageView avatarView;
    private TextView nameView;
    private TextView clockMsgView;
    private TextView messageView;
    private TextView errorLogView;
    /**
     * Formatted size from the last calculation, written on the worker thread; message 2 shows it
     * as the amount just cleared.
     */
    private String   cacheSizeText = "";
    /**
     * Raw byte count from the last calculation; the clean button only offers cleaning when it is
     * above zero.
     */
    private long     cacheSize = 0L;
    /**
     * Posts to the "clean" HandlerThread started in onCreate, so it is null until onCreate has
     * run.
     */
    private Handler  workHandler;
    /**
     * True from the moment a size calculation is queued until message 3 delivers its result; taps
     * on clean are refused meanwhile.
     */
    private boolean  isCalculating;
    /**
     * Fixed location of the error log under external storage; the error-log row checks that this
     * file exists before offering upload.
     */
    private String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evtatia"
            + File.separator + "log" + File.separator + "error.log";
    private ConfirmDialog uploadDialog;

    /**
     * Must only run after onCreate has created workHandler. The directory walk runs off the main
     * thread, and its text result comes back as message 3 so the label is set on the main thread.
     */
    private void calculateCacheSize() {
        isCalculating = true;
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                cacheSize = getFileSize(getExternalCacheDir());
                cacheSizeText = formatSize(cacheSize);
                uiHandler.obtainMessage(3, cacheSizeText).sendToTarget();
            }
        });
    }

    /**
     * Created without a looper argument during construction, so it runs on the main thread that
     * builds the activity. Message 2 follows a finished clean, 3 carries a new size text, and 1
     * with arg1 10 archives the error log.
     */
    private Handler  uiHandler   = new Handler() {
                                     @Override
                                     public void handleMessage(Message msg) {
                                         super.handleMessage(msg);
                                         switch (msg.what) {
                                             case 2:
                                                 // cacheSizeText still holds the size measured before
                                                 // deletion, so this reports how much was removed.
                                                 // The recalculation that follows then replaces it
                                                 // with the new, smaller size.
                                                 cacheInfoView.setText("已经清理缓存:" + cacheSizeText);
                                                 calculateCacheSize();
                                                 break;
                                             case 3:
                                                 cacheInfoView.setText((String) msg.obj);
                                                 // Ends the busy state set by calculateCacheSize, and
                                                 // re-enables the clean button that the clean
                                                 // confirmation disabled.
                                                 isCalculating = false;
                                                 cleanButton.setEnabled(true);
                                                 break;
                                             case 1:
                                                 switch (msg.arg1) {
                                                     case 10:
                                                        // Builds a new name in the same log folder, a
                                                        // formatted current time plus "_error.log", so each
                                                        // archived copy gets its own file.
                                                        String  errorLogName = new File(errorLogPath).getParent() + File.separator + TimeUtil.formatDateTime(System.currentTimeMillis()) + "_" + "error.log";
                                                        // The original is deleted only when the copy reports
                                                        // success, so a failed copy leaves the log in place.
                                                        if (FileUtils2.copyFile(errorLogPath, errorLogName, true)) {
                                                            FileUtils2.deleteFile(errorLogPath);
                                                        }
                                                        break;
                                                 }
                                                 break;

                                         }
                                     }

                                 };
    /**
     * Three display labels whose array index is the stored replay mode; updateReplayMode and the
     * selection dialog both index into this array.
     */
    String[] replayModes = {EvtaTiaApplication.getInstance().getString(R.string.replay_disable), EvtaTiaApplication.getInstance().getString(R.string.replay_sixline_mode), EvtaTiaApplication.getInstance().getString(R.string.replay_game_mode)};
    private SelectionDialog replayDialog;

    /**
     * Divides by 1024 until the value drops below 1024, and the loop index picks the unit. Zero or
     * negative sizes return "". For example, 500 gives "500Byte" and 1536 gives "1.50KB". Values
     * still being divided at steps 0 and 1 keep two decimals, later ones are truncated to whole
     * numbers: 5368709120 gives "5GB".
     */
    public static String formatSize(long size) {
        String readableSize = "";
        if (size > 0) {
            double readableFileSize = size;
            readableSize = size + "";
            for (int i = 0; i < 7; i++) {
                if (readableFileSize < 1024) {
                    switch (i) {
                        case 0:
                            return readableSize + "Byte";
                        case 1:
                            return readableSize + "KB";
                        case 2:
                            return readableSize + "MB";
                        case 3:
                            return readableSize + "GB";
                        case 4:
                            return readableSize + "TB";
                        case 5:
                            return readableSize + "PB";
                        case 6:
                            return readableSize + "EB";
                        default:
                            return size + "Byte";
                    }
                }
                readableFileSize /= 1024;
                if (i > 1) {
                    readableSize = String.valueOf((int) readableFileSize);
                } else {
                    readableSize = String.format("%.2f", readableFileSize);
                }
            }
            // Reached only if seven divisions still leave a value of at least 1024; falls back to
            // plain bytes.
            readableSize = size + "Byte";
        }

        return readableSize;
    }

    /**
     * Sums file lengths recursively; a null or missing path counts as 0, and a plain file returns
     * its own length.
     */
    public static long getFileSize(File folder) {
        long folderSize = 0;
        if (folder != null && folder.exists()) {
            if (folder.isDirectory()) {
                for (File file : folder.listFiles()) {
                    folderSize += getFileSize(file);
                }
            } else {
                folderSize = folder.length();
            }
        }
        return folderSize;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be bound before the refresh calls below, which write into them.
        setContentView(R.layout.activity_setting);
        backButton = findViewById(R.id.actionbar_back);
        userView = findViewById(R.id.user);
        passwordView = findViewById(R.id.password);
        friendsView = findViewById(R.id.friends);
        clockView = findViewById(R.id.colock);
        notificationView = findViewById(R.id.notification_reminder);
        videoSettingView = findViewById(R.id.video_setting);
        cleanButton = findViewById(R.id.clean_btn);
        downloadView = findViewById(R.id.download);
        helpView = findViewById(R.id.help);
        markingView = findViewById(R.id.marking);
        suggestView = findViewById(R.id.suggest);
        aboutUsView = findViewById(R.id.aboutus);
        blacklistView = (TextView) findViewById(R.id.tv_blacklist);
        avatarView = (RoundedAsyncImageView) findViewById(R.id.header);
        nameView = (TextView) findViewById(R.id.name);
        levelView = (TextView) findViewById(R.id.txt_level);
        clockMsgView = (TextView) findViewById(R.id.colockmsg);
        replayView = (TextView) findViewById(R.id.tv_replay);
        messageView = (TextView) findViewById(R.id.tv_msg);
        errorLogView = (TextView) findViewById(R.id.error_log);
        cacheInfoView = (TextView) findViewById(R.id.clean_info);
        messageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        userView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        friendsView.setOnClickListener(this);
        clockView.setOnClickListener(this);
        notificationView.setOnClickListener(this);
        videoSettingView.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        markingView.setOnClickListener(this);
        suggestView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        replayView.setOnClickListener(this);
        blacklistView.setOnClickListener(this);
        errorLogView.setOnClickListener(this);
        downloadView.setOnClickListener(this);

        refreshUserInfo();
        refreshClockInfo();
        updateReplayMode(EvtaTiaApplication.getReplayMode());

        // The worker thread has to exist before calculateCacheSize, which posts to workHandler.
        HandlerThread thread = new HandlerThread("clean");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        calculateCacheSize();
    }

    private void refreshUserInfo() {
        DataLogin user = EvtaTiaApplication.getInstance().getLogin();
        if (user != null) {
            avatarView.load(user.getAvatar(), R.drawable.default_head_icon_70x70);
            nameView.setText(user.getNickname());
            // VIP users, those with a level above zero, get their name in red.
            if (EvtaTiaApplication.getVipLevel()>0){
                nameView.setTextColor(getResources().getColor(R.color.red));
            }
            levelView.setVisibility(View.VISIBLE);
            levelView.setText("");
            levelView.setBackgroundResource(Levels.getLevelIcon(user.getLevel()));
        } else {
            avatarView.load(R.drawable.default_head_icon_70x70);
            nameView.setText("未登录");
            levelView.setVisibility(View.GONE);
        }
    }

    private void refreshClockInfo() {
        // Three outcomes: alarm off; alarm on but no days chosen; or the time as HH:mm followed by
        // the days label.
        if (AppSettings.isOpenCloseMode()) {
            if (AppSettings.getAlarmDaysArray() != null && AppSettings.getAlarmDaysArray().length > 0) {
                clockMsgView.setText(DateFormat.format("HH:mm", AppSettings.getAlarmTime()) + " "
                        + AppSettings.getAlarmDaysLabel());
            } else {
                clockMsgView.setText("未设置闹钟日期");
            }
        } else {
            clockMsgView.setText("未开启闹钟");
        }

    }

    /**
     * A negative requestCode starts the activity with no result expected, so onActivityResult is
     * not reached for it. When login is required and checkLoginAndRedirect returns false, nothing
     * is started.
     */
    private void startActivityWithLoginCheck(boolean needLogin, Intent intent, int requestCode) {
        if (!needLogin || checkLoginAndRedirect()) {
            if (requestCode >= 0) {
                startActivityForResult(intent, requestCode);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * 更新重复播放模式显示
     *
     * @param mode
     */
    private void updateReplayMode(int mode) {
        // Indexes outside replayModes, such as a stored value the array does not cover, leave the
        // label unchanged.
        if (mode < 0 || mode >= replayModes.length) {
            return;
        }
        SpannableStringBuilder label = new SpannableStringBuilder();
        String replayLabel = getString(R.string.replay_setting);
        // Marks where the plain label ends, so only the appended "(mode)" part is drawn at 0.8
        // size. For example, a 4-character label with mode "X" gives "label(X)", and the span
        // covers positions 4 to 8.
        int normalLength = replayLabel.length();
        replayLabel = replayLabel + "(" + replayModes[mode] + ")";
        int length = replayLabel.length();
        label.append(replayLabel);
        label.setSpan(new RelativeSizeSpan(0.8f), normalLength, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replayView.setText(label);
    }



    /**
     * 清理缓存文件
     *
     * @param cacheDir
     */
    private void clearCache(final File cacheDir) {
        // Only an existing directory is cleaned; otherwise the label and the button state are left
        // as they are.
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        cacheInfoView.setText("清理缓存...");
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                deleteFileRecursively(cacheDir);
                // Message 2 shows the cleared amount and starts a fresh size calculation.
                uiHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * A file or an empty directory is deleted directly. A non-empty directory has each child
     * emptied and then deleted, but is not itself removed by this call.
     */
    private void deleteFileRecursively(File file) {
        if (file == null)
            return;
        if (file.isFile() || file.list().length == 0) {
            file.delete();// 如果是文件，删除
        } else {// 目录
            for (File f : file.listFiles()) {
                deleteFileRecursively(f);
                f.delete();
            }
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Account-related codes reload the user header and post an AccountEvent(3) on the app
        // event bus; 10150 is shared by the notification and alarm screens and reloads the alarm
        // text.
        switch (requestCode) {
            case 10000:
            case 10100:
            case 10110:
            case 10120:
            case 10130:
            case 10140:
            case 10160:
            case 10310:
                refreshUserInfo();
                EvtaTiaApplication.getEventBus().post(new AccountEvent(3));
                break;
            case 10150:
                refreshClockInfo();
                break;
            
            default:
                break;
        }

        // 如果 user 信息不存在， 代表退出登陆，直接关闭
        if (!EvtaTiaApplication.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    
    @Override
    public void onClick(View v) {
        if (v.equals(errorLogView)) {
            // Nothing to upload when the log is absent, for example after an earlier upload
            // archived and deleted it.
            if (TextUtils.isEmpty(errorLogPath) || !new File(errorLogPath).exists()) {
                ToastUtil.showDefaultToast(this, "日志文件已上传或者本地没有日志", Toast.LENGTH_SHORT);
                return;
            }

            uploadDialog = new ConfirmDialog(this);
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setRemindInfo(getString(R.string.upload_error_log_tips));
            uploadDialog.getTitleView().setText(R.string.app_name);
            uploadDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(uploadDialog);
                }
            });
            uploadDialog.getSureButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is given uiHandler, so the upload's reply is handled by
                    // uiHandler on the main thread.
                    Api.getInstance().uploadErrorLog(null, new Api.ApiCallBack(uiHandler, 10, 0));
                    DialogUtil.dismissDialog(uploadDialog);
                }
            });
            DialogUtil.showDialog(uploadDialog);
        } else if (v.equals(messageView)) {
            startActivity(new Intent(SettingActivity.this, MessageSettingActivity.class));
        } else if (v.equals(blacklistView)) {
            startActivity(new Intent(SettingActivity.this, BlacklistActivity.class));
        } else if (v.equals(replayView)) {
            // 重复播放设置
            if (replayDialog == null) {
                replayDialog = new SelectionDialog("", replayModes, this,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                PreferenceHelper.getInstance().putInt("replay_mode_pre", position);
                                updateReplayMode(position);
                            }
                        });
            }
            replayDialog.show();
        } else if (v.equals(suggestView)) {
            startActivityWithLoginCheck(false, FeedbackActivity.createIntent(SettingActivity.this, String.valueOf(EvtaTiaApplication.getInstance().getUserId()), 0, "反馈"), -1);
        } else if (v.equals(helpView)) {
            startActivityWithLoginCheck(false, WebPageActivity.buildSimpleIntent(SettingActivity.this, "http://s.helpcenter.example/help.html", "帮助中心"), -1);
        } else if (v.equals(aboutUsView)) {
            startActivityWithLoginCheck(false, new Intent(SettingActivity.this, SettingsAboutUsActivity.class), -1);
        } else if (v.equals(notificationView)) {
            // Uses 10150 so that returning runs refreshClockInfo in onActivityResult.
            startActivityWithLoginCheck(false, new Intent(SettingActivity.this, NotifySettingActivity.class), 10150);
        } else if (v.equals(clockView)) {
            Intent intent = new Intent(SettingActivity.this, SettingRemindActivity.class);
            intent.putExtra("isremindon", AppSettings.isOpenCloseMode());
            startActivityForResult(intent, 10150);
        } else if (v.equals(videoSettingView)) {
            startActivity(new Intent(this, VideoSettingActivity.class));
        } else if (v.equals(downloadView)) {
            startActivity(new Intent(this, DownloadListActivity.class));
        } else if (v.equals(cleanButton)) {
            // Refused while a size is being computed. Otherwise a confirmation is shown only when
            // there is something to delete and no clean is already running.
            if (isCalculating) {
                ToastUtil.showDefaultToast(this, "正在计算大小", Toast.LENGTH_SHORT);
            } else if (cacheSize > 0L && cleanButton.isEnabled()) {
                DisplayUtils.showConfirmDialog(this, "确定清理本地的图片视频等缓存？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {/*do nothing*/}
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before deletion starts so a second confirmation cannot queue
                        // another clean; message 3 re-enables it after the next size calculation.
                        cleanButton.setEnabled(false);
                        clearCache(getExternalCacheDir());
                    }
                });
            }
        } else if (v.equals(friendsView)) {
            startActivityWithLoginCheck(true , new Intent(SettingActivity.this, InvitationFriendActivity.class), 10100);

        } else if (v.equals(userView)) {

            Intent intent = new Intent(SettingActivity.this, AccountInfoActivity.class);
            startActivityWithLoginCheck(true , intent, 10100);

        } else if (v.equals(passwordView)) {
            // Login is checked here, so the later call passes needLogin false. Accounts bound to
            // any QQ, Sina or WeChat name are refused a password change.
            if (checkLogin(4)) {
                String qq_name = EvtaTiaApplication.getInstance().getLogin().getQq_name();
                String sina_name = EvtaTiaApplication.getInstance().getLogin().getSina_name();
                String weixin_name = EvtaTiaApplication.getInstance().getLogin().getWeixin_name();
                if (TextUtils.isEmpty(qq_name) && TextUtils.isEmpty(sina_name) && TextUtils.isEmpty(weixin_name)) {
                    Intent intent = new Intent(SettingActivity.this, SettingChangePasswordActivity.class);
                    startActivityWithLoginCheck(false , intent, 10100);
                } else {
                    ToastUtil.showToast(SettingActivity.this, "您现在使用的是第三方登录，不能进行密码修改");
                }
            }
        } else if (v.equals(backButton)) {
            finish();
        }
    }
    
    

}
