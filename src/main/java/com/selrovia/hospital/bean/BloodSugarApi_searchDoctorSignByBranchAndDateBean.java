/*
 * A record with an id, three dates, content, a doctor and a patient-stay reference; the copying
 * constructor rebuilds the nested doctor and PatientInHospital from another instance.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class BloodSugarApi_searchDoctorSignByBranchAndDateBean   implements BaseSerializable{

    public String id;
    public Date signDate;
    public Date saveTime;
    public Date stoptime;
    public String content;
    public doctor doctor;
    public PatientInHospital patientInHospital;

    public BloodSugarApi_searchDoctorSignByBranchAndDateBean() {

    }

    /**
     * Dates and content are shared by reference, but doctor and patientInHospital are new objects;
     * both must be non-null in bean or the nested constructors throw NullPointerException.
     */
    public BloodSugarApi_searchDoctorSignByBranchAndDateBean(BloodSugarApi_searchDoctorSignByBranchAndDateBean bean) {

        this.id = bean.id;
        this.signDate = bean.signDate;
        this.saveTime = bean.saveTime;
        this.stoptime = bean.stoptime;
        this.content = bean.content;
        this.doctor = new doctor(bean.doctor);
        this.patientInHospital = new PatientInHospital(bean.patientInHospital);
    }

    /**
     * Nested doctor and PatientInHospital do not override toString, so they print as class name
     * plus hash code.
     */
    @Override
    public String toString() {
        return "BloodSugarApi_searchDoctorSignByBranchAndDateBean{" +
                "id='" + id + '\'' +
                ", signDate=" + signDate +
                ", saveTime=" + saveTime +
                ", stoptime=" + stoptime +
                ", content='" + content + '\'' +
                ", doctor=" + doctor +
                ", patientInHospital=" + patientInHospital +
                '}';
    }

    public class doctor{
        public String doctid;
        public String doctname;

        public doctor() {
        }
        public doctor(doctor bean) {
            this.doctid = bean.doctid;
            this.doctname = bean.doctname;
        }
    }
    /**
     * Has only the copying constructor, so every instance starts from another PatientInHospital.
     */
    public class PatientInHospital {
        public String uhid;
        public String inhosnumber;
        public String bednumber;

        public PatientInHospital(PatientInHospital bean) {
            this.uhid = bean.uhid;
            this.inhosnumber = bean.inhosnumber;
            this.bednumber = bean.bednumber;
        }
    }
}
