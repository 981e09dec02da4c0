package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * One hospital stay of a patient: the hospital, the doctor, admission and discharge time, and
 * nowzt, the current state (an index into MyConstant.zystatus).
 */
public class PatientHospitalList {
    private String uhid;
    private int nowzt;
    private Date addtime;
    private Date outhostime;
    private HospitalBean hospital;
    private DoctorBean doctor;

    public String getUhid() {
        return uhid;
    }

    public int getNowzt() {
        return nowzt;
    }

    public Date getAddtime() {
        return addtime;
    }

    public Date getOuthostime() {
        return outhostime;
    }

    public HospitalBean getHospital() {
        return hospital;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public static class HospitalBean {
        private String hospitalid;
        private String hospitalname;

        public String getHospitalid() {
            return hospitalid;
        }

        public String getHospitalname() {
            return hospitalname;
        }
    }

    public static class DoctorBean {
        private String doctname;

        public String getDoctname() {
            return doctname;
        }
    }
}
