/*
 * Builds a grouped view around one BloodSugarBean. init copies header fields from a source record,
 * and it links yyid to the record id when yytime is positive. It then prepares per-subtype buckets
 * keyed by the entries of MyConstant.subtype. yuyue and xuetang start with an empty list per key,
 * pizhu maps each key to null, chifan is one shared list, and yizhu is left for the caller to set.
 * The no-argument constructor skips init, so all these collections stay null until init runs.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.constant.MyConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueTangJiLuBean extends BloodSugarBean {
    public Map<String,List<BloodSugarBean>> yuyue;
    public List<BloodSugarBean> chifan;
    public Map<String,List<BloodSugarBean>> xuetang;
    /**
     * After init, every subtype key is present but maps to null, so containsKey returns true while
     * get returns null until a value is stored.
     */
    public Map<String,BloodSugarBean> pizhu;
    /**
     * init never sets this, so it stays null until assigned directly, and toString then prints
     * null.
     */
    public BloodSugarApi_searchDoctorSignByBranchAndDateBean yizhu;

    /**
     * Leaves every collection null, so init must run before the maps or chifan are used.
     */
    public XueTangJiLuBean() {
    }

    public XueTangJiLuBean(BloodSugarBean bloodSugarBean){
        init(bloodSugarBean);
    }

    public void init(BloodSugarBean bloodSugarBean){
        // Copies only some inherited fields. Others, such as valuetype, status and counts, keep
        // the values they had at construction.
        uhid=bloodSugarBean.uhid;
        addName=bloodSugarBean.addName;
        addsf=bloodSugarBean.addsf;
        addtime=bloodSugarBean.addtime;
        alerttype=bloodSugarBean.alerttype;
        bednumber=bloodSugarBean.bednumber;
        doctname=bloodSugarBean.doctname;
        eatid=bloodSugarBean.eatid;
        email=bloodSugarBean.email;
        hospitalid=bloodSugarBean.hospitalid;
        id=bloodSugarBean.id;
        inhosnumber=bloodSugarBean.inhosnumber;
        patientHISId=bloodSugarBean.patientHISId;
        wandaihao=bloodSugarBean.wandaihao;
        pizhus=bloodSugarBean.pizhus;
        ismark=bloodSugarBean.ismark;
        ksid=bloodSugarBean.ksid;
        name=bloodSugarBean.name;
        doctid=bloodSugarBean.doctid;
        remindertime=bloodSugarBean.remindertime;
        savetime=bloodSugarBean.savetime;
        sex=bloodSugarBean.sex;
        age=bloodSugarBean.age;
        subtype=bloodSugarBean.subtype;
        testday=bloodSugarBean.testday;
        testtime=bloodSugarBean.testtime;
        timeFlag=bloodSugarBean.timeFlag;
        tjtime=bloodSugarBean.tjtime;
        uid=bloodSugarBean.uid;
        username=bloodSugarBean.username;
        bloodSugarValue=bloodSugarBean.bloodSugarValue;
        // This must come after id is copied above, because yyid takes the freshly copied id. For
        // example, yytime 5 and id 42 give yyid 42, while a yytime of 0 or less leaves yyid
        // unchanged.
        yytime = bloodSugarBean.yytime;
        if(yytime > 0){
            yyid = id;
        }
        markMsg = bloodSugarBean.markMsg;
        dmstatus = bloodSugarBean.dmstatus;

        // Fresh collections are created on each init call, so a repeated init discards everything
        // gathered before it.
        yuyue=new HashMap<>();
        chifan=new ArrayList<>();
        xuetang=new HashMap<>();
        pizhu = new HashMap<>();
        // Adds one entry per subtype name. If the array held a name twice, the later put would
        // just replace the earlier empty entry.
        for (int i=0;i<MyConstant.subtype.length;i++){
            yuyue.put(MyConstant.subtype[i],new ArrayList<BloodSugarBean>());
            xuetang.put(MyConstant.subtype[i],new ArrayList<BloodSugarBean>());
            pizhu.put(MyConstant.subtype[i],null);
        }
    }

    @Override
    public String toString() {
        return "XueTangJiLuBean{" +
                "yuyue=" + yuyue +
                ", chifan=" + chifan +
                ", xuetang=" + xuetang +
                ", pizhu=" + pizhu +
                ", yizhu=" + yizhu +
                ", uhid=" + uhid +
                ", addName='" + addName + '\'' +
                ", addsf=" + addsf +
                ", addtime=" + addtime +
                ", alerttype=" + alerttype +
                ", baseid=" + baseid +
                ", bednumber='" + bednumber + '\'' +
                ", counts=" + counts +
                ", datatype=" + datatype +
                ", devicetype='" + devicetype + '\'' +
                ", doctname='" + doctname + '\'' +
                ", doctorSignNum=" + doctorSignNum +
                ", doctorsign='" + doctorsign + '\'' +
                ", eatid=" + eatid +
                ", eatmarkcommit=" + eatmarkcommit +
                ", email='" + email + '\'' +
                ", hospitalid='" + hospitalid + '\'' +
                ", id=" + id +
                ", inhosnumber='" + inhosnumber + '\'' +
                ", patientHISId='" + patientHISId + '\'' +
                ", wandaihao='" + wandaihao + '\'' +
                ", pizhus='" + pizhus + '\'' +
                ", iscommit=" + iscommit +
                ", ismark=" + ismark +
                ", ksid='" + ksid + '\'' +
                ", maxValueNum=" + maxValueNum +
                ", name='" + name + '\'' +
                ", doctid='" + doctid + '\'' +
                ", remindertime=" + remindertime +
                ", savetime=" + savetime +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", status=" + status +
                ", subtype=" + subtype +
                ", testday='" + testday + '\'' +
                ", testtime=" + testtime +
                ", timeFlag=" + timeFlag +
                ", tjtime=" + tjtime +
                ", uid='" + uid + '\'' +
                ", unMarkCounts=" + unMarkCounts +
                ", username='" + username + '\'' +
                ", valueNum=" + valueNum +
                ", bloodSugarValue='" + bloodSugarValue + '\'' +
                ", valuetype=" + valuetype +
                ", yybaseid=" + yybaseid +
                ", yyid=" + yyid +
                ", yytesttime=" + yytesttime +
                ", yytime=" + yytime +
                ", markMsg='" + markMsg + '\'' +
                ", description=" + description +
                ", dmstatus='" + dmstatus + '\'' +
                '}';
    }
}
