/*
 * Parses patient hospital-stay note records: a list of stay entries, each linking a branch, a
 * hospital, several doctor roles and a patient record, with most values kept as Strings.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//患者住院备注接收解析
public class AtientInHospitalApi_searchPatientInHospitalNotePBean implements Serializable{
    public String encoding;
    public StatusBean status;
    /**
     * Initialised empty so the list is non-null before anything is added.
     */
    public List<patientInHospitalApi_searchPatientInHospitalNote> data =new ArrayList<>();

    /**
     * All nested classes here are non-static inner classes, so their instances belong to an
     * enclosing bean.
     */
    public class patientInHospitalApi_searchPatientInHospitalNote {
       public String addtime;
       public String bednumber;
       public branch branch;
       public callOnDoctor callOnDoctor;
       public doctor doctor;
       public hospital hospital;
       public String id;
       public String inhosnumber;
       public String kshisid;
       public String kstype;
       public String nowzt;
       public operatOutHospitalDoctor operatOutHospitalDoctor;
       public String outhostime;
       /**
        * The only private member here, with no accessor in this class, so outside code cannot read
        * it directly.
        */
       private patientNumber patientNumber;
       public String uhid;
       public String zystatus;
       public String shift;
    }


    public class branch {
       public String ksid;
       public String ksname;
    }

    public class operatOutHospitalDoctor {
       public String doctid;
       public String doctname;
       public String doctrole;
    }

    public class hospital {
       public String hospitalid;
       public String hospitalname;
    }

    /**
     * callOnDoctor, doctor and operatOutHospitalDoctor hold the same three fields but are separate
     * types and not interchangeable.
     */
    public class callOnDoctor {
       public String doctid;
       public String doctname;
       public String doctrole;
    }

    public class doctor {
       public String doctid;
       public String doctname;
       public String doctrole;
    }

    public class patientNumber{
       public String uid,username,sex,age,name;
    }
}
