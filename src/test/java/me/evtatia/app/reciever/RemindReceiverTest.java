/*
 * Calls the reminder receiver directly with its alarm action after turning reminders on for every
 * day with the time set to now. Both effects are then read through Robolectric shadows: the
 * activity the application started, and the alarm left on the AlarmManager.
 */
package me.evtatia.app.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.settings.SettingRemindActionActivity;
import me.evtatia.app.util.AppSettings;

/** The practice reminder: the alarm opens the reminder screen and arms the next one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemindReceiverTest {

    @Test
    public void alarmOpensTheReminderAndArmsTheNextOne() {
        EvtaTiaApplication app = AppUnderTest.start();
        AppSettings.setOpenCloseMode(true);
        AppSettings.setAlarmTime(System.currentTimeMillis());
        // Every day number from 0 to 6 is listed, so the day the test runs on is always among
        // them.
        AppSettings.setAlarmDays("0,1,2,3,4,5,6");

        new RemindReceiver().onReceive(app, new Intent("evtatia.android.alarm.action"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingRemindActionActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(next);
        // The alarm time is the present moment, so the rescheduled trigger must be strictly later
        // rather than repeating the alarm just received.
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        // The scheduled PendingIntent must lead back to RemindReceiver, so each alarm arms the one
        // after it.
        assertEquals(RemindReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
