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
     * getters return it.
     */
    public static final int NCMC_ALERT_NOTIF_TYPE_ALL = 3;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_OFF = 0;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY = 1;
    public static final int NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT = 2;
    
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
        // Returns ALL (3) on every call, whatever was passed to setIncomingCallNotificationStatus.
        return NCMC_ALERT_NOTIF_TYPE_ALL;
    }

    /**
     * The status is expected in the 0..2 range documented on the getter. It is not checked here.
     */
    public void setIncomingCallNotificationStatus(int status) {

    }

    /**
     * @return notification setting for smail
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_OFF}: All notifications OFF
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_ALL_ON}: All notifications ON
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY}: Contacts functions
     */

    public int getIncomingMailNotificationStatus() {
        // Returns ALL (3) on every call. It does not reflect setIncomingMailNotificationStatus.
        return NCMC_ALERT_NOTIF_TYPE_ALL;
    }

    public void setIncomingMailNotificationStatus(int status) {

    }

    /**
     * @return notification setting for Email
     */

    public boolean getEmailNotificationStatus() {
        // Always false. setEmailNotificationStatus does not change what this returns.
        return false;
    }

    public void setEmailNotificationStatus(boolean status) {

    }

    /**
     * @return notification setting for Gmail
     */

    public boolean getGmailNotificationStatus() {
        return false;
    }

    public void setGmailNotificationStatus(boolean status) {

    }

    /**
     * @return notification setting for MMS/SMS
     */

    public boolean getMessageNotificationStatus() {
        return false;
    }

    public void setMessageNotificationStatus(boolean status) {

    }

    /**
     * @return notification setting for Smail
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_OFF}: Off
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY}: Once Only
     * <li> {@value #NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT}: All Accept
     */

    public int getSpModeMailNotificationStatus() {
        // Returns ALL_ON (1). In the SP_ group this getter documents, 1 is the same number as
        // SP_ONCE_ONLY.
        return NCMC_ALERT_NOTIF_TYPE_ALL_ON;
    }

    /**
     * The status is expected to be one of the SP_ values, 0..2. It is not checked here.
     */
    public void setSpModeMailNotificationStatus(int status) {
    }

    /**
     * @return notification setting for Smail MMS
     */

    public boolean getSmailMmsNotificationStatus() {
        // Always false, independent of setSmailMmsNotificationStatus.
        return false;
    }

    public void setSmailMmsNotificationStatus(boolean status) {
    }

    /**
     * @return notification setting for Smail SMS
     */

    public boolean getSmailSmsNotificationStatus() {
        return false;
    }

    public void setSmailSmsNotificationStatus(boolean status) {
    }

    /**
     * @return notification setting for C-mail
     */

    public boolean getCmailNotificationStatus() {
        return false;
    }

    public void setCmailNotificationStatus(boolean status) {

    }

    /**
     * @return notification setting for @mail
     */

    public boolean getAtMailNotificationStatus() {
        return false;
    }

    public void setAtMailNotificationStatus(boolean status) {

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
        // Always false, independent of setAreaMailNotificationStatus.
        return false;
    }

    public void setAreaMailNotificationStatus(boolean status) {

    }

    /**
     * @return notification setting for EEW mail
     */

    public boolean getEewMailNotificationStatus() {
        return false;
    }

    public void setEewMailNotificationStatus(boolean status) {

    }

    /**
     * @return alarm setting for smartphone
     */

    public boolean getAlermNotificationStatus() {
        // Always false, whatever setAlermNotificationStatus received.
        return false;
    }

    public void setAlermNotificationStatus(boolean status) {
    }

    /**
     * @return schedule setting for smartphone
     */

    public boolean getScheduleNotificationStatus() {
        return false;
    }

    public void setScheduleNotificationStatus(boolean status){
    }

    /**
     * @return notification setting for pedometer
     */

    public boolean getPedometerNotificationStatus() {
        return false;
    }

    public void setPedometerNotificationStatus(boolean status) {    
    }

    /**
     * Always false, whatever setIncomingCallNotificationSetting received.
     */
    public boolean getIncomingCallNotificationSetting() {
        return false;
    }

    public void setIncomingCallNotificationSetting(boolean callNotifyEnabled) {
    }


    public boolean getIncomingMailNotificationSetting() {
        return false;
    }

    public void setIncomingMailNotificationSettings(boolean mailNotifyEnabled) {
    }
    

    public boolean getSpModeMailNotificationDialogSettings() {
        return false;
    }

    public void setSpModeMailNotificationDialogSettings(boolean dialog) {
    }
}
