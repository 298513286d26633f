// Stand-in for the cocos2d-x Java library's Cocos2dxHandler (not served by any registry): shows
// the engine's dialog messages (what 1) as an alert dialog.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
    public static final int HANDLER_SHOW_DIALOG = 1;

    private final WeakReference<Activity> activity;

    public Cocos2dxHandler(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity target = activity.get();
        if (msg.what == HANDLER_SHOW_DIALOG && target != null && msg.obj instanceof DialogMessage) {
            DialogMessage message = (DialogMessage) msg.obj;
            new AlertDialog.Builder(target).setTitle(message.titile).setMessage(message.message)
                    .setPositiveButton("Ok", null).create().show();
        }
    }

    public static class DialogMessage {
        public String titile;
        public String message;

        public DialogMessage(String title, String message) {
            this.titile = title;
            this.message = message;
        }
    }
}
