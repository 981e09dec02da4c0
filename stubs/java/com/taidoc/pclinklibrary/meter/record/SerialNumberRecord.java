// Stand-in for the TaiDoc PCLink library: the serial number a meter reports.
package com.taidoc.pclinklibrary.meter.record;

public class SerialNumberRecord extends AbstractRecord {
    private final String serialNumber;

    public SerialNumberRecord(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
