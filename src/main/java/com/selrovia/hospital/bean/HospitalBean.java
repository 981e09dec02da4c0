/*
 * Pairs a hospitalid with a hospitalname, both set in the constructor, and prints them in
 * toString. It has no no-argument constructor.
 */
package com.selrovia.hospital.bean;

public class HospitalBean {
    public String hospitalid;
    public String hospitalname;

    public HospitalBean(String hospitalid, String hospitalname) {
        this.hospitalid = hospitalid;
        this.hospitalname = hospitalname;
    }

    @Override
    public String toString() {
        return "HospitalBean{" +
                "hospitalid='" + hospitalid + '\'' +
                ", hospitalname='" + hospitalname + '\'' +
                '}';
    }
}
