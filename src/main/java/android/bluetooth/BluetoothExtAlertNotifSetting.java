package android.bluetooth;

import android.content.Context;

/**
 * Alert notification ext setting
 */
public final class BluetoothExtAlertNotifSetting {

    /**
     * These groups share numbers. SELECT_ONLY equals ALL_ON (1), and the SP_ values reuse 0..2, so
     * a bare int cannot show which group it belongs to. Compare each value only against the group
     * its method documents.
     */
    public static final int NCMC_ALERT_NOTIF_TYPE_ALL_OFF = 0;
    public static final int NCMC_ALERT_NOTIF_TYPE_ALL_ON = 1;
    public static final int NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY = 2;
    public static final int NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY = 1;
    /**
     * ALL is 3, which lies outside the 0..2 listed for the call and mail getters, yet those
     * getters start at it.
     */
    public static final int NCMC_ALERT_NOTIF_TYPE_ALL = 3;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_OFF = 0;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY = 1;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT = 2;
    
    /**
     * What each setter was last given, held for every instance (the app makes a new one for each
     * call). Each starts from the value the getter gave before anything was set.
     */
    private static int sIncomingCallNotificationStatus = NCMC_ALERT_NOTIF_TYPE_ALL;
    private static int sIncomingMailNotificationStatus = NCMC_ALERT_NOTIF_TYPE_ALL;
    private static boolean sEmailNotificationStatus = false;
    private static boolean sGmailNotificationStatus = false;
    private static boolean sMessageNotificationStatus = false;
    private static int sSpModeMailNotificationStatus = NCMC_ALERT_NOTIF_TYPE_ALL_ON;
    private static boolean sSmailMmsNotificationStatus = false;
    private static boolean sSmailSmsNotificationStatus = false;
    private static boolean sCmailNotificationStatus = false;
    private static boolean sAtMailNotificationStatus = false;
    private static boolean sAreaMailNotificationStatus = false;
    private static boolean sEewMailNotificationStatus = false;
    private static boolean sAlermNotificationStatus = false;
    private static boolean sScheduleNotificationStatus = false;
    private static boolean sPedometerNotificationStatus = false;
    private static boolean sIncomingCallNotificationSetting = false;
    private static boolean sIncomingMailNotificationSetting = false;
    private static boolean sSpModeMailNotificationDialogSettings = false;

    private final Context mContext;

    public BluetoothExtAlertNotifSetting(final Context context) {
        mContext = context;
    }

    /**
     * @return notification setting for phone
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_OFF}: All notifications OFF
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_ON}: All notifications ON
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY}: Contacts functions
     */

    public int getIncomingCallNotificationStatus() {
        return sIncomingCallNotificationStatus;
    }

    /**
     * The status is expected in the 0..2 range documented on the getter. It is not checked here.
     */
    public void setIncomingCallNotificationStatus(int status) {
        sIncomingCallNotificationStatus = status;
    }

    /**
     * @return notification setting for smail
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_OFF}: All notifications OFF
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_ON}: All notifications ON
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY}: Contacts functions
     */

    public int getIncomingMailNotificationStatus() {
        return sIncomingMailNotificationStatus;
    }

    public void setIncomingMailNotificationStatus(int status) {
        sIncomingMailNotificationStatus = status;
    }

    /**
     * @return notification setting for Email
     */

    public boolean getEmailNotificationStatus() {
        return sEmailNotificationStatus;
    }

    public void setEmailNotificationStatus(boolean status) {
        sEmailNotificationStatus = status;
    }

    /**
     * @return notification setting for Gmail
     */

    public boolean getGmailNotificationStatus() {
        return sGmailNotificationStatus;
    }

    public void setGmailNotificationStatus(boolean status) {
        sGmailNotificationStatus = status;
    }

    /**
     * @return notification setting for MMS/SMS
     */

    public boolean getMessageNotificationStatus() {
        return sMessageNotificationStatus;
    }

    public void setMessageNotificationStatus(boolean status) {
        sMessageNotificationStatus = status;
    }

