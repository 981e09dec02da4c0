/*
 * Holds a department's id and name plus a nested HospitalBean that carries only the hospital's id;
 * every field is read through getters alone.
 */
package com.selrovia.hospital.bean;

/**
 * A department (科室) and the hospital it belongs to.
 */
public class DepartmentBean {
    private int ksid;
    private String ksname;
    private HospitalBean hospital;

    public int getKsid() {
        return ksid;
    }

    public String getKsname() {
        return ksname;
    }

    public HospitalBean getHospital() {
        return hospital;
    }

    public static class HospitalBean {
        private int hospitalid;

        public int getHospitalid() {
            return hospitalid;
        }
    }
}
