package me.evtatia.app.player.decorate.playerControl;

/**
 * 创建结果回调的接口
 *
 * @param <R> 创建的结果包装类型
 */
public interface OnScoreResultCreatedListener<R> {
    /**
     * Delivers the created result, wrapped in type R.
     */
    void onResultCreated(R result);
}
