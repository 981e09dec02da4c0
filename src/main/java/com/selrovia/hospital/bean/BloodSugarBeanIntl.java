/*
 * Carries the same blood glucose reading as BloodSugarBean but with Date times and a float value.
 * init(BloodSugarBean) wraps each millisecond field in a new Date, so a stored 0 becomes the epoch
 * Date rather than null. Converting back with BloodSugarBean.init turns that Date into 0 again.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 血糖实体
 *
 */
public class BloodSugarBeanIntl implements Serializable {
    public String uid;//病人ID
    public float bloodSugarValue = 0F;//数值
    public String bednumber;//床号
    public String name;//病人姓名
    public String doctname;//测量人姓名
    public int subtype;//测量类型
    public String inhosnumber;//住院号
    public String patientHISId;//HIS病人ID
    public String wandaihao;//腕带编号
    public String pizhus;//批注

    public int id;
    public String sex;//性别
    public String age;//年龄
    public String doctid;//医生id
    public String personid;//测量人id
    public int alerttype;//报警类型
    public Date tjtime;//添加时间
    public String testday;//测量时段
    public Date addtime;//数据上传时间
    public String username;//家属姓名
    public String ksid;
    public int eatid;
    public int addsf;//添加身份
    public Date savetime;//设置提醒时间
    public long timeFlag = 0;//数据时间标记
    public String email;//关联邮箱
    public Date remindertime;//提醒时间
    public int ismark;//是否标注
    public Date testtime;//测量时间
    public long uhid;
    public String addName;//创建人
    public String hospitalid;
    public int valuetype;//数据来源
    public Date yytime;//用药时间
    public String markMsg;//标注内容
    public  String dmstatus;//糖尿病状况
    public String serialNumber;//设备序列号
    public BloodSugarBeanIntl(){}
    public BloodSugarBeanIntl(BloodSugarBean bean){
        init(bean);
    }

    public int description;
    /**
     * bean must not be null; its fields are read directly. doctid and personid both take
     * bean.doctid, which pairs with BloodSugarBean.init reading personid back into doctid.
     */
    public void init(BloodSugarBean bean){
        this.doctid = bean.doctid;
        this.doctname = bean.doctname;
        this.testday = bean.testday;
        this.uid = bean.uid;
        this.sex = bean.sex;
        this.age = bean.age;
        this.tjtime = new Date(bean.tjtime);
        this.remindertime = new Date(bean.remindertime);
        this.timeFlag = bean.timeFlag;
        this.id = bean.id;
        this.username = bean.username;
        this.addtime = new Date(bean.addtime);
        this.savetime = new Date(bean.savetime);
        this.name = bean.name;
        this.uhid = bean.uhid;
        this.ksid = bean.ksid;
        // String concatenation turns a null bednumber into the text "null"; other values pass
        // through unchanged.
        this.bednumber = bean.bednumber + "";
        this.alerttype = bean.alerttype;
        this.hospitalid = bean.hospitalid;
        this.yytime = new Date(bean.yytime);
        this.testtime = new Date(bean.testtime);
        this.addsf = bean.addsf;
        this.addName = bean.addName;
        this.eatid = bean.eatid;
        // Text such as "12.0" parses to 12.0f. An empty string (what BloodSugarBean.init stores
        // for values under 0.1) or null throws, and the catch prints the trace and stores 0.0f.
        try {
            this.bloodSugarValue = Float.parseFloat(bean.bloodSugarValue);
        } catch (Exception e) {
            e.printStackTrace();
            this.bloodSugarValue = 0.0f;
        }
        this.ismark = bean.ismark;
        this.email = bean.email;
        this.personid = bean.doctid;
        this.subtype = bean.subtype;
        this.valuetype = bean.valuetype;
        this.inhosnumber = bean.inhosnumber;
        this.patientHISId = bean.patientHISId;
        this.wandaihao = bean.wandaihao;
        this.pizhus = bean.pizhus;
        this.markMsg = bean.markMsg;
        this.description = bean.description;
        this.serialNumber =bean.serialNumber;
    }
}
