// Stand-in for the TaiDoc PCLink library: a stored temperature reading, built by a run or test.
package com.taidoc.pclinklibrary.meter.record;

import java.util.Date;

public class TemperatureRecord extends AbstractRecord {
    private final Date measureTime;
    private final double objectTemperatureValue;

    public TemperatureRecord(Date measureTime, double objectTemperatureValue) {
        this.measureTime = measureTime;
        this.objectTemperatureValue = objectTemperatureValue;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public double getObjectTemperatureValue() {
        return objectTemperatureValue;
    }
}
