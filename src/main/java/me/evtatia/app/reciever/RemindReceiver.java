/*
 * Handles the app's own alarm action and boot completion. On the alarm, it arms the next alarm
 * through AlarmScheduler and then opens SettingRemindActionActivity with the practice reminder
 * text. On boot, it only reschedules. Other actions are ignored.
 */
package me.evtatia.app.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.AlarmScheduler;
import me.evtatia.app.ui.activity.settings.SettingRemindActionActivity;

public class RemindReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("evtatia.android.alarm.action")){
            // The next alarm is scheduled before the screen opens, so the reminder keeps repeating
            // even if the activity is never shown.
            AlarmScheduler.getInstance().setContext(context).scheduleAlarm();
            Intent remindIntent = new Intent();
            // A receiver context has no task, so NEW_TASK is needed to start an activity;
            // NO_HISTORY keeps the reminder screen off the back stack.
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            remindIntent.setClass(context, SettingRemindActionActivity.class);
            remindIntent.putExtra(AlarmClock.EXTRA_MESSAGE,context.getString(R.string.time_for_practice_guitar));
            context.startActivity(remindIntent);
        }else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            // alarms are lost on reboot, so schedule again
            AlarmScheduler.getInstance().setContext(context).scheduleAlarm();
        }
    }
}
