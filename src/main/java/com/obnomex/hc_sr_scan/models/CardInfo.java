/*
 * Holds one identity card's text fields and its decoded photo as a plain mutable record that
 * CardHandler fills and hands to CardCallBack listeners.
 */
package com.obnomex.hc_sr_scan.models;

import android.graphics.Bitmap;

/**
 * 身份证信息
 */
public class CardInfo {
    public String name = "";
    public String sex = "";
    public String ethnicity = "";
    public String birth = "";
    public String cardNo = "";
    public String authority = "";
    public String address = "";
    public String period = "";
    public String dn = "";
    /**
     * Stays null in the no-arg instances that CardHandler sends with start and progress reports,
     * while the text fields start as empty strings.
     */
    public Bitmap bitmap;

    public CardInfo() {

    }

    public CardInfo(String name, String sex, String ethnicity, String birth, String cardNo, String authority, String address, String period, String dn, Bitmap bitmap) {
        this.name = name;
        this.sex = sex;
        this.ethnicity = ethnicity;
        this.birth = birth;
        this.cardNo = cardNo;
        this.authority = authority;
        this.address = address;
        this.period = period;
        this.dn = dn;
        this.bitmap = bitmap;
    }
}
