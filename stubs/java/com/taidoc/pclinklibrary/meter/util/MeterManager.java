// Stand-in for the TaiDoc PCLink library: finds the meter on a connection. The meter in range is the one a run or test sets.
package com.taidoc.pclinklibrary.meter.util;

import com.taidoc.pclinklibrary.connection.AndroidBluetoothConnection;
import com.taidoc.pclinklibrary.meter.AbstractMeter;

public class MeterManager {
    private static volatile AbstractMeter meterInRange;

    /**
     * Puts a meter in range of the phone, or takes it away with null.
     */
    public static void setMeterInRange(AbstractMeter meter) {
        meterInRange = meter;
    }

    public static AbstractMeter getMeterInRange() {
        return meterInRange;
    }

    /**
     * Returns null when the connection is not linked to a meter.
     */
    public static AbstractMeter detectConnectedMeter(AndroidBluetoothConnection connection) {
        if (connection == null || connection.getState() != AndroidBluetoothConnection.STATE_CONNECTED) {
            return null;
        }
        return meterInRange;
    }
}
