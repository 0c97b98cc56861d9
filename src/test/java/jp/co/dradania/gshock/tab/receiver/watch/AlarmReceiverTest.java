/*
 * Checks what the app does when the device reports boot completed: stored alarms are rescheduled
 * or switched off, the timer's entry is switched off, and the watch widget is asked to redraw. The
 * test moves the shadow clock to 10:00, places one watch widget, stores four alarm settings
 * through PreferencesUtil, sends the boot broadcast and idles the main looper so the receivers
 * run. It then reads the shadow AlarmManager's schedule and the stored settings back.
 */
package jp.co.dradania.gshock.tab.receiver.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.widget.watch.W1WGWatchWidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    /**
     * Reads the stored setting for the number, switches it on and sets its date and hour. Fields
     * set nowhere here, such as the minute, keep what readAlarmSetting returned. A snooze count of
     * 2 lets the check on alarm 1 show that boot put it back to 0.
     */
    private void store(int number, int hour, int repeatType, Calendar lastSetFor) {
        AlarmSettingData alarm = PreferencesUtil.readAlarmSetting(context, number);
        alarm.setAlarmEffectiveFlag(true);
        alarm.setYear(lastSetFor.get(Calendar.YEAR));
        alarm.setMonth(lastSetFor.get(Calendar.MONTH));
        alarm.setDate(lastSetFor.get(Calendar.DATE));
        alarm.setHour(hour);
        alarm.setRepeatType(repeatType);
        alarm.setSnoozeType(3);
        alarm.setSnoozeTimes(2);
        PreferencesUtil.saveAlarmSetting(context, alarm);
    }

    /**
     * Keys each scheduled alarm by the "key_alarm_number" extra of its PendingIntent's saved
     * intent, or 0 without one. A later alarm with the same number replaces the earlier one, so
     * the map's size counts distinct numbers.
     */
    private Map<Integer, ScheduledAlarm> scheduled() {
        Map<Integer, ScheduledAlarm> byNumber = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            byNumber.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("key_alarm_number", 0), alarm);
        }
        return byNumber;
    }

    @Test
    public void bootReschedulesAlarmsEndsTheTimerAndRefreshesTheWidget() {
        // setTo moves the clock forward to the next 10:00:00.000, so the 9:00 alarm is in the past
        // and the 11:00 one still ahead.
        Calendar now = HostClock.setTo(10, 0, 0);
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        Calendar threeDaysAgo = HostClock.at(now, -3, 0, 0);
        store(1, 7, 1, threeDaysAgo);   // daily, missed while off
        store(2, 9, 0, now);            // once, expired at 9:00
        store(3, 11, 0, now);           // once, still ahead
        store(100, 10, 0, now);         // the timer
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, ScheduledAlarm> scheduled = scheduled();
        // Only alarms 1 and 3 are expected: 2 has expired and 100 is the timer. For alarm 1, daily
        // at 7 and last set three days ago, today's 7:00 is already past at 10:00, so it next
        // rings tomorrow at 7:00.
        assertEquals(2, scheduled.size());
        long tomorrowSeven = HostClock.at(now, 1, 7, 0).getTimeInMillis();
        assertEquals(tomorrowSeven, scheduled.get(1).getTriggerAtMs());
        assertEquals(HostClock.at(now, 0, 11, 0).getTimeInMillis(), scheduled.get(3).getTriggerAtMs());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 2).isAlarmEffectiveFlag());
        assertTrue(PreferencesUtil.readAlarmSetting(context, 3).isAlarmEffectiveFlag());
        assertEquals(0, PreferencesUtil.readAlarmSetting(context, 1).getSnoozeTimes());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 100).isAlarmEffectiveFlag());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> W1WGWatchWidgetProvider.ACTION_INITIAL.equals(i.getAction())));
        // stored with the date it rings on, which the ringing screen counts its snooze from
        assertEquals(HostClock.at(now, 1, 7, 0).get(Calendar.DATE), PreferencesUtil.readAlarmSetting(context, 1).getDate());
    }
}
