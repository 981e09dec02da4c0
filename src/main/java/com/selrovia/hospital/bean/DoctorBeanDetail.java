/*
 * Holds one doctor's detail record as nine private string fields plus a selcet flag, each with a
 * getter and setter. Both constructors start selcet at "0". The full constructor fills the other
 * nine fields, and the empty one leaves them null until they are set.
 */
package com.selrovia.hospital.bean;

public class DoctorBeanDetail {
    /**
     * selcet is text, not a boolean. It is "0" after construction and changes only through
     * setSelcet, which accepts any string, including null.
     */
    private String selcet;
    private String sex;
    private String head;
    private String doctname;
    private String doctrole;
    private String ksid;
    private String ksname;
    private String hospitalname;
    private String hospital_id;
    private String doct_id;

    public DoctorBeanDetail() {
        selcet = "0";
    }

    /**
     * The parameter order differs from the field order: doct_id comes fourth, after doctname,
     * though it is declared last, so callers must pass arguments in this signature's order. All
     * parameters are Strings, so a misplaced one still compiles.
     */
    public DoctorBeanDetail(String sex, String head, String doctname, String doct_id, String doctrole, String ksid, String ksname, String hospitalname, String hospital_id) {
        this.selcet = "0";
        this.sex = sex;
        this.head = head;
        this.doctname = doctname;
        this.doctrole = doctrole;
        this.ksid = ksid;
        this.ksname = ksname;
        this.hospitalname = hospitalname;
        this.hospital_id = hospital_id;
        this.doct_id = doct_id;
    }

    public String getSelcet() {
        return selcet;
    }

    public void setSelcet(String selcet) {
        this.selcet = selcet;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getDoctname() {
        return doctname;
    }

    public void setDoctname(String doctname) {
        this.doctname = doctname;
    }

    public String getDoctrole() {
        return doctrole;
    }

    public void setDoctrole(String doctrole) {
        this.doctrole = doctrole;
    }

    public String getKsid() {
        return ksid;
    }

    public void setKsid(String ksid) {
        this.ksid = ksid;
    }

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

    public String getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getDoct_id() {
        return doct_id;
    }

    public void setDoct_id(String doct_id) {
        this.doct_id = doct_id;
    }
}
