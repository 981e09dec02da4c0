/*
 * Holds one pain score reading with its heart rate and time.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * 混合泵疼痛
 */

public class PainScoreApi_getPainScoreByDayBean {
    public Date addTime;
    //1-10 疼痛分值
    public String painValue;
    //心率
    public String heartrateValue;
}
