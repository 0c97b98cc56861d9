/*
 * Draws a segmented LCD-style date and clock from drawable images, one image per digit.
 * initialWatch binds the image views, but only when the layout contains imgAlarm1; it shows the
 * alarm marker if any stored alarm is enabled, and it reads the 12/24-hour setting. updateWatch
 * takes the current time and chooses a drawable for each digit: IMG_DATE for month and day,
 * IMG_TIME_10H for the tens of the hour, IMG_TIME for the hour units and both minute digits, and
 * IMG_TIME_SEC for the seconds. updateWatch does nothing until initialWatch has bound the views,
 * and it does nothing again after onDestroyExt clears them.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.Calendar;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * 腕時計機能の基底Activity.
 *
 */
public class WatchBaseActivity extends AbstractBaseActivity {

    /** 日付曜日. */
    protected static final int[] IMG_DAY_OF_WEEK = {R.drawable.clk_wdgt_l_lcd_day_sun,
                                                  R.drawable.clk_wdgt_l_lcd_day_mon,
                                                  R.drawable.clk_wdgt_l_lcd_day_tue,
                                                  R.drawable.clk_wdgt_l_lcd_day_wed,
                                                  R.drawable.clk_wdgt_l_lcd_day_thu,
                                                  R.drawable.clk_wdgt_l_lcd_day_fri,
                                                  R.drawable.clk_wdgt_l_lcd_day_sat,
    };

    /** 日付月日. */
    protected static final int[] IMG_DATE = {R.drawable.clk_wdgt_l_lcd_date_no_0,
                                           R.drawable.clk_wdgt_l_lcd_date_no_1,
                                           R.drawable.clk_wdgt_l_lcd_date_no_2,
                                           R.drawable.clk_wdgt_l_lcd_date_no_3,
                                           R.drawable.clk_wdgt_l_lcd_date_no_4,
                                           R.drawable.clk_wdgt_l_lcd_date_no_5,
                                           R.drawable.clk_wdgt_l_lcd_date_no_6,
                                           R.drawable.clk_wdgt_l_lcd_date_no_7,
                                           R.drawable.clk_wdgt_l_lcd_date_no_8,
                                           R.drawable.clk_wdgt_l_lcd_date_no_9,
    };

    /** 時刻10時間. */
    protected static final int[] IMG_TIME_10H = {R.drawable.clk_wdgt_l_lcd_clk_no_10h_0,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_1,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_2,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_3,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_4,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_5,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_6,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_7,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_8,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_10h_9,
    };

    /** 時刻 時間. */
    protected static final int[] IMG_TIME = {R.drawable.clk_wdgt_l_lcd_clk_no_0,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_1,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_2,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_3,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_4,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_5,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_6,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_7,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_8,
                                           R.drawable.clk_wdgt_l_lcd_clk_no_9,
    };

    /** 時刻秒数. */
    protected static final int[] IMG_TIME_SEC = {R.drawable.clk_wdgt_l_lcd_clk_no_sec_0,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_1,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_2,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_3,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_4,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_5,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_6,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_7,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_8,
                                               R.drawable.clk_wdgt_l_lcd_clk_no_sec_9,
    };

    /** アラームマーカイメージ. */
    protected ImageView imgAlarm1;
    /** 日付曜日イメージ. */
    protected ImageView imgDayOfWeek;
    /** 日付月10の位イメージ. */
    protected ImageView imgMonth10;
    /** 日付月1の位イメージ. */
    protected ImageView imgMonth1;
    /** 日付月日区切イメージ. */
    protected ImageView imgDateHiphen;
    /** 日付月日コロンイメージ. */
    protected ImageView imgDateColon;
    /** 日付日10の位イメージ. */
    protected ImageView imgDay10;
    /** 日付日1の位イメージ. */
    protected ImageView imgDay1;
    /** AM/PMマーカーイメージ. */
    protected ImageView imgPm;
    /** 24時間制マーカー. */
    protected ImageView img24h;
    /** 時刻10時間イメージ. */
    protected ImageView imgHour10;
    /** 時刻1時間イメージ. */
    protected ImageView imgHour1;
    /** 時刻10分イメージ. */
    protected ImageView imgMinute10;
    /** 時刻1分イメージ. */
    protected ImageView imgMinute1;
    /** 時刻10秒イメージ. */
    protected ImageView imgSecond10;
    /** 時刻1秒イメージ. */
    protected ImageView imgSecond1;
    /** 移動台形（秒数選別時）. */
    protected ImageView img1quot;
    /** 移動台形（秒数選別時）. */
    protected ImageView img2quot;

