/*
 * Carries one entry of a pre-record list as a tree. The top level holds bednumber, uhid,
 * wandaihao, inhosnumber and two references, the doctor and the patient. The patient bean holds
 * personal details plus a list of readings, and a separate MedicationTime bean holds its own uhid,
 * an id and two time strings. Getters for sex, age, patientHISId, saveTime and the medicationTime
 * text pass the stored value through StringUtils.getString, while every other getter returns its
 * field unchanged. Readings keep their dates as Date objects.
 */
package com.selrovia.hospital.model;

import com.selrovia.hospital.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 说明：预记录列表数据实体类
 */

public class BloodprerecordEntity {

    /**
     * This is the MedicationTime bean, not a time value; the time text comes from
     * getMedicationTime on that bean.
     */
    private MedicationTime medicationTime;
    private String bednumber;
    private DoctorBean doctor;
    private PatientNumberBean patientNumber;
    /**
     * uhid appears here and again inside MedicationTime; the two are separate fields, and nothing
     * here keeps them equal.
     */
    private int uhid;
    private String wandaihao;
    private String inhosnumber;

    public MedicationTime getMedicationTime() {
        return medicationTime;
    }

    public void setMedicationTime(MedicationTime medicationTime) {
        this.medicationTime = medicationTime;
    }

    public String getBednumber() {
        return bednumber;
    }

    public void setBednumber(String bednumber) {
        this.bednumber = bednumber;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    public PatientNumberBean getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(PatientNumberBean patientNumber) {
        this.patientNumber = patientNumber;
    }

    public int getUhid() {
        return uhid;
    }

    public void setUhid(int uhid) {
        this.uhid = uhid;
    }

    public String getWandaihao() {
        return wandaihao;
    }

    public void setWandaihao(String wandaihao) {
        this.wandaihao = wandaihao;
    }


    public String getInhosnumber() {
        return inhosnumber;
    }

    public void setInhosnumber(String inhosnumber) {
        this.inhosnumber = inhosnumber;
    }

    /**
     * Unlike the single-id doctor beans of the add and copy entities, this one also carries the
     * doctor's name and role.
     */
    public static class DoctorBean {

        private int doctid;
        private String doctname;
        private int doctrole;

        public int getDoctid() {
            return doctid;
        }

        public void setDoctid(int doctid) {
            this.doctid = doctid;
        }

        public String getDoctname() {
            return doctname;
        }

        public void setDoctname(String doctname) {
            this.doctname = doctname;
        }

        public int getDoctrole() {
            return doctrole;
        }

        public void setDoctrole(int doctrole) {
            this.doctrole = doctrole;
        }
    }

    /**
     * The patient bean also holds the readings, so a reading is reached through the entry, then
     * patientNumber, then bloodPressures, then an item of that list.
     */
    public static class PatientNumberBean {

        private String age;
        private String patientHISId;
        private String sex;
        private String name;
        private int uid;
        /**
         * Returned as stored, so it is null when never set and needs a check before iterating; an
         * empty list yields no readings.
         */
        private List<BloodPressuresBean> bloodPressures;

        /**
         * StringUtils.getString is applied on read only; the setter stores the raw value, so the
         * field itself still holds whatever was set, including null.
         */
        public String getSex() {
            return StringUtils.getString(sex);
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAge() {
            return StringUtils.getString(age);
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPatientHISId() {
            return StringUtils.getString(patientHISId);
        }

        public void setPatientHISId(String patientHISId) {
            this.patientHISId = patientHISId;
        }

        /**
         * Returned without StringUtils.getString, unlike sex, age and patientHISId, so it comes
         * back exactly as set, null included.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public List<BloodPressuresBean> getBloodPressures() {
            return bloodPressures;
        }

        public void setBloodPressures(List<BloodPressuresBean> bloodPressures) {
            this.bloodPressures = bloodPressures;
        }

        /**
         * A reading's fields largely match BloodPreercordDb's columns, but bztime, testdate and
         * testtime are Date here and String there. There is no uid, doctor or bed field; those sit
         * on the enclosing patient bean and the outer entity.
         */
        public static class BloodPressuresBean {

            private String addName;

            public String getAddName() {
                return addName;
            }

            public void setAddName(String addName) {
                this.addName = addName;
            }

            /**
             * addtime is a String while bztime, testdate and testtime are Date, so the two kinds
             * need different handling when formatted or compared.
             */
            private String addtime;
            /**
             * Defaults to 0 when never set, unlike BloodPreercordDb, whose bpid starts at -1.
             */
            private int bpid;
            private int dbpblood;
            private String dbpcankao;
            private int dbpstatus;
            private int delflag;
            private int lrarm;
            private Date bztime;
            private int pulse;
            private int sbpblood;
            private String sbpcankao;
            private int sbpstatus;
            private Date testdate;
            private Date testtime;
            private int uploadtype;
            private int valuetype;
            /**
             * An int, matching the int description kept in BloodCopyEntity and BloodPreercordDb.
             */
            private int description;

            public int getDescription() {
                return description;
            }

            public void setDescription(int description) {
                this.description = description;
            }

            public String getAddtime() {
                return addtime;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }

            public int getBpid() {
                return bpid;
            }

            public void setBpid(int bpid) {
                this.bpid = bpid;
            }

            public int getDbpblood() {
                return dbpblood;
            }

            public void setDbpblood(int dbpblood) {
                this.dbpblood = dbpblood;
            }

            public String getDbpcankao() {
                return dbpcankao;
            }

            public void setDbpcankao(String dbpcankao) {
                this.dbpcankao = dbpcankao;
            }

            public int getDbpstatus() {
                return dbpstatus;
            }

            public void setDbpstatus(int dbpstatus) {
                this.dbpstatus = dbpstatus;
            }

            public int getDelflag() {
                return delflag;
            }

            public void setDelflag(int delflag) {
                this.delflag = delflag;
            }

            public int getLrarm() {
                return lrarm;
            }

            public void setLrarm(int lrarm) {
                this.lrarm = lrarm;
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

            public String getSbpcankao() {
                return sbpcankao;
            }

            public void setSbpcankao(String sbpcankao) {
                this.sbpcankao = sbpcankao;
            }

            public int getSbpstatus() {
                return sbpstatus;
            }

            public void setSbpstatus(int sbpstatus) {
                this.sbpstatus = sbpstatus;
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

            public Date getTestdate() {
                return testdate;
            }

            public void setTestdate(Date testdate) {
                this.testdate = testdate;
            }

            public Date getTesttime() {
                return testtime;
            }

            public void setTesttime(Date testtime) {
                this.testtime = testtime;
            }

            public Date getBztime() {
                return bztime;
            }

            public void setBztime(Date bztime) {
                this.bztime = bztime;
            }
        }
    }

    /**
     * A separate bean that repeats uhid by value only. saveTime and medicationTime are Strings
     * filtered through StringUtils.getString on read, while uhid and id are returned as stored.
     */
    public static class MedicationTime {

        private int uhid;
        private String saveTime;
        private int id;
        private String medicationTime;

        public int getUhid() {
            return uhid;
        }

        public void setUhid(int uhid) {
            this.uhid = uhid;
        }

        public String getSaveTime() {
            return StringUtils.getString(saveTime);
        }

        public void setSaveTime(String saveTime) {
            this.saveTime = saveTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Shares its name with the outer getter: on BloodprerecordEntity getMedicationTime returns
         * this bean, and here it returns the String.
         */
        public String getMedicationTime() {
            return StringUtils.getString(medicationTime);
        }

        public void setMedicationTime(String medicationTime) {
            this.medicationTime = medicationTime;
        }
    }
}
