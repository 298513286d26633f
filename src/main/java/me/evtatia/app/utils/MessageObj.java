package me.evtatia.app.utils;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import me.evtatia.app.widget.IFooter;

/**
 * 消息对象
 */
public class MessageObj implements Callback {

    /**
     * Http请求出错
     */
    public static final int MSG_WHAT_REQUEST_NETWORK = -1622;

    /**
     * 消息Handler
     */
    public Handler handler;
    /**
     * 对象引用
     */
    public IFooter footer;

    /**
     * arg1, arg2参数
     */
    public int arg1, arg2;

    public boolean toast;
    /**
     * 构造器
     *
     * @param handler consume Handler
     * @param arg1    arg1
     */
    public MessageObj(Handler handler, int arg1) {
        // arg2 defaults to -1 here, unlike obtain, which uses 0.
        this(handler, arg1, -1);
        toast = false;
        footer = null;
    }

    /**
     * 构造器
     *
     * @param handler consume Handler
     * @param arg1    arg1
     * @param arg2    arg2
     */
    public MessageObj(Handler handler, int arg1, int arg2) {
        this.handler = handler;
        this.arg1 = arg1;
        this.arg2 = arg2;
        toast = false;
        footer = null;
    }

    /**
     * 构造器
     *
     * @param handler consumer Handler
     * @param arg1    arg1
     * @param arg2    arg2
     * @param footer  对象引用, 此对象存在于consumer
     */
    public MessageObj(Handler handler, int arg1, int arg2, boolean toast, IFooter footer) {
        this(handler, arg1, arg2);
        this.toast = toast;
        this.footer = footer;
    }

    /**
     * 创建简单对象
     *
     * @param handler
     * @param toast
     * @return
     */
    public static MessageObj obtain(Handler handler, boolean toast) {
        return obtain(handler, 0, 0, toast);
    }

    /**
     * 创建MessageObj对
     *
     * @param handler
     * @param arg1    arg1
     * @param arg2    arg2
     * @return
     */
    public static MessageObj obtain(Handler handler, int arg1, int arg2) {
        return obtain(handler, arg1, arg2, false);
    }

    /**
     * 创建MessageObj
     * @param handler
     * @param arg1 参数1
     * @param arg2 参数2
     * @param toast 是否需要输出toast
     * @return
     */
    public static MessageObj obtain(Handler handler, int arg1, int arg2, boolean toast) {
        return new MessageObj(handler, arg1, arg2, toast, null);
    }

    /**
     * 创建Msg对象
     *
     * @param key    对象引用
     * @param result
     * @return
     */
    public static Msg obtainMessage(String key, String result) {
        return new Msg(key, result, false, null);
    }

    /**
     * HTTP请求错误 -- > Json字符串
     *
     * @param desc    错误描述
     * @param errcode 返回码
     * @return
     */
    public static String getHttpFailureString(String desc, int errcode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        // Example: desc "请求失败" with errcode 0 gives {"result":"0","desc":"请求失败","errcode":"0"}.
        // desc is not escaped, so a quote inside it breaks the JSON.
        buffer.append("\"result\":\"0\",\"desc\":\"");
        buffer.append(desc);
        buffer.append("\",\"errcode\":\"");
        buffer.append(errcode);
        buffer.append("\"");
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * 发送消息
     *
     * @param what
     * @param obj
     */
    public void sendMessage(int what, Msg obj) {
        if (handler != null)
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
    }

    /**
     * 往Handler发送一个空消息
     *
     * @param what
     */
    public void sendEmptyMessage(int what) {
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
            handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, getHttpFailureString("请求失败", 0), toast, footer)));
    }

    /**
     * Http请求成功，检查状态是否成功
     *
     * @param response
     */
    public void onOttoResponse(String key, Response response) {
        try {
            if (handler != null) {
                if (response != null && response.isSuccessful()) {
                    // Success sends what 1 with the body text, and failure sends what 0 with the
                    // JSON from getHttpFailureString; without a response the errcode is 0.
                    handler.sendMessage(Message.obtain(handler, 1, arg1, arg2, new Msg(key, response.body().string(), toast, footer)));
                } else {
                    handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, getHttpFailureString("响应错误", response != null ? response.code() : 0), toast, footer)));
                }
            }
        } catch (Exception e) {
            // Any exception, including one while reading the body, is printed and reported to the
            // Handler as a failure.
            e.printStackTrace();
            onOttoFailure(null, null);
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        onOttoFailure(request, e);
    }

    @Override
    public void onResponse(Response response) {
        // No key is passed here, so Msg.key is null on success.
        onOttoResponse(null, response);
    }

    /**
     * Get File Size
     *
     * @param key previous key
     */
    public void onHeadResponse(String key, Response response) {
        try {
            if (handler != null) {
                if (response != null && response.isSuccessful()) {
                    String length = response.headers().get("Content-Length");
                    // A missing or non-numeric Content-Length throws and is reported below as a
                    // failure. The length replaces arg2 in the message.
                    int contentLength = Integer.parseInt(length);
                    // On success result is the request URL instead of a response body.
                    handler.sendMessage(Message.obtain(handler, 1, arg1, contentLength, new Msg(key, response.request().url().toString(), toast, footer)));
                } else {
                    handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, new Msg(null, getHttpFailureString("响应错误", response != null ? response.code() : 0), toast, footer)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onOttoFailure(null, null);
        }
    }

    /**
     * Msg
     */
    public static final class Msg {

        public boolean toast;

        /**
         * The caller's key, echoed back so it can match replies to requests; null on failure.
         */
        public String key;
        /**
         * The response body, the URL for HEAD requests, or JSON describing the error.
         */
        public String result;

        /**
         * The footer given at construction, passed back in the message.
         */
        public IFooter footer;

        Msg(String key, String result, boolean toast, IFooter footer) {
            this.key = key;
            this.result = result;
            this.toast = toast;
            this.footer = footer;
        }
    }
}
