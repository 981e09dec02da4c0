package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * Holds page one of a patient's electronic record as public fields: identity, contact, body
 * measurement and medical card values, with birthday kept as a long.
 */
public class PatientElecRecord1 implements Serializable {
    public String username;
    public String name;
    public String sex;
    public String province;
    public String location;
    /**
     * Kept as a long number, yet toString prints it inside quotes like the string fields.
     */
    public long birthday;
    public String height;
    public String weight;
    public String waistline;
    public String hip;
    public String medicalType;
    public String medicalCard;
    public String hometel;
    public String contact;
    public String contacttel;
    /**
     * uid is a String here, while PatientBeanList.PatientBean keeps uid as an int, so moving a
     * value between them needs a conversion.
     */
    public String uid;

    public String email;
    public String head;

    /**
     * Labels itself ElecRecord1 and leaves out email and head.
     */
    @Override
    public String toString() {
        return "ElecRecord1{" +
                "username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", province='" + province + '\'' +
                ", location='" + location + '\'' +
                ", birthday='" + birthday + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", waistline='" + waistline + '\'' +
                ", hip='" + hip + '\'' +
                ", medicalType='" + medicalType + '\'' +
                ", medicalCard='" + medicalCard + '\'' +
                ", hometel='" + hometel + '\'' +
                ", contact='" + contact + '\'' +
                ", contacttel='" + contacttel + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
