package com.selrovia.hospital.bean;

import java.util.Date;

public class ThermometerApi_searchThermometerByDateAndUidBean {

    /**
     * int here, unlike the long id in TemperatureItemBean. Converting between the two can
     * overflow.
     */
    public int id;
    /**
     * id唯一标识
     * addtime	添加时间
     * testType	测量类型
     * value	体温值
     * valuetype	温度单位
     * testtime	测量时间
     * doctor	医生信息
     *
     */

    public Date addtime;
    public String testType;
    public String value;
    public String valuetype;
    public Date testtime;
    public Doctor doctor;

    //----------------------------------------sub class---------------------------------------//
    class Doctor
    {
        public String doctid;
        public String doctname;
        public String doctorhisid;

    }
}
