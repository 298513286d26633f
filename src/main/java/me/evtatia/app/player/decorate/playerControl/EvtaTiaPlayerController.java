package me.evtatia.app.player.decorate.playerControl;

import me.evtatia.app.player.parse.Song;

/**
 * 这个接口的作用是解耦控制类和播放器逻辑
 */

public interface EvtaTiaPlayerController {
    /**
     * 初始化播放器
     *
     * @params: parsedSong 谱子解析后的结构
     * @params: trackIndex 谱子轨道
     * @params: showState 显示模式状态
     */
    void doInit(Song parsedSong, int trackIndex, int showState);

    /**
     * 切换音轨或者模式
     * 仅仅切换音轨，不修改模式
     * 仅仅切换模式，不修改音轨
     * 同时切换音轨和模式
     */
    void doChangeTracksOrChangeShowState(Song parsedSong, int newTrackIndex, int newShowState);

    /**
     * 结束
     */
    void release();

    /**
     * 开始演奏之前，设置游戏模式
     */
    void setGameMode();

    /**
     * 播放通知
     * params null(不需要参数)
     */
    void doPlay();

    /**
     * 重新开始
     */
    void doRestart();

    /**
     * 暂停
     * params null(不需要参数)
     */
    void doPause();

    /**
     * @return playing or not
     */
    boolean isPlaying();


    /********************* 播放器控制器 ***********************/
    /**
     * 控制循环播放
     */
    // 关闭循环播放模式
    void closeRepeatMode();

    // 开启循环播放,输入起始小节序号、结束小节序号
    void openRepeatMode(int startIndex, int endIndex);

    // 循环播放是否开启
    boolean isRepeatOpen();

    // 设置当前选择的小节序号
    void setRepeatStartIndex(int currentIndex);

    /**
     * Sets the end measure of the repeat range; the counterpart of setRepeatStartIndex.
     */
    void setRepeatEndIndex(int currentIndex);

    /**
     * Index of the measure currently selected, used as a repeat range bound.
     */
    int getCurrentSelectedMeaureIndex();

    /**
     * Number of measures in the loaded score, the upper limit for repeat indexes.
     */
    int getTotalMeasureCount();

    /**
     * 改变播放速度
     *
     * @param speedStep 速度倍率
     */
    void doChangeSpeed(float speedStep);

    /**
     * 获取当前播放到的位点(相当于进度条)
     */
    double getPlayingTime();

    /**
     * 获取总时长
     */
    long getTotalTime();

}
