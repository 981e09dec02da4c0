/*
 * Extends JKDA_getBaseBloodList with nine private String fields behind getters and setters. Only
 * getPulse and getSex pass their value through StringUtils.getString; every other getter returns
 * the field exactly as stored. Anyone changing how these values come back must therefore treat
 * those two getters separately from the rest.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

public class PressEntityApi_getBasePressList extends JKDA_getBaseBloodList {
    private String testday;
    private String pulse;
    private String sex;
    private String sbpblood;
    private String xiangzhen;
    private String juweihu;
    private String dbpblood;
    private String age;
    private String name;



    /**
     * testday is stored and returned as given, with no date parsing.
     */
    public String getTestday() {
        return testday;
    }

    public void setTestday(String testday) {
        this.testday = testday;
    }

    public String getPulse() {
        return StringUtils.getString(pulse);//脉搏
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public String getSex() {
        return StringUtils.getString(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * sbpblood and dbpblood are kept as text, so any numeric comparison has to parse them first.
     */
    public String getSbpblood() {
        return sbpblood;
    }

    public void setSbpblood(String sbpblood) {
        this.sbpblood = sbpblood;
    }

    public String getXiangzhen() {
        return xiangzhen;
    }

    public void setXiangzhen(String xiangzhen) {
        this.xiangzhen = xiangzhen;
    }

    public String getJuweihu() {
        return juweihu;
    }

    public void setJuweihu(String juweihu) {
        this.juweihu = juweihu;
    }

    public String getDbpblood() {
        return dbpblood;
    }

    public void setDbpblood(String dbpblood) {
        this.dbpblood = dbpblood;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
