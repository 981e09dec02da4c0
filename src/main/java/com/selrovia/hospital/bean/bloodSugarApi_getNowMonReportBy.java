/*
 * Carries one report's figures as a mutable bean: int totals, String age and percentage values,
 * and two lists of subtype and count pairs for the high and low groups. Getters and setters only
 * read and write fields. Nothing here adds up the totals or checks them against the list entries,
 * so keeping them consistent is up to whoever fills the object. Unset int fields read as 0, and
 * unset Strings and lists read as null.
 */
package com.selrovia.hospital.bean;

import java.util.List;

public class bloodSugarApi_getNowMonReportBy {
    private int HIBloodsugarSum;
    private String age1;
    private String age2;
    private String age3;
    private String age4;
    private String boyPrecent;
    private String girlPrecent;
    /**
     * lbood1 and lbood2 are ints like the sums, so an absent value reads as 0 and cannot be told
     * apart from a real zero.
     */
    private int lbood1;
    private int lbood2;
    private int LowBloodsugarSum;
    private int sumbloodsuger;

    public int getLbood1() {
        return lbood1;
    }

    public void setLbood1(int lbood1) {
        this.lbood1 = lbood1;
    }

    public int getLbood2() {
        return lbood2;
    }

    public void setLbood2(int lbood2) {
        this.lbood2 = lbood2;
    }

    public int getLowBloodsugarSum() {
        return LowBloodsugarSum;
    }

    /**
     * The field LowBloodsugarSum differs from the parameter lowBloodsugarSum only in case, and
     * Java treats these as separate names, so this assignment writes the field without needing
     * this.
     */
    public void setLowBloodsugarSum(int lowBloodsugarSum) {
        LowBloodsugarSum = lowBloodsugarSum;
    }

    public String getGirlPrecent() {
        return girlPrecent;
    }

    public void setGirlPrecent(String girlPrecent) {
        this.girlPrecent = girlPrecent;
    }

    public String getAge4() {
        return age4;
    }

    public void setAge4(String age4) {
        this.age4 = age4;
    }

    public String getBoyPrecent() {
        return boyPrecent;
    }

    public void setBoyPrecent(String boyPrecent) {
        this.boyPrecent = boyPrecent;
    }

    public int getSumbloodsuger() {
        return sumbloodsuger;
    }

    public void setSumbloodsuger(int sumbloodsuger) {
        this.sumbloodsuger = sumbloodsuger;
    }

    public String getAge3() {
        return age3;
    }

    public void setAge3(String age3) {
        this.age3 = age3;
    }

    public int getHIBloodsugarSum() {
        return HIBloodsugarSum;
    }

    public void setHIBloodsugarSum(int hIBloodsugarSum) {
        HIBloodsugarSum = hIBloodsugarSum;
    }

    public String getAge2() {
        return age2;
    }

    public void setAge2(String age2) {
        this.age2 = age2;
    }

    public String getAge1() {
        return age1;
    }

    public void setAge1(String age1) {
        this.age1 = age1;
    }



    /**
     * Null until setHIBloodsugar runs, not an empty list, and the same holds for LOWBloodsugar.
     * Check for null before iterating either list.
     */
    private List<HIBloodsugarBean> HIBloodsugar;

    private List<LOWBloodsugarBean> LOWBloodsugar;

    public List<HIBloodsugarBean> getHIBloodsugar() {
        return HIBloodsugar;
    }

    public void setHIBloodsugar(List<HIBloodsugarBean> HIBloodsugar) {
        this.HIBloodsugar = HIBloodsugar;
    }

    public List<LOWBloodsugarBean> getLOWBloodsugar() {
        return LOWBloodsugar;
    }

    public void setLOWBloodsugar(List<LOWBloodsugarBean> LOWBloodsugar) {
        this.LOWBloodsugar = LOWBloodsugar;
    }

    /**
     * HIBloodsugarBean and LOWBloodsugarBean have the same two int fields but are separate types.
     * A List of one cannot be passed to the setter for the other, so entries have to be copied
     * field by field.
     */
    public static class HIBloodsugarBean {
        private int subtype;
        private int bloodsugarnum;

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }

        public int getBloodsugarnum() {
            return bloodsugarnum;
        }

        public void setBloodsugarnum(int bloodsugarnum) {
            this.bloodsugarnum = bloodsugarnum;
        }
    }

    public static class LOWBloodsugarBean {
        private int subtype;
        private int bloodsugarnum;

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }

        public int getBloodsugarnum() {
            return bloodsugarnum;
        }

        public void setBloodsugarnum(int bloodsugarnum) {
            this.bloodsugarnum = bloodsugarnum;
        }
    }
}
