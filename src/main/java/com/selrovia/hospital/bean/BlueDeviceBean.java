package com.selrovia.hospital.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * A paired meter, stored with LitePal. type is the kind of meter (1 血糖仪 ... 6 体重身高仪, see
 * BluetoothDeviceManager), devicetype the upper-cased bluetooth name, isSelect 1 for the meter in use.
 */
public class BlueDeviceBean extends LitePalSupport implements Serializable {

    public int type;
    public String devicetype;
    public String address;
    public String deviceName;
    public String nickName;
    public String serial_number;
    public int isSelect;

    public String getNickName() {
        return nickName;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
