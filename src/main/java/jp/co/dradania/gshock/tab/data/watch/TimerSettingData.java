/*
 * Reuses all alarm settings and accessors for a timer, adding only a timer number table.
 */
package jp.co.dradania.gshock.tab.data.watch;

import android.content.Context;

public class TimerSettingData extends AlarmSettingData{
    public TimerSettingData(Context context) {
        super(context);
    }
    /** タイマーの番号*/
    public static final int [] TIMER_NUMBER = new int[]{
        100
    };
}
