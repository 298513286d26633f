/*
 * Hooks a Downloader calls during one download: start, progress, error, success, finish.
 */
package me.evtatia.app.imagecache;

public abstract class DownloadCallback<T> {

    public void onStart() {}

    public void onProgress(long _total, long _progress) {}

    public void onError(Object _error) {}

    public abstract void onSuccess(T _result);

    public void onFinish(){};
}
