/*
 * Hosts the cocos2d-x guitar game. onCreate keeps the screen on and gives one message handler to
 * both native helper classes, plus an init-finish listener. showMessageDialog turns a dialog
 * message into an alert with cancel and OK buttons.
 */
package me.evtatia.app.ui.activity.game;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.cocos2dx.cpp.JniTestHelper;
import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Guitar2dxGameActivity 游戏
 *
 */
public class Guitar2dxGameActivity extends Cocos2dxActivity {

    /**
     * Created by the field initialiser, so it exists before onCreate passes it to the helpers.
     */
    private Handler handler = new GameMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cocos2dxHelper.setKeepScreenOn(true);

        // Init the JniTestHelper
        JniTestHelper.setPackageName(getPackageName());
        JniTestHelper.init(handler);

        // Init the NativeInterfaceHelper
        NativeInterfaceHelper.init(handler);

        NativeInterfaceHelper.setInitFinish(new InitFinishListener(this));

    }

    protected void showMessageDialog(Message msg) {
        // msg.obj must be a Cocos2dxHandler.DialogMessage; anything else makes this cast throw
        // ClassCastException.
        Cocos2dxHandler.DialogMessage messageObject = (Cocos2dxHandler.DialogMessage) (msg.obj);
        AlertDialog.Builder b = new AlertDialog.Builder(Guitar2dxGameActivity.this).setTitle(messageObject.titile)
                .setMessage(messageObject.message).setNegativeButton("Cancle", new CancelDialogListener(this))
                .setPositiveButton("Ok", new ConfirmDialogListener(this));

        AlertDialog dialog = b.create();
        dialog.show();
    }
}
