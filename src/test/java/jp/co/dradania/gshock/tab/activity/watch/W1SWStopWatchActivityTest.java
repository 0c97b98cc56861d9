/*
 * Tests the stopwatch screen through Lcd helpers that set the clock, open a screen from the watch
 * top and read its LCD views. Each test starts at 15:04:05 on the date set in open. The stopwatch
 * reads minutes, seconds and hundredths; it runs on Start, holds its time on Stop and adds to that
 * time on the next Start.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.dradania.gshock.tab.R;

@RunWith(RobolectricTestRunner.class)
// The app's own classes are instrumented so that their System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1SWStopWatchActivityTest {

    private ActivityController<W1SWStopWatchActivity> controller;
    private W1SWStopWatchActivity sw;

    @Before
    public void open() {
        // The small LCD readings " 3/04" and later " 3/05" are this hour and minute in 12-hour
        // form.
        Lcd.setClock(2099, 3, 9, 15, 4, 5);
        controller = Lcd.openFromWatchTop(W1SWStopWatchActivity.class, R.id.btnStopWatch);
        sw = controller.get();
    }

    @After
    public void leave() {
        controller.pause();
    }

    private void click(int id) {
        sw.findViewById(id).performClick();
    }

    private String startStop() {
        return ((Button) sw.findViewById(R.id.btnStartStop)).getText().toString();
    }

    @Test
    public void startStopAndReset() throws Exception {
        assertEquals(sw.getString(R.string.title_stopwat), ((TextView) sw.findViewById(R.id.txtTitle)).getText());
        assertEquals(" 3/04", Lcd.small(sw));  // the clock's hour and minute, PM
        assertTrue(Lcd.shown(sw, R.id.imgPm));
        assertEquals(R.drawable.clk_wdgt_l_lcd_day_st, Lcd.art(sw, R.id.imgDayOfWeek));
        assertEquals("00:00:00", Lcd.time(sw));

        click(R.id.btnStartStop);
        assertEquals(sw.getString(R.string.btn_stop), startStop());
        assertFalse(sw.findViewById(R.id.btnReset).isEnabled());
        // 61_230 ms is 1 min 1.23 s, read as "01:01:23"; the small clock has moved past 15:05 as
        // well.
        Lcd.advance(61_230);
        Lcd.waitForTick(sw, "01:01:23");  // minutes, seconds, hundredths
        assertEquals(" 3/05", Lcd.small(sw));

        click(R.id.btnStartStop);
        assertEquals(sw.getString(R.string.btn_start), startStop());
        assertTrue(sw.findViewById(R.id.btnReset).isEnabled());
        Lcd.advance(5_000);
        // While stopped, 5 s on the clock and a forced redraw leave the reading as it was.
        sw.updateWatch();
        assertEquals("01:01:23", Lcd.time(sw));

        click(R.id.btnReset);
        assertEquals("00:00:00", Lcd.time(sw));
    }

    @Test
    public void startingAgainAddsOnToTheKeptTimeUpTo99_59_99() {
        click(R.id.btnStartStop);
        Lcd.advance(1_230);
        click(R.id.btnStartStop);
        // 1_230 ms reads "00:01:23"; the 10 s that pass while stopped are not counted.
        assertEquals("00:01:23", Lcd.time(sw));
        Lcd.advance(10_000);

        click(R.id.btnStartStop);
        Lcd.advance(2_500);
        sw.updateWatch();
        // The 1.23 s already kept plus 2.5 s of running gives 3.73 s.
        assertEquals("00:03:73", Lcd.time(sw));
        click(R.id.btnStartStop);
        assertEquals("00:03:73", Lcd.time(sw));

        click(R.id.btnStartStop);
        Lcd.advance(100 * 60_000);
        sw.updateWatch();
        // 100 more minutes would pass 99:59:99, so the reading stops there and the button returns
        // to Start.
        assertEquals("99:59:99", Lcd.time(sw));
        assertEquals(sw.getString(R.string.btn_start), startStop());
    }

    @Test
    public void twelveHourClockShowsMidnightAsTwelve() {
        Lcd.setClock(2099, 3, 10, 0, 4, 5);
        sw.updateWatch();
        // Hour 0 shows as 12, with no PM mark.
        assertEquals("12/04", Lcd.small(sw));
        assertFalse(Lcd.shown(sw, R.id.imgPm));
    }
}
