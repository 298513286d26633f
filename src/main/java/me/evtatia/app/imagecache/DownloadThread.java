/*
 * Runs a Downloader on its own thread; callers fetch it with getDownloader and set its callback
 * before start, so every callback event is then delivered on this thread.
 */
package me.evtatia.app.imagecache;

public class DownloadThread extends Thread {
    private boolean started = false;
    private Downloader downloader;

    public DownloadThread(String _url){
        this(new Downloader(_url));
    }

    public DownloadThread(Downloader downloader) {
        super(downloader);
        this.downloader = downloader;
    }

    @Override
    public synchronized void start() {
        started = true;
        super.start();
    }

    public Downloader getDownloader(){
        return downloader;
    }
}
