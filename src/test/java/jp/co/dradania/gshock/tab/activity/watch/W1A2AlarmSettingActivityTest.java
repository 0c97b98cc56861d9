/*
 * Drives the alarm-setting screen under Robolectric and checks its results in two places: the
 * AlarmSettingData that PreferencesUtil reads back for the alarm number passed in the intent, and
 * the alarm left in the shadow AlarmManager. Each test opens its own screen with open, taps views
 * directly or through click, and types into the time dialog with enterTime. Both open and click
 * idle the main looper, so posted work and shown dialogs exist before the asserts run. players
 * lets a test reach the MediaPlayer that the sound spinner starts.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1A2AlarmSettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    /**
     * Filled in creation order by the listener set in recordPlayers, so the last element is the
     * newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Set before each test so that every MediaPlayer built afterwards is recorded, including
        // the spinner's preview player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Runs the screen through setup with the alarm number as PARAM_ALARM_NO; the screen reads and
     * writes the stored alarm with that number.
     */
    private W1A2AlarmSettingActivity open(int alarmNumber) {
        Intent intent = new Intent(context, W1A2AlarmSettingActivity.class)
                .putExtra(W1A2AlarmSettingActivity.PARAM_ALARM_NO, alarmNumber);
        W1A2AlarmSettingActivity screen = Robolectric.buildActivity(W1A2AlarmSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Returns the latest dialog Robolectric has seen, which is an earlier dialog if this click
     * opened none.
     */
    private static Dialog click(W1A2AlarmSettingActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertToast(W1A2AlarmSettingActivity screen, int id) {
        // Passes only when the newest toast has exactly the text of the given string resource.
        assertEquals(screen.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static void enterTime(Dialog dialog, String hour, String minute) {
        ((EditText) dialog.findViewById(R.id.txtHour)).setText(hour);
        ((EditText) dialog.findViewById(R.id.txtMinute)).setText(minute);
        // The dialog checks the fields on this tap and stays open when a field is out of range.
        dialog.findViewById(R.id.btnDecision).performClick();
    }

    @Test
    public void setSavesAndSchedulesTheChosenAlarm() {
        // now is the Calendar that HostClock.setTo returns for 10:00:00; both the day checkbox and
        // the expected trigger time are derived from it.
        Calendar now = HostClock.setTo(10, 0, 0);
        W1A2AlarmSettingActivity screen = open(3);

        Dialog time = click(screen, R.id.btnTimeSelect);
        // Hour 24 and minute 60 each fail with their own toast, so the accepted ranges are 0 to 23
        // and 0 to 59.
        enterTime(time, "24", "00");
        assertToast(screen, R.string.watch_alarm_validate_hour);
        enterTime(time, "07", "60");
        assertToast(screen, R.string.watch_alarm_validate_minute);
        assertTrue(time.isShowing());
        // A one-digit hour is accepted; the screen shows it padded as "06:30", while the stored
        // time is "6:30".
        enterTime(time, "6", "30");
        assertFalse(time.isShowing());
        assertEquals("06:30", ((TextView) screen.findViewById(R.id.txtTime)).getText().toString());

        screen.findViewById(R.id.btnAlarmOn).performClick();
        screen.findViewById(R.id.btnVibrationOn).performClick();
        ((Spinner) screen.findViewById(R.id.spinnerSound)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer preview = players.get(players.size() - 1);
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.se012),
                shadowOf(preview).getSourceUri());
        assertTrue(preview.isPlaying());
        ((Spinner) screen.findViewById(R.id.spinnerSnooze)).setSelection(3);

        Dialog days = click(screen, R.id.btnRepeatSelect);
        // With no day checked, the day dialog refuses to close and toasts the day-of-week message.
        days.findViewById(R.id.btnSetting).performClick();
        assertToast(screen, R.string.watch_alarm_validate_dayofweek);
        assertTrue(days.isShowing());
        // DAY_OF_WEEK runs from 1 for Sunday to 7. On a Monday (2) the index is 3, and on a Friday
        // (6) the % 7 wraps the index to 0. The trigger check below relies on this box being the
        // day two days ahead.
        int inTwoDays = (now.get(Calendar.DAY_OF_WEEK) + 1) % 7;
        ((CheckBox) ((LinearLayout) days.findViewById(R.id.groupDayOfWeek)).getChildAt(inTwoDays)).setChecked(true);
        days.findViewById(R.id.btnSetting).performClick();
        assertFalse(days.isShowing());

        // A single tap on Set saves, toasts and finishes the screen.
        screen.findViewById(R.id.btnSetting).performClick();
        assertToast(screen, R.string.watch_alarm_setting);
        assertTrue(screen.isFinishing());
        AlarmSettingData saved = PreferencesUtil.readAlarmSetting(context, 3);
        assertTrue(saved.isAlarmEffectiveFlag());
        assertEquals("6:30", saved.getTime());
        assertEquals(2, saved.getSoundType());
        assertTrue(saved.isVibrationFlag());
        assertEquals(5, saved.getSnoozeMinutes());
        // Picking weekdays stores repeat type 2, and the seven flags come back in checkbox order.
        assertEquals(2, saved.getRepeatType());
        boolean[] chosen = new boolean[7];
        chosen[inTwoDays] = true;
        assertArrayEquals(chosen, saved.getRepeatDayOfWeek());
        // The alarm's PendingIntent carries the alarm number under key_alarm_number.
        ScheduledAlarm scheduled = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(3, shadowOf(scheduled.operation).getSavedIntent().getIntExtra("key_alarm_number", 0));
        // Today is not checked and 6:30 today is already past 10:00, so the trigger falls at 6:30
        // two days after now.
        assertEquals(HostClock.at(now, 2, 6, 30).getTimeInMillis(), scheduled.getTriggerAtMs());
    }

    @Test
    public void backWithNoDayAlertsAndCancelKeepsTheStoredAlarm() {
        // Alarm 1 is stored as on at hour 8 without being scheduled, so the test can show that
        // Cancel leaves it untouched.
        AlarmSettingData stored = PreferencesUtil.readAlarmSetting(context, 1);
        stored.setAlarmEffectiveFlag(true);
        stored.setHour(8);
        PreferencesUtil.saveAlarmSetting(context, stored);
        W1A2AlarmSettingActivity screen = open(1);

        Dialog days = click(screen, R.id.btnRepeatSelect);
        // A full back press, down then up, on the day dialog with no day checked raises an alert
        // instead of closing the dialog.
        days.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        days.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(screen.getString(R.string.watch_alarm_validate_dayofweek), shadowOf(alert).getMessage().toString());
        assertTrue(days.isShowing());
        // The negative button closes only the alert; the day dialog stays open and nothing is
        // saved.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        screen.findViewById(R.id.btnAlarmOff).performClick();
        // Cancel finishes without writing. The Off tap is dropped, and the stored alarm keeps
        // repeat type 0 and "8:00", whose minute is 0.
        screen.findViewById(R.id.btnCancel).performClick();
        assertTrue(screen.isFinishing());
        AlarmSettingData kept = PreferencesUtil.readAlarmSetting(context, 1);
        assertTrue(kept.isAlarmEffectiveFlag());
        assertEquals(0, kept.getRepeatType());
        assertEquals("8:00", kept.getTime());
        // Neither saveAlarmSetting above nor Cancel scheduled anything.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void hourCutToOneDigitTakesTheFocusBack() {
        Dialog time = click(open(1), R.id.btnTimeSelect);
        EditText hour = time.findViewById(R.id.txtHour);
        // Focus leaves the hour field after one digit is typed and then returns to it; the cursor
        // must then sit after that digit, at position 1.
        hour.requestFocus();
        hour.setText("7");
        time.findViewById(R.id.txtMinute).requestFocus();
        hour.requestFocus();
        assertEquals(1, hour.getSelectionStart());
    }
}
