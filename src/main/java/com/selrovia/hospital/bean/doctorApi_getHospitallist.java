/*
 * Holds three text values, dm_id, hospitalname and ksname, as a serializable bean whose accessors
 * store and return them unchanged. Each value is null until set.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class doctorApi_getHospitallist implements Serializable {

    private String dm_id;
    private String hospitalname;
    private String ksname;

    public String getKsname() {
        return ksname;
    }

    public void setKsname(String ksname) {
        this.ksname = ksname;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getDm_id() {
        return dm_id;
    }

    public void setDm_id(String dm_id) {
        this.dm_id = dm_id;
    }
}
