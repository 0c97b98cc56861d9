/*
 * Tests the watch setting screen, opened from the watch top, which chooses between 12- and 24-hour
 * display. Set saves the choice with PreferencesUtil and shows a toast. A changed choice
 * broadcasts W1WGWatchWidgetProvider.ACTION_INITIAL and an unchanged one does not; widgetTold
 * looks for that broadcast among all intents the application has sent. In landscape, the screen
 * also shows a clock in the saved mode.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.widget.watch.W1WGWatchWidgetProvider;

@RunWith(RobolectricTestRunner.class)
// The app's own classes are instrumented so that their System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1TSWatchSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean widgetTold() {
        // getBroadcastIntents lists the intents sent through the application during this test, in
        // order.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (W1WGWatchWidgetProvider.ACTION_INITIAL.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void choosing24HourSavesItTellsTheWidgetAndCloses() {
        // A widget id bound to the provider gives the screen an installed widget to tell.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7,
                new ComponentName(app, W1WGWatchWidgetProvider.class));
        W1TSWatchSettingActivity setting = Lcd.openFromWatchTop(W1TSWatchSettingActivity.class,
                R.id.btnSetting).get();
        // The portrait layout has no alarm-mark view.
        assertNull(setting.findViewById(R.id.imgAlarm1));  // portrait: no clock
        assertTrue(((RadioButton) setting.findViewById(R.id.btnClockDisplay12)).isChecked());

        // Choosing 24 and then Set stores false, the value readClockDisplay returns for 24-hour
        // mode.
        setting.findViewById(R.id.btnClockDisplay24).performClick();
        setting.findViewById(R.id.btnSetting).performClick();
        assertFalse(PreferencesUtil.readClockDisplay(app));
        assertTrue(widgetTold());
        assertEquals(app.getString(R.string.watch_alarm_setting), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheClockInTheSavedModeAndAnUnchangedChoiceTellsNoWidget() {
        // The stored mode is 24-hour before the screen opens, so both the clock and the checked
        // radio button follow it.
        PreferencesUtil.saveClockDisplay(app, false);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7,
                new ComponentName(app, W1WGWatchWidgetProvider.class));
        Lcd.setClock(2099, 3, 9, 15, 4, 5);
        W1TSWatchSettingActivity setting = Lcd.openFromWatchTop(W1TSWatchSettingActivity.class,
                R.id.btnSetting).get();
        assertEquals("15:04:05", Lcd.time(setting));
        assertTrue(Lcd.shown(setting, R.id.img24h));
        assertTrue(((RadioButton) setting.findViewById(R.id.btnClockDisplay24)).isChecked());

        // Set with the choice unchanged still saves and shows a toast, but sends no widget
        // broadcast.
        setting.findViewById(R.id.btnSetting).performClick();
        assertFalse(PreferencesUtil.readClockDisplay(app));
        assertFalse(widgetTold());
        assertEquals(app.getString(R.string.watch_alarm_setting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void leftScreenTicksNoMore() throws Exception {
        Lcd.setClock(2099, 3, 9, 15, 4, 5);
        ActivityController<W1TSWatchSettingActivity> controller =
                Robolectric.buildActivity(W1TSWatchSettingActivity.class).setup().pause();
        Lcd.advance(1_000);
        Thread.sleep(1_500);  // the tick's Timer keeps real time
        // Idling after the real wait lets any posted tick run, yet the reading is still the
        // opening 3:04:05.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 3:04:05", Lcd.time(controller.get()));
    }
}
