/*
 * Stores and loads app settings in three private SharedPreferences files: one for watch data
 * (clock display and numbered alarm sets), one for Bluetooth feature settings, and one for Twitter
 * tokens and client info. Each method opens its file by name with MODE_PRIVATE. It then either
 * reads one or more keys with a fixed default, or edits keys and calls commit. Alarm sets share
 * the watch file by appending the alarm number to each AlarmSettingData key prefix, and the int
 * overload of readAlarmSetting builds a fresh AlarmSettingData and fills it through the other
 * overload. Twitter tokens are written and removed in pairs, so a token and its secret stay
 * together.
 */
package jp.co.dradania.gshock.tab.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import jp.co.dradania.gshock.tab.data.hub.BluetoothSettingData;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;

/**
 * プリファレンスユーティリティークラス。<br>
 * 
 * 各種データをプリファレンスへ保存/取得するためのユーティリティークラスです。<br>
 */
public class PreferencesUtil {
	
	/** キー設定【Bluetooth】セッション名 */
	private static final String PREF_KEY_BLUETOOTH = "gplug.setting.bluetooth";
	/** キー設定【Twitter】セッション名 */
	private static final String PREF_KEY_TWITTER = "gplug.setting.twitter";
	
	/**
	 * ”Bluetooth着信音種別” 設定キー。<br>
	 */
	private static final String KEY_BTL_TYPE_BTRINGTONE = "key_btl_type_btringtone";
	
	/**
	 * ””Watch Plus Tab”設定” 設定フラグ保存キー。<br>
	 */
	private static final String KEY_BTL_IS_SETTING = "key_btl_is_setting";

	/**
	 * ”Bluetooth着信音サイレント確認” 設定キー。<br>
	 */
	private static final String KEY_BTL_BTRINGTONE_SILENT_CONFIRM = "key_btl_btringtone_silent_confirm";
	
    /** Twitter用 RequestToken用キー */
    private static final String KEY_TWITTER_REQUEST_TOKEN = "key_twitter_r_token";
    
    /** Twitter用 RequestToken Secret用キー */
    private static final String KEY_TWITTER_REQUEST_TOKEN_SECRET = "key_twitter_r_token_secret";
    
    /** Twitter用 AccessToken用キー */
    private static final String KEY_TWITTER_TOKEN = "key_twitter_a_token";
    
    /** Twitter用 AccessToken Secret用キー */
    private static final String KEY_TWITTER_TOKEN_SECRET = "key_twitter_a_token_secret";
    
    /** Twitter用 ClientのPackageName用キー */
    private static final String KEY_TWITTER_PACKAGE_NAME = "key_twitter_package_name";
    
    /** Twitter用 ClientのActivityName用キー */
    private static final String KEY_TWITTER_ACTIVITY_NAME = "key_twitter_activity_name";

    /** Watch時計表示状態キー */
    private static final String KEY_WATCH_CLOCK_DISPLAY = "key_watch_clock_display";
    /**
     * Name of the preference file for watch-side data; the clock display flag and every alarm set
     * live here, apart from the Bluetooth and Twitter files.
     */
    private static final String PREF_KEY_WATCH = "gplug.setting.watch";

    /**
     * Watch Plus Tabプリファレンスに、時計表示状態を保存する。
     * 
     * @param context コンテキスト
     * @param saveValue 時計表示状態
     */
    public static void saveClockDisplay(Context context, boolean saveValue) {
        // commit writes synchronously on the calling thread, so a readClockDisplay made right
        // after this returns sees the new value.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_WATCH_CLOCK_DISPLAY, saveValue);
        editor.commit();
    }

