/*
 * Holds one patient's insulin order as public string fields and four InsulinReservation lists. uid
 * is a String here, while InsulinBeanData stores uid as an int, so copying between them needs a
 * conversion.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.List;


public class InsulinOrderBeanData implements Serializable {


    public String uid;
    public String uhid;
    public String inhosnumber;
    public String bednumber;
    public String patientName;
    public String ksid;
    public String hospitalid;
    public String doctname;
    public String doctid;
    public List<InsulinReservation> insulinZao;
    public List<InsulinReservation> insulinZhong;
    public List<InsulinReservation> insulinWan;
    public List<InsulinReservation> insulinShui;
}
