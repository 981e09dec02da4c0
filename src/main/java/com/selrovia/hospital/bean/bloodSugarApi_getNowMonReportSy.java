/*
 * Holds a report's figures much like bloodSugarApi_getNowMonReportBy, but with Before-suffixed
 * totals, no lbood fields and its own nested high and low entry types. The class only stores what
 * its setters receive and does not compare, sum or validate anything. Its nested types are
 * distinct from the other report's, so entries cannot move between the two classes without
 * copying.
 */
package com.selrovia.hospital.bean;

import java.util.List;

public class bloodSugarApi_getNowMonReportSy {
    private int HIBloodsugarSumBefore;
    /**
     * Unset totals read as 0, so a zero here can mean either a real count of zero or a count that
     * was never filled in.
     */
    private int sumbloodsugerBefore;
    private String age1;
    private String age2;
    private String age3;
    private String age4;
    private String boyPrecent;
    private String girlPrecent;
    private int LowBloodsugarSumBefore;

    public int getLowBloodsugarSumBefore() {
        return LowBloodsugarSumBefore;
    }

    public void setLowBloodsugarSumBefore(int lowBloodsugarSumBefore) {
        LowBloodsugarSumBefore = lowBloodsugarSumBefore;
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

    public String getAge3() {
        return age3;
    }

    public void setAge3(String age3) {
        this.age3 = age3;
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


    public int getHIBloodsugarSumBefore() {
        return HIBloodsugarSumBefore;
    }

    public void setHIBloodsugarSumBefore(int HIBloodsugarSumBefore) {
        // Here the parameter has exactly the field's name, so this. is required. Without it the
        // parameter would be assigned to itself and the field would stay 0.
        this.HIBloodsugarSumBefore = HIBloodsugarSumBefore;
    }

    /**
     * The list fields and their accessors sit between the scalar accessors, and their position has
     * no effect. Both lists stay null until set.
     */
    private List<LOWBloodsugarBeforeBean> LOWBloodsugar;

    public List<LOWBloodsugarBeforeBean> getLOWBloodsugar() {
        return LOWBloodsugar;
    }

    public void setLOWBloodsugar(List<LOWBloodsugarBeforeBean> LOWBloodsugar) {
        this.LOWBloodsugar = LOWBloodsugar;
    }

    public int getSumbloodsugerBefore() {
        return sumbloodsugerBefore;
    }

    public void setSumbloodsugerBefore(int sumbloodsugerBefore) {
        this.sumbloodsugerBefore = sumbloodsugerBefore;
    }

    private List<HIBloodsugarBeforeBean> HIBloodsugar;

    public List<HIBloodsugarBeforeBean> getHIBloodsugar() {
        return HIBloodsugar;
    }

    public void setHIBloodsugar(List<HIBloodsugarBeforeBean> HIBloodsugar) {
        this.HIBloodsugar = HIBloodsugar;
    }

    /**
     * LOWBloodsugarBeforeBean and HIBloodsugarBeforeBean each carry a subtype and a count as ints,
     * both 0 until set. The two types match in content but are not interchangeable in the type
     * system.
     */
    public static class LOWBloodsugarBeforeBean {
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

    public static class HIBloodsugarBeforeBean {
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
