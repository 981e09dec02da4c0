/*
 * Enumerates hospital entries, each carrying a server IP address, a hospital ID and a hospital
 * name in public, non-final fields.
 */
package com.selrovia.hospital.constant;

public enum HOSPITAL {

    DEFAULT("203.0.113.10", "", ""),

    YINGDE("203.0.113.20", "", "");

    public String IP;

    public String HOSPITAL_ID;

    public String HOSPITAL_NAME;

    HOSPITAL(String IP, String HOSPITAL_ID, String HOSPITAL_NAME) {
        this.IP = IP;
        this.HOSPITAL_ID = HOSPITAL_ID;
        this.HOSPITAL_NAME = HOSPITAL_NAME;
    }

}
