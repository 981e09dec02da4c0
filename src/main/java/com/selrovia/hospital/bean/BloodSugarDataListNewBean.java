/*
 * Holds one reading as fetched from the cloud: type, value and alert as text, plus nested objects
 * for the patient and the measuring person. The map groups further instances of this same class
 * under string keys.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端数据获取转换过程的bean
 */
public class BloodSugarDataListNewBean implements Serializable {
    public String subtype;//测量类型
    public String bloodSugarValue;//数值
    public String alerttype; //报警提示
    public BloodSugarDataListNewBean.patientNumber patientNumber; //人员信息
    public Date testtime;//测量时间
    public String id;//ID
    public BloodSugarDataListNewBean.AddBloodSugarDoctor addBloodSugarDoctor; //人员信息

    public String treatmentplan;//诊疗方案（医生和药物）
    public int description;//是否备注
    public Map<String, List<BloodSugarDataListNewBean>> map = new HashMap<String, List<BloodSugarDataListNewBean>>();


    /**
     * Non-static inner class, so each instance is tied to an enclosing BloodSugarDataListNewBean.
     */
    public class patientNumber implements Serializable {
        public String uid;
        public String name;
        public String yjcqbig;
        public String yjcqsmall;
        public String yjchbig;
        public String yjchsmall;
    }
    public class AddBloodSugarDoctor implements Serializable {
        public String doctid;
        public String doctname;
    }
}
