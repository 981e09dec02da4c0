package com.selrovia.hospital.bean;

/**
 * Holds one medication time for a patient record, keyed by an integer uhid and a string doctor id,
 * through plain getters and setters.
 */
public class MedicationTimeItem {


    private String doctId;
    private String medicationTime;
    private int uhid;

    public int getUhid() {
        return uhid;
    }

    public void setUhid(int uhid) {
        this.uhid = uhid;
    }




    public String getDoctId() {
        return doctId;
    }

    public void setDoctId(String doctId) {
        this.doctId = doctId;
    }

    public String getMedicationTime() {
        return medicationTime;
    }

    public void setMedicationTime(String medicationTime) {
        this.medicationTime = medicationTime;
    }
}
