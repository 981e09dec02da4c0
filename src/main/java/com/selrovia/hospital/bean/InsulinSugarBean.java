package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * 胰岛素＋测血糖
 */

public class InsulinSugarBean {

    /**
     * 警报类型
     * <option value="0">测血糖提醒</option>
     * <option value="1">测中餐血糖提醒</option>
     * <option value="2">测晚餐血糖提醒</option>
     * <option value="3">打中餐胰岛素提醒</option>
     * <option value="4">打晚餐胰岛素提醒</option>
     */
    public int alerttype;
    /**
     * 血糖值
     */
    public String bloodSugarValue;
    /**
     * 建议
     */
    public String description;
    //提醒id
    public int id;
    /**
     *  提醒消息类型：0粗，1正常，2细，3打针，4预警提醒
     */
    public int subtype;
    //测试时间
    public Date testtime;
}
