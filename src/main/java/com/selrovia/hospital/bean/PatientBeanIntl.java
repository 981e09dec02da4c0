/*
 * Holds a patient list entry in nested form, with department, chat room, account details, the
 * current, consulting and former doctors, and the hospitals each kept in their own object. A
 * second constructor builds it from the flat PatientBeanList.PatientBean. That constructor turns
 * millisecond times into Date values and copies flat fields into freshly created nested objects.
 * PatientBeanList.PatientBean has the matching constructor for the other direction, so a field
 * added to one shape has to be copied in both constructors to survive a round trip.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者列表项目--全部接口
 */
public class PatientBeanIntl implements Serializable {

    public int uhid;

    public String wandaihao;

    public String groupid;
    public String inhosnumber;//患者住院号
    public String bednumber;//床位号
    public Date inhostime;//患者入院时间
    public Date outhostime;//患者出院时间
    public int zystatus;//患者住院状态 ： -1住院未录入 1在院在会话
    public int nowzt;//患者当前状态 :0 未处理 1已处理 2去会诊 3转科 4转会诊患者 5已转科  6已转会诊

    public Branch branch;
    public Chatroom chatroom;
    public PatientNumber patientNumber;
    public Doctor doctor;
    public CallOnDoctor callOnDoctor;
    public Doctor oldDoctor;
    public OldHospital oldHospital;
    public Hospital hospital;
    public String fictitiousbranch;

    public String approval;// String 转科状态
    public String reason;// String 已转科   oldDepartment为接口对应所需字段
    public String result;//转科结果

    public int uid;
    public String oldDoctorName;
    public String oldHospitalName;

    public PatientBeanIntl() {
    }

    /**
     * Requires a non-null parent, which is read without checks. Right after it returns, branch,
     * patientNumber, doctor, callOnDoctor, oldDoctor, oldHospital and hospital are all non-null.
     * Chatroom, uid, oldDoctorName, oldHospitalName, approval, reason and result keep their
     * defaults. Inside patientNumber, oldtype, bloodtype, presstype and the four yjc values are
     * not set either.
     */
    public PatientBeanIntl(PatientBeanList.PatientBean parent) {
        this.uhid = parent.uhid;
        this.groupid = parent.groupid;
        this.inhosnumber = parent.inhosnumber;
        this.bednumber = parent.bednumber;
        // new Date takes milliseconds. A flat value of 0, which the reverse constructor writes for
        // a missing Date, therefore becomes a Date at the epoch rather than null.
        this.inhostime = new Date(parent.inhostime);
        this.outhostime = new Date(parent.outhostime);
        this.zystatus = parent.zystatus;
        this.nowzt = parent.nowzt;
        this.branch = new Branch();
        this.branch.ksid = parent.ksid;
        this.branch.ksname = parent.ksname;


        this.patientNumber = new PatientNumber();
        this.patientNumber.username = parent.username;
        this.patientNumber.name = parent.name;
        this.patientNumber.age = parent.age;
        this.patientNumber.sex = parent.sex;
        this.patientNumber.uid = parent.uid;
        this.patientNumber.head = parent.head;
        this.patientNumber.mobile = parent.mobile;
        this.patientNumber.email = parent.email;
        this.patientNumber.province = parent.province;
        this.patientNumber.location = parent.location;

        this.patientNumber.dmstatus = parent.dmstatus;
        this.patientNumber.shenFenZheng = parent.shenFenZheng;
        this.patientNumber.zhuZhi = parent.zhuZhi;
        this.patientNumber.jinJiLianXiRen = parent.jinJiLianXiRen;


        this.doctor = new Doctor();
        this.doctor.doctid = parent.doctid;
        this.doctor.doctname = parent.doctname;

        this.callOnDoctor = new CallOnDoctor();
        this.callOnDoctor.doctid = parent.callDoctid;
        this.callOnDoctor.doctname = parent.callDoctname;

        // Only the name is filled in for the former doctor and the former hospital, since the flat
        // bean carries no ids for them.
        this.oldDoctor = new Doctor();
        this.oldDoctor.doctname = parent.oldDoctorName;

        this.oldHospital = new OldHospital();
        this.oldHospital.hospitalname = parent.oldHospitalName;

        this.hospital = new Hospital();
        this.hospital.hospitalname = parent.hospitalname;

        this.fictitiousbranch = parent.fictitiousbranch;

        this.wandaihao = parent.wandaihao;
    }

