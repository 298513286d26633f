/*
 * Shows the score screen after a guitar play session and lets the player retry, close, or save the
 * recording as a work. onCreate reads the score, play, replay and song data from the intent.
 * initView fills the result views, blurs a screenshot into the background on a worker thread, and
 * shows the upgrade panel first when the play result reports a level-up. Saving encodes the
 * temporary PCM recording to MP3 through the shared converter, whose callbacks build a WorkInfor,
 * store it as unsaved and offer publishing. The result code returned to the caller tells it to
 * finish, cancel or replay (11001).
 */
package me.evtatia.app.ui.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.example.mp3encodedemo.AudioRecorder;
import com.example.mp3encodedemo.Mp3Converter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.PlayResult;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.model.WorkSaveEvent;
import me.evtatia.app.ui.activity.FeedAddWorkInfoActivity;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.BitmapUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ToastUtil;

/**
 * 游戏结果对话框
 */

public class DialogPlayResultActivity extends FragmentActivity implements
        View.OnClickListener {
    private View resultContainer;
    private TextView titleText;
    private TextView scoreText;
    private TextView rankText;
    private TextView descriptionText;
    private View restartButton;
    private View saveButton;
    private View closeButton;
    private ImageView earlyImage;
    private ImageView perfectImage;
    private ImageView laterImage;
    private ImageView errorImage;
    private ImageView levelImage;
    private ImageView backgroundImage;
    private RelativeLayout upgradeContainer;
    private TextView upgradeInfoText;
    private View upgradeCloseButton;

    private LoadingDialog loadingDialog;
    private ScoreResult scoreResult;
    private PlayResult playResult;
    private ReplayScoreEntity replayEntity;
    private GuitarProInfor guitarProInfo;

    /**
     * Together with saveFailed, decides in onCloseRequested whether the discard warning is still
     * needed; if either is true, close finishes directly.
     */
    private boolean saved;
    private boolean saveFailed;
    /**
     * Set when encoding starts; used as the MP3 name passed to the converter, as the work's job
     * id, and, divided by 1000, as its time in seconds.
     */
    private long saveTime;
    /**
     * Ordered from best to worst grade; showResult maps the score level to an index here, and
     * index 8 is the fallback for a missing or unmatched level.
     */
    private int[] levelIcons = {R.drawable.level_aa, R.drawable.level_a,
            R.drawable.level_bb, R.drawable.level_b, R.drawable.level_cc,
            R.drawable.level_c, R.drawable.level_d, R.drawable.level_e,
            R.drawable.level_f,};
    private WorkInfor workInfo;
    private ConfirmDialog promptDialog;
    private ConfirmDialog warningDialog;
    private Mp3Converter audioEncoder;
    private int tempo;
    private long duration;
    private int resultCode = 0; // RESULT_OK 完成,11001 再来一曲 ,

    /**
     * Only a weak reference; the BitmapDrawable set as the background keeps the bitmap reachable.
     */
    private WeakReference<Bitmap> blurredBitmapRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_result);
        // Score and play results are only put into the intent when non-null, so either may be null
        // here; later code checks both before reading their fields.
        scoreResult = (ScoreResult) getIntent().getSerializableExtra(
                "score_result");
        playResult = (PlayResult) getIntent().getSerializableExtra(
                "play_result");
        replayEntity = (ReplayScoreEntity) getIntent().getSerializableExtra(
                "replay_entity");
        // Tempo defaults to 120 and duration to 0 when the caller omits them; both are copied into
        // the saved work unchanged.
        tempo = getIntent().getIntExtra("tempo", 120);
        duration = getIntent().getLongExtra("duration", 0);
        guitarProInfo = (GuitarProInfor) getIntent().getSerializableExtra(
                "key_guitar_pro_infor");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets hasSaveWork receive WorkSaveEvent posts from elsewhere in the app; the matching
        // unregister is in onDestroy.
        EvtaTiaApplication.getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void hasSaveWork(WorkSaveEvent event) {
        if (event != null && event.isSuccess()) {
            resultCode = Activity.RESULT_OK;
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                flag = false;
                break;
            default:
                flag = super.dispatchKeyEvent(event);
                break;
        }
        return flag;
    }

    private void initView() {
        // Both confirm dialogs use this activity as click listener, and onClick tells them apart
        // by comparing the clicked view with each dialog's buttons. This one appears when closing
        // with an unsaved auto recording.
        warningDialog = new ConfirmDialog(this);
        warningDialog.setCancelable(true);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.getCancelButton().setOnClickListener(this);
        warningDialog.getSureButton().setOnClickListener(this);

        warningDialog.getTitleView().setText("警告");
        warningDialog.setRemindInfo("没有保存的作品将会被丢弃");
        warningDialog.getCancelButton().setText("丢弃");
        warningDialog.getSureButton().setText("保存并发布");

        // Shown after a successful encode to offer publishing the stored work.
        promptDialog = new ConfirmDialog(this);
        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.getCancelButton().setOnClickListener(this);
        promptDialog.getSureButton().setOnClickListener(this);

        promptDialog.getTitleView().setText("提示");
        promptDialog.setRemindInfo("作品已保存，是否发布");
        promptDialog.getCancelButton().setText("取消");
        promptDialog.getSureButton().setText("保存并发布");

        loadingDialog = new LoadingDialog(this);
        upgradeContainer = (RelativeLayout) findViewById(R.id.upgrade_container);
        upgradeInfoText = (TextView) findViewById(R.id.upgrade_infor);
        upgradeCloseButton = findViewById(R.id.upgrade_container_close);
        upgradeCloseButton.setVisibility(View.VISIBLE);
        upgradeCloseButton.setOnClickListener(this);

        // Shared converter instance; the listener set here receives both outcomes of the encode
        // started by save().
        audioEncoder = Mp3Converter.getInstance().withContext(this);
        audioEncoder.setListener(new Mp3Converter.EncodeListener() {

            @Override
            public void onFinished(final String path) {
                // Runs after the MP3 is written. The temporary PCM file is deleted and the buttons
                // disabled by save() are re-enabled, except the save button, which stays off. A
                // WorkInfor is then built from the song info plus the score and play results, with
                // 0 or null wherever a result is missing.
                super.onFinished(path);
                FileUtils2.deleteFile(AudioRecorder.getTempPcmPath(DialogPlayResultActivity.this));
                loadingDialog.dismiss();
                restartButton.setEnabled(true);
                closeButton.setEnabled(true);

                workInfo = new WorkInfor();
                workInfo.setTutorial(guitarProInfo.getTutorial());
                workInfo.setType(guitarProInfo.getType());
                workInfo.setPic_count(1);
                workInfo.setContent("");
                workInfo.setJob_id(String.valueOf(saveTime));
                workInfo.setHas_media(1);
                workInfo.setCid(guitarProInfo.getCid());
                workInfo.setMid(guitarProInfo.getMid());
                workInfo.setName(guitarProInfo.getName());
                // The stored part is one-based: a song index of 0 becomes part 1.
                workInfo.setPart(guitarProInfo.getIndex() + 1);
                workInfo.setScore(scoreResult == null ? 0 : scoreResult.score);
                workInfo.setRanking(playResult == null ? 0 : playResult.getTotrank());
                if (scoreResult != null) {
                    workInfo.setError(scoreResult.error);
                    workInfo.setSkill(scoreResult.skill);
                }
                workInfo.setTempo(tempo);
                workInfo.setDuration(duration);
                workInfo.setLevel(scoreResult == null ? null : scoreResult.level);
                workInfo.setPoints(guitarProInfo.getPoints());
                workInfo.setLabel1(guitarProInfo.getLabel1());
                workInfo.setLabel2(guitarProInfo.getLabel2());
                workInfo.setLabel3(guitarProInfo.getLabel3());
                workInfo.setLabel4(guitarProInfo.getLabel4());
                workInfo.setLabel5(guitarProInfo.getLabel5());
                workInfo.setMediatype(0);
                workInfo.setState(scoreResult != null && scoreResult.state ? 1 : 0);
                workInfo.setSize(FileUtils2.getFileSize(path));
                workInfo.setMediaUrl(path);
                ArrayList<String> list = new ArrayList<String>();
                list.add(guitarProInfo.getThumb_file());
                workInfo.setThumbs(list);
                workInfo.setTime(saveTime / 1000);
                workInfo.setSave(false);
                // Stored with save=false. Setting saved then stops the close warning and lets the
                // prompt dialog's publish button open the publish screen.
                WorkInfor.insertNotSaved(getApplicationContext(), workInfo);
                saved = true;
                promptDialog.show();
            }

            @Override
            public void onError() {
                super.onError();
                restartButton.setEnabled(true);
                saveButton.setEnabled(true);
                closeButton.setEnabled(true);
                loadingDialog.dismiss();
                resultCode = Activity.RESULT_CANCELED;
                setResult(resultCode);
                finish();
                ToastUtil.showToast(getApplicationContext(), "作品保存失败,请重试");
                saveFailed = true;
            }
        });
        resultContainer = findViewById(R.id.result_container);
        titleText = (TextView) findViewById(R.id.txt_title);
        scoreText = (TextView) findViewById(R.id.txt_score_value);
        rankText = (TextView) findViewById(R.id.txt_rank_value);
        descriptionText = (TextView) findViewById(R.id.txt_descrition);
        closeButton = findViewById(R.id.btn_close);
        restartButton = findViewById(R.id.btn_restart);
        saveButton = findViewById(R.id.btn_save);
        earlyImage = (ImageView) findViewById(R.id.img_early);
        perfectImage = (ImageView) findViewById(R.id.img_perfect);
        laterImage = (ImageView) findViewById(R.id.img_later);
        errorImage = (ImageView) findViewById(R.id.img_error);
        levelImage = (ImageView) findViewById(R.id.img_score_level);
        backgroundImage = (ImageView) findViewById(R.id.img_backgroud);
        closeButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The save button is usable only when the auto-record setting is on.
        saveButton.setEnabled(AppSettings.isAutoRecordDefault());

        // guitarProInfo must be present in the intent; its name and index are read here without a
        // null check.
        showResult(guitarProInfo.getName(), guitarProInfo.getIndex(), playResult, scoreResult);
        // 截取当前界面并在后台模糊后作为背景
        Thread blurTheard = new BlurBitmapThread(backgroundImage, captureScreen());
        blurTheard.start();

        // A level-up makes the upgrade panel replace the result panel until its close button is
        // tapped. The upgrade string is parsed as an integer and picks a one-based entry in
        // R.array.upgrade_level, clamped to the last entry. With five entries, 3 shows index 2, 7
        // shows index 4, and 0 shows index 0.
        if (playResult != null && !TextUtils.isEmpty(playResult.getUpgrade())) {
            int logv = Integer.valueOf(playResult.getUpgrade());
            String[] array = getResources().getStringArray(R.array.upgrade_level);
            upgradeInfoText.setText(logv > array.length ? array[array.length - 1] : logv > 0 ? array[logv - 1] : array[logv]);
            resultContainer.setVisibility(View.GONE);
            upgradeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 截图
     */
    private Bitmap captureScreen() {
        // Turns on the decor view's drawing cache and returns that cached bitmap of the whole
        // window. It may be null, and BlurBitmapThread then sends nothing.
        View cv = getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        return cv.getDrawingCache();
    }

    /**
     * Worker that blurs the captured bitmap and passes the result to imageHandler, because
     * backgroundImage may only be changed on the main thread.
     */
    public class BlurBitmapThread extends Thread {

        Bitmap b;
        View v;

        public BlurBitmapThread(View v, Bitmap b) {
            this.b = b;
            this.v = v;
        }


        @Override
        public void run() {
            super.run();
            if (b != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                // Blurred twice: the inner call shrinks and blurs the capture, and the outer call
                // shrinks and blurs that result again. The scale factor is applied twice, so a
                // 1080 px wide capture at factor 6 ends 30 px wide.
                msg.obj = blurBitmap(v, blurBitmap(v, b));
                try {
                    // A short pause before posting; an interrupt is only printed, and the message
                    // is still sent.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                imageHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Created as a field on the main thread, so handleMessage runs there and can set the
     * background; what == 1 is the only message handled.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj == null) {
                    // A null bitmap falls back to a semi-transparent dark background color.
                    backgroundImage.setBackgroundColor(Color.parseColor("#c0222222"));
                } else {
                    blurredBitmapRef = new WeakReference<Bitmap>((Bitmap) msg.obj);
                    if (blurredBitmapRef != null && blurredBitmapRef.get() != null) {
                        // setBackground exists from API 16; older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT > 15) {
                            backgroundImage.setBackground(new BitmapDrawable(getResources(), blurredBitmapRef.get()));
                        } else {
                            backgroundImage.setBackgroundDrawable(new BitmapDrawable(blurredBitmapRef.get()));
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the launch intent. Score and play results are added only when non-null, while the
     * song info, replay entity, tempo and duration are always put.
     */
    public static Intent createIntent(Context context, GuitarProInfor info,
                                      ScoreResult score, PlayResult play, ReplayScoreEntity reply,
                                      int tempo, long duration) {
        Intent intent = new Intent(context, DialogPlayResultActivity.class);
        intent.putExtra("key_guitar_pro_infor", info);
        if (score != null) {
            intent.putExtra("score_result", score);
        }
        if (play != null) {
            intent.putExtra("play_result", play);
        }
        intent.putExtra("replay_entity", reply);
        intent.putExtra("tempo", tempo);
        intent.putExtra("duration", duration);
        return intent;
    }

    /**
     * 模糊处理
     *
     * @param view View需要移到源图像之上的左上角
     * @param src  源图像
     */
    private Bitmap blurBitmap(View view, Bitmap src) {
        long st = System.currentTimeMillis();

        // The shrink factor is 6, or the rounded square of the display density when density is
        // above 2.45. Density 3.0 gives 9, and 3.5 gives round(12.25) = 12. At factor 6, a
        // 1080×1920 capture becomes 180×320.
        float scale = 6;
        // 图片缩放比例；
        if (DisplayUtils.density > 2.45) {
            scale = Math.round(Math.pow(DisplayUtils.density, 2));
        }
        int width = (int) (src.getWidth() / scale);
        int height = (int) (src.getHeight() / scale);

        // 创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // 由于第一个参数是View所以需要计算View的左上角在图像中的坐标
        canvas.translate(-view.getLeft() / scale, view.getTop() / scale);
        canvas.scale(1 / scale, 1 / scale);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale, which already softens the image before the
        // second blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, 0, 0, paint);

        // 再做一次模糊
        bitmap = BitmapUtil.blur(bitmap, 2, true);
        return bitmap;
    }

    /**
     * Fills the result panel. A missing scoreResult shows score 0, the last grade icon and bars at
     * minimum height; a missing playResult shows rank 0.
     */
    public void showResult(String title, int position, PlayResult playResult,
                           ScoreResult scoreResult) {
        String description = getCommentText(playResult, scoreResult);
        String rank = getRankText(playResult);
        // Maps A+ through E to 0..7; null, F or any other level gives 8, the last icon.
        int levelIndex = (scoreResult == null) ? 8 : "A+".equals(scoreResult.level) ? 0
                : "A".equals(scoreResult.level) ? 1 : "B+"
                .equals(scoreResult.level) ? 2 : "B"
                .equals(scoreResult.level) ? 3 : "C+"
                .equals(scoreResult.level) ? 4 : "C"
                .equals(scoreResult.level) ? 5 : "D"
                .equals(scoreResult.level) ? 6 : "E"
                .equals(scoreResult.level) ? 7 : 8;
        int score = (scoreResult == null) ? 0 : scoreResult.score;
        int totrank = (playResult == null) ? 0 : playResult.getTotrank();
        float earlyPercent = (scoreResult == null) ? 0
                : scoreResult.earlyPercent * 100;
        float laterPercent = (scoreResult == null) ? 0
                : scoreResult.laterPercent * 100;
        float perfectPercent = (scoreResult == null) ? 0
                : scoreResult.perfectPercent * 100;
        float errorPercent = (scoreResult == null) ? 0
                : scoreResult.errorPercent * 100;
        titleText.setText(title);
        scoreText.setText(String.valueOf(score));
        rankText.setText(String.valueOf(totrank));
        // Each bar's height in pixels is 0.7 × density per percent, with 10 added to the percent.
        // At density 2, 30 percent gives 1.4 × 40 = 56 px, and 0 percent still gives 14 px.
        float density = getResources().getDisplayMetrics().density;
        earlyImage.getLayoutParams().height = (int) ((70 * density / 100) * (earlyPercent + 10));
        perfectImage.getLayoutParams().height = (int) ((70 * density / 100) * (perfectPercent + 10));
        laterImage.getLayoutParams().height = (int) ((70 * density / 100) * (laterPercent + 10));
        errorImage.getLayoutParams().height = (int) ((70 * density / 100) * (errorPercent + 10));
        descriptionText.setText(description);
        levelImage.setImageResource(levelIcons[levelIndex]);
    }

    /**
     * Turns the total rank into display text. No play result means offline, 0 means not on the
     * board, a negative rank means unknown, and a positive rank is shown as its number.
     */
    private String getRankText(PlayResult playResult) {
        String rankText = "未知";
        if (playResult == null) {
            rankText = "未联网";
        } else if (playResult != null && playResult.getTotrank() == 0) {
            rankText = "未进榜";
        } else if (playResult != null && playResult.getTotrank() < 0) {
            rankText = "未知";
        } else {
            try {
                rankText = String.valueOf(playResult.getTotrank());
            } catch (Exception e) {
            }
        }
        return rankText;
    }

    private String getCommentText(PlayResult playResult,
                                  ScoreResult scoreResult) {
        // The unlock message wins over the record-break message, and both win over the grade
        // message.
        if (playResult != null) {
            if (playResult.isUnlock_prompt()) {
                return "恭喜过关!";
            }
            if (playResult.getBreaklog() == 1) {
                return "刷新记录！";
            }
        }

        if (scoreResult != null && scoreResult.level != null) {
            // These are substring tests, not equality. "EF" matches E and F, "C+D" matches C+, C
            // and D, "B+" matches B+ and B, and "A+" matches A+ and A. A level matching none falls
            // through to an empty string.
            if ("EF".contains(scoreResult.level)) {
                return "继续努力哦！";
            } else if ("C+D".contains(scoreResult.level)) {
                return "哎呦不错哦！";
            } else if ("B+".contains(scoreResult.level)) {
                return "牛了个B！";
            } else if ("A+".contains(scoreResult.level)) {
                return "大神你好！";
            }
        }

        return "";
    }

    /**
     * Closing warns only when auto recording is on and the recording has neither been stored nor
     * failed; otherwise it finishes at once with RESULT_CANCELED.
     */
    public void onCloseRequested() {
        if (AppSettings.isAutoRecordDefault() && !saved && !saveFailed) {
            warningDialog.show();
        } else {
            resultCode = Activity.RESULT_CANCELED;
            setResult(resultCode);
            finish();
        }
    }

    public void save() {
        AudioRecorder.getInstance();
        // The temporary PCM recording must exist. If it does, the buttons are disabled and an
        // asynchronous encode starts, which ends in the listener set up in initView.
        String path = AudioRecorder.getTempPcmPath(this);

        if (FileUtils2.exists(path)) {
            loadingDialog.show();
            loadingDialog.setMessage("正在保存作品...");
            restartButton.setEnabled(false);
            saveButton.setEnabled(false);
            closeButton.setEnabled(false);
            saveTime = System.currentTimeMillis();
            audioEncoder.convert(path, String.valueOf(saveTime));
        } else {
            // A missing recording marks the save as failed, so a later close skips the warning.
            saveFailed = true;
            ToastUtil.showToast(getApplicationContext(), "作品录制失败");
        }
    }

    public void openFeedPublish() {
        // Does nothing until an encode has finished and filled workInfo.
        if (saved) {
            startActivity(FeedAddWorkInfoActivity.newIntent(this, workInfo, replayEntity));
        }
    }

    public void restart() {
        // 11001 asks the caller to replay; the other codes returned are RESULT_OK and
        // RESULT_CANCELED.
        resultCode = 11001;
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view identity across the three panel buttons, both dialogs' buttons and
        // the upgrade panel's close button.
        if (v == closeButton) {
            onCloseRequested();
        } else if (v == saveButton) {
            save();
        } else if (v == restartButton) {
            restart();
        } else if (v == promptDialog.getCancelButton()) {
            // Declining to publish finishes without calling setResult, so the caller gets the last
            // result set, or RESULT_CANCELED if none was set.
            promptDialog.dismiss();
            finish();
        } else if (v == promptDialog.getSureButton()) {
            promptDialog.dismiss();
            openFeedPublish();
        } else if (v == warningDialog.getCancelButton()) {
            warningDialog.dismiss();
            // Discarding finishes with the current resultCode, which starts as 0, the value of
            // RESULT_CANCELED.
            setResult(resultCode);
            finish();
        } else if (v == warningDialog.getSureButton()) {
            warningDialog.dismiss();
            // Starts the same encode as the save button; publishing then goes through promptDialog
            // once encoding finishes.
            save();
        } else if (v == upgradeCloseButton) {
            resultContainer.setVisibility(View.VISIBLE);
            upgradeContainer.setVisibility(View.GONE);
        }
    }

}
