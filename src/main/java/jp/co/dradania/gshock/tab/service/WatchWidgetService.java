/*
 * Drives a home-screen clock widget that is redrawn every second from digit images. A repeating
 * AlarmManager broadcast of the provider's update action is aligned to the next whole second.
 * onStart handles intents carrying the update or initial action, either redrawing the widget or
 * reloading settings. Screen-off and screen-on receivers cancel and re-arm that alarm, so ticks
 * stop while the screen is dark. Two static Booleans, the 12/24-hour format and whether any alarm
 * is enabled, are loaded from preferences by initialWidget and must be set before updateViews
 * runs, because it unboxes them.
 */
package jp.co.dradania.gshock.tab.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.watch.W1TPWatchTopActivity;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.widget.watch.W1WGWatchWidgetProvider;

/**
 * 時計ウィジェットで１秒ごとに時計更新を実施します。
 */
public class WatchWidgetService extends Service {

    /** レシーバー（スクリーンオフ）。 */
    private BroadcastReceiver screenOffReceiver;

    /** レシーバー（スクリーンオン）。 */
    private BroadcastReceiver screenOnReceiver;

    /** 曜日の画像リソースID。 */
    private static final int[] IMG_DAY_OF_WEEK = { R.drawable.clk_wdgt_lcd_day_sun,
            R.drawable.clk_wdgt_lcd_day_mon, R.drawable.clk_wdgt_lcd_day_tue,
            R.drawable.clk_wdgt_lcd_day_wed, R.drawable.clk_wdgt_lcd_day_thu,
            R.drawable.clk_wdgt_lcd_day_fri, R.drawable.clk_wdgt_lcd_day_sat };

    /** 月、日の数字画像リソースID。 */
    private static final int[] IMG_DATE = { R.drawable.clk_wdgt_lcd_date_no_0,
            R.drawable.clk_wdgt_lcd_date_no_1, R.drawable.clk_wdgt_lcd_date_no_2,
            R.drawable.clk_wdgt_lcd_date_no_3, R.drawable.clk_wdgt_lcd_date_no_4,
            R.drawable.clk_wdgt_lcd_date_no_5, R.drawable.clk_wdgt_lcd_date_no_6,
            R.drawable.clk_wdgt_lcd_date_no_7, R.drawable.clk_wdgt_lcd_date_no_8,
            R.drawable.clk_wdgt_lcd_date_no_9 };

    /** 時刻（10の位）の大数字画像リソースID。 */
    private static final int[] IMG_TIME_10H = {
            R.drawable.clk_wdgt_lcd_clk_no_10h_0, R.drawable.clk_wdgt_lcd_clk_no_10h_1,
            R.drawable.clk_wdgt_lcd_clk_no_10h_2, R.drawable.clk_wdgt_lcd_clk_no_10h_3,
            R.drawable.clk_wdgt_lcd_clk_no_10h_4, R.drawable.clk_wdgt_lcd_clk_no_10h_5,
            R.drawable.clk_wdgt_lcd_clk_no_10h_6, R.drawable.clk_wdgt_lcd_clk_no_10h_7,
            R.drawable.clk_wdgt_lcd_clk_no_10h_8, R.drawable.clk_wdgt_lcd_clk_no_10h_9 };

    /** 時刻の大数字画像リソースID。 */
    private static final int[] IMG_TIME = {
            R.drawable.clk_wdgt_lcd_clk_no_0, R.drawable.clk_wdgt_lcd_clk_no_1,
            R.drawable.clk_wdgt_lcd_clk_no_2, R.drawable.clk_wdgt_lcd_clk_no_3,
            R.drawable.clk_wdgt_lcd_clk_no_4, R.drawable.clk_wdgt_lcd_clk_no_5,
            R.drawable.clk_wdgt_lcd_clk_no_6, R.drawable.clk_wdgt_lcd_clk_no_7,
            R.drawable.clk_wdgt_lcd_clk_no_8, R.drawable.clk_wdgt_lcd_clk_no_9 };

