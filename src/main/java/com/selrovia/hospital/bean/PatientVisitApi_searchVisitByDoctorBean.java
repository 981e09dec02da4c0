/*
 * Response wrapper whose data list holds visit entries, each linking one startDoctor, startBranch,
 * patientInHospital and patientNumber record. Every nested class is a non-static inner class of
 * the outer bean, so each instance keeps a reference to a PatientVisitApi_searchVisitByDoctorBean,
 * and serializing one also serializes that enclosing bean.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientVisitApi_searchVisitByDoctorBean implements Serializable{

    public String encoding;
    public StatusBean status;
    /**
     * Starts empty, so callers can iterate it before any entries are added.
     */
    public List<PatientVisitApi_searchVisitByDoctor> data = new ArrayList<>();



    public class PatientVisitApi_searchVisitByDoctor implements Serializable {

        public String id;
        public String visitType;
        public Date createDate;
        public startDoctor startDoctor;
        public startBranch startBranch;
        public patientInHospital patientInHospital;
        public patientNumber patientNumber;

       /**
        * Package-private, so code outside com.selrovia.hospital.bean cannot call it; as an
        * inner-class constructor it also needs an enclosing bean instance.
        */
       PatientVisitApi_searchVisitByDoctor() {
        }

    }

    public class startDoctor  implements Serializable {

        public String doctid;
        public String doctname;

    }

    public class startBranch implements Serializable {

        public String ksid;
        public String ksname;

    }

    public class patientInHospital implements Serializable {

        public String inhostime;
        public String uhid;

    }

    public class patientNumber implements Serializable {

        public String uid;
        public String username;
        public String name;
        public String sex;
        public String age;
        public String yjchsmall;
        public String yjchbig;
        public String yjcqsmall;
        public String yjcqbig;

    }
}
