package me.evtatia.app.ui.activity;

/**
 * Video settings: whether videos play by themselves on Wi-Fi and on mobile data.
 */
public class VideoSettingActivity extends SwitchSettingActivity {

    static final String[] KEYS = {"video_autoplay_wifi", "video_autoplay_mobile"};
    static final String[] LABELS = {"Wi-Fi下自动播放视频", "移动网络下自动播放视频"};

    public VideoSettingActivity() {
        super(KEYS, LABELS, "视频设置");
    }
}
