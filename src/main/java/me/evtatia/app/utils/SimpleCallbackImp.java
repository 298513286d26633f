package me.evtatia.app.utils;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Delivers OkHttp results onto this Handler's looper: what 0 means failure with an exception, what
 * 1 means success with the body string.
 */
public class SimpleCallbackImp extends Handler implements com.squareup.okhttp.Callback{

	private int arg1;
	private int arg2;

	/**
	 * Returns this so it can be chained at construction; arg1 and arg2 are copied into every
	 * message sent.
	 */
	public SimpleCallbackImp arg(int arg1, int arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
		return this;
	}


	/**
	 * Called when the request could not be executed due to cancellation, a
	 * connectivity problem or timeout. Because networks can fail during an
	 * exchange, it is possible that the remote server accepted the request
	 * before the failure.
	 */

	@Override
	public void onFailure(Request request, IOException e) {
		// what 0 carries the IOException as obj.
		sendMessage(Message.obtain(this, 0, arg1, arg2, e));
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
		if(response != null && response.isSuccessful()){
			// The body is read here on the OkHttp thread so the handler only gets a String.
			sendMessage(Message.obtain(this, 1, arg1, arg2, response.body().string()));
		} else{
			// A non-2xx or null response is reported as a failure; code 0 stands for a null
			// response.
			sendMessage(Message.obtain(this, 0, arg1, arg2, new Exception("errorcode:" + (response!=null?response.code():0))));
		}
	}
}