    /** 時刻（秒）の大数字画像リソースID。 */
    private static final int[] IMG_TIME_SEC = {
            R.drawable.clk_wdgt_lcd_clk_no_sec_0, R.drawable.clk_wdgt_lcd_clk_no_sec_1,
            R.drawable.clk_wdgt_lcd_clk_no_sec_2, R.drawable.clk_wdgt_lcd_clk_no_sec_3,
            R.drawable.clk_wdgt_lcd_clk_no_sec_4, R.drawable.clk_wdgt_lcd_clk_no_sec_5,
            R.drawable.clk_wdgt_lcd_clk_no_sec_6, R.drawable.clk_wdgt_lcd_clk_no_sec_7,
            R.drawable.clk_wdgt_lcd_clk_no_sec_8, R.drawable.clk_wdgt_lcd_clk_no_sec_9 };

    /** デバッグログフラグ。 */
    private static boolean isDebug = false;

    /** 時刻の表示フォーマット（null：まだ読み込んでいない、true：12時間、false：24時間）。 */
    private static Boolean isClockDisplay12 = null;

    /** アラーム状態（null：まだ読み込んでいない、true：１つ以上のアラームが有効、false：すべて無効）。 */
    private static Boolean isAlarmEffective = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.debugLog("onCreate");

        // The order matters. The alarm is armed and the screen receivers are registered before the
        // screen check. debugLog calls made before isDebug is assigned below still see its earlier
        // static value, which is false on first creation.
        Context context = getApplicationContext();

        // アラーム登録
        this.setAlarmManager(context);

        // スクリーン状態受信レシーバー登録
        this.registScreenReceiver();

        // デバッグログ設定
        isDebug = context.getResources().getBoolean(R.bool.is_debug);

        // スクリーンオフ時はalarmManager解除
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The alarm armed above is cancelled here if the screen is already off. The screen-on
        // receiver registered earlier arms it again when the screen wakes.
        if (pm.isScreenOn() == false){
            this.debugLog("スクリーンオフ");
            this.cancelAlarmManager(context);
        }

        // 設定情報読み込み
        this.initialWidget(context);

