package me.evtatia.app.utils;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 消息对象
 */
public class MessageFile implements Callback{

    /**
     * 消息Handler
     */
    public Handler handler;
    /**
     * 存储文件路径
     */
    public String savePath;

    /**
     * arg1, arg2参数
     */
    public int arg1, arg2;

    /**
     * Copied into each Msg, so the Handler decides whether to show a toast.
     */
    public boolean toast;

    /**
     * 构造器
     *
     * @param handler   consume Handler
     * @param savePath 文件存储路径
     * @param arg1     arg1
     * @param arg2     arg2
     */
    public MessageFile(Handler handler, String savePath, int arg1, int arg2) {
        // toast defaults to false.
        this(handler, savePath, arg1, arg2, false);
    }

    /**
     * 构造器
     *
     * @param handler   consume Handler
     * @param savePath 文件存储路径
     * @param arg1     arg1
     * @param arg2     arg2
     * @param toast    Toast
     */
    public MessageFile(Handler handler, String savePath, int arg1, int arg2, boolean toast) {
        this.handler = handler;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.toast = toast;
        this.savePath = savePath;
    }

    /**
     * 创建简单对象
     *
     * @param handler
     * @param toast
     * @return
     */
    public static MessageFile obtain(Handler handler, String savePath, boolean toast) {
        // arg1 and arg2 default to 0.
        return obtain(handler, savePath, 0, 0, toast);
    }

    /**
     * 创建MessageFile对象
     *
     * @param handler
     * @param savePath 存储路径
     * @param arg1    arg1
     * @param arg2    arg2
     * @return
     */
    public static MessageFile obtain(Handler handler, String savePath, int arg1, int arg2) {
        return obtain(handler, savePath, arg1, arg2, false);
    }

    /**
     * 创建MessageFile对象
     * @param handler
     * @param savePath 存储路径
     * @param arg1 参数1
     * @param arg2 参数2
     * @param toast 是否需要输出toast
     * @return
     */
    public static MessageFile obtain(Handler handler, String savePath, int arg1, int arg2, boolean toast) {
        return new MessageFile(handler, savePath, arg1, arg2, toast);
    }

    /**
     * 创建Msg对象
     *
     * @param key    存储路径
     * @param result 是否需要输出toast
     * @return
     */
    public static Msg obtainMessage(String key, boolean result) {
        // The result flag becomes Msg.toast.
        return new Msg(key, result);
    }

    /**
     * 发送消息
     *
     * @param what
     * @param obj
     */
    public void sendMessage(int what, Msg obj) {
        // Message arg1 and arg2 carry the values given at construction, so the Handler can tell
        // requests apart.
        if (handler != null)
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
    }

    /**
     * 往Handler发送一个空消息
     *
     * @param what
     */
    public void sendEmptyMessage(int what) {
        // This sends only what; arg1, arg2 and any object are not attached.
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    /**
     * Http请求错误，发送ERROR消息
     *
     * @param request
     * @param e
     */
    public void onOttoFailure(Request request, IOException e) {
        if (handler != null)
            handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, false)));
    }

    /**
     * Http请求成功，检查状态是否成功
     *
     * @param response
     */
    public void onOttoResponse(Response response) {
        if (handler != null) {
            // The body is copied in 2048-byte chunks to savePath; success sends what 1 with the
            // path, and every failure sends what 0 with a null path.
            if (response != null && response.isSuccessful()) {
                try {
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(new File(savePath));
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    // The stream is closed only on success, so after an IOException in the loop
                    // fos stays open.
                    fos.close();
                    handler.sendMessage(Message.obtain(handler, 1, arg1, arg2, new Msg(savePath, toast)));
                    return;
                } catch (FileNotFoundException e) {
                    handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, toast)));
                } catch (IOException e) {
                    handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, toast)));
                }
            } else {
                handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, toast)));
            }
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        onOttoFailure(request, e);
    }

    @Override
    public void onResponse(Response response) {
        onOttoResponse(response);
    }

    /**
     * Msg
     */
    public static final class Msg {
        /**
         * Null on failure and the written file path on success.
         */
        public String savePath;
        public boolean toast;

        Msg(String savePath, boolean toast) {
            this.savePath = savePath;
            this.toast = toast;
        }
    }
}
