/*
 * Holds three public string fields, type, ypid and ypname, with no behaviour.
 */
package com.selrovia.hospital.bean;

public class DoctorApi_getYaoPinList {
    public String type;
    public String ypid;
    public String ypname;
}