        // ウィジェット初期表示
        this.updateViews(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {

        // Intents without an action, and the null intent of a sticky restart, are ignored, and they
        // do not trigger loading of the settings either.
        final String actionName = (intent == null) ? null : intent.getAction();
        if (null == actionName) {
            return;
        }

        Context context = getApplicationContext();

        // The static flags persist for the life of the process, and null means they have not been
        // read yet. They are loaded before any redraw because updateViews unboxes them and would
        // throw NullPointerException on null.
        if (isClockDisplay12 == null || isAlarmEffective == null) {
            // 設定情報読み込み
            this.initialWidget(context);
        }

        // アクション種別判定
        if (W1WGWatchWidgetProvider.ACTION_UPDATE.equals(actionName)) {
            // 表示更新
            this.updateViews(context);
        } else if (W1WGWatchWidgetProvider.ACTION_INITIAL.equals(actionName)) {
            // 設定情報読み込み
            this.initialWidget(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.debugLog("onDestroy");

        // スクリーン状態受信レシーバー解除
        if (screenOffReceiver != null) {
            // The receivers are unregistered before the alarm is cancelled below. This way no
            // later screen-on broadcast can re-arm the alarm for a destroyed service.
            unregisterReceiver(screenOffReceiver);
        }
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }

        // アラーム解除
        this.cancelAlarmManager(this.getApplicationContext());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * ウィジェットの表示を更新します。<br />
     * 時刻、曜日、月、日の更新を実施します。
     *
     * @param context コンテキスト情報。
     */
    private void updateViews(Context context) {

        // A complete RemoteViews, including the tap handler, is rebuilt on every tick, because
        // updateAppWidget applies this whole view set to the widget.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_watch);

        // ウィジェットタップ時のアプリ起動処理
        Intent settingIntent = new Intent(context, W1TPWatchTopActivity.class);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with an equal intent yields the matching existing PendingIntent on each
        // tick rather than a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.groupWidget, pendingIntent);

        // This unboxes the static Boolean, so initialWidget must already have run. Both onCreate
        // and onStart make sure of that.
        if (isAlarmEffective) {
            remoteViews.setViewVisibility(R.id.groupAlarm, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.groupAlarm, View.INVISIBLE);
        }

        // 時刻の表示フォーマットを表示
        if (isClockDisplay12) {
            remoteViews.setViewVisibility(R.id.img24h, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.img24h, View.VISIBLE);
        }

        // 現在日付・時刻の取得
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        final int month = cal.get(Calendar.MONTH) + 1;
        final int date = cal.get(Calendar.DAY_OF_MONTH);
        final int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        final int ampm = cal.get(Calendar.AM_PM);
        // HOUR_OF_DAY runs from 0 to 23 and is replaced only in 12-hour mode. For example, 00:30
        // shows as 12, and 13:05 gives HOUR 1.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Calendar.HOUR ranges 0 to 11; its 0 (12 o'clock) shows as 12 in 12-hour mode.
        if (isClockDisplay12) {
                // 12時間表示の場合は時刻を12時間形式に変換
                hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        }
        final int minute = cal.get(Calendar.MINUTE);
        final int second = cal.get(Calendar.SECOND);

        // For November (11) the tens digit 1 is shown. For July (7) the tens is 0, so that image
        // is hidden and only one digit appears.
        int month10 = month / 10;
        int month1 = month % 10;
        if (month10 > 0) {
            remoteViews.setImageViewResource(R.id.imgMonth10, IMG_DATE[month10]);
            remoteViews.setViewVisibility(R.id.imgMonth10, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imgMonth10, View.INVISIBLE);
        }
        remoteViews.setImageViewResource(R.id.imgMonth1, IMG_DATE[month1]);

        // The day is split the same way as the month: 25 shows 2 and 5, while 4 hides the tens
        // image.
        int date10 = date / 10;
        int date1 = date % 10;
        if (date10 > 0) {
            remoteViews.setImageViewResource(R.id.imgDay10, IMG_DATE[date10]);
            remoteViews.setViewVisibility(R.id.imgDay10, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imgDay10, View.INVISIBLE);
        }
        remoteViews.setImageViewResource(R.id.imgDay1, IMG_DATE[date1]);

        int hour10 = hour / 10;
        int hour1 = hour % 10;
        // The hour's leading zero is hidden, so 9 shows one digit. The tens index is at most 2 in
        // 24-hour mode and 1 in 12-hour mode, which stays inside IMG_TIME_10H.
        if (hour10 <= 0) {
            remoteViews.setViewVisibility(R.id.imgHour10, View.INVISIBLE);
        } else {
            remoteViews.setImageViewResource(R.id.imgHour10, IMG_TIME_10H[hour10]);
            remoteViews.setViewVisibility(R.id.imgHour10, View.VISIBLE);
        }
        remoteViews.setImageViewResource(R.id.imgHour1, IMG_TIME[hour1]);

        int minute10 = minute / 10;
        int minute1 = minute % 10;
        // Minutes always show both digits, so 07 keeps its zero. The tens digit (0 to 5) uses the
        // regular IMG_TIME set, not the hour-tens set.
        remoteViews.setImageViewResource(R.id.imgMinute10, IMG_TIME[minute10]);
        remoteViews.setImageViewResource(R.id.imgMinute1, IMG_TIME[minute1]);

        int second10 = second / 10;
        int second1 = second % 10;
        // Seconds are 0 to 59, so both indexes fall within the ten-entry IMG_TIME_SEC array.
        remoteViews.setImageViewResource(R.id.imgSecond10, IMG_TIME_SEC[second10]);
        remoteViews.setImageViewResource(R.id.imgSecond1, IMG_TIME_SEC[second1]);

        // displayText is used only for the debug log. It is zero-padded even where a tens image is
        // hidden, for example "07/04".
        String displayText = Integer.toString(month10) + Integer.toString(month1) + "/" +
                Integer.toString(date10) + Integer.toString(date1);

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). Subtracting SUNDAY gives index 0 to 6,
        // matching the array's Sunday-first order: Wednesday (4) maps to index 3.
        if (Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.SATURDAY) {
            remoteViews.setImageViewResource(R.id.imgDayOfWeek,
                    IMG_DAY_OF_WEEK[dayofweek - Calendar.SUNDAY]);
            remoteViews.setViewVisibility(R.id.imgDayOfWeek, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imgDayOfWeek, View.INVISIBLE);
        }

        // The PM marker appears only in 12-hour mode, and AM has no marker. In 24-hour mode the
        // img24h indicator set earlier shows instead.
        if (isClockDisplay12 && ampm == Calendar.PM) {
            remoteViews.setViewVisibility(R.id.imgPm, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imgPm, View.INVISIBLE);
        }

        // ミリ秒単位も出力
        displayText = displayText + " " + hour10 + hour1 + ":" + minute10 + minute1
                + ":" + second10 + second1 + ": " + cal.get(Calendar.MILLISECOND);
        this.debugLog(displayText);

        // 各ウィジェットを更新
        ComponentName thisWidget = new ComponentName(context, W1WGWatchWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * ウィジェットの初期化を実施します。<br />
     * アラーム状態と時刻フォーマットを読み込みます。
     *
     * @param context コンテキスト情報。
     */
    private void initialWidget(Context context) {

        this.debugLog("initial widget");

        // アラーム状態の取得
        isAlarmEffective = false;
        // The loop reads each alarm number's saved setting and stops at the first enabled one. The
        // flag stays false if none is enabled or the array is empty. The 12/24-hour choice is then
        // read below.
        for (int i = 0; i < AlarmSettingData.ALARM_NUMBER.length; i++) {
            AlarmSettingData setting = PreferencesUtil.readAlarmSetting(context,
                    AlarmSettingData.ALARM_NUMBER[i]);
            if (setting.isAlarmEffectiveFlag()) {
                isAlarmEffective = true;
                break;
            }
        }

        // 時刻の表示フォーマットの取得
        isClockDisplay12 = PreferencesUtil.readClockDisplay(context);

    }

    /**
     * アラームマネージャーを登録します。<br />
     * アラームの実行間隔は1000ミリ秒です。
     *
     * @param context コンテキスト情報
     */
    private void setAlarmManager(Context context) {

        this.debugLog("setAlarmManager");

        // 定期的に更新アクションを送信するよう設定
        Intent alarmIntent = new Intent(W1WGWatchWidgetProvider.ACTION_UPDATE);
        // This intent carries only the action, and request code 0 is used. cancelAlarmManager
        // builds an equal PendingIntent, so its cancel matches this registration.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger uses elapsed time, but the wait is taken from the wall clock's
        // millisecond part. For example, with currentTimeMillis ending in 250, nextTime is 750, so
        // the alarm fires near the next wall-clock second and then every 1000 ms. Calling this
        // again on screen-on replaces the earlier alarm for the same PendingIntent, because
        // AlarmManager cancels a prior alarm with a matching sender. ELAPSED_REALTIME does not
        // wake the device.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long nextTime = 1000L -
                System.currentTimeMillis() % 1000L;

        //次の秒の区切りまで待機してアラーム
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, elapsedRealtime + nextTime,
                1000L, sender);
    }

    /**
     * アラームマネージャーを解除します。
     *
     * @param context コンテキスト情報
     */
    private void cancelAlarmManager(Context context) {

        this.debugLog("cancelAlarmManager");

        // ウィジェットのアップデート用
        Intent alarmIntent = new Intent(W1WGWatchWidgetProvider.ACTION_UPDATE);
        // An equal PendingIntent (same action, same request code) is recreated so that
        // AlarmManager.cancel removes the repeating alarm registered by setAlarmManager. If none
        // is registered, nothing happens.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, alarmIntent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * スクリーンレシーバーの登録を行います
     */
    private void registScreenReceiver() {


        // The null checks make repeated calls register each receiver only once. The fields are
        // later used by onDestroy to unregister them.
        this.debugLog("registScreenReceiver");

        // スクリーン状態受信設定
        if (this.screenOffReceiver == null) {

            // スクリーンオフ
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            this.screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Turning the screen off stops the per-second broadcasts. The widget keeps its
                    // last drawn time until the screen comes back on.
                    cancelAlarmManager(context);
                }
            };
            this.registerReceiver(screenOffReceiver, filter);
        }

        if (this.screenOnReceiver == null) {
            // スクリーンオン
            IntentFilter filterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
            this.screenOnReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // When the screen comes on, the alarm is re-armed and re-aligned to the next
                    // second boundary. The first redraw then comes from that alarm's broadcast.
                    setAlarmManager(context);
                }
            };
            this.registerReceiver(screenOnReceiver, filterScreenOn);
        }
    }

    /**
     * ログ出力。
     * @param msg ログメッセージ。
     */
    private void debugLog(String msg) {
        // isDebug is static and is set from the is_debug boolean resource in onCreate. Until then,
        // messages are dropped.
        if (WatchWidgetService.isDebug == false) {
            return;
        }

        Log.d("WatchService ", msg);
    }
}