    /**
     * Nested objects print through their own toString, and only PatientNumber overrides it.
     * Doctor, oldDoctor, oldHospital, branch and chatroom therefore show as class name and hash
     * code. Hospital, callOnDoctor, groupid, fictitiousbranch, approval, reason and result are not
     * printed.
     */
    @Override
    public String toString() {
        return "PatientBeanIntl{" +
                "uhid=" + uhid +
                "wandaihao=" + wandaihao +
                ", patientNumber=" + patientNumber +
                ", doctor=" + doctor +
                ", oldDoctor=" + oldDoctor +
                ", oldHospital=" + oldHospital +
                ", branch=" + branch +
                ", inhosnumber='" + inhosnumber + '\'' +
                ", bednumber='" + bednumber + '\'' +
                ", inhostime=" + inhostime +
                ", outhostime=" + outhostime +
                ", zystatus=" + zystatus +
                ", nowzt=" + nowzt +
                ", uid=" + uid +
                ", chatroom=" + chatroom +
                ", oldHospitalName='" + oldHospitalName + '\'' +
                ", oldDoctorName='" + oldDoctorName + '\'' +
                '}';
    }

    /**
     * These are inner, non-static classes: each needs an enclosing PatientBeanIntl to be created,
     * as the constructor does with new Branch(), and serializing one also writes its enclosing
     * bean.
     */
    public class Branch implements Serializable {//用户所属科室
        public String ksid;//科室id
        public String ksname;//科室名称
    }

    public class Chatroom implements Serializable {
        public int id;//会话ID
        public Date createTime;//会话创建时间
    }

    /**
     * 账号详情
     */
    public class PatientNumber implements Serializable {
        public String username;//用户名
        public String name;//用户姓名
        public String age;//年龄
        public String sex;//性别
        public String head;//头像连接 可能为空字符串
        public int uid;//用户唯一号
        public String mobile;//手机号
        public String email;//邮箱
        public String province;//省 可能为空字符串
        public String location;//地址
        /**
         * 糖尿病信息
         */
        public String dmstatus;

        public String shenFenZheng;
        public String zhuZhi;
        public String jinJiLianXiRen;
        public String oldtype;
        public String bloodtype;
        public String presstype;

        /**
         * The converting constructor of PatientBeanList.PatientBean copies these four floats into
         * its fields of the same names. The constructor here does not fill them.
         */
        public float yjcqsmall;
        public float yjcqbig;
        public float yjchsmall;
        public float yjchbig;

        @Override
        public String toString() {
            return "PatientNumber{" +
                    "username='" + username + '\'' +
                    ", name='" + name + '\'' +
                    ", age=" + age +
                    ", uid=" + uid +
                    ", sex='" + sex + '\'' +
                    ", head='" + head + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", email='" + email + '\'' +
                    ", province='" + province + '\'' +
                    ", location='" + location + '\'' +
                    ", dmstatus='" + dmstatus + '\'' +
                    ", shenFenZheng='" + shenFenZheng + '\'' +
                    ", zhuZhi='" + zhuZhi + '\'' +
                    ", jinJiLianXiRen='" + jinJiLianXiRen + '\'' +
                    ", oldtype='" + oldtype + '\'' +
                    ", bloodtype='" + bloodtype + '\'' +
                    ", presstype='" + presstype + '\'' +
                    '}';
        }
    }

    /**
     * 当前主任医师
     */
    public class Doctor implements Serializable {
        /**
         * Left null by the constructor from the flat bean, which sets only doctid and doctname.
         */
        public Branch branch;

        public String doctid;//医生 ID
        public String doctname;//医生姓名
        public String doctrole;//医生角色
        public String head;//医生头像
        public String sex;//性别
    }

    /**
     * 会诊医生
     */
    public class CallOnDoctor implements Serializable {
        public Branch branch;


        public String doctid;
        public String doctname;
        public String doctrole;
        public String head;
        public String sex;
    }

    /**
     * 原医院
     */
    public class OldHospital implements Serializable {
        public String hospitalid;
        public String hospitalname;
    }

    public class Hospital implements Serializable {
        public String hospitalid;//医院id
        public String hospitalname;//医院名称
    }

}
