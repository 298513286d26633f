/*
 * Dismisses notification id 100 when the play-state close action arrives, so a notification button
 * can remove it. All other actions are ignored.
 */
package me.evtatia.app.reciever;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class evtaTiaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE".equals(intent.getAction())){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel only removes a notification posted with this same id.
            manager.cancel(100);
        }
    }
}
