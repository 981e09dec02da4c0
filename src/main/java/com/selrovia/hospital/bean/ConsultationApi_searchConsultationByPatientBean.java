/*
 * Models a response carrying a list of consultation records for one patient, along with encoding
 * and status. Each record nests objects for the starting and accepting doctor and department, the
 * patient, and two in-hospital entries, plus creation and close dates. Both department types share
 * the hospital type. All nested types are non-static inner classes, so every instance belongs to
 * an enclosing bean.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsultationApi_searchConsultationByPatientBean implements Serializable{
    public List<ConsultationApi_searchConsultationByPatient> data = new ArrayList<ConsultationApi_searchConsultationByPatient>();
    public String encoding;
    public StatusBean status;

    public class ConsultationApi_searchConsultationByPatient{
        public String consultationType;
        /**
         * The two in-hospital fields use distinct types that have the same fields, uhid and
         * inhostime.
         */
        public patientInHospital patientInHospital; // 患者预入院
        public patientInHospitalOfConsultation patientInHospitalOfConsultation; // 会诊患者
        public String id;
        public Date createDate;//创建日期
        public startBranch startBranch; // 开启部门
        public startDoctor startDoctor; // 开启医生
        public patientNumber patientNumber; // 患者信息
        public Date closeDate; // 结束日期
        public acceptBranch acceptBranch; // 接受部门
        public acceptDoctor acceptDoctor; // 接受医生

        /**
         * Package-private, so only code in com.selrovia.hospital.bean can call this constructor
         * directly.
         */
        ConsultationApi_searchConsultationByPatient() {}
    }
    // 接受医生
    public class acceptDoctor{
        public String doctid;
        public String doctname;
    }
    // 接受部门
    public class acceptBranch{
        public hospital hospital; // 医院信息
        public String ksid;
        public String ksname;
    }
    // 开启医生
    public class startDoctor{
        public String doctid;
        public String doctname;
    }
    // 开启科室
    public class startBranch{
        public hospital hospital; // 医院信息
        public String ksid;
        public String ksname;
    }
    // 医院信息
    public class hospital{
        public String hospitalid;
        public String hospitalname;
    }
    // 患者信息
    public class patientNumber{
        public String uid;
        public String age;
        public String sex;
        public String name;
        public String username;
    }
    // 患者预入院
    public class patientInHospital{
        public String uhid;
        public String inhostime;
    }
    // 会诊患者信息
    public class patientInHospitalOfConsultation{
        public String uhid;
        public String inhostime;
    }
}
