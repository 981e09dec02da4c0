/*
 * Holds one reading as private fields with accessors, plus a nested doctor record. Unlike
 * TemperatureBean, it does not extend LitePalSupport, keeps addtime as a String rather than a
 * Date, and has no patient or bed details. Moving data between the two classes therefore needs
 * explicit conversion.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class TemperatureItemBean {
    private long id;
    private String valuetype;

    /**
     * A String here, while TemperatureBean keeps addtime as a Date, so copying between them needs
     * formatting or parsing.
     */
    private String addtime;

    private String testType;

    private String value;

    private String xinvalue;

    private String xintime;

    private String beizhu;

    private String caozuoren;

    /**
     * bztime and testtime are Date references, and the getters hand back the same objects the
     * setters received.
     */
    private Date bztime;

    private Date testtime;

    /**
     * Null until setDoctor is called. Callers reading the doctor's fields must check for null
     * first.
     */
    private DoctorBean doctor;

    public String getXinvalue() {
        return xinvalue;
    }

    public void setXinvalue(String xinvalue) {
        this.xinvalue = xinvalue;
    }

    public String getXintime() {
        return xintime;
    }

    public void setXintime(String xintime) {
        this.xintime = xintime;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getCaozuoren() {
        return caozuoren;
    }

    public void setCaozuoren(String caozuoren) {
        this.caozuoren = caozuoren;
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
     * Static, so a DoctorBean can be created on its own without an enclosing TemperatureItemBean.
     * It holds two id strings and a name with plain accessors.
     */
    public static class DoctorBean {
        private String doctid;
        private String doctorhisid;
        private String doctname;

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
