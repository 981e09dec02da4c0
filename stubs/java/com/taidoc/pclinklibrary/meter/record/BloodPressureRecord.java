// Stand-in for the TaiDoc PCLink library: a stored blood pressure reading, built by a run or test.
package com.taidoc.pclinklibrary.meter.record;

public class BloodPressureRecord extends AbstractRecord {
    private final int systolicValue;
    private final int diastolicValue;
    private final int pulseValue;

    public BloodPressureRecord(int systolicValue, int diastolicValue, int pulseValue) {
        this.systolicValue = systolicValue;
        this.diastolicValue = diastolicValue;
        this.pulseValue = pulseValue;
    }

    public int getSystolicValue() {
        return systolicValue;
    }

    public int getDiastolicValue() {
        return diastolicValue;
    }

    public int getPulseValue() {
        return pulseValue;
    }
}
