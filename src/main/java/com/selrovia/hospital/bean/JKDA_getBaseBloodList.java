/*
 * Carries a patient's hospital admission number and inpatient status for the basic lab-data
 * request.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

/**
 * 获取患者基础化验数据
 */
public class JKDA_getBaseBloodList implements BaseSerializable {
    //住院号
    private String patientno;
    //住院状态 -1：未录入，  1:正常
    private String zystatus;

    public String getPatientno() {
        return patientno;
    }

    public void setPatientno(String patientno) {
        this.patientno = patientno;
    }

    /**
     * Unlike getPatientno, this getter passes the raw field through StringUtils.getString before
     * returning it.
     */
    public String getZystatus() {
        return StringUtils.getString(zystatus);
    }

    public void setZystatus(String zystatus) {
        this.zystatus = zystatus;
    }
}