    /**
     * @return notification setting for Smail
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_OFF}: Off
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY}: Once Only
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT}: All Accept
     */

    public int getSpModeMailNotificationStatus() {
        // Starts at ALL_ON (1). In the SP_ group this getter documents, 1 is the same number as
        // SP_ONCE_ONLY.
        return sSpModeMailNotificationStatus;
    }

    /**
     * The status is expected to be one of the SP_ values, 0..2. It is not checked here.
     */
    public void setSpModeMailNotificationStatus(int status) {
        sSpModeMailNotificationStatus = status;
    }

    /**
     * @return notification setting for Smail MMS
     */

    public boolean getSmailMmsNotificationStatus() {
        return sSmailMmsNotificationStatus;
    }

    public void setSmailMmsNotificationStatus(boolean status) {
        sSmailMmsNotificationStatus = status;
    }

    /**
     * @return notification setting for Smail SMS
     */

    public boolean getSmailSmsNotificationStatus() {
        return sSmailSmsNotificationStatus;
    }

    public void setSmailSmsNotificationStatus(boolean status) {
        sSmailSmsNotificationStatus = status;
    }

    /**
     * @return notification setting for C-mail
     */

    public boolean getCmailNotificationStatus() {
        return sCmailNotificationStatus;
    }

    public void setCmailNotificationStatus(boolean status) {
        sCmailNotificationStatus = status;
    }

    /**
     * @return notification setting for @mail
     */

    public boolean getAtMailNotificationStatus() {
        return sAtMailNotificationStatus;
    }

    public void setAtMailNotificationStatus(boolean status) {
        sAtMailNotificationStatus = status;
    }
    /**
     * This takes an int, unlike the per-mail boolean setters above.
     */
    public void setAllMailNotificationStatus(int sps) {

	}

    /**
     * @return notification setting for AREA mail
     */

    public boolean getAreaMailNotificationStatus() {
        return sAreaMailNotificationStatus;
    }

    public void setAreaMailNotificationStatus(boolean status) {
        sAreaMailNotificationStatus = status;
    }

    /**
     * @return notification setting for EEW mail
     */

    public boolean getEewMailNotificationStatus() {
        return sEewMailNotificationStatus;
    }

    public void setEewMailNotificationStatus(boolean status) {
        sEewMailNotificationStatus = status;
    }

    /**
     * @return alarm setting for smartphone
     */

    public boolean getAlermNotificationStatus() {
        return sAlermNotificationStatus;
    }

    public void setAlermNotificationStatus(boolean status) {
        sAlermNotificationStatus = status;
    }

    /**
     * @return schedule setting for smartphone
     */

    public boolean getScheduleNotificationStatus() {
        return sScheduleNotificationStatus;
    }

    public void setScheduleNotificationStatus(boolean status){
        sScheduleNotificationStatus = status;
    }

    /**
     * @return notification setting for pedometer
     */

    public boolean getPedometerNotificationStatus() {
        return sPedometerNotificationStatus;
    }

    public void setPedometerNotificationStatus(boolean status) {    
        sPedometerNotificationStatus = status;
    }

    /**
     * False until setIncomingCallNotificationSetting is given a value.
     */
    public boolean getIncomingCallNotificationSetting() {
        return sIncomingCallNotificationSetting;
    }

    public void setIncomingCallNotificationSetting(boolean callNotifyEnabled) {
        sIncomingCallNotificationSetting = callNotifyEnabled;
    }


    public boolean getIncomingMailNotificationSetting() {
        return sIncomingMailNotificationSetting;
    }

    public void setIncomingMailNotificationSettings(boolean mailNotifyEnabled) {
        sIncomingMailNotificationSetting = mailNotifyEnabled;
    }
    

    public boolean getSpModeMailNotificationDialogSettings() {
        return sSpModeMailNotificationDialogSettings;
    }

    public void setSpModeMailNotificationDialogSettings(boolean dialog) {
        sSpModeMailNotificationDialogSettings = dialog;
    }
}
