/*
 * Tests the watch top screen: its LCD date, day-of-week art, time and alarm mark, its 12- or
 * 24-hour mode taken from PreferencesUtil, and the four buttons that start the other watch
 * screens. open builds the screen and stores its controller so that leave can pause it after the
 * test. Every test must call open, or leave has no controller to pause.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
// The app's own classes are instrumented so that their System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1TPWatchTopActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<W1TPWatchTopActivity> controller;

    @After
    public void leave() {
        controller.pause();
    }

    private W1TPWatchTopActivity open() {
        controller = Robolectric.buildActivity(W1TPWatchTopActivity.class).setup();
        return controller.get();
    }

    @Test
    public void clockTicksEachSecondAndButtonsOpenTheWatchScreens() throws Exception {
        Lcd.setClock(2099, 11, 7, 9, 5, 2);  // a Saturday
        W1TPWatchTopActivity top = open();
        assertEquals(top.getString(R.string.title_wat), ((TextView) top.findViewById(R.id.txtTitle)).getText());
        assertEquals("11/ 7", Lcd.small(top));
        assertEquals(R.drawable.clk_wdgt_l_lcd_day_sat, Lcd.art(top, R.id.imgDayOfWeek));
        // The 12-hour reading pads a one-digit hour with a space.
        assertEquals(" 9:05:02", Lcd.time(top));
        assertFalse(Lcd.shown(top, R.id.imgAlarm1));

        Lcd.advance(1000);
        // One second on the clock makes the next tick show :03.
        Lcd.waitForTick(top, " 9:05:03");

        int[] buttons = {R.id.btnAlarm, R.id.btnStopWatch, R.id.btnTimer, R.id.btnSetting};
        Class<?>[] screens = {W1A1AlarmListActivity.class, W1SWStopWatchActivity.class,
                W1TMTimerActivity.class, W1TSWatchSettingActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
        // the screen its own button started.
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void alarmMarkShowsWhileAnyAlarmIsOn() {
        // One stored alarm switched on, here number 3, is enough to show the mark.
        AlarmSettingData alarm = PreferencesUtil.readAlarmSetting(context, 3);
        alarm.setAlarmEffectiveFlag(true);
        PreferencesUtil.saveAlarmSetting(context, alarm);
        assertTrue(Lcd.shown(open(), R.id.imgAlarm1));
    }

    @Test
    public void twelveAndTwentyFourHourDigits() {
        Lcd.setClock(2099, 3, 9, 15, 4, 5);
        W1TPWatchTopActivity top = open();  // 12-hour is the default
        assertEquals(" 3:04:05", Lcd.time(top));
        assertTrue(Lcd.shown(top, R.id.imgPm));
        assertFalse(Lcd.shown(top, R.id.img24h));
        // Pausing, saving the mode and resuming shows that the screen rereads the clock mode when
        // it resumes.
        controller.pause();

        // false selects the 24-hour display.
        PreferencesUtil.saveClockDisplay(context, false);
        controller.resume();
        assertEquals("15:04:05", Lcd.time(top));
        assertFalse(Lcd.shown(top, R.id.imgPm));
        assertTrue(Lcd.shown(top, R.id.img24h));

        // In 24-hour mode, the hour is also padded with a space.
        Lcd.setClock(2099, 3, 10, 9, 4, 5);
        top.updateWatch();
        assertEquals(" 9:04:05", Lcd.time(top));
    }

    @Test
    public void twelveHourClockShowsMidnightAsTwelve() {
        Lcd.setClock(2099, 3, 10, 0, 4, 5);
        W1TPWatchTopActivity top = open();
        // Hour 0 shows as 12 in 12-hour mode, without the PM mark.
        assertEquals("12:04:05", Lcd.time(top));
        assertFalse(Lcd.shown(top, R.id.imgPm));
    }
}
