/*
 * Exercises the alarm ring screen the way AlarmManager would start it. Alarms are built with
 * stored and then either saved and scheduled by set or switched on from the list screen. ring
 * stops the previous ring screen, moves Robolectric's clock to the next scheduled trigger and
 * starts the screen with the Intent held by that alarm's PendingIntent. The tests then check the
 * sound in players, the shadow vibrator, the snooze button and, through nextAlarmAt, what the
 * screen scheduled next. ringing carries the last ring screen from one ring call to the next, so
 * the rings within a test go through ring in order.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1STWatchStopActivityTest {

    /**
     * Milliseconds in a minute, used to build expected trigger times.
     */
    private static final long MINUTE = 60000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final ShadowVibrator vibrator = shadowOf(context.getSystemService(Vibrator.class));
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Reads the stored settings for the given alarm number and sets 7:00, sound type 1, vibration,
     * and the given repeat and snooze types; nothing is saved until the caller saves it.
     */
    private AlarmSettingData stored(int number, int repeatType, int snoozeType) {
        AlarmSettingData alarm = PreferencesUtil.readAlarmSetting(context, number);
        alarm.setHour(7);
        alarm.setMinute(0);
        alarm.setRepeatType(repeatType);
        alarm.setSnoozeType(snoozeType);
        alarm.setSoundType(1);
        alarm.setVibrationFlag(true);
        return alarm;
    }

    /**
     * Null until the first ring in a test.
     */
    private ActivityController<W1STWatchStopActivity> ringing;

    /** Leaves the last ringing screen, waits for the next alarm and opens what AlarmManager fires. */
    private W1STWatchStopActivity ring() {
        if (ringing != null) {
            // The previous ring screen goes through pause and stop before the next one is built.
            ringing.pause().stop();
        }
        // getNextScheduledAlarm also removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so ring needs an alarm to be scheduled.
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        long wait = alarm.getTriggerAtMs() - HostClock.now().getTimeInMillis();
        // A trigger that has already passed gives a negative wait, which is clamped to 0 so the
        // clock never moves back; otherwise the clock lands on the trigger time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(wait, 0)));
        ringing = Robolectric.buildActivity(W1STWatchStopActivity.class, shadowOf(alarm.operation).getSavedIntent());
        return ringing.setup().get();
    }

    /** Stores the alarm and schedules it, as the setting screen's Set does. */
    private void set(AlarmSettingData alarm) {
        AlarmUtil.scheduleAlarm(context, alarm, false);
        PreferencesUtil.saveAlarmSetting(context, alarm);
    }

    private MediaPlayer alarmSound() {
        return players.get(players.size() - 1);
    }

    private long nextAlarmAt() {
        // Integer division drops the milliseconds, so 25_200_450 becomes 25_200_000 and matches
        // the whole-minute times from HostClock.at.
        return shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000;
    }

    private static boolean snoozeOffered(W1STWatchStopActivity screen) {
        return screen.findViewById(R.id.btnSnooze).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alarmSetOnTheListRingsVibratesSnoozesAndStops() {
        Calendar now = HostClock.setTo(6, 0, 0);
        // Alarm 1 repeats daily (type 1) with snooze type 3, which the asserts show as 5 minutes.
        AlarmSettingData alarm = stored(1, 1, 3);
        // last set a week ago
        alarm.setDate(now.get(Calendar.DATE) - 7);
        PreferencesUtil.saveAlarmSetting(context, alarm);
        // The list screen is opened only to switch alarm 1 on through its checkbox, which is what
        // leaves an alarm for ring to take.
        W1A1AlarmListActivity list = Robolectric.buildActivity(W1A1AlarmListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.listAlarm)).getChildAt(0).findViewById(R.id.checkEffective).performClick();
        // 7:00 on the same day as now.
        long sevenOClock = HostClock.at(now, 0, 7, 0).getTimeInMillis();

        W1STWatchStopActivity screen = ring();
        MediaPlayer sound = alarmSound();
        // Sound type 1 plays the se005 raw resource, looping until it is stopped.
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.se005),
                shadowOf(sound).getSourceUri());
        assertTrue(sound.isPlaying());
        assertTrue(sound.isLooping());
        assertTrue(vibrator.isVibrating());
        assertTrue(snoozeOffered(screen));
        // The snooze alarm is already scheduled when the screen shows, before any tap: 7:00 plus 5
        // minutes.
        assertEquals(sevenOClock + 5 * MINUTE, nextAlarmAt());

        screen.findViewById(R.id.btnStop).performClick();
        assertTrue(screen.isFinishing());
        // Stop releases the player, ends the vibration and replaces the snooze with the daily
        // repeat at 7:00 the next day.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(vibrator.isVibrating());
        assertEquals(sevenOClock + 24 * 60 * MINUTE, nextAlarmAt());
    }

    @Test
    public void silentAndVibrateModesKeepTheSoundOff() {
        HostClock.setTo(6, 0, 0);
        AudioManager audio = context.getSystemService(AudioManager.class);
        set(stored(2, 1, 0));

        // Vibrate mode silences the sound but keeps the vibration.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        W1STWatchStopActivity screen = ring();
        assertFalse(alarmSound().isPlaying());
        assertTrue(vibrator.isVibrating());
        screen.findViewById(R.id.btnStop).performClick();

        // The second ring takes the daily repeat that Stop just scheduled, a day later; in silent
        // mode neither sound nor vibration starts.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring();
        assertFalse(alarmSound().isPlaying());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void snoozeIsOfferedUntilItsLimitThenTheNextRepeatIsSet() {
        Calendar now = HostClock.setTo(6, 0, 0);
        long sevenOClock = HostClock.at(now, 0, 7, 0).getTimeInMillis();
        set(stored(3, 1, 1));

        W1STWatchStopActivity first = ring();
        assertTrue(snoozeOffered(first));
        // Snooze type 1 means one minute, so the snooze falls at 7:01.
        assertEquals(sevenOClock + MINUTE, nextAlarmAt());
        first.findViewById(R.id.btnSnooze).performClick();
        assertTrue(first.isFinishing());
        // The Snooze tap raises the stored snooze count.
        assertEquals(1, PreferencesUtil.readAlarmSetting(context, 3).getSnoozeTimes());

        // This second ring gets no tap; the next ring call stops it.
        assertTrue(snoozeOffered(ring()));
        // counted from the alarm's own time
        assertEquals(sevenOClock + 2 * MINUTE, nextAlarmAt());

        // the limit, integer/watch_alarm_snooze_times (3), is reached on the third ring
        assertFalse(snoozeOffered(ring()));
        // Past the limit, the next alarm is the daily repeat and the stored count goes back to 0.
        assertEquals(sevenOClock + 24 * 60 * MINUTE, nextAlarmAt());
        assertEquals(0, PreferencesUtil.readAlarmSetting(context, 3).getSnoozeTimes());

        // a one-time alarm without snooze is turned off once it has rung
        AlarmUtil.cancelAlarm(context, 3);
        // Alarm 1 rings once at 7:05 with no repeat and no snooze; after the third ring the clock
        // reads 7:02, so 7:05 is still ahead.
        AlarmSettingData once = stored(1, 0, 0);
        once.setMinute(5);
        set(once);
        assertFalse(snoozeOffered(ring()));
        assertFalse(PreferencesUtil.readAlarmSetting(context, 1).isAlarmEffectiveFlag());
        // Nothing is left scheduled: alarm 3's repeat was cancelled above, and ring took the 7:05
        // alarm.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void stopWithoutAnAlarmNumberCloses() {
        // Started without an alarm-number extra, the screen still closes on Stop.
        W1STWatchStopActivity screen = Robolectric.buildActivity(W1STWatchStopActivity.class).setup().get();
        screen.findViewById(R.id.btnStop).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotatingTheLastSnoozeOffersNoSnooze() {
        HostClock.setTo(6, 0, 0);
        AlarmSettingData alarm = stored(3, 1, 1);
        // Two snoozes are already counted, so this ring reaches the limit of three before the
        // rotation.
        alarm.setSnoozeTimes(2);
        set(alarm);
        W1STWatchStopActivity screen = ring();
        Configuration land = new Configuration(screen.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape change goes through the screen's configuration handling, and the snooze
        // button must stay hidden afterwards.
        ringing.configurationChange(land);
        assertFalse(snoozeOffered(screen));
    }
}
