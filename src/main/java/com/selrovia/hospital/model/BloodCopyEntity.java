/*
 * Holds a blood pressure reading to be copied, with the same branch, doctor and patient id
 * wrappers and reading ints as BloodAddEntity. It differs by also carrying description and bztime,
 * and by keeping testtime, bztime and testdate as Strings instead of Date. Whatever text is set is
 * kept exactly as given, with no parsing or validation in this class.
 */
package com.selrovia.hospital.model;

/**
 * 说明：复制血压记录实体类
 */

public class BloodCopyEntity {

    private BranchBean branch;
    private int dbpblood;
    private DoctorBean doctor;
    private int lrarm;
    private PatientNumberBean patientNumber;
    private int pulse;
    private int sbpblood;
    private int uploadtype;
    private int valuetype;
    /**
     * An int, like the description column of BloodPreercordDb, so the value can pass between them
     * with no conversion.
     */
    private int description;
    /**
     * Unlike BloodAddEntity these are plain Strings; any format a caller chooses is kept verbatim,
     * and null stays null.
     */
    private String testtime;
    /**
     * bztime has no counterpart in BloodAddEntity.
     */
    private String bztime;
    private String testdate;


    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }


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

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }

    public String getBztime() {
        return bztime;
    }

    public void setBztime(String bztime) {
        this.bztime = bztime;
    }

    public String getTestdate() {
        return testdate;
    }

    public void setTestdate(String testdate) {
        this.testdate = testdate;
    }

    /**
     * These nested beans are separate types from the identically shaped ones in BloodAddEntity, so
     * an instance of one cannot be assigned to the other's field.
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
