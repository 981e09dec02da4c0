/*
 * Wraps a response as public fields with no accessors: encoding text, a status object and a list
 * of warning entries. Each entry's patient and handler details sit in the inner classes.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class bloodSugarApi_searchBloodSugarWarningBean implements Serializable {
    public String encoding;
    /**
     * Starts as an empty ArrayList, so reading data before anything is added gives an empty list
     * rather than null.
     */
    public List<bloodSugarApi_searchBloodSugarWarning> data=new ArrayList<>();
    public StatusBean status;




    /**
     * These inner classes are not static, so each instance keeps a hidden reference to an outer
     * bean and must be created as outer.new bloodSugarApi_searchBloodSugarWarning(). Serializing
     * one also serializes that outer object.
     */
    public class bloodSugarApi_searchBloodSugarWarning implements Serializable{
        public String wid;//预警ID
        public patientNumber patientNumber;//患者信息
        public String doctid;//处理人
         public disposeDoctor disposeDoctor;//处理人信息
         public Date warningTime;//告警时间
         public String warningType;//告警等级
         public String subtype;//告警类型
        public String content;//告警内容
         public Date disposeTime;//处理时间
         public String remark;//处理内容
         public String bloodSugarValue;//值
        public String cankao;
        public String alerttype;//告警类型
    }
    public class patientNumber implements Serializable{
        public String uid;
    public String name;
    public String age;
    public String mobile;
    public String username;
    public String sex;
    }
    public class disposeDoctor implements Serializable{
        public String doctid;
    public String doctname;
    }
}
