/*
 * Plain holder for one temperature chart entry, built from a test time and a value; the other
 * fields are filled later through setters or direct public access.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class AddTemperatureChartBean {
    public long id;
    public String value;
    public Date testtime;
    /**
     * Three String fields in one declaration; the constructor leaves all three null until they are
     * set.
     */
    public String beizhu, xintime, xinvalue;
    public String caozuoren;
    /**
     * Has no getter or setter, so it is read and written only through the public field, and it
     * defaults to 0.
     */
    public int TYPE;

    public AddTemperatureChartBean(Date testtime, String value) {
        this.value = value;
        this.testtime = testtime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getTesttime() {
        return testtime;
    }

    public void setTesttime(Date testtime) {
        this.testtime = testtime;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getXinvalue() {
        return xinvalue;
    }

    public void setXinvalue(String xinvalue) {
        this.xinvalue = xinvalue;
    }

    public String getXintime() {
        return xintime;
    }

    public void setXintime(String xintime) {
        this.xintime = xintime;
    }

    public String getCaozuoren() {
        return caozuoren;
    }

    public void setCaozuoren(String caozuoren) {
        this.caozuoren = caozuoren;
    }
}
