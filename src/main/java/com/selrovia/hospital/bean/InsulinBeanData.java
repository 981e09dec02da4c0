/*
 * Holds one patient's insulin record: identity and location fields, a doctor, a subtype, an
 * insulin name and value, a BloodSugarBean and eight InsulinReservation lists in two sets of four.
 * The full constructor fills the patient, doctor, insulin and first list set, and leaves ids,
 * times and the reservation lists null or zero. The counters valueNum, maxValueNum and isCommit
 * start at 0 under both constructors.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.List;

public class InsulinBeanData implements Serializable {

    public int valueNum;
    public int maxValueNum;
    public int isCommit;

    public long id;
    public int uid;
    public String uhid;
    public long baseId;
    public long testtimeLong;
    public long addtimeLong;
    public int addsf;

    public String doctid;
    public String doctname;
    public String hospitalid;
    public String ksid;

    public String createId;
    public String createName;
    public String inhosnumber;
    public String bednumber;
    public String patientName;

    public int subtype;
    public String insulinValue;
    public String insulinName;
    public BloodSugarBean bloodSugar;
    public List<InsulinReservation> insulinZao;
    public List<InsulinReservation> insulinZhong;
    public List<InsulinReservation> insulinWan;
    public List<InsulinReservation> insulinShui;

    public List<InsulinReservation> insulinReservationZao;
    public List<InsulinReservation> insulinReservationZhong;
    public List<InsulinReservation> insulinReservationWan;
    public List<InsulinReservation> insulinReservationShui;


    public InsulinBeanData() {
        isCommit = 0;
        valueNum = 0;
        maxValueNum = 0;
    }

    /**
     * The four lists and bloodSugar are stored by reference, so later changes the caller makes to
     * them show up in this bean. insulinValue starts as an empty string rather than null.
     */
    public InsulinBeanData(int uid, String bednumber, String patientName, String doctname, int subtype, String insulinName, BloodSugarBean bloodSugar, List<InsulinReservation> zao, List<InsulinReservation> zhong, List<InsulinReservation> wan, List<InsulinReservation> shui) {
        isCommit = 0;
        this.valueNum = 0;
        this.maxValueNum = 0;
        this.uid = uid;
        this.bednumber = bednumber;
        this.patientName = patientName;
        this.doctname = doctname;
        this.subtype = subtype;
        this.insulinValue = "";
        this.insulinName = insulinName;
        this.bloodSugar = bloodSugar;
        this.insulinZao = zao;
        this.insulinZhong = zhong;
        this.insulinWan = wan;
        this.insulinShui = shui;
    }

    /**
     * Static, so a BloodSugarBean can be built and serialized on its own. Its value is a double,
     * unlike the outer bean's string insulinValue.
     */
    public static class BloodSugarBean implements Serializable {

        private int id;
        private int subtype;
        private double bloodSugarValue;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }

        public double getBloodSugarValue() {
            return bloodSugarValue;
        }

        public void setBloodSugarValue(double bloodSugarValue) {
            this.bloodSugarValue = bloodSugarValue;
        }
    }
}
