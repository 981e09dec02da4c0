// Stand-in for the TaiDoc PCLink library: a connected meter. A run or test builds one with its serial number and stored records.
package com.taidoc.pclinklibrary.meter;

import com.taidoc.pclinklibrary.constant.PCLinkLibraryEnum;
import com.taidoc.pclinklibrary.meter.record.AbstractRecord;
import com.taidoc.pclinklibrary.meter.record.SerialNumberRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractMeter {
    private final SerialNumberRecord serialNumberRecord;
    private final List<AbstractRecord> storageRecords;

    /**
     * storageRecords[0] is the newest record, the one read as index 0.
     */
    protected AbstractMeter(String serialNumber, AbstractRecord... storageRecords) {
        this.serialNumberRecord = new SerialNumberRecord(serialNumber);
        this.storageRecords = new ArrayList<AbstractRecord>(Arrays.asList(storageRecords));
    }

    public SerialNumberRecord getSerialNumberRecord() {
        return serialNumberRecord;
    }

    /**
     * The stand-in keeps one user's records, so user is not used. An index past the stored
     * records throws IndexOutOfBoundsException.
     */
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user) {
        return storageRecords.get(index);
    }

    /**
     * Nothing to switch off in the stand-in.
     */
    public void turnOffMeterOrBluetooth(int mode) {
    }
}
