package android.bluetooth;

import android.content.Context;

/**
 *  Time Setting 
 */
public final class BluetoothExtTimeSetting {
    
    /** What setTimeSyncStatus was last given, held for every instance; false until then. */
    private static boolean sTimeSyncStatus = false;

    private final Context mContext;

    public BluetoothExtTimeSetting(final Context context) {
        mContext = context;
    }

    /**
     * @return time sync setting status
     */

    public boolean getTimeSyncStatus() {
        return sTimeSyncStatus;
    }

    public void setTimeSyncStatus(boolean status) {
        sTimeSyncStatus = status;
    }
}
