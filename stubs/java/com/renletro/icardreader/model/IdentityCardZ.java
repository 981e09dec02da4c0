// Stand-in for the ID-card reader SDK: the fields read from an ID card.
package com.renletro.icardreader.model;

public class IdentityCardZ {
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String cardNo;
    public String authority;
    public String address;
    public String period;
    public String dn;
    /**
     * The card photo as image bytes, turned into a Bitmap by IDImageUtil.dealIDImage.
     */
    public byte[] avatar;
}
