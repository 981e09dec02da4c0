/*
 * Holds a subtype, a title and a time1-to-time2 window as Dates, plus public String settings such
 * as isshow and isdefault that no method here reads. The four-argument constructor builds both
 * Dates from millisecond values, while the no-argument constructor leaves them null.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class SubTypeBean  {

    public int timesid;
    public String isshow;
    public String timesort;
    public String isbefore;

    public String hospitalid;
    public String isdefault;


    public int subtype;
    public Date time1;
    public Date time2;
    public String title;


    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public Date getTime1() {
        return time1;
    }

    public void setTime1(Date time1) {
        this.time1 = time1;
    }

    public Date getTime2() {
        return time2;
    }

    public void setTime2(Date time2) {
        this.time2 = time2;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SubTypeBean() {
    }

    public SubTypeBean(String title, long time1, long time2, int subtype) {
        this.title = title;
        this.time1 =new Date(time1);
        this.time2 = new Date(time2);
        this.subtype = subtype;
    }

    /**
     * Prints time1 as startTime and time2 as endTime, and leaves out timesid, hospitalid and the
     * other String settings.
     */
    @Override
    public String toString() {
        return "SubTypeBean{" +
                "subType=" + subtype +
                ", startTime=" + time1 +
                ", endTime=" + time2 +
                ", title='" + title + '\'' +
                '}';
    }
}
