package android.bluetooth;

import android.content.Context;

/**
 *  Time Setting 
 */
public final class BluetoothExtTimeSetting {
    
    private final Context mContext;

    public BluetoothExtTimeSetting(final Context context) {
        mContext = context;
    }

    /**
     * @return time sync setting status
     */

    public boolean getTimeSyncStatus() {
        // Always false. setTimeSyncStatus does not change it.
        return false;
    }

    public void setTimeSyncStatus(boolean status) {

    }
}
