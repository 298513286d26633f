/*
 * Schedules one reminder broadcast to RemindReceiver for the next chosen weekday and time stored
 * in AppSettings. setContext must run first; scheduleAlarm then either cancels the pending
 * broadcast or arms it for the time computeNextTrigger finds.
 */
package me.evtatia.app.util2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.DebugLog;
import me.evtatia.app.reciever.RemindReceiver;

public class AlarmScheduler {
    private static AlarmScheduler instance;
    private Context context;

    private AlarmScheduler(){

    }

    public static AlarmScheduler getInstance(){
        if(instance ==null ){
            synchronized (AlarmScheduler.class){
                if(instance == null){
                    instance = new AlarmScheduler();
                }
            }
        }

        return instance;
    }

    public AlarmScheduler setContext(Context context){
        if(this.context == null && context != null){
            this.context = context;
            return instance;
        }else{
            return instance;
        }
    }

    public void scheduleAlarm(){
        long alarmTime = AppSettings.getAlarmTime();
        String[] days = AppSettings.getAlarmDaysArray();
        boolean isOpening = AppSettings.isOpenCloseMode();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction("evtatia.android.alarm.action");
        intent.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Same request code, target and action on every call, so cancel and set act on one shared
        // PendingIntent, and FLAG_UPDATE_CURRENT keeps it current.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (!isOpening || alarmTime == 0 || days == null || days.length == 0){
            alarmManager.cancel(pi);
        }else{
            // set arms a single trigger; a later alarm needs another scheduleAlarm call.
            alarmManager.set(AlarmManager.RTC_WAKEUP, computeNextTrigger(alarmTime, days),pi);
        }
    }

    /**
     * Each entry of days is a weekday number from zero; adding one gives Calendar's DAY_OF_WEEK,
     * where SUNDAY is 1. Only the hour and minute of time are used. Example: it is Thursday 10:00,
     * days are {"1","3"} and time is 08:00. Monday and Wednesday of this week are both past, so
     * the result is Monday 08:00 plus seven days.
     */
    private long computeNextTrigger(long time, String[] days){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd,hh-mm-ss");
        long nowTime = 0L;
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        nowTime = calendar.getTimeInMillis();

        int[] newDays = new int[days.length];
        for(int i=0;i<newDays.length;i++){
            newDays[i] = Integer.valueOf(days[i]) + 1;
        }

        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int len = newDays.length;
        long[] times = new long[len];
        calendar.setTimeInMillis(nowTime);

        // 排序
        for(int i=0; i<len; i++){
            for(int j=i;j<len;j++){
                if(newDays[i] > newDays[j]){
                    int tmp = newDays[i];
                    newDays[i] = newDays[j];
                    newDays[j] = tmp;
                }
            }
        }

        // Setting DAY_OF_WEEK moves the calendar within the current week, which setFirstDayOfWeek
        // makes start on Sunday, so every candidate lies in the same week as now.
        for(int i = 0 ;i<len;i++){
            calendar.set(Calendar.DAY_OF_WEEK, newDays[i]);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            times[i] = calendar.getTimeInMillis();
        }

        // Times ascend with the sorted days, so the first one after now is the nearest trigger; if
        // none is later, the earliest day is used a week on.
        for (int i = 0; i < len; i++) {
            if (nowTime < times[i]) {
                // 获得了下次触发的时间
                DebugLog.logDebug(format.format(times[i]));
                return times[i];
            }
        }

        DebugLog.logDebug(format.format(times[0] + AlarmManager.INTERVAL_DAY * 7));


        return times[0] + AlarmManager.INTERVAL_DAY * 7;
    }
}
