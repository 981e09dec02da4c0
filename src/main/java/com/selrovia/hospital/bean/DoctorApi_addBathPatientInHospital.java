/*
 * Carries eight string values for one patient record, set together through the constructor and
 * read or replaced one at a time through getters and setters. The class declares no no-argument
 * constructor, so every instance is built with all eight values supplied.
 */
package com.selrovia.hospital.bean;

public class DoctorApi_addBathPatientInHospital implements BaseSerializable {
    private String ksid;
    private String patientno;
    private String hospitalid;
    private String doctid;
    private String name;
    /**
     * age is kept as text and is neither validated nor parsed here, so a value such as "45" stays
     * the string "45".
     */
    private String age;
    private String sex;
    private String cjsource;

    /**
     * All eight parameters are Strings taken in declaration order, so swapped arguments, for
     * example doctid passed where hospitalid belongs, still compile and are stored without any
     * check.
     */
    public DoctorApi_addBathPatientInHospital(String ksid, String patientno, String hospitalid, String doctid, String name, String age, String sex, String cjsource) {
        this.ksid = ksid;
        this.patientno = patientno;
        this.hospitalid = hospitalid;
        this.doctid = doctid;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.cjsource = cjsource;
    }

    public String getKsid() {
        return ksid;
    }

    public void setKsid(String ksid) {
        this.ksid = ksid;
    }

    public String getPatientno() {
        return patientno;
    }

    public void setPatientno(String patientno) {
        this.patientno = patientno;
    }

    public String getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(String hospitalid) {
        this.hospitalid = hospitalid;
    }

    public String getDoctid() {
        return doctid;
    }

    public void setDoctid(String doctid) {
        this.doctid = doctid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCjsource() {
        return cjsource;
    }

    public void setCjsource(String cjsource) {
        this.cjsource = cjsource;
    }
}
