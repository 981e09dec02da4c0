/*
 * Holds one serializable record made of a branch, a date, a doctor, an integer type, free-text
 * content and a ControlAddBean, each reached through a plain getter and setter pair. The branch
 * and doctor parts are static nested beans, so they can be built and serialized on their own
 * without an enclosing ControlSugarBean. No setter checks its input, so nulls and any int value
 * are stored as given.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;


public class ControlSugarBean implements Serializable {
    private int id;
    private QualityControlBranchBean qualityControlBranch;
    /**
     * The Date is kept by reference, so a caller who changes the object passed to the setter or
     * returned by the getter also changes this bean's date.
     */
    private Date qualityControlDate;
    private QualityControlDoctorBean qualityControlDoctor;
    /**
     * Stored as a plain int with no range check, so a bean whose setter was never called reports
     * 0.
     */
    private int qualityControlType;
    private String qualityControlContent;
    private ControlAddBean controlAddBean;

    public ControlAddBean getControlAddBean() {
        return controlAddBean;
    }

    public void setControlAddBean(ControlAddBean controlAddBean) {
        this.controlAddBean = controlAddBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public QualityControlBranchBean getQualityControlBranch() {
        return qualityControlBranch;
    }

    public void setQualityControlBranch(QualityControlBranchBean qualityControlBranch) {
        this.qualityControlBranch = qualityControlBranch;
    }

    public Date getQualityControlDate() {
        return qualityControlDate;
    }

    public void setQualityControlDate(Date qualityControlDate) {
        this.qualityControlDate = qualityControlDate;
    }

    public QualityControlDoctorBean getQualityControlDoctor() {
        return qualityControlDoctor;
    }

    public void setQualityControlDoctor(QualityControlDoctorBean qualityControlDoctor) {
        this.qualityControlDoctor = qualityControlDoctor;
    }

    public int getQualityControlType() {
        return qualityControlType;
    }

    public void setQualityControlType(int qualityControlType) {
        this.qualityControlType = qualityControlType;
    }

    public String getQualityControlContent() {
        return qualityControlContent;
    }

    public void setQualityControlContent(String qualityControlContent) {
        this.qualityControlContent = qualityControlContent;
    }

    public static class QualityControlDoctorBean implements Serializable {
        private String doctid;
        private String doctname;

        public String getDoctid() {
            return doctid;
        }

        public void setDoctid(String doctid) {
            this.doctid = doctid;
        }

        public String getDoctname() {
            return doctname;
        }

        public void setDoctname(String doctname) {
            this.doctname = doctname;
        }
    }

    public static class QualityControlBranchBean implements Serializable {

        /**
         * ksid is an int here, while DeptBeanList and DoctorBeanList carry ksid as a String, so
         * moving a value between them needs a conversion such as Integer.parseInt, which throws on
         * non-numeric text.
         */
        private int ksid;
        private String ksname;

        public int getKsid() {
            return ksid;
        }

        public void setKsid(int ksid) {
            this.ksid = ksid;
        }

        public String getKsname() {
            return ksname;
        }

        public void setKsname(String ksname) {
            this.ksname = ksname;
        }
    }
}
