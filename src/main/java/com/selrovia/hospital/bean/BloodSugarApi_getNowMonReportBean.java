/*
 * Blood-sugar statistics report: totals, high and low counts, sex and five age-band counts with
 * their percentages as Strings, plus per-subtype breakdowns for high and low readings.
 */
package com.selrovia.hospital.bean;

import java.util.List;

/**
 * 血糖统计报表
 */
public class BloodSugarApi_getNowMonReportBean {


    public int sumbloodsuger;
    public int sumbloodsugerpatient;
    public int HIpatientSum;
    public int HIBloodsugarSum;
    public int LowBloodsugarpatientSum;
    public int LowBloodsugarSum;
    public int boynum;
    public String boyPrecent;
    public int girlnum;
    public String girlPrecent;
    public int age1Num;
    public String age1Precent;
    public int age2Num;
    public String age2Precent;
    public int age3Num;
    public String age3Precent;
    public int age4Num;
    public String age4Precent;
    public int age5Num;
    public String age5Precent;
    public int lboodpatient1;
    public int lbood1;
    public int lboodpatient2;
    public int lbood2;
    /**
     * Not initialised, so both lists are null until assigned.
     */
    public List<HIBloodsugarBean> HIBloodsugar;          //高血糖患者血糖次数数据
    public List<LOWBloodsugarBean> LOWBloodsugar;        //低血糖患者血糖次数数据

    public static class HIBloodsugarBean {
        /**
         * Starts at -1 so an entry whose type was never filled in can be told apart from type 0;
         * LOWBloodsugarBean uses the same default.
         */
        public int subtype = -1;//血糖时间类型
        public int patientnum;//病人数量
        public int bloodsugarnum;//血糖次数
    }

    public static class LOWBloodsugarBean {
        public int subtype = -1;
        public int patientnum;
        public int bloodsugarnum;
    }
}