    /**
     * Watch Plus Tabプリファレンスに、保存した時計表示状態を取得する。<br>
     * 
     * @param context コンテキスト
     * @return 時計表示状態
     */
    public static boolean readClockDisplay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
        // Defaults to true, so the clock counts as shown until false has been saved through
        // saveClockDisplay.
        return prefs.getBoolean(KEY_WATCH_CLOCK_DISPLAY, true);
    }

	//====================================================================
    //
    //  ”アラーム設定”に関するもの
    //
    //====================================================================
	
    /**
     * プリファレンスにアラーム〜セットの設定項目を保存する。
     * 
     * @param context コンテキスト
     * @param setting アラーム設定情報
     */
    public static void saveAlarmSetting(Context context, AlarmSettingData setting) {
        // Every key below gets the alarm number appended to its AlarmSettingData prefix; alarm 3,
        // for example, stores its hour under the hour prefix followed by 3. This keeps different
        // alarm sets from overwriting each other in the shared watch file.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int alarmNum = setting.getAlarmNumber();
        editor.putBoolean(AlarmSettingData.KEY_ALARM_EFFECTIVE + alarmNum, setting.isAlarmEffectiveFlag());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_YEAR + alarmNum, setting.getYear());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_MONTH + alarmNum, setting.getMonth());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_DATE + alarmNum, setting.getDate());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_HOUR + alarmNum, setting.getHour());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_MINUTES + alarmNum, setting.getMinute());
        editor.putInt(AlarmSettingData.KEY_ALARM_TIME_SECOND + alarmNum, setting.getSecond());
        editor.putInt(AlarmSettingData.KEY_ALARM_SOUND + alarmNum, setting.getSoundType());
        editor.putBoolean(AlarmSettingData.KEY_ALARM_VIBRATION + alarmNum, setting.isVibrationFlag());
        editor.putInt(AlarmSettingData.KEY_ALARM_SNOOZE + alarmNum, setting.getSnoozeType());
        editor.putInt(AlarmSettingData.KEY_ALARM_REPEAT + alarmNum, setting.getRepeatType());
        editor.putInt(AlarmSettingData.KEY_ALARM_SNOOZE_TIMES + alarmNum, setting.getSnoozeTimes());

        // Days of the week are stored as one comma-joined string of Boolean.toString values. A
        // seven-day array with only the first and last set becomes
        // "true,false,false,false,false,false,true". The first element is read before the loop, so
        // the array must hold at least one entry.
        boolean[] isCheck = setting.getRepeatDayOfWeek();
        StringBuffer sb = new StringBuffer(Boolean.toString(isCheck[0]));
        for (int i = 1; i < isCheck.length; i++) {
            sb.append(",");
            sb.append(Boolean.toString(isCheck[i]));
        }
        editor.putString(AlarmSettingData.KEY_ALARM_REPEAT_DAYOFWEEK + alarmNum, sb.toString());
        // All fields of this alarm set go out in one commit, which SharedPreferences applies as a
        // single change rather than key by key.
        editor.commit();
    }

    /**
     * 指定された設定番号のアラームセットの
     * プリファレンスに保存されている値を読み出す。
     * 
     * @param context コンテキスト
     * @param setting アラーム設定情報
     */
    public static void readAlarmSetting(Context context, AlarmSettingData setting) {
        // Each value falls back to a default when this alarm number has never been saved: not
        // effective, today's date, 12:00:00, no vibration, and zero for sound, snooze, repeat and
        // snooze count.
        int alarmNum = setting.getAlarmNumber();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
        setting.setAlarmEffectiveFlag(prefs.getBoolean(AlarmSettingData.KEY_ALARM_EFFECTIVE + alarmNum, false));
        setting.setYear(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_YEAR + alarmNum, calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so an unsaved alarm read in March gets month 2 as its
        // default.
        setting.setMonth(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_MONTH + alarmNum, calendar.get(Calendar.MONTH)));
        setting.setDate(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_DATE + alarmNum, calendar.get(Calendar.DATE)));
        // An unsaved alarm gets hour 12; together with the zero minute and second below, the
        // default time is 12:00:00.
        setting.setHour(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_HOUR + alarmNum, 12));
        setting.setMinute(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_MINUTES + alarmNum, 0));
        setting.setSecond(prefs.getInt(AlarmSettingData.KEY_ALARM_TIME_SECOND + alarmNum, 0));
        setting.setSoundType(prefs.getInt(AlarmSettingData.KEY_ALARM_SOUND + alarmNum, 0));
        setting.setVibrationFlag(prefs.getBoolean(AlarmSettingData.KEY_ALARM_VIBRATION + alarmNum, false));
        setting.setSnoozeType(prefs.getInt(AlarmSettingData.KEY_ALARM_SNOOZE + alarmNum, 0));
        setting.setRepeatType(prefs.getInt(AlarmSettingData.KEY_ALARM_REPEAT + alarmNum, 0));
        setting.setSnoozeTimes(prefs.getInt(AlarmSettingData.KEY_ALARM_SNOOZE_TIMES + alarmNum, 0));
        
        // A null default marks a day list that was never saved; in that case the day array is left
        // exactly as it was before this call.
        String tmp = prefs.getString(AlarmSettingData.KEY_ALARM_REPEAT_DAYOFWEEK + alarmNum, null);
        if (tmp != null) {
            String[] isCheckStrings = tmp.split(",");
            // Only a string that splits into exactly seven entries is applied; any other count
            // leaves the array unchanged. Boolean.parseBoolean maps anything other than "true"
            // (case ignored) to false, so a garbled entry reads as an unchecked day.
            if (isCheckStrings.length == 7) {
                for (int i = 0; i < 7; i++) {
                    // Parsed values are written into the array returned by getRepeatDayOfWeek, not
                    // passed to a setter, so they land wherever that array is held.
                    boolean[] isCheck = setting.getRepeatDayOfWeek();
                    isCheck[i] = Boolean.parseBoolean(isCheckStrings[i]);
                }
            }
        }
    }

    /**
     * 指定された設定番号のアラームセットの
     * プリファレンスに保存されている値を読み出す。
     * 
     * @param context コンテキスト
     * @param alarmNumber 設定番号
     * @return アラーム設定情報
     */
    public static AlarmSettingData readAlarmSetting(Context context, int alarmNumber) {

        // The alarm number must be set before delegating, because the other readAlarmSetting
        // builds every key from it.
        AlarmSettingData setting = new AlarmSettingData(context);
        setting.setAlarmNumber(alarmNumber);
        PreferencesUtil.readAlarmSetting(context, setting);
        return setting;
    }

	//====================================================================
    //
    //  ”Watch Plus Tab設定”に関するもの
    //
    //====================================================================
	
    /**
     * Watch Plus Tabプリファレンスに、設定済みかどうかを取得する。<br>
     * 
     * @param context コンテキスト
     * @return 設定済みかどうかを示すFlg
     */
    public static boolean isGetBTLSettingData(Context context) {
        // Stays false until saveBTLSettingData has stored true under this key.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_BTL_IS_SETTING, false);
    }
    
    /**
     * Watch Plus Tabプリファレンスに、保存した”Bluetooth着信音種別”情報を取得する。<br>
     * 
     * @param context コンテキスト
     * @return ”Bluetooth着信音種別”設定値
     */
    public static String readTypeBtRingtone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        // Returns null until saveBTLSettingData has stored a ringtone type. Saving a null type
        // removes the key, so null comes back in that case too.
        return prefs.getString(KEY_BTL_TYPE_BTRINGTONE, null);
    }

    /**
     * Watch Plus Tabプリファレンスに、保存したフラグ情報を取得する。<br>
     * 
     * @param context コンテキスト
     * @return フラグ設定値
     */
    public static boolean readBtringtoneSilentConfirm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        // Defaults to true, so this flag stays on until saveBtringtoneSilentConfirm stores false.
        return prefs.getBoolean(KEY_BTL_BTRINGTONE_SILENT_CONFIRM, true);
    }

    /**
     * Watch Plus Tabプリファレンスに、”Watch Plus Tab設定”を保存する。<br>
     * 
     * @param context コンテキスト
     * @param isSetting 設定済みかどうか
     * @param typeBtRingtone Bluetooth着信音種別
     */
    public static void saveBTLSettingData(Context context, boolean isSetting, String typeBtRingtone) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The set-up flag and the ringtone type go into the Bluetooth file in one commit; a null
        // ringtone type clears the stored one.
        editor.putBoolean(KEY_BTL_IS_SETTING, isSetting);
        editor.putString(KEY_BTL_TYPE_BTRINGTONE, typeBtRingtone);
        editor.commit();
    }
    
	//====================================================================
    //
    //  ”Bluetooth機能設定”に関するもの
    //
    //====================================================================

    /**
     * Watch Plus Tabプリファレンスに、Bluetooth機能のフラグを保存する。<br>
     * 
     * @param context コンテキスト
     * @param key 機能に対応のキー
     * @param saveValue 設定値
     */
    public static void saveBluetoothSetting(Context context, String key, boolean saveValue) {
        // The caller chooses the key, which shares the Bluetooth file with the fixed keys read by
        // readBluetoothSetting. SharedPreferences getters throw ClassCastException when a key
        // holds another type, so each key must always be saved through the same overload.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, saveValue);
        editor.commit();
    }
  
	/**
	 * Watch Plus Tabプリファレンスに、Bluetooth機能の数値設定を保存する。<br>
	 * 
	 * @param context コンテキスト
	 * @param key 機能に対応のキー
	 * @param saveValue 設定値
	 */
    public static void saveBluetoothSetting(Context context, String key, int saveValue) {
        // readBluetoothSetting reads the call and mail notification status keys with getInt and a
        // default of 0, so those keys must be written through this overload.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, saveValue);
        editor.commit();
    }

	/**
	 * （デフォルト）曲選択画面から戻った際に入力されたURIを保存する。<br>
	 * 
	 * @param context コンテキスト
	 * @param key 機能に対応のキー
	 * @param saveValue 設定値
	 */
    public static void saveBluetoothSetting(Context context, String key, String saveValue) {
        // readBluetoothSetting reads the find-me ringtone key as a string with a null default.
        // Saving null here removes the key, which then reads back as null.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, saveValue);
        editor.commit();
    }
	
    /**
     * Watch Plus Tabプリファレンスに、フラグ情報を保存する。<br>
     * 
     * @param context コンテキスト
     * @param saveValue フラグ設定値
     */
    public static void saveBtringtoneSilentConfirm(Context context, Boolean saveValue) {
        // saveValue is unboxed for putBoolean, so passing null throws NullPointerException.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_BTL_BTRINGTONE_SILENT_CONFIRM, saveValue);
        editor.commit();
    }    
    
	/**
	 * プリファレンスに保存されているBluetooth機能のフラグ状態リストを取得する<br>
	 * 
	 * @param context コンテキスト
	 * @param setting キーの情報を持つ設定データ
	 */
    public static void readBluetoothSetting(Context context, BluetoothSettingData setting) {
        // Fills the given object rather than returning a new one. When nothing has been saved,
        // every flag defaults to true, each notification status to 0, and the find-me ringtone URI
        // to null.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        setting.setCallFlag(prefs.getBoolean(BluetoothSettingData.KEY_CALL_FLAG, true));
        setting.setCallNotificationStatus(prefs.getInt(BluetoothSettingData.KEY_CALL_NOTIFICATION, 0));
        setting.setMailFlag(prefs.getBoolean(BluetoothSettingData.KEY_MAIL_FLAG, true));
        setting.setMailNotificationStatus(prefs.getInt(BluetoothSettingData.KEY_MAIL_NOTIFICATION, 0));
        setting.setEmailFlag(prefs.getBoolean(BluetoothSettingData.KEY_MAIL_MAILER_EMAIL, true));
        setting.setGmailFlag(prefs.getBoolean(BluetoothSettingData.KEY_MAIL_MAILER_GMAIL, true));
        setting.setMessageFlag(prefs.getBoolean(BluetoothSettingData.KEY_MAIL_MAILER_MESSAGE, true));
        setting.setCarrierMailFlag(prefs.getBoolean(BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, true));
        setting.setAlarmFlag(prefs.getBoolean(BluetoothSettingData.KEY_ALARM_FLAG, true));
        setting.setScheduleFlag(prefs.getBoolean(BluetoothSettingData.KEY_SCHEDULE_FLAG, true));
        setting.setPedometerFlag(prefs.getBoolean(BluetoothSettingData.KEY_PEDOMETER_FLAG, true));
        setting.setFindMeRingtoneUri(prefs.getString(BluetoothSettingData.KEY_FIND_ME, null));
        setting.setTimeSyncFlag(prefs.getBoolean(BluetoothSettingData.KEY_TIME_SYNC_FLAG, true));
    }
    
	/**
	 * プリファレンスに保存されている指定されたフラグ状態を取得する<br>
	 * 
	 * @param context コンテキスト
	 * @param key プリファレンスキー
	 * @return プリファレンスの設定値
	 */
    public static boolean readBluetoothSettingFlag(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Context.MODE_PRIVATE);
        // Uses the same true default as readBluetoothSetting, so a single flag read here agrees
        // with the bulk read for keys never saved.
        return prefs.getBoolean(key, true);
    }
    /**
     * Twitterリクエストトークンの情報を保存する
     * 
     * @param context コンテキスト
     * @param token リクエストトークン値
     * @param tokenSecret リクエストトークン(Secret)値
     *
     */
    public static void saveTwitterRequestToken(Context context, String token, String tokenSecret) {
        // The token and its secret are stored together in the Twitter file.
        // readTwitterRequestToken and readTwitterRequestTokenSecret return null until this has
        // run, and again after removeTwitterRequestToken.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TWITTER_REQUEST_TOKEN, token);
        editor.putString(KEY_TWITTER_REQUEST_TOKEN_SECRET, tokenSecret);
        editor.commit();
    }
    
    /**
     * 保存されているTwitterリクエストトークン情報を取得する
     * 
     * @param context コンテキスト
     * @return Twitterリクエストトークン
     *
     */
    public static String readTwitterRequestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TWITTER_REQUEST_TOKEN, null);
    }
    
    /**
     * 保存されているTwitterリクエストトークン情報のSecret値を取得する
     * 
     * @param context コンテキスト
     * @return 保存されているTwitterリクエストトークンのSecret値
     *
     */
    public static String readTwitterRequestTokenSecret(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TWITTER_REQUEST_TOKEN_SECRET, null);
    }
    
    /**
     * Twitterリクエストトークンを削除する
     * 
     * @param context コンテキスト
     *
     */
    public static void removeTwitterRequestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both halves are removed in one commit, so a request token is not left behind without its
        // secret.
        editor.remove(KEY_TWITTER_REQUEST_TOKEN);
        editor.remove(KEY_TWITTER_REQUEST_TOKEN_SECRET);
        editor.commit();
    }
    
    /**
     * アクセストークンの情報を保存する
     * 
     * @param context コンテキスト
     * @param token アクセストークン値
     * @param tokenSecret アクセストークン(Secret)値
     *
     */
    public static void saveTwitterAccessToken(Context context, String token, String tokenSecret) {
        // createTwitterInstance(Context) reads this pair back and builds a client only when both
        // values are non-null, so storing a null half leaves no usable client.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TWITTER_TOKEN, token);
        editor.putString(KEY_TWITTER_TOKEN_SECRET, tokenSecret);
        editor.commit();
    }
    
    /**
     * 保存されているアクセストークン情報を取得する
     * 
     * @param context コンテキスト
     * @return Twitterアクセストークン
     *
     */
    public static String readTwitterAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        // Null when no access token has been saved, or after removeTwitterAccessToken.
        return prefs.getString(KEY_TWITTER_TOKEN, null);
    }
    
    /**
     * 保存されているアクセストークン情報のSecret値を取得する
     * 
     * @param context コンテキスト
     * @return アクセストークン情報のSecret値
     *
     */
    public static String readTwitterAccessTokenSecret(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TWITTER_TOKEN_SECRET, null);
    }
    
    /**
     * アクセストークン情報を削除する
     * 
     * @param context コンテキスト
     *
     */
    public static void removeTwitterAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After this commit both access token reads return null, so createTwitterInstance(Context)
        // returns null.
        editor.remove(KEY_TWITTER_TOKEN);
        editor.remove(KEY_TWITTER_TOKEN_SECRET);
        editor.commit();
    }

    /**
     * Twitterクライアント情報を保存する
     * 
     * @param context コンテキスト
     * @param packageName パッケージ名
     * @param activityName アクティビティー名
     *
     */
    public static void saveTwitterClientInfo(Context context, String packageName, String activityName) {
        // The package and activity names are stored as a pair; readTwitterClientPackageName and
        // readTwitterClientActivityName each return null until this has run.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TWITTER_PACKAGE_NAME, packageName);
        editor.putString(KEY_TWITTER_ACTIVITY_NAME, activityName);
        editor.commit();
    }
    
    /**
     * Twitterクライアント情報のパッケージ名を取得する
     * 
     * @param context コンテキスト
     * @return パッケージ名
     *
     */
    public static String readTwitterClientPackageName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TWITTER_PACKAGE_NAME, null);
    }
    
    /**
     * Twitterクライアント情報のアクティビティー名を取得する
     * 
     * @param context コンテキスト
     * @return アクティビティー名
     *
     */
    public static String readTwitterClientActivityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TWITTER, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TWITTER_ACTIVITY_NAME, null);
    }

}
