/*
 * Private-field record of one measurement: a value, heart-rate value, value type, test type and
 * times, plus a nested doctor. Accessors read and write fields directly with no conversion or
 * validation, and the default constructor leaves every field null or 0.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class BloodQxygenEntity {

    private long id;
    /**
     * A String here, unlike testtime and bztime, which are Dates; any parsing or formatting of it
     * happens outside this class.
     */
    private String addtime;
    private Date testtime;
    private Date bztime;
    private String value;
    private String heartrateValue;
    private String valuetype;
    private String testType;
    /**
     * Null until setDoctor is called, so readers of getDoctor must handle that.
     */
    private DoctorBean doctor;

    public String getHeartrateValue() {
        return heartrateValue;
    }

    public void setHeartrateValue(String heartrateValue) {
        this.heartrateValue = heartrateValue;
    }

    public Date getBztime() {
        return bztime;
    }

    public void setBztime(Date bztime) {
        this.bztime = bztime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValuetype() {
        return valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getTesttime() {
        // Returns the stored Date itself, so mutating it changes this entity.
        return testtime;
    }

    public void setTesttime(Date testtime) {
        this.testtime = testtime;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    /**
     * Static nested, so a DoctorBean can be created without an enclosing BloodQxygenEntity; it
     * holds doctname, doctid and doctorhisid.
     */
    public static class DoctorBean {
        private String doctname;
        private String doctid;
        private String doctorhisid;

        public String getDoctname() {
            return doctname;
        }

        public void setDoctname(String doctname) {
            this.doctname = doctname;
        }

        public String getDoctid() {
            return doctid;
        }

        public void setDoctid(String doctid) {
            this.doctid = doctid;
        }

        public String getDoctorhisid() {
            return doctorhisid;
        }

        public void setDoctorhisid(String doctorhisid) {
            this.doctorhisid = doctorhisid;
        }
    }
}
