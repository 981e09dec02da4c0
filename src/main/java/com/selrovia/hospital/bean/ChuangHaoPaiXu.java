/*
 * Holds one sorting entry for a patient list: type selects bed-number or name order, and what str1
 * to str3 hold depends on it. Every getter returns its field through StringUtils.getString rather
 * than raw, and setters store values as given.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

public class ChuangHaoPaiXu {
	private String type;//序号类型：0：床号排序、1：患者姓名字母排序
	private String str1;//type0：床号 type1：病人名字 
	private String str2;//type0：病人名字 type1：空 
	private String str3;//type0：空 type1：床号 
	
	public ChuangHaoPaiXu(String type, String str1, String str2, String str3) {
		super();
		this.type = type;
		this.str1 = str1;
		this.str2 = str2;
		this.str3 = str3;
	}

	public String getType() {
		return StringUtils.getString(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStr1() {
		return StringUtils.getString(str1);
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return StringUtils.getString(str2);
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public String getStr3() {
		return StringUtils.getString(str3);
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}
	
	
}
