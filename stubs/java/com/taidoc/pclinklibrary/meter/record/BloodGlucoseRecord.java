// Stand-in for the TaiDoc PCLink library: a stored blood glucose reading (mg/dL), built by a run or test.
package com.taidoc.pclinklibrary.meter.record;

import java.util.Date;

public class BloodGlucoseRecord extends AbstractRecord {
    private final Date measureTime;
    private final int glucoseValue;

    public BloodGlucoseRecord(Date measureTime, int glucoseValue) {
        this.measureTime = measureTime;
        this.glucoseValue = glucoseValue;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    /**
     * In mg/dL, as the meter reports it.
     */
    public int getGlucoseValue() {
        return glucoseValue;
    }
}
