/*
 * Holds one insulin pump record for a patient: eight base rates, beforeMorning, beforeNoon and
 * beforedinner values, three timed supplements, an editing doctor, an edit time and an execution
 * status. One constructor builds the patient and doctor parts from an InsulinBeanData.
 * setInsulinPump then overlays the pump values from another record, so a bean built that way keeps
 * its patient and doctor while taking the other record's settings.
 */
package com.selrovia.hospital.bean;

import java.util.Date;


public class InsulinPumpApi_searchInsulinPumpByDateBean implements BaseSerializable {


    public String id;
    public PatientInHospital patientInHospital;
    public String baseRate1;
    public String baseRate2;
    public String baseRate3;
    public String baseRate4;
    public String baseRate5;
    public String baseRate6;
    public String baseRate7;
    public String baseRate8;
    public String beforeMorning;
    public String beforeNoon;
    public String beforedinner;
    public Date supplementTime1;
    public String supplementValue1;
    public Date supplementTime2;
    public String supplementValue2;
    public Date supplementTime3;
    public String supplementValue3;
    public EditDoctor editDoctor;
    public Date editTime;
    public String executionstatus;

    public int isInsulinPum;
    public String tvDate;

    public InsulinPumpApi_searchInsulinPumpByDateBean() {
    }

    /**
     * Copies only bednumber, uid, uhid, patient name, doctid and doctname; id, rates, times,
     * isInsulinPum and tvDate stay null or 0. The nested objects are created with this bean as
     * their enclosing instance.
     */
    public InsulinPumpApi_searchInsulinPumpByDateBean(InsulinBeanData insulinBeanData) {
        patientInHospital = new PatientInHospital();
        patientInHospital.bednumber = insulinBeanData.bednumber;
        patientInHospital.patientNumber = new PatientNumber();
        patientInHospital.patientNumber.uid = insulinBeanData.uid;
        patientInHospital.patientNumber.uhid = insulinBeanData.uhid;
        patientInHospital.patientNumber.name = insulinBeanData.patientName;

        editDoctor = new EditDoctor();
        editDoctor.doctid = insulinBeanData.doctid;
        editDoctor.doctname = insulinBeanData.doctname;
    }

    /**
     * Copies the id, rates, before values, supplements, editTime and executionstatus, but not
     * patientInHospital, editDoctor, isInsulinPum or tvDate. The Date objects are shared by
     * reference with bean, and bean must not be null.
     */
    public void setInsulinPump(InsulinPumpApi_searchInsulinPumpByDateBean bean) {
        this.id = bean.id;
        this.baseRate1 = bean.baseRate1;
        this.baseRate2 = bean.baseRate2;
        this.baseRate3 = bean.baseRate3;
        this.baseRate4 = bean.baseRate4;
        this.baseRate5 = bean.baseRate5;
        this.baseRate6 = bean.baseRate6;
        this.baseRate7 = bean.baseRate7;
        this.baseRate8 = bean.baseRate8;
        this.beforeMorning = bean.beforeMorning;
        this.beforeNoon = bean.beforeNoon;
        this.beforedinner = bean.beforedinner;
        this.supplementTime1 = bean.supplementTime1;
        this.supplementTime2 = bean.supplementTime2;
        this.supplementTime3 = bean.supplementTime3;
        this.supplementValue1 = bean.supplementValue1;
        this.supplementValue2 = bean.supplementValue2;
        this.supplementValue3 = bean.supplementValue3;
        this.editTime = bean.editTime;
        this.executionstatus = bean.executionstatus;
    }

    public class PatientInHospital implements BaseSerializable {
        public String bednumber;
        public PatientNumber patientNumber;

    }

    public class PatientNumber implements BaseSerializable {
        public int uid;
        public String uhid;
        public String name;
    }

    public class EditDoctor implements BaseSerializable {
        public String doctid;
        public String doctname;
    }
}
