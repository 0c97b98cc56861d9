package android.bluetooth;

import android.content.Context;

/**
 * Immediate Alert ext setting
 */
public final class BluetoothExtProximitySetting {
    
    private final Context mContext;

    /**
     * Alert off
     */
    public static final int NCMC_PROXIMITY_ALERT_LEVEL_OFF = 0;

    /**
     * Low alert
     */
    public static final int NCMC_PROXIMITY_ALERT_LEVEL_LOW = 1;

    /**
     * High alert
     */
    public static final int NCMC_PROXIMITY_ALERT_LEVEL_HIGH = 2;

    /** What setAlertLevel was last given, held for every instance; LOW (1) until then. */
    private static int sAlertLevel = NCMC_PROXIMITY_ALERT_LEVEL_LOW;

    public BluetoothExtProximitySetting(final Context context) {
        mContext = context;
    }

    /**
     * @return get alert level
     * <li>{@value #NCMC_PROXIMITY_ALERT_LEVEL_OFF}: alert off
     * <li>{@value #NCMC_PROXIMITY_ALERT_LEVEL_LOW}: low alert
     * <li>{@value #NCMC_PROXIMITY_ALERT_LEVEL_HIGH}: high alert
     */

    public int getAlertLevel() {
        return sAlertLevel;
    }

    /**
     * The level is expected in 0..2, from OFF to HIGH. Values outside that range are not rejected.
     */
    public void setAlertLevel(int level) {
        sAlertLevel = level;
    }
}
