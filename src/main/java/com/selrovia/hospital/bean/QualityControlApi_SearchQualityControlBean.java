/*
 * Four public fields and no behavior; only qualityControlDate is a Date, the rest are Strings.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class QualityControlApi_SearchQualityControlBean {

    public String ksname;

    public String machineSeq;
    public Date qualityControlDate;
    public String qualityControlLevel;
}
