package jp.co.dradania.gshock.tab.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class AlarmUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    private static AlarmSettingData alarm(int hour, int minute, int repeatType, int... days) {
        AlarmSettingData alarm = new AlarmSettingData(RuntimeEnvironment.getApplication());
        alarm.setAlarmNumber(1);
        alarm.setAlarmEffectiveFlag(true);
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setRepeatType(repeatType);
        for (int day : days) {
            alarm.getRepeatDayOfWeek()[day % 7] = true;
        }
        return alarm;
    }

    /** When scheduleAlarm has the alarm ring. */
    private long scheduled(AlarmSettingData alarm) {
        AlarmUtil.scheduleAlarm(context, alarm, false);
        return shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs();
    }

    private static long at(Calendar now, int days, int hour, int minute) {
        return HostClock.at(now, days, hour, minute).getTimeInMillis();
    }

    @Test
    public void onceAndDailyRingTodayUnlessTheTimeHasPassed() {
        Calendar now = HostClock.setTo(10, 0, 0);
        assertEquals(at(now, 0, 11, 0), scheduled(alarm(11, 0, 0)));
        assertEquals(at(now, 1, 9, 30), scheduled(alarm(9, 30, 1)));
    }

    @Test
    public void chosenDaysRingOnTheNextChosenDay() {
        Calendar now = HostClock.setTo(10, 0, 0);
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(at(now, 0, 11, 0), scheduled(alarm(11, 0, 2, today, today + 3)));
        // today's time has passed: the next chosen day, or a week on when today is the only one
        assertEquals(at(now, 3, 9, 0), scheduled(alarm(9, 0, 2, today, today + 3)));
        assertEquals(at(now, 1, 9, 0), scheduled(alarm(9, 0, 2, today + 4, today, today + 1)));
        assertEquals(at(now, 7, 9, 0), scheduled(alarm(9, 0, 2, today)));
        // the nearest chosen day, whatever the order of the week
        assertEquals(at(now, 2, 9, 0), scheduled(alarm(9, 0, 2, today + 5, today + 2)));
    }
}
