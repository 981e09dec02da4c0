/*
 * Mirrors the login response: a status, an encoding, and a data block that describes the signed-in
 * doctor and their department and hospital. The data block also holds feature switches, the
 * followed hospitals and the menu entries. The nested holders link by reference from LoginDom to
 * Doctor to Branch to Hospital, so reaching a hospital name means walking
 * data.doctor.branch.hospital and checking each step for null.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class LoginBean {
    public LoginDom data;
    public String encoding;
    public StatusBean status;

    public class Branch {
        public String ksid;
        public String ksname;
        public Hospital hospital;
    }

    public class Doctor {
        public String doctid;
        public String doctrole;
        public String doctname;
        public String sex;
        public String head;
        public Branch branch;

        /**
         * Branch has no toString of its own, so the branch part prints as the default class name
         * and hash code.
         */
        @Override
        public String toString() {
            return "Doctor{" +
                    "doctid='" + doctid + '\'' +
                    ", doctrole='" + doctrole + '\'' +
                    ", doctname='" + doctname + '\'' +
                    ", sex='" + sex + '\'' +
                    ", head='" + head + '\'' +
                    ", branch=" + branch +
                    '}';
        }
    }

    public class Hospital {
        public String hospitalid;
        public String hospitalname;
        public List<SubTypeBean> hospitalTimes;
    }

    public class LoginDom {

        public String dmid;
        public String ksid;
        public String ispg;
        public String isvisits;
        public String iswarning;
        public String ifmanage;
        public Doctor doctor;
        public String mobile;
        public int isHasFollowFunc;//随访开关
        public int isHasSugarManage;//血糖开关
        public int isSugarManageDept;//是否糖尿病科科室
        public int needfunc;//是不是我是手机端控制
        public String username;
        /**
         * Both lists start empty rather than null, so a LoginDom created in code can be iterated
         * without a null check.
         */
        public List<HospitalBean> gzhospital = new ArrayList<>();
        public List<FunctionBean> menus = new ArrayList<>();
    }
}
