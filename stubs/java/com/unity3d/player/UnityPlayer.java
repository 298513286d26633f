// Stand-in for the Unity engine's UnityPlayer view (not served by any registry): a plain
// placeholder view; messages to the engine are logged.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    private boolean paused;

    public UnityPlayer(ContextWrapper context) {
        super(context);
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText("Unity");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }

    public void quit() {
        paused = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Unity hands the event to the engine; here it is dropped, and true only means the player is
     * not paused.
     */
    public boolean injectEvent(InputEvent event) {
        return !paused;
    }
}
