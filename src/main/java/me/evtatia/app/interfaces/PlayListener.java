/*
 * Broadcast receiver that forwards any received broadcast to the static playClickListener as a
 * click, ignoring the intent.
 */
package me.evtatia.app.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 收到广播时触发播放点击回调
 *
 */
public class PlayListener extends BroadcastReceiver {

	public static View.OnClickListener playClickListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (playClickListener != null)
			playClickListener.onClick(null);
	}

}
