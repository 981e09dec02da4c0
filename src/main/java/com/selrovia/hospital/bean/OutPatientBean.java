/*
 * Models one referral as a tree of Serializable beans, so the whole record, nested objects
 * included, can go into a Bundle or Intent as one Serializable extra. The sending and receiving
 * sides reuse the same nested types: both hospitals are OriginateHospitalBean and both departments
 * are ReceiveBranchBean. Only addTime, the patient and the stay can be replaced after the record
 * is built; the other top-level fields are read through getters alone.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 转诊记录: one referral between hospitals, with the patient, his stay, and the sending and
 * receiving side. zzType 0 待住院, 1 接受转诊, 2 拒绝转诊.
 */
public class OutPatientBean implements Serializable {

    private int id;
    /**
     * Referral outcome using the three zzType values named above; zzStatus is kept alongside it,
     * and this class defines no values for that one.
     */
    private int zzType;
    private int zzStatus;
    private Date addTime;
    private Date inhostime;
    /**
     * Unlike addTime and inhostime this time is a plain long rather than a Date, so any display
     * must convert it first.
     */
    private long dealTime;
    private PatientNumberBean patientNumber;// 病人信息
    private PatientInHospitalBean patientInHospital;// 住院信息
    /**
     * Same type as receiveHospital: each side is described only by a hospital name, with no id.
     */
    private OriginateHospitalBean originateHospital;// 发出医院
    /**
     * Typed ReceiveBranchBean although it is the sending department; both departments share that
     * id-and-name shape.
     */
    private ReceiveBranchBean originateBranch;// 发出科室
    private OriginateDoctorBean originateDoctor;// 发出医生
    private OriginateHospitalBean receiveHospital;// 接收医院
    private ReceiveBranchBean receiveBranch;// 接收科室

    public int getId() {
        return id;
    }

    public int getZzType() {
        return zzType;
    }

    public int getZzStatus() {
        return zzStatus;
    }

    public Date getAddTime() {
        return addTime;
    }

    /**
     * One of only three top-level setters, with setPatientNumber and setPatientInHospital.
     */
    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getInhostime() {
        return inhostime;
    }

    public long getDealTime() {
        return dealTime;
    }

    public PatientNumberBean getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(PatientNumberBean patientNumber) {
        this.patientNumber = patientNumber;
    }

    public PatientInHospitalBean getPatientInHospital() {
        return patientInHospital;
    }

    public void setPatientInHospital(PatientInHospitalBean patientInHospital) {
        this.patientInHospital = patientInHospital;
    }

    public OriginateHospitalBean getOriginateHospital() {
        return originateHospital;
    }

    public ReceiveBranchBean getOriginateBranch() {
        return originateBranch;
    }

    public OriginateDoctorBean getOriginateDoctor() {
        return originateDoctor;
    }

    public OriginateHospitalBean getReceiveHospital() {
        return receiveHospital;
    }

    public ReceiveBranchBean getReceiveBranch() {
        return receiveBranch;
    }

    /**
     * Must stay Serializable like the outer class; a field of a type that is not serializable
     * would make writing the whole OutPatientBean fail with NotSerializableException. Age, sex and
     * the three type fields are strings, so any arithmetic on them needs parsing first. uid,
     * zhuZhi, shenFenZheng and jinJiLianXiRen have no setters.
     */
    public static class PatientNumberBean implements Serializable {
        private int uid;
        private String username;
        private String name;
        private String sex;
        private String age;
        private String mobile;
        private String zhuZhi;
        private String shenFenZheng;
        private String jinJiLianXiRen;
        private String oldtype;
        private String bloodtype;
        private String presstype;

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getZhuZhi() {
            return zhuZhi;
        }

        public String getShenFenZheng() {
            return shenFenZheng;
        }

        public String getJinJiLianXiRen() {
            return jinJiLianXiRen;
        }

        public String getOldtype() {
            return oldtype;
        }

        public void setOldtype(String oldtype) {
            this.oldtype = oldtype;
        }

        public String getBloodtype() {
            return bloodtype;
        }

        public void setBloodtype(String bloodtype) {
            this.bloodtype = bloodtype;
        }

        public String getPresstype() {
            return presstype;
        }

        public void setPresstype(String presstype) {
            this.presstype = presstype;
        }
    }

    /**
     * The stay is identified by the int uhid; the admission number and bed are strings that can be
     * replaced.
     */
    public static class PatientInHospitalBean implements Serializable {
        private int uhid;
        private String inhosnumber;
        private String bednumber;

        public int getUhid() {
            return uhid;
        }

        public String getInhosnumber() {
            return inhosnumber;
        }

        public void setInhosnumber(String inhosnumber) {
            this.inhosnumber = inhosnumber;
        }

        public String getBednumber() {
            return bednumber;
        }

        public void setBednumber(String bednumber) {
            this.bednumber = bednumber;
        }
    }

    /**
     * Used for both the sending and the receiving department, each giving an int id and a name.
     */
    public static class ReceiveBranchBean implements Serializable {
        private int ksid;
        private String ksname;

        public int getKsid() {
            return ksid;
        }

        public String getKsname() {
            return ksname;
        }
    }

    /**
     * Carries only the hospital's name, for either side of the referral.
     */
    public static class OriginateHospitalBean implements Serializable {
        private String hospitalname;

        public String getHospitalname() {
            return hospitalname;
        }
    }

    /**
     * The sending doctor as an int id and a display name.
     */
    public static class OriginateDoctorBean implements Serializable {
        private int doctid;
        private String doctname;

        public int getDoctid() {
            return doctid;
        }

        public String getDoctname() {
            return doctname;
        }
    }
}
