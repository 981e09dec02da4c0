/*
 * Serializable response wrapper with a status, a data list of SugarWarnBean entries that starts
 * empty, and an encoding field declared after the inner class. SugarWarnBean is a non-static inner
 * class, so every entry references its enclosing SugarWarnList, and serializing an entry
 * serializes that list too. Entry fields mix Strings with int codes and two long times, wtime and
 * dtime.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SugarWarnList implements Serializable{

    public StatusBean status;
    public List<SugarWarnBean> data = new ArrayList<>();

    public class SugarWarnBean implements Serializable{

    public String uid;
    public String name;
    public String username;
    public String sex;
    public String age;
    public String bednumber;

    public String ksid;
    public String ksname;

    public String doctid;
    public String doctname;
    public String value;
    public long wtime;
    public int type;
    public int datatype;

    public long dtime;

    public String cankao;

    public int smalltype;
    public String islast;
    public int wid;
    public int wtype;
    public int subtype;
    public int nowzt;
    public int gtid;
    public int groupid;
    public int zyid;
    public int exittype;
    public String alerttype;           //警告类别

        /**
         * Prints only some fields under the label SugerWarnBean, leaving out ksid, doctname,
         * datatype, smalltype, islast, nowzt, gtid, groupid, zyid and exittype.
         */
        @Override
    public String toString() {
        return "SugerWarnBean{" +
                "age=" + age +
                ", bednumber='" + bednumber + '\'' +
                ", ksname='" + ksname + '\'' +
                ", cankao='" + cankao + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", subtype=" + subtype +
                ", value='" + value + '\'' +
                ", wtime=" + wtime +
                ", wtype=" + wtype +
                ", alerttype=" + alerttype +
                ", wid=" + wid +
                ", username='" + username + '\'' +
                ", dtime=" + dtime +
                ", uid=" + uid +
                ", doctid=" + doctid +
                ", type=" + type +
                '}';
    }
}

    public String encoding;
}
