package jp.co.dradania.gshock.tab.widget.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.co.dradania.gshock.tab.HostClock;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.watch.W1TPWatchTopActivity;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.service.WatchWidgetService;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.dradania.gshock.tab")
public class W1WGWatchWidgetProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private ServiceController<WatchWidgetService> service;

    /** Delivers what the provider started to the service, as the system does. */
    private void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(WatchWidgetService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The once-a-second update alarm fires after a second. */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScheduledAlarm update = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(1000, update.getIntervalMs());
        shadowOf(alarmManager).fireAlarm(update);
        runStartedServices();
    }

    private int image(int widgetId, int viewId) {
        ImageView view = shadowOf(widgets).getViewFor(widgetId).findViewById(viewId);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int visibility(int widgetId, int viewId) {
        return shadowOf(widgets).getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    private int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Test
    public void placedWidgetShowsTheClockEverySecondAndOpensTheWatchTop() {
        Calendar now = HostClock.setTo(13, 5, 7);
        int id = shadowOf(widgets).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        runStartedServices();

        // 12-hour display until the setting says otherwise: 1:05 07 PM
        assertEquals(View.INVISIBLE, visibility(id, R.id.imgHour10));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_1, image(id, R.id.imgHour1));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_5, image(id, R.id.imgMinute1));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_sec_7, image(id, R.id.imgSecond1));
        assertEquals(View.VISIBLE, visibility(id, R.id.imgPm));
        assertEquals(View.INVISIBLE, visibility(id, R.id.img24h));
        assertEquals(View.INVISIBLE, visibility(id, R.id.groupAlarm));
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DATE);
        assertEquals(drawable("clk_wdgt_lcd_date_no_" + month % 10), image(id, R.id.imgMonth1));
        assertEquals(drawable("clk_wdgt_lcd_date_no_" + date % 10), image(id, R.id.imgDay1));
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        assertEquals(drawable("clk_wdgt_lcd_day_" + days[now.get(Calendar.DAY_OF_WEEK) - 1]), image(id, R.id.imgDayOfWeek));

        tick();
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_sec_8, image(id, R.id.imgSecond1));

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        shadowOf(widgets).getViewFor(id).findViewById(R.id.groupWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(W1TPWatchTopActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marksFollowTheStoredAlarmsAndTheSettingOnTheInitialBroadcast() {
        HostClock.setTo(13, 5, 7);
        int id = shadowOf(widgets).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        runStartedServices();
        AlarmSettingData alarm = PreferencesUtil.readAlarmSetting(context, 2);
        alarm.setAlarmEffectiveFlag(true);
        PreferencesUtil.saveAlarmSetting(context, alarm);
        PreferencesUtil.saveClockDisplay(context, false);

        AlarmUtil.updateWidget(context);
        runStartedServices();
        tick();
        assertEquals(View.VISIBLE, visibility(id, R.id.groupAlarm));
        assertEquals(View.VISIBLE, visibility(id, R.id.img24h));
        assertEquals(View.INVISIBLE, visibility(id, R.id.imgPm));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_10h_1, image(id, R.id.imgHour10));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_3, image(id, R.id.imgHour1));
    }

    @Test
    public void twelveHourWidgetShowsNoonAsTwelve() {
        HostClock.setTo(12, 5, 7);
        int id = shadowOf(widgets).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        runStartedServices();
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_10h_1, image(id, R.id.imgHour10));
        assertEquals(R.drawable.clk_wdgt_lcd_clk_no_2, image(id, R.id.imgHour1));
        assertEquals(View.VISIBLE, visibility(id, R.id.imgPm));
    }

    @Test
    public void stickyRestartWithoutAnIntentKeepsTheService() {
        service = Robolectric.buildService(WatchWidgetService.class).create();
        service.get().onStartCommand(null, 0, 1);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }
}
