/*
 * Holds one new blood pressure reading together with the ids of the branch, doctor and patient it
 * belongs to. Each of those references is a nested object carrying a single int id rather than a
 * bare int, so the object graph nests them as branch.ksid, doctor.doctid and patientNumber.uid.
 * The reading values are plain ints and the two times are Date values.
 */
package com.selrovia.hospital.model;

import java.util.Date;

/**
 * 说明：新增血压记录实体类
 */

public class BloodAddEntity {

    private BranchBean branch;
    /**
     * Diastolic and systolic values are separate ints; as primitives they read 0 when never set,
     * never null.
     */
    private int dbpblood;
    private DoctorBean doctor;
    private int lrarm;
    private PatientNumberBean patientNumber;
    private int pulse;
    private int sbpblood;
    private int uploadtype;
    private int valuetype;
    /**
     * Kept as Date here, while BloodCopyEntity and BloodPreercordDb keep these times as Strings,
     * so moving a value between them needs an explicit format step.
     */
    private Date testtime;
    private Date testdate;


    public BranchBean getBranch() {
        return branch;
    }

    public void setBranch(BranchBean branch) {
        this.branch = branch;
    }

    public int getDbpblood() {
        return dbpblood;
    }

    public void setDbpblood(int dbpblood) {
        this.dbpblood = dbpblood;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    public int getLrarm() {
        return lrarm;
    }

    public void setLrarm(int lrarm) {
        this.lrarm = lrarm;
    }

    public PatientNumberBean getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(PatientNumberBean patientNumber) {
        this.patientNumber = patientNumber;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public int getSbpblood() {
        return sbpblood;
    }

    public void setSbpblood(int sbpblood) {
        this.sbpblood = sbpblood;
    }

    public int getUploadtype() {
        return uploadtype;
    }

    public void setUploadtype(int uploadtype) {
        this.uploadtype = uploadtype;
    }

    public int getValuetype() {
        return valuetype;
    }

    public void setValuetype(int valuetype) {
        this.valuetype = valuetype;
    }

    public Date getTesttime() {
        return testtime;
    }

    public void setTesttime(Date testtime) {
        this.testtime = testtime;
    }

    public Date getTestdate() {
        return testdate;
    }

    public void setTestdate(Date testdate) {
        this.testdate = testdate;
    }

    /**
     * Each nested bean wraps exactly one int id; a null bean and a bean holding 0 are different
     * states that callers must tell apart.
     */
    public static class BranchBean {

        private int ksid;

        public int getKsid() {
            return ksid;
        }

        public void setKsid(int ksid) {
            this.ksid = ksid;
        }
    }

    public static class DoctorBean {

        private int doctid;

        public int getDoctid() {
            return doctid;
        }

        public void setDoctid(int doctid) {
            this.doctid = doctid;
        }
    }

    public static class PatientNumberBean {

        private int uid;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
