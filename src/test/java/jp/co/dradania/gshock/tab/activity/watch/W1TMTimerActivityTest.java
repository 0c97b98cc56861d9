/*
 * Tests the countdown timer screen: the time dialog opened by tapping the clock, the Start/Stop
 * and Reset buttons, the LCD readings, and the AlarmManager alarm that Start sets. The timer keeps
 * its alarm as stored alarm number 100, whose effective flag is on only while the timer runs, and
 * the alarm's intent opens W1STWatchStopActivity with that number. opened records the clock at
 * setup so that alarmIn can express each trigger as milliseconds after it.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
// The app's own classes are instrumented so that their System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1TMTimerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<W1TMTimerActivity> controller;
    private W1TMTimerActivity timer;
    private long opened;

    @Before
    public void open() {
        // opened is the value setClock returns, and every asserted alarm offset counts from it.
        opened = Lcd.setClock(2099, 3, 9, 15, 4, 5);
        controller = Lcd.openFromWatchTop(W1TMTimerActivity.class, R.id.btnTimer);
        timer = controller.get();
    }

    @After
    public void leave() {
        controller.pause();
    }

    private void click(int id) {
        timer.findViewById(id).performClick();
    }

    /** Opens the time dialog by tapping the clock, types the three fields and taps the button. */
    private Dialog enter(String hour, String minute, String second) {
        // The dialog is opened by the clock view itself, not by a button.
        click(R.id.watch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtHour)).setText(hour);
        ((EditText) dialog.findViewById(R.id.txtMinute)).setText(minute);
        ((EditText) dialog.findViewById(R.id.txtSecond)).setText(second);
        dialog.findViewById(R.id.btnDecision).performClick();
        return dialog;
    }

    private List<ScheduledAlarm> alarms() {
        // Reads every alarm the shadow AlarmManager currently holds; an empty list means the timer
        // is not running.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Milliseconds from opening the screen to the given alarm. */
    private long alarmIn(ScheduledAlarm alarm) {
        return alarm.triggerAtTime - opened;
    }

    private String startStop() {
        return ((Button) timer.findViewById(R.id.btnStartStop)).getText().toString();
    }

    @Test
    public void setStartCountDownPauseAndReset() throws Exception {
        assertEquals(timer.getString(R.string.title_timer), ((TextView) timer.findViewById(R.id.txtTitle)).getText());
        assertEquals(R.drawable.clk_wdgt_l_lcd_day_tr, Lcd.art(timer, R.id.imgDayOfWeek));
        assertEquals(" 3/04", Lcd.small(timer));
        assertEquals("00:00:00", Lcd.time(timer));

        // 00:01:05 is 65 s, so the alarm falls 65_000 ms after opening.
        assertFalse(enter("00", "01", "05").isShowing());
        assertEquals("00:01:05", Lcd.time(timer));
        ((Spinner) timer.findViewById(R.id.spinnerSound)).setSelection(2);
        click(R.id.btnStartStop);
        assertEquals(timer.getString(R.string.btn_stop), startStop());
        // Setting and Reset are disabled while the timer counts down.
        assertFalse(timer.findViewById(R.id.btnSetting).isEnabled());
        assertFalse(timer.findViewById(R.id.btnReset).isEnabled());

        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(65_000, alarmIn(alarm));
        Intent ringing = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(W1STWatchStopActivity.class.getName(), ringing.getComponent().getClassName());
        assertEquals(100, ringing.getIntExtra(AlarmSettingData.PARAM_ALARM_NUMBER, 0));
        AlarmSettingData saved = PreferencesUtil.readAlarmSetting(context, 100);
        assertTrue(saved.isAlarmEffectiveFlag());
        assertEquals(2, saved.getSoundType());

        Lcd.advance(1_000);
        // One second later, the reading has dropped to 00:01:04.
        Lcd.waitForTick(timer, "00:01:04");

        click(R.id.btnStartStop);
        assertEquals(timer.getString(R.string.btn_start), startStop());
        assertEquals("00:01:04", Lcd.time(timer));
        // Stop removes the alarm and turns alarm 100 off, but the time left stays on the LCD.
        assertTrue(alarms().isEmpty());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 100).isAlarmEffectiveFlag());

        click(R.id.btnReset);
        assertEquals("00:00:00", Lcd.time(timer));
    }

    @Test
    public void timeDialogChecksItsFields() {
        // Start with no time set only shows a toast; no alarm is set and the button stays at
        // Start.
        click(R.id.btnStartStop);
        assertEquals(timer.getString(R.string.watch_timer_validate_time), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertEquals(timer.getString(R.string.btn_start), startStop());

        // Minute 60, and then second 60, each fail with their own toast, keep the dialog open and
        // leave the reading unchanged.
        Dialog dialog = enter("00", "60", "00");
        assertEquals(timer.getString(R.string.watch_timer_validate_minute), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog = enter("00", "59", "60");
        assertEquals(timer.getString(R.string.watch_timer_validate_second), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("00:00:00", Lcd.time(timer));

        // Blank and non-numeric fields are taken as 0 and written back to the dialog as "00", so
        // only the seconds, 7, are set.
        dialog = enter("", "x", "07");
        assertFalse(dialog.isShowing());
        assertEquals("00", ((EditText) dialog.findViewById(R.id.txtHour)).getText().toString());
        assertEquals("00", ((EditText) dialog.findViewById(R.id.txtMinute)).getText().toString());
        assertEquals("00:00:07", Lcd.time(timer));

        enter("123", "00", "00");  // two digits a field
        assertEquals("12:00:00", Lcd.time(timer));
    }

    @Test
    public void countdownRoundsUpThePartSecondAndPauseKeepsTheTimeLeft() {
        enter("01", "00", "05");
        click(R.id.btnStartStop);
        // 1 h 0 min 5 s is 3_605 s.
        assertEquals(3_605_000, alarmIn(alarms().get(0)));

        Lcd.advance(1_000);
        timer.updateWatch();
        assertEquals("01:00:04", Lcd.time(timer));
        Lcd.advance(4_500);  // 3599.5 s left
        timer.updateWatch();
        // 3599.5 s left is shown as 01:00:00, because a part second is rounded up to a whole one.
        assertEquals("01:00:00", Lcd.time(timer));

        click(R.id.btnStartStop);  // pause
        // 5.5 s have run, so 3_605_000 − 5_500 = 3_599_500 ms are left; the 10 s spent paused do
        // not count.
        Lcd.advance(10_000);
        click(R.id.btnStartStop);  // 1 h from 15.5 s after opening, on the whole second
        // The restart at 15_500 ms plus the 3_599_500 ms left gives 3_615_000.
        assertEquals(3_615_000, alarmIn(alarms().get(0)));

        // Advancing by exactly the time left brings the countdown to zero.
        Lcd.advance(3_599_500);
        timer.updateWatch();
        assertEquals("00:00:00", Lcd.time(timer));
        assertEquals(timer.getString(R.string.btn_start), startStop());
        // At zero, the timer stops by itself and turns alarm 100 off.
        assertFalse(PreferencesUtil.readAlarmSetting(context, 100).isAlarmEffectiveFlag());
    }

    @Test
    public void twelveHourClockShowsNoonAsTwelve() {
        Lcd.setClock(2099, 3, 10, 12, 4, 5);
        // Hour 12 stays as 12 and shows the PM mark.
        timer.updateWatch();
        assertEquals("12/04", Lcd.small(timer));
        assertTrue(Lcd.shown(timer, R.id.imgPm));
    }

    @Test
    public void stopBeforeTheFirstTickKeepsTheTimeLeft() {
        enter("00", "01", "05");
        click(R.id.btnStartStop);
        click(R.id.btnStartStop);
        click(R.id.btnStartStop);
        // Start, Stop and Start with no time passing keep the full 65 s, so the new alarm again
        // falls 65_000 ms after opening.
        assertEquals(65_000, alarmIn(alarms().get(0)));
    }
}
