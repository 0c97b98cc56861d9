/*
 * Holds one watch alarm's settings: which alarm it is, its on/off state, date and time, sound and
 * snooze indexes, vibration, snooze count, and repeat mode with per-day flags. Sound and snooze
 * are stored as indexes into the SOUND and SNOOZE tables, and getSoundResId and getSnoozeMinutes
 * resolve them. getRepeat turns the repeat mode and day flags into display text. The KEY_
 * constants give each setting a string name for use by other code. Every constructor call rebuilds
 * the static day-name array from the given Context, so all instances share it.
 */
package jp.co.dradania.gshock.tab.data.watch;

import android.content.Context;

import jp.co.dradania.gshock.tab.R;

/**
 * Setters store values as given, with no range checks; out-of-range values are handled only where
 * indexes are resolved, in getSoundResId and getSnoozeMinutes.
 */
public class AlarmSettingData {
    /** アラームの番号 (Alarm1,Alarm2,Alarm3)*/
    private int alarmNumber ;
    /** アラームの設定の状態 (有効／無効)*/
    private boolean alarmEffectiveFlag ;
    /** アラームの設定の時間 (Hour)*/
    private int hour;
    /** アラームの設定の時間 (Minute)*/
    private int minute;
    /** アラームの設定の時間 (Second)*/
    private int second;
    /** アラームの設定の時間 (Date)*/
    private int date;
    /** アラームの設定の時間 (Month)*/
    private int month;
    /** アラームの設定の時間 (Year)*/
    private int year;
    /** アラームの音の設定*/
    private int soundType;
    /** 振動の設定*/
    private boolean vibrationFlag;
    /** スヌーズの回数の設定*/
    private int snoozeTimes = 0;
    /** スヌーズの時間の設定*/
    private int snoozeType;
    /** 繰り返しの設定*/
    private int repeatType;
    /** 繰り返しの曜日の設定*/
    private final boolean [] repeatDayOfWeek = new boolean[7];
    /** 番号の内部定数*/
    public static final String PARAM_ALARM_NUMBER     = "key_alarm_number";
    /** アラームを鳴らすかのフラグの値*/
    public static final String KEY_ALARM_EFFECTIVE     = "key_alarm_effective";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_HOUR        = "key_alarm_time_hour";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_MINUTES        = "key_alarm_time_minutes";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_SECOND        = "key_alarm_time_second";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_DATE        = "key_alarm_time_date";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_MONTH        = "key_alarm_time_month";
    /** 時間の設定*/
    public static final String KEY_ALARM_TIME_YEAR        = "key_alarm_time_year";
    /** 音の設定*/
    public static final String KEY_ALARM_SOUND        = "key_alarm_sound";
    /** 振動の設定*/
    public static final String KEY_ALARM_VIBRATION    = "key_alarm_vibration";
    /** スヌーズの回数の設定*/
    public static final String KEY_ALARM_SNOOZE_TIMES  = "key_alarm_snooze_times";
    /** スヌーズの時間の設定*/
    public static final String KEY_ALARM_SNOOZE       = "key_alarm_snooze";
    /** 繰り返しの設定*/
    public static final String KEY_ALARM_REPEAT       = "key_alarm_repeat";
    /** 特定の曜日に繰り返しの設定*/
    public static final String KEY_ALARM_REPEAT_DAYOFWEEK = "key_alarm_repeat_dayofweek";

