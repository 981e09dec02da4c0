/*
 * Holds basic patient identity and bed details as plain string fields.
 */
package com.selrovia.hospital.bean;

public class PatientBean implements BaseSerializable{

    public String age;
    public  String bednumber;
    public  String inhosnumber;
    public String name;
    public String patient;
    public String sex;
}
