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
            AlarmScheduler.getInstance().setContext(context).scheduleAlarm();
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent1.setClass(context, SettingRemindActionActivity.class);
            intent1.putExtra(AlarmClock.EXTRA_MESSAGE,context.getString(R.string.time_for_practice_guitar));
            context.startActivity(intent1);
        }else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            // alarms are lost on reboot, so schedule again
            AlarmScheduler.getInstance().setContext(context).scheduleAlarm();
        }
    }
}
