/*
 * Serializable flat record of public fields with no methods, so any code holding a reference can
 * read or change any value. Unset ints such as uhid and nowzt and longs such as inhostime read as
 * 0, and Strings read as null. It has no toString override, so printing one gives the default
 * class-name-and-hash form.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class PatientInfo implements Serializable {
    public String dealmsg;
    public long dealtime;
    public String inhosnumber;
    public int iskw;
    public String opersf;
    public String useid;
    public String head;
    public int shift;
    public String sex;
    public int smalltype;
    public int nowzt;
    public String fromhosname;
    public String doctid;
    public String hospitalname;
    public String password;
    public String oper;
    public String ksid;
    public String province;
    public String mobile;
    public String roelid;


    public String location;
    public long addtime;
    public String bednumber;
    public String email;
    public String presstype;
    public String doctor;
    public String bloodtype;
    public String roelname;
    public String username;
    public String hospitalid;
    public String name;
    public int groupid;
    public String oldtype;
    public String uid;
    public int ifinhos;
    public String currDept;
    public String type;
    public int uhid;
    public String age;
    public long inhostime;
    public long outhostime;
    public int gtid;
    public int zystatus;
    public int zyid;
    public String referralid;


    /**
     * This is the only field with an initial value: it starts as an empty string, so it is
     * non-null unless a caller stores null.
     */
    public String ispush ="";
}
