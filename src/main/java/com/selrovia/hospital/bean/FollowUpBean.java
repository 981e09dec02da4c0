/*
 * Holds a list of follow-up records plus encoding and status, where each FollowUpList entry nests
 * hospital, branch, patient and three doctor objects. Every nested class is an inner class, so its
 * instances need an enclosing FollowUpBean, and serialization writes that enclosing bean along
 * with them. All leaf values, including bednumber and the time fields, are Strings.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowUpBean implements Serializable {
    public String encoding;
    public StatusBean status;
    public List<FollowUpList> data = new ArrayList<>();


    public class FollowUpList implements Serializable {



        public String id;
        public String zystatus;
        public Hospital hospital;
        public Branch branch;
        public String shift;
        public Doctor doctor;
        public OperatOutHospitalDoctor operatOutHospitalDoctor;
        public CallOnDoctor callOnDoctor;
        public String uhid;
        public PatientNumber patientNumber;
        public String inhosnumber;
        public String outhostime;
        public String addtime;
        public String nowzt;
        public String kstype;
        public String kshisid;
        public String bednumber;
    }

    public class PatientNumber implements Serializable {


        public String uid;
        public String name;
        public String username;
    }

    public class Hospital implements Serializable {


        public String hospitalid;
        public String hospitalname;
    }

    public class Branch implements Serializable {


        public String ksid;
        public String ksname;
    }

    /**
     * Doctor, CallOnDoctor and OperatOutHospitalDoctor have the same three fields but are distinct
     * types, so a value of one cannot be assigned to a field of another without copying its
     * fields.
     */
    public class Doctor implements Serializable {


        public String doctid;
        public String doctname;
        public String doctrole;
    }

    public class CallOnDoctor implements Serializable {


        public String doctid;
        public String doctname;
        public String doctrole;
    }

    public class OperatOutHospitalDoctor implements Serializable {


        public String doctid;
        public String doctname;
        public String doctrole;
    }
}
