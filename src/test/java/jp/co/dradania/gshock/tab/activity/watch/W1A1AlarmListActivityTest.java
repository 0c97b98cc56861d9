/*
 * Tests the alarm list screen, with Robolectric instrumenting the app's own package. The first
 * test stores a daily 7:05 alarm as number 2 and opens the list. It then toggles that alarm's
 * check box to check the scheduling and cancelling in AlarmManager, the saved flag and the widget
 * broadcast. It ends by clicking a row to check that this opens the setting screen for alarm
 * number position + 1. The second test records every MediaPlayer created, to check that the check
 * box sound no longer plays after a ringer-mode change. The third checks a clock detail of the
 * list and setting layouts in landscape.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.widget.watch.W1WGWatchWidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1A1AlarmListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    /**
     * Each MediaPlayer in the order of creation, filled by the listener installed before each
     * test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Installed before any activity is built, so that every player the screens create is added
        // to players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Builds the screen through resume, then idles the main looper so that posted work has run
     * before the test reads the rows.
     */
    private W1A1AlarmListActivity open() {
        W1A1AlarmListActivity list = Robolectric.buildActivity(W1A1AlarmListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Takes the laid-out child at that index. Child 1 is asserted to show "Alarm 2", so child
     * index is alarm number minus one here.
     */
    private static View row(W1A1AlarmListActivity list, int position) {
        return ((ListView) list.findViewById(R.id.listAlarm)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void checkBoxSchedulesOrCancelsAndARowOpensItsSetting() {
        // Fixes the host clock at 10:00:00, so that 7:05 on the same day has already passed.
        HostClock.setTo(10, 0, 0);
        // Reads alarm number 2 from preferences, edits it and saves it before the list is opened,
        // so that the list shows the edits.
        AlarmSettingData alarm = PreferencesUtil.readAlarmSetting(context, 2);
        alarm.setHour(7);
        alarm.setMinute(5);
        alarm.setRepeatType(1);
        PreferencesUtil.saveAlarmSetting(context, alarm);
        // A watch widget exists, so that the broadcast to its provider can be checked after the
        // click.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        W1A1AlarmListActivity list = open();

        View row = row(list, 1);
        assertEquals("Alarm 2", text(row, R.id.txtAlarmTitle));
        assertEquals("7:05", text(row, R.id.txtTime));
        assertEquals("Daily", text(row, R.id.txtRepeat));
        CheckBox check = row.findViewById(R.id.checkEffective);

        // Checking the box schedules an alarm whose PendingIntent carries the alarm number, 2, in
        // key_alarm_number.
        check.performClick();
        ScheduledAlarm scheduled = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(2, shadowOf(scheduled.operation).getSavedIntent().getIntExtra("key_alarm_number", 0));
        assertEquals(HostClock.at(HostClock.now(), 1, 7, 5).getTimeInMillis(), scheduled.getTriggerAtMs());
        assertTrue(PreferencesUtil.readAlarmSetting(context, 2).isAlarmEffectiveFlag());
        // The click also broadcasts the watch widget's ACTION_INITIAL.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> W1WGWatchWidgetProvider.ACTION_INITIAL.equals(i.getAction())));

        // Unchecking removes the scheduled alarm and clears the saved flag.
        check.performClick();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 2).isAlarmEffectiveFlag());

        ListView listView = list.findViewById(R.id.listAlarm);
        // Clicking position 2 must open W1A2AlarmSettingActivity for alarm 3, the number being
        // position + 1.
        listView.performItemClick(row(list, 2), 2, 2);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(W1A2AlarmSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra(W1A2AlarmSettingActivity.PARAM_ALARM_NO, 0));
    }

    @Test
    public void ringerModeChangeSilencesTheCheckBoxSound() {
        W1A1AlarmListActivity list = open();
        // the adapter's sound, made on resume after the screen's own click sound
        MediaPlayer checkSound = players.get(players.size() - 1);
        CheckBox check = row(list, 0).findViewById(R.id.checkEffective);
        // Clicking the check box must start the adapter's sound.
        check.performClick();
        assertTrue(checkSound.isPlaying());
        // Paused so that the last check can only pass if the next click does not start the sound
        // again.
        checkSound.pause();

        // Ringer mode set to vibrate. The idle delivers the broadcast before the next click.
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        shadowOf(Looper.getMainLooper()).idle();
        check.performClick();
        // In vibrate mode, a click must leave the check box sound stopped.
        assertFalse(checkSound.isPlaying());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheListAndTheSettingShowTheClock() {
        // With the land qualifier, both the list screen and the setting screen keep the date colon
        // invisible.
        W1A1AlarmListActivity list = open();
        assertEquals(View.INVISIBLE, list.findViewById(R.id.imgDateColon).getVisibility());
        W1A2AlarmSettingActivity setting = Robolectric.buildActivity(W1A2AlarmSettingActivity.class).setup().get();
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.imgDateColon).getVisibility());
    }
}
