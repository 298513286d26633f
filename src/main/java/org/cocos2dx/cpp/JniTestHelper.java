/*
 * Passes back-key presses to the app. init stores a Handler and onBackKeyPressed posts message 101
 * to it, so init must run first or obtainMessage throws NullPointerException.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

public class JniTestHelper {
    private static Handler mHandler = null;
    
    public static void init(Handler handler){
        mHandler = handler;
    }
    
	
	public static native void setPackageName(String name);
	public static native void exitApp();
	
	private static void onBackKeyPressed(){
	    Message msg = mHandler.obtainMessage();
	    msg.what = 101;
	    msg.sendToTarget();
	}
	
}
