/*
 * Schedules, cancels and recomputes alarm times that open W1STWatchStopActivity through
 * AlarmManager, and refreshes the watch widget. scheduleAlarm with an AlarmSettingData turns the
 * stored hour and minute into the next firing time with setAlarmDate. For weekday repeats that
 * method calls setSelectedDate, and it writes the chosen date back into the data. The result then
 * goes to the low-level scheduleAlarm, keyed by alarm number. Settings are read and saved through
 * PreferencesUtil.
 */
package jp.co.dradania.gshock.tab.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.co.dradania.gshock.tab.activity.watch.W1STWatchStopActivity;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.data.watch.TimerSettingData;
import jp.co.dradania.gshock.tab.widget.watch.W1WGWatchWidgetProvider;

public class AlarmUtil {

	/**
	 * scheduleAlarm
	 * アラーム開始設定
	 *
	 * @param context Context
	 * @param alarmNumber alarmNumber
	 * @param calendar Calendar
	 */
	public static void scheduleAlarm(Context context, int alarmNumber, Calendar calendar)
	{
		// アラームまたはタイマー開始アクティビティを呼び出すインテントを取得する
		Intent alarmIntent;
		// The alarm number is both the extra and the PendingIntent request code, so each number
		// gets its own PendingIntent and rescheduling one number replaces only its own entry.
		alarmIntent = new Intent(context.getApplicationContext(), W1STWatchStopActivity.class);

		// StopActivity用 Extra設定
		alarmIntent.putExtra(AlarmSettingData.PARAM_ALARM_NUMBER, alarmNumber);

		// StopActivityを開始する設定
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENTは、すでにPendingIntent が存在したら、Extra部分だけ更新
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmNumber, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// アラームにインテントをセットする
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set replaces any earlier
		// alarm registered with an equal PendingIntent.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * scheduleAlarm
	 * アラーム開始設定
	 *
	 * @param context Context
	 * @param alarmSettingData AlarmSettingData
	 * @param checkExpiredFlag checkExpiredFlag
	 */
	public static void scheduleAlarm(Context context, AlarmSettingData alarmSettingData, boolean checkExpiredFlag)
	{
		// アラームをセットする日をCalendarに設定
		Calendar calendar = Calendar.getInstance();
		// Rebuilds the last stored firing time only for the expiry test below; month is the
		// zero-based Calendar month that setAlarmDate writes back.
		calendar.set(alarmSettingData.getYear(), alarmSettingData.getMonth(), alarmSettingData.getDate(), alarmSettingData.getHour(), alarmSettingData.getMinute(), alarmSettingData.getSecond());

		// 期限切れチェック時、期限切れアラームは繰り返しなしアラームのみが対処する。
		if(checkExpiredFlag
				&& (alarmSettingData.getRepeatType() == 0)
				&& calendar.getTimeInMillis() <= System.currentTimeMillis())
		{
			// 繰り返しなし且つ期限切れから、有効から無効に値をかえる
			alarmSettingData.setAlarmEffectiveFlag(false);
			// Saving keeps the disabled flag, and in this branch nothing is scheduled.
			PreferencesUtil.saveAlarmSetting(context, alarmSettingData);
		}
		else
		{
			// 現在の日を対処することできるように設定
			calendar.setTimeInMillis(System.currentTimeMillis());

			// The calendar was reset to now so the next time is counted from today, not from the
			// stored date; the data's year, month and date change here and the caller must save
			// them.
			setAlarmDate(alarmSettingData, calendar);
			scheduleAlarm(context, alarmSettingData.getAlarmNumber(), calendar);
		}
	}

	/**
	 * cancelAlarm
	 * アラーム停止
	 *
	 * @param context Context
	 * @param alarmNumber alarmNumber
	 */
	public static void cancelAlarm(Context context, int alarmNumber)
	{
		// アラームまたはタイマーのアラーム停止アクティビティを呼び出すインテントを取得する
		Intent alarmIntent;
		// Must match the Intent and request code built in scheduleAlarm, or cancel finds nothing;
		// extras are not part of the match.
		alarmIntent = new Intent(context.getApplicationContext(), W1STWatchStopActivity.class);
		alarmIntent.putExtra(AlarmSettingData.PARAM_ALARM_NUMBER, alarmNumber);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmNumber, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// アラームにインテントをセットする
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// アラーム停止
		am.cancel(pendingIntent);
	}

	/**
	 * setAlarmDate
	 * アラームセットする時間を設定
	 *
	 * @param alarmSettingData AlarmSettingData
	 * @param calendar Calendar
	 */
	public static void setAlarmDate(AlarmSettingData alarmSettingData, Calendar calendar)
	{
		// アラームする時間を設定
		calendar.set(Calendar.HOUR_OF_DAY, alarmSettingData.getHour());	// 時
		calendar.set(Calendar.MINUTE, alarmSettingData.getMinute());	// 分
		calendar.set(Calendar.SECOND, 0);	// 秒
		calendar.set(Calendar.MILLISECOND, 0);	// ミリ秒

		// 曜日指定の場合
		if (alarmSettingData.getRepeatType() == 2)
		{
			// Repeat type 2 picks the day from getRepeatDayOfWeek instead of the next-day rule
			// below.
			setSelectedDate(alarmSettingData, calendar);
		}
		// それ以外の場合
		else
		{
			// 時間が過ぎた場合は、次の日にセットする
			if (calendar.getTimeInMillis() < System.currentTimeMillis())
			{
				// Example: at 10:30 an alarm for 07:00 is already past, so it moves to tomorrow
				// 07:00.
				calendar.add(Calendar.DATE, 1);
			}
		}

		// 設定された日付を設定
		alarmSettingData.setYear(calendar.get(Calendar.YEAR));
		alarmSettingData.setMonth(calendar.get(Calendar.MONTH));
		alarmSettingData.setDate(calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 選択した曜日をセットする
	 *
	 * @param alarmSettingData AlarmSettingData
	 * @param calendar Calendar
	 */
	public static void setSelectedDate(AlarmSettingData alarmSettingData, Calendar calendar)
	{
		//今日を0とした時、直近の曜日と、次に近い曜日を取得する
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// 7 means no selected day was found: with no day selected the alarm moves a full week
		// ahead, and with one selected day the fallback below lands on the same weekday next week.
		int nextSelected = 7;
		int nextNextSelected = 7;
		boolean[] repeatDayOfWeek = alarmSettingData.getRepeatDayOfWeek();

		// diff is the days from today to entry i; e.g. today Wednesday (4) and an entry equal to
		// Calendar.MONDAY (2) give (7-(4-2))%7 = 5.
		for (int i = 0; i < repeatDayOfWeek.length; i++) {
			// 今日を0とした場合の差分
			int diff = (7 - (dayOfWeek - AlarmSettingData.DAY_OF_WEEK[i])) % 7;

			if (repeatDayOfWeek[i] && diff < nextSelected) {
				// 一番近い曜日を取得
				nextNextSelected = nextSelected;
				// The old minimum becomes the second candidate, but a later value between the two
				// would be missed, so the second loop finds the true second-nearest day.
				nextSelected = diff;
			}
		}
		for (int i = 0; i < repeatDayOfWeek.length; i++) {
			// 今日を０とした場合の差分
			int diff = (7 - (dayOfWeek - AlarmSettingData.DAY_OF_WEEK[i])) % 7;

			if (repeatDayOfWeek[i] && nextSelected < diff && diff < nextNextSelected) {
				// 次に近い曜日を取得
				nextNextSelected = diff;
			}
		}

		// 近い指定日の日付をセット
		calendar.add(Calendar.DATE, nextSelected);

		// 時間が過ぎていた場合は、次に近い指定曜日にセットする
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			// This can only happen when nextSelected is 0. Example: Wednesday 10:30, alarm at
			// 07:00, with Wednesday and Friday selected: the alarm moves 2 days to Friday 07:00.
			calendar.add(Calendar.DATE, nextNextSelected - nextSelected);
		}
	}

	/**
	 * 再設定アラーム
	 *
	 * @param context Context
	 */
	public static void rescheduleAlarm(Context context)
	{
		// Only alarms still marked effective are rescheduled. The snooze count is reset, an expired
		// one-shot is disabled inside scheduleAlarm, and the setting is saved after scheduling so
		// it holds the date that was scheduled.
		for(int i = 0; i < AlarmSettingData.ALARM_NUMBER.length; i++)
		{
			AlarmSettingData alarmSettingData = PreferencesUtil.readAlarmSetting(context, AlarmSettingData.ALARM_NUMBER[i]);
			if (alarmSettingData.isAlarmEffectiveFlag()) {
				alarmSettingData.resetSnoozeTimes(); // スヌーズ回数を初期化
				AlarmUtil.scheduleAlarm(context, alarmSettingData, true);
				PreferencesUtil.saveAlarmSetting(context, alarmSettingData);
			}
		}
	}

	/**
	 * タイマー停止
	 *
	 * @param context Context
	 */
	public static void cancelTimer(Context context)
	{
		for(int i = 0; i < TimerSettingData.TIMER_NUMBER.length; i++)
		{
			// Timers are stored as AlarmSettingData under timer numbers. Each is marked not
			// effective and saved, and this method makes no AlarmManager call.
			AlarmSettingData alarmSettingData = PreferencesUtil.readAlarmSetting(context, TimerSettingData.TIMER_NUMBER[i]);
			alarmSettingData.setAlarmEffectiveFlag(false);
			PreferencesUtil.saveAlarmSetting(context, alarmSettingData);
		}
	}

	/**
	 * ウィジェットが配置されているかチェックする。
	 *
	 * @param context Context
	 * @return boolean
	 */
	public static boolean isShowingWidget( Context context ) {
		AppWidgetManager aWM = AppWidgetManager.getInstance(context);
		ComponentName cName = new ComponentName(context, W1WGWatchWidgetProvider.class);
		int[] ids = aWM.getAppWidgetIds(cName);
		// Any placed instance of W1WGWatchWidgetProvider makes this true; a null or empty id array
		// means no widget.
		if (ids != null && ids.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 最新情報に更新する
	 * @param context
	 */
	public static void updateWidget(Context context) {
		// すでに登録されていたら
		if(isShowingWidget(context)) {
			// The broadcast carries only the ACTION_INITIAL action and sets no target component.
			Intent initialIntent = new Intent(W1WGWatchWidgetProvider.ACTION_INITIAL);
			context.sendBroadcast(initialIntent);
		}
	}
}