    /** アラームの数の設定*/
    public static final int [] ALARM_NUMBER = new int[]{1,2,3};
    /** アラームの音のリソースID*/
    public static final int [] SOUND = new int[]{
            R.raw.se003,
            R.raw.se005,
            R.raw.se012,
            R.raw.se_alarm001_re
        };
    /**
     * それぞれのスヌーズの分数のリスト
     */
    public static final int [] SNOOZE = new int[]{0,1,3,5,10};
    /**
     * それぞれの曜日のリスト
     */
    public static final int [] DAY_OF_WEEK = new int[]{1,2,3,4,5,6,7};
    /**
     * それぞれの曜日の文字列のリスト
     */
    public static String [] DAY_OF_WEEK_STR;
    /**
     * コンストラクタ
     * @param context
     */
    public AlarmSettingData(Context context) {
        // DAY_OF_WEEK_STR is static, so each new instance replaces the names for all instances
        // with strings from this Context's resources. The Sunday-to-Saturday order matches index 0
        // to 6 of repeatDayOfWeek, which getRepeat relies on.
        DAY_OF_WEEK_STR = new String[]{
                context.getResources().getString(R.string.day_sun),
                context.getResources().getString(R.string.day_mon),
                context.getResources().getString(R.string.day_tue),
                context.getResources().getString(R.string.day_wed),
                context.getResources().getString(R.string.day_thu),
                context.getResources().getString(R.string.day_fri),
                context.getResources().getString(R.string.day_sat),
        };
    }
    /**
     * アラームのリソースIdの取得
     */
    public int getSoundResId(){
        // An index at or past the end of the table falls back to the first sound: soundType 2
        // gives R.raw.se012, while 4 or more gives R.raw.se003.
        return soundType<SOUND.length?SOUND[soundType]:SOUND[0];
    }
    /**
     * アラームのスヌーズの分数の取得
     */
    public int getSnoozeMinutes(){
        // Maps the stored index to minutes through SNOOZE, falling back to entry 0: snoozeType 3
        // gives 5 minutes, 4 gives 10, and 5 or more gives 0.
        return snoozeType<SNOOZE.length?SNOOZE[snoozeType]:SNOOZE[0];
    }
    /**
     * アラームの情報を表示
     * デバックに利用
     */
    @Override
    public String toString() {
        // The snooze index and the per-day repeat flags are not printed here, so read them through
        // their getters when checking a setting.
        StringBuffer sb = new StringBuffer();
        sb.append("---------AlarmSettingData-snooze ---------\n");

        sb.append("alarm_number:"+alarmNumber+"\n");
        sb.append("key_alarm_effective:"+alarmEffectiveFlag+"\n");

        sb.append("key_alarm_time_year:"+year+"\n");
        sb.append("key_alarm_time_month:"+month+"\n");
        sb.append("key_alarm_time_date:"+date+"\n");

        sb.append("key_alarm_time_hour:"+hour+"\n");
        sb.append("key_alarm_time_minutes:"+minute+"\n");
        sb.append("key_alarm_time_second:"+second+"\n");

        sb.append("key_alarm_sound:"+soundType+"\n");
        sb.append("key_alarm_vibration:"+vibrationFlag+"\n");

        sb.append("key_alarm_snooze:"+snoozeTimes+"\n");
        sb.append("key_alarm_repeat:"+repeatType+"\n");

        sb.append("---------------------------------------------\n");
        return sb.toString();
    }
    /**
     * アラームのデータのコピー
     */
    public AlarmSettingData copy(Context context){
        // Building the copy through the constructor also refreshes the shared day names from the
        // given Context.
        AlarmSettingData copyData = new AlarmSettingData(context);
        copyData.setAlarmNumber(alarmNumber);
        copyData.setAlarmEffectiveFlag(alarmEffectiveFlag);
        copyData.setYear(year);
        copyData.setMonth(month);
        copyData.setDate(date);
        copyData.setHour(hour);
        copyData.setMinute(minute);
        copyData.setSecond(second);
        copyData.setSoundType(soundType);
        copyData.setVibrationFlag(vibrationFlag);
        copyData.setSnoozeTimes(snoozeTimes);
        copyData.setSnoozeType(snoozeType);
        copyData.setRepeatType(repeatType);
        // Copies the day flags one by one into the copy's own array, so later changes to one
        // instance's days do not reach the other.
        for (int i = 0; i < 7;i++){
            copyData.repeatDayOfWeek[i]= this.repeatDayOfWeek[i];
        }
        return copyData;
    }
    /**
     * アラームの名前を返す
     */
    public String getAlarmName(){
        // Uses the stored number directly, so alarmNumber 2 gives "Alarm 2"; the text is fixed
        // English, not a resource string.
        return "Alarm "+alarmNumber;
    }
    /**
     * アラームの繰り返しを返す
     */
    public String getRepeat(){
        // Modes 0, 1 and 2 give Once, Daily and the chosen days; any other repeatType returns the
        // empty string.
        String repeat = "";
        if(repeatType==0){
            // once
            repeat = "Once";
        }else if(repeatType==1){
            // daily
            repeat = "Daily";
        }else if(repeatType==2){
            // Select day
            repeat = "Select day\n(";
            // Appends the names of the set days in Sunday-first order with no separator: flags at
            // 1 and 3 give "Select day", a line break, then "(" + Monday name + Wednesday name +
            // ")". With no day set, the text ends in empty parentheses.
            for(int i=0; i<repeatDayOfWeek.length;i++){
                if(repeatDayOfWeek[i]){
                    repeat += DAY_OF_WEEK_STR[i];
                }
            }
            repeat +=")";
        }
        return repeat;
    }
    /**
     * アラームの時間を返す
     */
    public String getTime(){
        // Only the minute is zero-padded: hour 7 and minute 5 give "7:05", and seconds and date
        // are left out.
        return String.format("%d:%02d", hour,minute);
    }
    /**
     * アラームの番号を返す (Alarm1, Alarm2, Alarm3)
     */
    public int getAlarmNumber() {
        return alarmNumber;
    }
    /**
     * アラームの番号を設定する
     */
    public void setAlarmNumber(int alarmNumber) {
        this.alarmNumber = alarmNumber;
    }
    /**
     * アラームの設定の状態を取得 (有効／無効)
     */
    public boolean isAlarmEffectiveFlag() {
        return alarmEffectiveFlag;
    }
    /**
     * アラームの設定の状態を設定 (有効／無効)
     */
    public void setAlarmEffectiveFlag(boolean alarmEffectiveFlag) {
        this.alarmEffectiveFlag = alarmEffectiveFlag;
    }
    /**
     * アラームの時間(Hour)を取得
     */
    public int getHour() {
        return hour;
    }
    /**
     * アラームの時間(Hour)を設定
     */
    public void setHour(int hour) {
        this.hour = hour;
    }
    /**
     * アラームの時間(Minutes)を取得
     */
    public int getMinute() {
        return minute;
    }
    /**
     * アラームの時間(Minutes)を設定
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }
    /**
     * アラームの音のタイプを取得
     */
    public int getSoundType() {
        return soundType;
    }
    /**
     * アラームの音のタイプを設定
     */
    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }
    /**
     * アラームのスヌーズの種類を取得
     */
    public int getSnoozeType() {
        return snoozeType;
    }
    /**
     * アラームのスヌーズの種類を設定
     */
    public void setSnoozeType(int snoozeType) {
        this.snoozeType = snoozeType;
    }
    /**
     * アラームの繰り返しを取得
     */
    public int getRepeatType() {
        return repeatType;
    }
    /**
     * アラームの繰り返しを設定
     */
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }
    /**
     * アラームの繰り返しの曜日を取得
     */
    public boolean[] getRepeatDayOfWeek() {
        // Returns the internal array itself, not a copy, so callers set repeat days by writing
        // into it; there is no separate setter for the day flags.
        return repeatDayOfWeek;
    }
    /**
     * アラームの振動を取得
     */
    public boolean isVibrationFlag() {
        return vibrationFlag;
    }
    /**
     * アラームの振動を設定
     */
    public void setVibrationFlag(boolean vibrationFlag) {
        this.vibrationFlag = vibrationFlag;
    }
    /**
     * アラームのスヌーズ回数を取得
     */
    public int getSnoozeTimes() {
        return snoozeTimes;
    }
    /**
     * アラームのスヌーズ回数をカウント
     */
    public void countSnoozeTimes() {
        // Increments with no upper limit; the count goes back to 0 only through resetSnoozeTimes
        // or setSnoozeTimes.
        snoozeTimes++;
    }
    /**
     * アラームのスヌーズ回数のリセット
     */
    public void resetSnoozeTimes() {
        snoozeTimes = 0;
    }
    /**
     * アラームのスヌーズ回数の設定
     */
    public void setSnoozeTimes(int snoozeTimes) {
        this.snoozeTimes = snoozeTimes;
    }
    /**
     * アラームの年の取得
     */
    public int getYear() {
        return year;
    }
    /**
     * アラームの年の設定
     */
    public void setYear(int year) {
        this.year = year;
    }
    /**
     * アラームの月の取得
     */
    public int getMonth() {
        return month;
    }
    /**
     * アラームの月の設定
     */
    public void setMonth(int month) {
        this.month = month;
    }
    /**
     * アラームの日の取得
     */
    public int getDate() {
        return date;
    }
    /**
     * アラームの日の設定
     */
    public void setDate(int date) {
        this.date = date;
    }
    /**
     * アラームの秒の取得
     */
    public int getSecond() {
        return second;
    }
    /**
     * アラームの秒の設定
     */
    public void setSecond(int second) {
        this.second = second;
    }
}
