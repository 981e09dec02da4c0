/*
 * Groups TemperatureBean records under one header. init copies the header fields from a source
 * record and starts an empty tiwen list for the records that belong to it. Because it is also a
 * TemperatureBean, TemperatureBean's copying constructor can turn it back into a single record.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class TiWenJiLuBean extends TemperatureBean{
    /**
     * init replaces this with a fresh empty list each time, so anything added before a repeated
     * init is dropped.
     */
    public List<TemperatureBean> tiwen;

    public TiWenJiLuBean(TemperatureBean temperatureBean) {
       init(temperatureBean);
    }

    public void init(TemperatureBean temperatureBean)
    {
        // A shallow copy of only some fields. id, value, valuetype, datatype, doctid, uploadtype,
        // testdate and caozuorenid stay at their defaults.
        uhid = temperatureBean.uhid;
        addtime = temperatureBean.addtime;
        bednumber = temperatureBean.bednumber;
        doctname = temperatureBean.doctname;
        email = temperatureBean.email;
        hospitalid = temperatureBean.hospitalid;
        tid = temperatureBean.tid;
        inhosnumber = temperatureBean.inhosnumber;
        patientHISId = temperatureBean.patientHISId;
        ksid = temperatureBean.ksid;
        name = temperatureBean.name;
        sex = temperatureBean.sex;
        age = temperatureBean.age;
        subtype = temperatureBean.subtype;
        testday = temperatureBean.testday;
        testtime = temperatureBean.testtime;
        bztime = temperatureBean.bztime;
        uid = temperatureBean.uid;
        username = temperatureBean.username;
        testType = temperatureBean.testType;
        addName = temperatureBean.addName;
        beizhu = temperatureBean.beizhu;
        xinvalue = temperatureBean.xinvalue;
        xintime = temperatureBean.xintime;
        caozuoren = temperatureBean.caozuoren;
        wandaihao = temperatureBean.wandaihao;



        tiwen = new ArrayList<>();
    }


}
