package com.selrovia.hospital.activity;

/**
 * 血糖总数表 row of the monthly report: a title and the counts for total, high, low, below 3.9 and
 * below 2.9, as display text.
 */
public class XTZSBean {
    public String title;
    public String xuetangzongshu;
    public String gaoxuetang;
    public String dixuetang;
    public String diyu39;
    public String diyu29;
}
