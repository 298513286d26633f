package me.evtatia.app.ui.activity.unity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import me.evtatia.app.interfaces.ViewMarker;
import me.evtatia.app.service.DownloadLessonService;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;

public class UnityPlayerActivity extends BaseActivity {

    public static String logTag = "Test__";
    /**
     * Static, so every instance shares one player; a second instance replaces it, onResume puts
     * back this instance's own, and onDestroy quits the player this instance created.
     */
    protected static UnityPlayer unityPlayer;
    /**
     * Player created by this instance, kept apart from the shared static so onResume can reinstate
     * it and onDestroy quits exactly this one.
     */
    private UnityPlayer ownUnityPlayer;
    Messenger serviceMessenger;

    private boolean isServiceBound = false;
    /**
     * Receives the download service's replies on the main thread: what 111 carries a progress
     * bundle that is forwarded to Unity, and what 11 is only logged.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    LogUtil.logError("_____________updateUnity____________");
                    // Stored in a field as well as forwarded; a message without data skips the
                    // update.
                    updateBundle = msg.getData();
                    if (updateBundle != null) {
                        updateUnity(updateBundle);
                    }

                    break;
                case 11:
                    Log.i(logTag, "收到服务端信息-------" + msg.getData().get("rep"));
                    break;
            }
        }
    };
    private Bundle updateBundle;
    private boolean isFirstCreate = true;
    private boolean isCreated = false;

    ViewMarker unityCallback = new ViewMarker() {
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logError("DownloadService___________Connected");
            // 这个服务器端的Messenger,用于客户端发送消息
            isServiceBound = true;
            serviceMessenger = new Messenger(service);
            // 保存这个Messenger,就可以给服务器发消息了
            Message msg = Message.obtain(null, 11);
            Bundle data = new Bundle();
            data.putString("msg", "这里是客户端，请更新下载进度?");
            msg.setData(data);

            // 绑定一个新的Messenger,用于接收Service的消息
            msg.replyTo = new Messenger(updateHandler);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logError("DownloadService___________Disconnected");
            // With the flag false, onDestroy skips unbindService.
            isServiceBound = false;
        }
    };
    private int type;
    private int instrumentType;
    private int studyType;
    private String courseId;
    private String router;

    /**
     * Builds a course launch of type 0; isBeginner true maps to studyType 0 and false to 1, and
     * parseRoute turns instrument 0 into guitar and any other value into ukulele.
     */
    public static Intent newClassIntent(Context context, int instrument, String courseId, boolean isBeginner) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("id", courseId);
        intent.putExtra("instrumentType", instrument);
        if (isBeginner) {
            intent.putExtra("studyType", 0);
        } else {
            intent.putExtra("studyType", 1);
        }
        return intent;

    }

    /**
     * Type 1 with sub_type 0: parseRoute routes to the stave practice scene for this score id.
     */
    public static Intent newLoadResourceIntent(Context context, String id) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 0);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Type 1 with sub_type 1: parseRoute gives the game scene route for the score id.
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 1);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Puts no type extra, so parseRoute reads -1 and returns an empty route, and onCreate then
     * uses this router string as given.
     */
    public static Intent newRouterIntent(Context context, String router) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra("router", router);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can only be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Overwrites the shared static, so an earlier instance's player stops being the one the
        // other handlers use until that instance resumes.
        unityPlayer = new UnityPlayer(this);
        ownUnityPlayer = unityPlayer;
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        // parseRoute also copies the extras into the type, instrumentType, studyType and courseId
        // fields.
        router = parseRoute(getIntent());
        if (TextUtils.isEmpty(router)) {
            router = getIntent().getStringExtra("router");
        }

        if (!isFirstCreate) {
            LogUtil.logError("realTimeCallUnity_____________" + router);
        } else {
            isFirstCreate = false;
        }

        // Logs the route about six seconds after creation; posting on the player view runs the
        // task on the UI thread.
        unityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.logError("delayCallUnity_____________" + router);
            }
        }, 6011);
        isCreated = true;
        bindDownloadService();
    }

    /**
     * Starts the service only when it is not already running, so it keeps running on its own after
     * this activity unbinds; BIND_AUTO_CREATE alone would create it just for the binding.
     */
    void bindDownloadService() {
        Intent intent = new Intent(this, DownloadLessonService.class);
        if (!DisplayUtils.isServiceRunning(this, DownloadLessonService.class.getName())) {
            startService(intent);
        }
        // Added after startService, so the flag goes only with the bind request.
        intent.putExtra("is_unity", true);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unpacks id, name, size and progress from a service bundle; missing keys read as 0, null, 0
     * and 0.0.
     */
    public void updateUnity(Bundle data) {
        if (data != null) {
            int id = data.getInt("id");
            String path = data.getString("name");
            long size = data.getLong("size");
            float progress = data.getFloat("progress");
            updateUnityProgress(id + "", path, size + "", progress);
        }
    }

    public void updateUnityProgress(String classid, String path, String size, final float progress) {
        // Example: id 7, path a.zip, size 1024 and progress 0.5 give 7-a.zip-1024-0.50.
        // String.format uses the default locale, so the decimal mark follows it.
        String progressInfo = String.format("%s-%s-%s-%.2f", classid, path, size, progress);
        LogUtil.logError("updateUnityProgress________" + progressInfo);
        UnityPlayer.UnitySendMessage("DownloadListPanle", "setProgressInfo", progressInfo);
    }

    public String parseRoute(Intent intent) {
        String router = "";
        int type = intent.getIntExtra("type", -1);
        int subType = intent.getIntExtra("sub_type", -1);
        int instrumentType = intent.getIntExtra("instrumentType", 0);
        int studyType = intent.getIntExtra("studyType", 0);
        String id = intent.getStringExtra("id");
        this.type = type;
        this.instrumentType = instrumentType;
        this.studyType = studyType;
        this.courseId = id;
        switch (type) {
            case 0:
                //跳转到课程
                if (instrumentType == 0) {
                    router = "unity://beginnerClass?instrument_type=guitar&courseid=" + id + "&studyType=" + studyType;
                } else {
                    router = "unity://beginnerClass?instrument_type=ukulele&courseid=" + id + "&studyType=" + studyType;
                }
                break;
            case 1:
                //练习、游戏
                if (subType == 0) {
                    router = "unity://loadresource?redirect=stave/practice&scoreId=" + id;
                } else {
                    router = "unity://loadresource?redirect=GameScene&scoreId=" + id;
                }
                break;
            case 2:
                //播放 观摩
                router = "unity://loadresource?redirect=class/play&mode=play&lessonId=" + id;
                break;
            case 3:
                //编辑课程
                router = "unity://loadresource?redirect=class/edit&lessonId=" + id;
                break;
            case 4:
                //编辑素材
                router = "unity://loadresource?redirect=class/edit&materialId=" + id;
                break;
            case 5:
                //录制课程
                router = "unity://loadresource?redirect=class/record&lessonId=" + id;
                break;

        }
        return router;
    }

    /**
     * Counts back presses within a one-second window; see onKeyDown.
     */
    private int backPressCount = 0;

    /**
     * Left empty, so the default back handling does not finish the activity; leaving goes through
     * the repeated-press check in onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        if (isServiceBound) {
            isServiceBound = false;
            LogUtil.logError("Unity_____unbindService______________");
            unbindService(serviceConnection);
        }
        // Quits this instance's own player, whichever player the static holds now.
        ownUnityPlayer.quit();
        // Clears the static only while it still points to this instance's player, so a newer
        // instance's player stays in place.
        if (unityPlayer == ownUnityPlayer) {
            unityPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the player the static holds, which onResume set to this instance's own.
        unityPlayer.pause();
        Log.d(logTag, "onPause END");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Takes back the shared static before resuming, so the handlers that use it act on this
        // instance's player again after another instance replaced it.
        unityPlayer = ownUnityPlayer;
        unityPlayer.resume();
        Log.d(logTag, "onResume END");
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.logError("finish_______");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player; others take the normal path into
        // onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace: the first press sets the count to 1 and schedules a reset to 0 after 1000 ms. The
        // second and third presses raise it to 2 and 3, and a fourth press within that second
        // finds 3 and finishes. Every key, back included, is still injected into the player.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.logInfo("返回键按下________________________" + backPressCount);
            if (backPressCount == 0) {
                backPressCount++;
                unityPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 1000);
            } else if (backPressCount >= 3) {
                finish();
            } else {
                backPressCount++;
            }
        }
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }
}
