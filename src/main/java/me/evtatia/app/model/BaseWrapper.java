package me.evtatia.app.model;

import java.io.Serializable;

/**
 * 所有有继续翻页的类的基类
 *
 */
public abstract class BaseWrapper implements Serializable {

    /**
     * 是否应该缓存
     */
    public abstract boolean canCache();

    /**
     * 是否到了结束页
     */
    public abstract boolean isEnd();

}
