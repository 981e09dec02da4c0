/*
 * Same layout as the doctor-search wrapper: a status, an encoding and a list of visit entries,
 * each pointing at startDoctor, startBranch, patientInHospital and patientNumber records. These
 * nested classes share their names with the ones in PatientVisitApi_searchVisitByDoctorBean but
 * are distinct types, because each is an inner class of its own outer bean. A value of one type
 * therefore cannot be assigned to a field of the other.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientVisitApi_searchVisitByPatientBean implements Serializable{

    public String encoding;
    public StatusBean status;
    /**
     * Starts empty and changes only if a caller assigns a new list.
     */
    public List<patientVisitApi_searchVisitByPatient> data = new ArrayList<>();

    public class patientVisitApi_searchVisitByPatient implements Serializable {

        public String id;
        public String visitType;
        public Date createDate;
        public startDoctor startDoctor;
        public startBranch startBranch;
        public patientInHospital patientInHospital;
        private patientNumber patientNumber;

    }

    public class startDoctor implements Serializable {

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

        private String uid;
        private String username;
        private String name;
        private String sex;
        private String age;
        private String yjchsmall;
        private String yjchbig;
        private String yjcqsmall;
        private String yjcqbig;

    }
}
