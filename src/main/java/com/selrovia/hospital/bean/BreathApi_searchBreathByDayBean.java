/*
 * Holds one breath reading: its value as text and its measurement time.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * 呼吸bean
 */

public class BreathApi_searchBreathByDayBean {
    public String breathValue;
	public Date addTime;//测量时间
	

    public BreathApi_searchBreathByDayBean(){}



}
