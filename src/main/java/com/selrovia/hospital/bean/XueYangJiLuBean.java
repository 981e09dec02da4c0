/*
 * Groups BloodOxygenBean records under one header. init copies the header fields from a source
 * record and starts an empty xueyang list for the grouped readings.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class XueYangJiLuBean extends BloodOxygenBean {

    public List<BloodOxygenBean> xueyang;


    /**
     * There is no no-argument constructor here, so every instance is built from a source record.
     * The superclass constructor without arguments runs implicitly first.
     */
    public XueYangJiLuBean(BloodOxygenBean bloodOxygenBean){
        init(bloodOxygenBean);
    }

    public void init(BloodOxygenBean bloodOxygenBean)
    {
        uhid = bloodOxygenBean.uhid;
        addtime = bloodOxygenBean.addtime;
        bednumber = bloodOxygenBean.bednumber;
        doctname = bloodOxygenBean.doctname;
        email = bloodOxygenBean.email;
        hospitalid = bloodOxygenBean.hospitalid;
        tid = bloodOxygenBean.tid;
        inhosnumber = bloodOxygenBean.inhosnumber;
        patientHISId = bloodOxygenBean.patientHISId;
        ksid = bloodOxygenBean.ksid;
        name = bloodOxygenBean.name;
        sex = bloodOxygenBean.sex;
        age = bloodOxygenBean.age;
        subtype = bloodOxygenBean.subtype;
        testday = bloodOxygenBean.testday;
        testtime = bloodOxygenBean.testtime;
        bztime = bloodOxygenBean.bztime;
        uid = bloodOxygenBean.uid;

        // Unlike TiWenJiLuBean.init, this copies the measured value, along with heartrateValue.
        value=bloodOxygenBean.value; //血氧
        heartrateValue=bloodOxygenBean.heartrateValue; //脉搏

        username = bloodOxygenBean.username;
        testType = bloodOxygenBean.testType;
        addName = bloodOxygenBean.addName;
        beizhu = bloodOxygenBean.beizhu;
        xinvalue = bloodOxygenBean.xinvalue;
        xintime = bloodOxygenBean.xintime;
        caozuoren = bloodOxygenBean.caozuoren;
        wandaihao = bloodOxygenBean.wandaihao;



        // Recreated on every init, so readings added earlier are dropped if init is called again.
        xueyang = new ArrayList<>();
    }
}
