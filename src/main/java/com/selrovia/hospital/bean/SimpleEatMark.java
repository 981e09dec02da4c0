/*
 * Serializable record of uhid, addsf, doctId and an eatTime Date.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

public class SimpleEatMark implements Serializable{
    public String uhid;
    public String addsf;
    public String doctId;
    public Date eatTime;


    /**
     * Wraps timeStamp in a Date, which reads it as milliseconds since the epoch.
     */
    public SimpleEatMark(String uhid, String addsf, String doctId, long timeStamp ) {
        this.uhid = uhid;
        this.addsf = addsf;
        this.doctId = doctId;
        this.eatTime = new Date(timeStamp);
    }
}
