/*
 * Handles the broadcast fired at a registered alarm time by handing the work to AlarmUtil. It
 * schedules the next alarm, stops any running timer, then refreshes the widget, in that order.
 */
package jp.co.dradania.gshock.tab.receiver.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.tab.util.AlarmUtil;

/**
 * アラームに登録された時間に実行されるBroadcastReceiver
 *
 * スケジュールを再設定し、タイマーを中止してWidgetを更新する
 *
 */
public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // 次のスケジュール登録
        AlarmUtil.rescheduleAlarm(context);
        // タイマー動作の中止
        AlarmUtil.cancelTimer(context);
        // Widgetの更新
        AlarmUtil.updateWidget(context);
    }
}
