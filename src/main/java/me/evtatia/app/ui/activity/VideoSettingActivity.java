/*
 * Declares the two video switches, their labels and the screen title to the shared switch-setting
 * screen, and says which switch starts on.
 */
package me.evtatia.app.ui.activity;

/**
 * Video settings: whether videos play through the video cache (on by default) and whether they
 * play in a loop (off by default), the preferences the feed's video player reads.
 */
public class VideoSettingActivity extends SwitchSettingActivity {

    /**
     * KEYS and LABELS pair by index.
     */
    static final String[] KEYS = {"using_video_cache", "video_play_loop"};
    static final String[] LABELS = {"使用视频缓存", "循环播放视频"};

    public VideoSettingActivity() {
        super(KEYS, LABELS, "视频设置");
    }

    @Override
    boolean isOnByDefault(String key) {
        // Every key other than the loop key reports true, so a key added to KEYS starts on unless
        // it is handled here.
        return !"video_play_loop".equals(key);
    }
}
