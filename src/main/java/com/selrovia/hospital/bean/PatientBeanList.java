/*
 * Holds the quick-action home list response: a status, an encoding and a list of flat patient
 * entries. Each PatientBean keeps every value as a direct field, with admission and discharge
 * times as millisecond longs. A PatientBean can be built from the nested PatientBeanIntl, whose
 * own constructor takes a PatientBean, so the two shapes convert both ways. PatientBean is a
 * static nested class, so the conversion constructors can create and pass it on without any
 * PatientBeanList instance.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷操作首页
 */
public class PatientBeanList implements Serializable {
    public List<PatientBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

    /**
     * Prints data through List.toString, which calls PatientBean.toString for each entry.
     */
    @Override
    public String toString() {
        return "PatientBeanList{" +
                "data=" + data +
                ", encoding='" + encoding + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Static, so new PatientBeanList.PatientBean() works on its own, and PatientBeanIntl's
     * constructor reads it directly.
     */
    public static class PatientBean implements Serializable {
        public String wandaihao;

        /**
         * Times in this class are longs. inhostime and outhostime are treated as milliseconds by
         * both conversion constructors.
         */
        public long addtime;
        public String alerttype;
        public String bednumber;
        public String cankao;
        public String dealmsg;
        public long dealtime;
        public long dtime;
        public int exittype;
        public int fromexit;
        public String fromhosname;
        public String fromksname;
        public int gtid;
        public String hospitalid;
        public String inhosnumber;
        public long inhostime;
        public int iskw;
        public String islast;
        public String ksid;
        public String ksname;
        public String location;
        public int nowzt;
        public String oper;
        public String opersf;
        public long outhostime;
        public String patientHISId;
        public String province;
        public String rdoctid;
        public String referralid;
        public String rksid;
        public String rolid;
        public String rolname;
        public String setdoctid;
        public int smalltype;
        public int subtype;
        public String todoctid;
        public String tohospitalid;
        public String tohospitalname;
        public String toksname;
        public int type;
        public int wid;
        public long wtime;
        public int wtype;
        public long zhuanrutime;
        public int zyid;
        public int zystatus;
        public int zzstatus;
        public int uhid;
        public int uid;
        public String groupid;

        /**
         * The converting constructor copies these from patientNumber, and toString prints them.
         * PatientBeanIntl's constructor does not copy them back.
         */
        public float yjcqsmall;
        public float yjcqbig;
        public float yjchsmall;
        public float yjchbig;

        public String fictitiousbranch;

        public String shenFenZheng;
        public String zhuZhi;
        public String jinJiLianXiRen;
        public String oldtype;
        public String bloodtype;
        public String presstype;

        public String result;//转科结果
        public String reason;// String 已转科   oldDepartment为接口对应所需字段
        public String approval;// String 转科状态
        public String value;//需要转科科室的名称 默认文字   当 approval>0 时就不能再点“我要转科 了
        public int jumpPage;

        public PatientBean() {
        }

        /**
         * Requires a non-null parent, but checks every nested object. A PatientBeanIntl with a
         * null branch, doctor, chatroom or other part still converts, and the matching flat fields
         * stay at their defaults. Fields the nested shape does not hold, such as addtime,
         * alerttype, wid, value or jumpPage, stay at 0 or null.
         */
        public PatientBean(PatientBeanIntl parent) {
            this.uhid = parent.uhid;
            this.wandaihao = parent.wandaihao;
            this.groupid = parent.groupid;
            this.inhosnumber = parent.inhosnumber;
            this.bednumber = parent.bednumber;
            // A null Date becomes 0, and a Date one second after the epoch becomes 1000. Going
            // back through PatientBeanIntl's constructor turns 0 into a Date at the epoch, not
            // null.
            this.inhostime = parent.inhostime != null ? parent.inhostime.getTime() : 0;
            this.outhostime = parent.outhostime != null ? parent.outhostime.getTime() : 0;
            this.zystatus = parent.zystatus;
            this.nowzt = parent.nowzt;
            // uid and the four yjc values come from patientNumber, so they stay 0 when it is null.
            // uid is read again from the same object further down.
            if (parent.patientNumber != null) {
                this.uid = parent.patientNumber.uid;
                this.yjcqsmall = parent.patientNumber.yjcqsmall;
                this.yjcqbig = parent.patientNumber.yjcqbig;
                this.yjchsmall = parent.patientNumber.yjchsmall;
                this.yjchbig = parent.patientNumber.yjchbig;
            }
            this.fictitiousbranch = parent.fictitiousbranch;
            if (parent.branch != null) {
                this.ksid = parent.branch.ksid;
                this.ksname = parent.branch.ksname;
            }

            // With no chatroom, id stays 0. PatientBeanIntl's constructor never creates a
            // chatroom, so an entry converted there and back also ends with id 0.
            if (parent.chatroom != null) {
                this.id = parent.chatroom.id;
            }

            if (parent.patientNumber != null) {
                this.username = parent.patientNumber.username;
                this.name = parent.patientNumber.name;
                this.age = parent.patientNumber.age;
                this.sex = parent.patientNumber.sex;
                this.head = parent.patientNumber.head;
                this.uid = parent.patientNumber.uid;
                this.mobile = parent.patientNumber.mobile;
                this.email = parent.patientNumber.email;
                this.province = parent.patientNumber.province;
                this.location = parent.patientNumber.location;

                this.dmstatus = parent.patientNumber.dmstatus;
                this.shenFenZheng = parent.patientNumber.shenFenZheng;
                this.zhuZhi = parent.patientNumber.zhuZhi;
                this.jinJiLianXiRen = parent.patientNumber.jinJiLianXiRen;
                // These three are copied here, but PatientBeanIntl's constructor does not copy
                // them back into patientNumber.
                this.oldtype = parent.patientNumber.oldtype;
                this.bloodtype = parent.patientNumber.bloodtype;
                this.presstype = parent.patientNumber.presstype;


            }

            if (parent.doctor != null) {
                this.doctid = parent.doctor.doctid;
                this.doctname = parent.doctor.doctname;
            }

            if (parent.callOnDoctor != null) {
                this.callDoctid = parent.callOnDoctor.doctid;
                this.callDoctname = parent.callOnDoctor.doctname;
            }


            // The former doctor and hospital names come from the nested objects, not from
            // PatientBeanIntl's own oldDoctorName and oldHospitalName strings.
            if (parent.oldDoctor != null) {
                this.oldDoctorName = parent.oldDoctor.doctname;
            }

            if (parent.oldHospital != null) {
                this.oldHospitalName = parent.oldHospital.hospitalname;
            }

            if (parent.hospital != null) {
                this.hospitalname = parent.hospital.hospitalname;
            }

            // The transfer fields are copied without a check. PatientBeanIntl's constructor does
            // not copy them back, so an entry converted to the nested shape and back ends with
            // them null.
            this.approval = parent.approval;
            this.reason = parent.reason;
            this.result = parent.result;
        }


        /**
         * 患者姓名
         */
        public String name;
        /**
         * 年龄
         */
        public String age;
        /**
         * 用户头像地址
         */
        public String head;
        /**
         * 用户电话号码
         */
        public String mobile;
        /**
         *糖尿病分型
         */
        public String dmstatus;
        /**
         * 用户名
         */
        public String username;
        /**
         * --会诊医师ID
         */
        public String callDoctid;
        /**
         * --会诊医师姓名
         */
        public String callDoctname;
        /**
         * 持有人的id(手持医生的id)
         */
        public String doctid;
        /**
         * 原主任医师
         */
        public String oldDoctorName;
        /**
         * 原医院
         */
        public String oldHospitalName;
        /**
         * 手持医生的名字
         */
        public String doctname;

        /**
         * The converting constructor fills this from hospital.hospitalname, and PatientBeanIntl's
         * constructor puts it back into a new Hospital object.
         */
        public String hospitalname;
        /**
         * 患者性别(M或者F)
         */
        public String sex;

        /**
         * 邮箱
         */
        public String email;

        /**
         * chatroom中的id 用于跳转用
         */
        public int id;

        /**
         * Times print as raw millisecond numbers. Some fields are left out: wandaihao,
         * patientHISId, zhuanrutime, fictitiousbranch, dmstatus, callDoctid, callDoctname,
         * shenFenZheng, zhuZhi, jinJiLianXiRen, oldtype, bloodtype, presstype, approval, reason,
         * result and jumpPage. Log output cannot be used to check those fields.
         */
        @Override
        public String toString() {
            return "PatientBean{" +
                    "addtime=" + addtime +
                    ", age=" + age +
                    ", id=" + id +
                    ", alerttype='" + alerttype + '\'' +
                    ", bednumber='" + bednumber + '\'' +
                    ", cankao='" + cankao + '\'' +
                    ", dealmsg='" + dealmsg + '\'' +
                    ", dealtime=" + dealtime +
                    ", doctid='" + doctid + '\'' +
                    ", doctname='" + doctname + '\'' +
                    ", dtime=" + dtime +
                    ", email='" + email + '\'' +
                    ", exittype=" + exittype +
                    ", fromexit=" + fromexit +
                    ", fromhosname='" + fromhosname + '\'' +
                    ", fromksname='" + fromksname + '\'' +
                    ", groupid=" + groupid +
                    ", gtid=" + gtid +
                    ", head='" + head + '\'' +
                    ", hospitalid='" + hospitalid + '\'' +
                    ", hospitalname='" + hospitalname + '\'' +
                    ", inhosnumber='" + inhosnumber + '\'' +
                    ", inhostime=" + inhostime +
                    ", iskw=" + iskw +
                    ", islast='" + islast + '\'' +
                    ", ksid='" + ksid + '\'' +
                    ", ksname='" + ksname + '\'' +
                    ", location='" + location + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", name='" + name + '\'' +
                    ", nowzt=" + nowzt +
                    ", oper='" + oper + '\'' +
                    ", opersf='" + opersf + '\'' +
                    ", outhostime=" + outhostime +
                    ", province='" + province + '\'' +
                    ", rdoctid='" + rdoctid + '\'' +
                    ", referralid='" + referralid + '\'' +
                    ", rksid='" + rksid + '\'' +
                    ", rolid='" + rolid + '\'' +
                    ", rolname='" + rolname + '\'' +
                    ", setdoctid='" + setdoctid + '\'' +
                    ", sex='" + sex + '\'' +
                    ", smalltype=" + smalltype +
                    ", subtype=" + subtype +
                    ", todoctid='" + todoctid + '\'' +
                    ", tohospitalid='" + tohospitalid + '\'' +
                    ", tohospitalname='" + tohospitalname + '\'' +
                    ", toksname='" + toksname + '\'' +
                    ", type=" + type +
                    ", uhid=" + uhid +
                    ", uid=" + uid +
                    ", username='" + username + '\'' +
                    ", value='" + value + '\'' +
                    ", wid=" + wid +
                    ", wtime=" + wtime +
                    ", wtype=" + wtype +
                    ", zyid=" + zyid +
                    ", zystatus=" + zystatus +
                    ", zzstatus=" + zzstatus +
                    ", oldDoctorName='" + oldDoctorName + '\'' +
                    ", oldHospitalName='" + oldHospitalName + '\'' +
                    ", yjcqsmall=" + yjcqsmall +
                    ", yjcqbig=" + yjcqbig +
                    ", yjchsmall=" + yjchsmall +
                    ", yjchbig=" + yjchbig +
                    '}';
        }
    }
}
