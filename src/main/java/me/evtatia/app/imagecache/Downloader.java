/*
 * Fetches one URL with an HTTP GET on the calling thread and reports through an optional
 * DownloadCallback. run fires onStart, reads the body into memory in 1 KB chunks while reporting
 * percent progress, then deliverResult builds a DownloadResult and fires onSuccess. An IOException
 * fires onError with its message, and onFinish always fires last from the finally block.
 * setCallback must be called before run for any event to be seen.
 */
package me.evtatia.app.imagecache;

import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader implements Runnable{
    private boolean cancelled;
    private DownloadCallback listener;
    private String url;

    public Downloader(String _url){
        url = _url;
    }

    public void setCallback(DownloadCallback _callback){
        listener = _callback;
    }

    @Override
    public void run() {
        if(listener != null){
            listener.onStart();
        }

        HttpURLConnection conn = null;
        int downloadSize = 0;
        int contentLen = 0;
        ByteArrayOutputStream baos = null;
        InputStream is = null;

        try {
            URL _url = new URL(url);

            conn = (HttpURLConnection)_url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");

            contentLen = conn.getContentLength();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
            }else{
                // Any status other than 200 ends the download with neither onSuccess nor onError;
                // only onFinish runs.
                return;
            }

            byte[] buf = new byte[1024];
            int length = -1;
            baos = new ByteArrayOutputStream();

            while((length = is.read(buf)) != -1){
                if(cancelled){
                    return;
                }

                downloadSize += length;

                // Percent of the reported length read so far, e.g. 2048 of 8192 bytes gives 25; it
                // is passed with a fixed total of 100.
                int progress = (int)(((float)downloadSize / (float)contentLen) * 100);

                if(listener != null){
                    listener.onProgress(100, progress);
                }

                baos.write(buf,0,length);
            }

            is.close();
            baos.close();

            deliverResult(baos.toByteArray(), conn);

            conn.disconnect();
        } catch (IOException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        }finally {
            if(listener != null){
                listener.onFinish();
            }
        }
    }

    private void deliverResult(byte[] _result, HttpURLConnection conn) throws UnsupportedEncodingException {

        // 取得文件类型
        String type = conn.getContentType();

        // 取得文件的名字
        String asFileName = URLUtil.guessFileName(url, conn.getHeaderField("content-disposition"), type);

        // Reinterprets the guessed name's ISO-8859-1 bytes as UTF-8, so a header name sent as raw
        // UTF-8 bytes decodes to its real characters.
        String fixedFileName = new String(asFileName.getBytes("ISO8859-1"), "UTF-8");

        DownloadResult result = new DownloadResult();
        result.data = _result;
        result.length = conn.getContentLength();
        result.contentType = type;
        result.fileName = fixedFileName;
        result.url = url;

        if(listener != null){
            listener.onSuccess(result);
        }
    }
}