    /** 12時間表示(true:12時間, false:24時間). */
    protected boolean isClockDisplay12;

    /**
     * A subclass that overrides this method without calling super does not get the initialWatch
     * call below.
     */
    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        super.onCreateExt(savedInstanceState);
        // The content view must already contain the clock images; otherwise every image field
        // stays null and updateWatch becomes a no-op.
        initialWatch();
    }

    @Override
    protected void onDestroyExt() {
        // 独自のイメージ関係のクリア処理を行う
        imgAlarm1 = null;
        // Once these are null, updateWatch's check on imgMonth10 makes any later tick draw
        // nothing.
        imgDayOfWeek = null;
        imgMonth10 = null;
        imgMonth1 = null;
        imgDateHiphen = null;
        imgDateColon = null;
        imgDay10 = null;
        imgDay1 = null;
        imgPm = null;
        img24h = null;
        imgHour10 = null;
        imgHour1 = null;
        imgMinute10 = null;
        imgMinute1 = null;
        imgSecond10 = null;
        imgSecond1 = null;
        img1quot = null;
        img2quot = null;
    }

    /**
     * 腕時計の初期化処理.
     */
    protected void initialWatch() {

        // imgAlarm1 works as a probe: if the layout lacks it, none of the other views are looked
        // up and the fields keep their previous values.
        imgAlarm1 = (ImageView) findViewById(R.id.imgAlarm1);

        if (imgAlarm1 != null) {

            // 各イメージ情報を変数に格納する
            imgDayOfWeek = (ImageView) findViewById(R.id.imgDayOfWeek);
            imgMonth10 = (ImageView) findViewById(R.id.imgMonth10);
            imgMonth1 = (ImageView) findViewById(R.id.imgMonth1);
            imgDateHiphen = (ImageView) findViewById(R.id.imgDateHiphen);
            imgDateColon = (ImageView) findViewById(R.id.imgDateColon);
            imgDay10 = (ImageView) findViewById(R.id.imgDay10);
            imgDay1 = (ImageView) findViewById(R.id.imgDay1);
            imgPm = (ImageView) findViewById(R.id.imgPm);
            img24h = (ImageView) findViewById(R.id.img24h);
            imgHour10 = (ImageView) findViewById(R.id.imgHour10);
            imgHour1 = (ImageView) findViewById(R.id.imgHour1);
            imgMinute10 = (ImageView) findViewById(R.id.imgMinute10);
            imgMinute1 = (ImageView) findViewById(R.id.imgMinute1);
            imgSecond10 = (ImageView) findViewById(R.id.imgSecond10);
            imgSecond1 = (ImageView) findViewById(R.id.imgSecond1);
            img1quot = (ImageView) findViewById(R.id.img1quot);
            img2quot = (ImageView) findViewById(R.id.img2quot);

            // アラームがONかを調べる
            boolean isAlarmEffective = false;

            // 各アラーム情報を読み込む
            for (int i = 0; i < AlarmSettingData.ALARM_NUMBER.length; i++) {
                // Alarms are checked in ALARM_NUMBER order, and the loop stops at the first
                // enabled one; if the array is empty, the marker stays hidden.
                AlarmSettingData data = PreferencesUtil.readAlarmSetting(
                        this, AlarmSettingData.ALARM_NUMBER[i]);

                if (data.isAlarmEffectiveFlag()) {
                    isAlarmEffective = true;
                    break;
                }
            }

            if (isAlarmEffective) {
                imgAlarm1.setVisibility(ImageView.VISIBLE);
            } else {
                imgAlarm1.setVisibility(ImageView.INVISIBLE);
            }

            // 12/24時間表示設定を読み込み、24時間制マーカーを切り替える
            isClockDisplay12 = PreferencesUtil.readClockDisplay(this);
            // updateWatch also uses this value, so a changed setting is drawn only after
            // initialWatch runs again.
            if (isClockDisplay12) {
                // The 24h marker is visible only in 24-hour mode; in 12-hour mode imgPm takes its
                // place as the indicator.
                img24h.setVisibility(ImageView.INVISIBLE);
            } else {
                img24h.setVisibility(ImageView.VISIBLE);
            }
        }
    }

    /**
     * 時計を更新する.
     */
    protected void updateWatch() {

        // ・各イメージの状態を変更させる
        if (imgMonth10 != null) {

            // 日付を取り出す
            Calendar cal = Calendar.getInstance();
            // Every field below comes from this one snapshot, so the date and time digits always
            // match each other.
            cal.setTimeInMillis(System.currentTimeMillis());

            // Calendar.MONTH starts at 0, so adding 1 gives 1 to 12.
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);
            int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
            int ampm = cal.get(Calendar.AM_PM);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // In 24-hour mode the hour stays HOUR_OF_DAY, 0 to 23; in 12-hour mode it becomes 1 to
            // 12, for example 00:30 gives 12 and 13:05 gives 1.
            if (isClockDisplay12) {
                // HOUR runs 0 to 11; its 0 (noon and midnight) shows as 12 in 12-hour mode.
                hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
            }
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // 月を取り出す
            int month10 = month / 10;
            // Month 11 splits into 1 and 1; month 7 splits into 0 and 7, and the zero tens digit
            // is hidden below.
            int month1 = month % 10;

            // 月の10の位がゼロならば非表示にする
            if (month10 > 0) {
                imgMonth10.setImageResource(IMG_DATE[month10]);
                imgMonth10.setVisibility(ImageView.VISIBLE);
            } else {
                // This leaves a blank in place of a leading zero, so July shows as a single 7.
                imgMonth10.setVisibility(ImageView.INVISIBLE);
            }

            // 月の1の位
            imgMonth1.setImageResource(IMG_DATE[month1]);

            // 表示用文字列を作成する
            String text = String.valueOf(month);

            // 日を取り出す
            int date10 = date / 10;
            // Day 5 splits into 0 and 5; the tens image is hidden, but the debug text still
            // records both digits.
            int date1 = date % 10;

            if (date10 > 0) {
                imgDay10.setImageResource(IMG_DATE[date10]);
                imgDay10.setVisibility(ImageView.VISIBLE);
            } else {
                imgDay10.setVisibility(ImageView.INVISIBLE);
            }

            // 日の1の位
            imgDay1.setImageResource(IMG_DATE[date1]);

            // 時刻の情報を設定する
            int hour10 = hour / 10;
            int hour1 = hour % 10;
            // The tens of the hour is at most 2 in 24-hour mode and 1 in 12-hour mode, so the
            // IMG_TIME_10H index stays within 0 to 9; 9 o'clock shows a blank and then 9.
            if (hour10 <= 0) {
                // 10時間がゼロなら非表示にする
                imgHour10.setVisibility(ImageView.INVISIBLE);
            } else {
                imgHour10.setImageResource(IMG_TIME_10H[hour10]);
                imgHour10.setVisibility(ImageView.VISIBLE);
            }
            imgHour1.setImageResource(IMG_TIME[hour1]);

            int minute10 = minute / 10;
            int minute1 = minute % 10;
            // Minutes always show two digits, for example 5 shows as 05; they share IMG_TIME with
            // the hour units digit.
            imgMinute10.setImageResource(IMG_TIME[minute10]);
            imgMinute1.setImageResource(IMG_TIME[minute1]);

            int second10 = second / 10;
            int second1 = second % 10;
            // Seconds 0 to 59 give a tens index of 0 to 5; the seconds use their own digit set,
            // IMG_TIME_SEC.
            imgSecond10.setImageResource(IMG_TIME_SEC[second10]);
            imgSecond1.setImageResource(IMG_TIME_SEC[second1]);

            // For July 5 the text becomes "7/05".
            text += "/" + date10 + date1;

            // 曜日を表示する
            if (Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.SATURDAY) {
                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); subtracting SUNDAY gives 0 to
                // 6, which matches the Sunday-first order of IMG_DAY_OF_WEEK. The range check
                // above keeps the index inside the array.
                imgDayOfWeek.setImageResource(IMG_DAY_OF_WEEK[dayofweek - Calendar.SUNDAY]);
                imgDayOfWeek.setVisibility(ImageView.VISIBLE);
            } else {
                imgDayOfWeek.setVisibility(ImageView.INVISIBLE);
            }

            // 12時間表記の場合、AMPMの情報を変更する
            if (isClockDisplay12 && (ampm == Calendar.PM)) {
                // The PM marker appears only in 12-hour mode; in 24-hour mode it stays hidden even
                // in the afternoon.
                imgPm.setVisibility(ImageView.VISIBLE);
            } else {
                imgPm.setVisibility(ImageView.INVISIBLE);
            }

            // With no separator between date and time, 9:30:07 on July 5 in 12-hour mode produces
            // "7/0509:30:07", which is passed to debugLog.
            text = text + hour10 + hour1 + ":" + minute10 + minute1 + ":" + second10 + second1;

            // デバッグログを表示する
            debugLog(text);

        }
    }

}
