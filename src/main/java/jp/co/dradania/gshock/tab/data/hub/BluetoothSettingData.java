/*
 * Holds the watch link settings as plain fields with getters and setters. These are on/off flags
 * for call, mail, each mailer, alarm, schedule, pedometer and time sync, two int notification
 * statuses, and a Find Me ringtone URI string. The KEY_ constants give one string key per setting
 * group, but nothing in this class reads or writes through them. Until a setter is called, the
 * flags are false, the statuses are 0 and the URI is null. Nothing here checks values or ties
 * fields to each other.
 */
package jp.co.dradania.gshock.tab.data.hub;

public class BluetoothSettingData {


    /** key name */
    public static final String KEY_PREVIEW = "key_bluetooth_preview";
    public static final String KEY_CALL_FLAG = "key_call_flag";
    public static final String KEY_CALL_NOTIFICATION = "key_call_notification";
    public static final String KEY_MAIL_FLAG = "key_mail_flag";
    public static final String KEY_MAIL_NOTIFICATION = "key_mail_notification";
    /**
     * The four mailer keys match the emailFlag, gmailFlag, messageFlag and carrierMailFlag fields.
     */
    public static final String KEY_MAIL_MAILER_EMAIL = "key_mail_mailer_email";
    public static final String KEY_MAIL_MAILER_GMAIL = "key_mail_mailer_gmail";
    public static final String KEY_MAIL_MAILER_MESSAGE = "key_mail_mailer_message";
    public static final String KEY_MAIL_MAILER_CARRIERMAIL = "key_mail_mailer_carrier_mail";
    public static final String KEY_ALARM_FLAG = "key_alarm_flag";
    public static final String KEY_SCHEDULE_FLAG = "key_schedule_flag";
    public static final String KEY_PEDOMETER_FLAG = "key_pedometer_flag";
    public static final String KEY_TIME_SYNC_FLAG = "key_time_sync_flag";
    public static final String KEY_FIND_ME = "key_find_me";

    private boolean callFlag;
    /**
     * Any int is accepted and stored as is. No range is checked here.
     */
    private int callNotificationStatus;
    private boolean mailFlag;
    private int mailNotificationStatus;
    /**
     * The mailer flags are kept apart from mailFlag. Turning mailFlag off leaves these values
     * unchanged.
     */
    private boolean emailFlag;
    private boolean gmailFlag;
    private boolean carrierMailFlag;
    private boolean messageFlag;
    private boolean alarmFlag;
    private boolean scheduleFlag;
    private boolean pedometerFlag;
    private boolean timeSyncFlag;
    /* find me ringtone Uri */
    private String findMeRingtoneUri;

    public boolean isCallFlag() {
        return callFlag;
    }

    public void setCallFlag(boolean callFlag) {
        this.callFlag = callFlag;
    }

    public int getCallNotificationStatus() {
        return callNotificationStatus;
    }

    public void setCallNotificationStatus(int status) {
        this.callNotificationStatus = status;
    }

    public boolean isMailFlag() {
        return mailFlag;
    }

    public void setMailFlag(boolean mailFlag) {
        this.mailFlag = mailFlag;
    }

    public int getMailNotificationStatus() {
        return mailNotificationStatus;
    }

    public void setMailNotificationStatus(int status) {
        this.mailNotificationStatus = status;
    }

    public boolean isEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(boolean emailFlag) {
        this.emailFlag = emailFlag;
    }

    public boolean isGmailFlag() {
        return gmailFlag;
    }

    public void setGmailFlag(boolean gmailFlag) {
        this.gmailFlag = gmailFlag;
    }

    public boolean isMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(boolean messageFlag) {
        this.messageFlag = messageFlag;
    }

    public boolean isCarrierMailFlag() {
        return carrierMailFlag;
    }

    public void setCarrierMailFlag(boolean carrierFlag) {
        this.carrierMailFlag = carrierFlag;
    }

    public boolean isAlarmFlag() {
        return alarmFlag;
    }

    public void setAlarmFlag(boolean alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public boolean isScheduleFlag() {
        return scheduleFlag;
    }

    public void setScheduleFlag(boolean scheduleFlag) {
        this.scheduleFlag = scheduleFlag;
    }

    public boolean isPedometerFlag() {
        return pedometerFlag;
    }

    public void setPedometerFlag(boolean pedometerFlag) {
        this.pedometerFlag = pedometerFlag;
    }

    public String getFindMeRingtoneUri() {
        return findMeRingtoneUri;
    }

    public void setFindMeRingtoneUri(String findMeRingtoneUri) {
        this.findMeRingtoneUri = findMeRingtoneUri;
    }

    public boolean isTimeSyncFlag() {
        return timeSyncFlag;
    }

    public void setTimeSyncFlag(boolean timeSyncFlag) {
        this.timeSyncFlag = timeSyncFlag;
    }
}
