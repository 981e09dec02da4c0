/*
 * Flat holder of seventeen public String fields with no behavior and no Serializable marker; every
 * value, including numbers and times such as age and inhostime, stays as text.
 */
package com.selrovia.hospital.bean;

public class PatientInHospitalApi_getFictitiousList {

    public String age;
    public String approval;
    public String bednumber;
    public String doctname;
    public String doctor;
    public String ifmanage;
    public String inhosnumber;
    public String inhostime;
    public String ksid;
    public String ksname;
    public String name;
    public String sex;
    public String uhid;
    public String uid;
    public String username;
    public String wandaihao;
    public String zhuanrutime;
}
