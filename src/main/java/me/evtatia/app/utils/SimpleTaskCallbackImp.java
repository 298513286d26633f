package me.evtatia.app.utils;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import me.evtatia.app.favorite.ViewParams;

/**
 * Like SimpleCallbackImp but posts to a supplied Handler and returns the shared ViewParams as obj,
 * with the result in its extra field.
 */
public final class SimpleTaskCallbackImp implements Callback {
	private Handler mHandler;
	private int arg1;
	private int arg2;
	private ViewParams viewMeta;


	public SimpleTaskCallbackImp(Handler mHandler, int arg1, int arg2, ViewParams viewParams) {
		this.mHandler = mHandler;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.viewMeta = viewParams;
	}
	/**
	 * Called when the request could not be executed due to cancellation, a
	 * connectivity problem or timeout. Because networks can fail during an
	 * exchange, it is possible that the remote server accepted the request
	 * before the failure.
	 */

	@Override
	public void onFailure(Request request, IOException e) {
		mHandler.sendMessage(Message.obtain(mHandler, 0, arg1, arg2, e));
	}

	/**
	 * Called when the HTTP response was successfully returned by the remote
	 * server. The callback may proceed to read the response
	 * body with
	 * ResponseBody#string( ) string(). The response is still live until its response body is closed
	 * with response.body( ).close( ). The recipient of the callback may even consume the response
	 * body on another thread.
	 * <p/>
	 * <p>Note that transport-layer success (receiving a HTTP response code,
	 * headers and body) does not necessarily indicate application-layer
	 * success: response may still indicate an unhappy HTTP response code like
	 * 404 or 500.
	 */

	@Override
	public void onResponse(Response response) throws IOException {
		if (response != null && response.isSuccessful()) {
			// extra holds a String on success and an Exception on failure, so receivers must check
			// what before casting.
			viewMeta.extra = response.body().string();
			// The same ViewParams instance is mutated and sent, so reusing this callback for two
			// requests overwrites the earlier result.
			mHandler.sendMessage(Message.obtain(mHandler, 1, arg1, arg2, viewMeta));
		} else {
			// Code 0 means the response was null.
			viewMeta.extra = new Exception("errorcode:" + (response != null ? response.code() : 0));
			mHandler.sendMessage(Message.obtain(mHandler, 0, arg1, arg2, viewMeta));
		}
	}
}
