/*
 * Holds one serializable record in public fields: ids, two long times, hospital and ksid text, a
 * name, a bednumber and int type, shenfen, delflag and nobell values. Its toString prints every
 * field except delflag.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class EattingMsg implements Serializable {



    public int eatid;
    public String uid;
    public String uhid;
    /**
     * eattime and remindertime are longs with no unit conversion here; toString prints the raw
     * numbers.
     */
    public long eattime;
    public long remindertime;
    public String hospitalid;
    public String ksid;
    public String isnew;
    public String name;
    public int bednumber;
    public int type;
    public int shenfen;

    public String addid;
    public int delflag;
    public int nobell;

    @Override
    public String toString() {
        return "EattingMsg{" +
                "eatid=" + eatid +
                ", uid='" + uid + '\'' +
                ", uhid='" + uhid + '\'' +
                ", eattime=" + eattime +
                ", remindertime=" + remindertime +
                ", hospitalid='" + hospitalid + '\'' +
                ", ksid='" + ksid + '\'' +
                ", isnew='" + isnew + '\'' +
                ", name='" + name + '\'' +
                ", bednumber=" + bednumber +
                ", type=" + type +
                ", shenfen=" + shenfen +
                ", addid='" + addid + '\'' +
                ", nobell='" + nobell + '\'' +
                '}';
    }
}
