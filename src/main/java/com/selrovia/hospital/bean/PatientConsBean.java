/*
 * Models one consultation as nested beans, mostly read through getters only, while groupid, reason
 * and result are public fields read and written directly. Unlike OutPatientBean it is not
 * Serializable, so it cannot go into an Intent as a Serializable extra. Its nested classes are its
 * own: PatientInHospitalBean here shares a name with OutPatientBean's but holds only uhid, so the
 * two cannot be swapped.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * 会诊记录: one consultation, with the patient, his stay, the starting department and doctor,
 * its chat room and group. consultationType 1 to 4 is the state of the consultation.
 */
public class PatientConsBean {
    public String groupid;// 群聊id
    public String reason;// 会诊原因
    public String result;// 会诊结果
    private int consultationType;
    private Date createDate;
    private PatientBean patient;
    private PatientInHospitalBean patientInHospital;
    private StartBranchBean startBranch;
    private StartDoctorBean startDoctor;
    private Chatroom chatroom;

    public int getConsultationType() {
        return consultationType;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public PatientBean getPatient() {
        return patient;
    }

    public PatientInHospitalBean getPatientInHospital() {
        return patientInHospital;
    }

    public StartBranchBean getStartBranch() {
        return startBranch;
    }

    public StartDoctorBean getStartDoctor() {
        return startDoctor;
    }

    public Chatroom getChatroom() {
        return chatroom;
    }

    /**
     * Patient's user name, name, sex and age, all strings; age needs parsing before any
     * arithmetic.
     */
    public static class PatientBean {
        private String username;
        private String name;
        private String sex;
        private String age;

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }
    }

    public static class PatientInHospitalBean {
        private int uhid;

        public int getUhid() {
            return uhid;
        }
    }

    /**
     * The starting department is described only through its hospital's name, reached as
     * getStartBranch().getHospital().getHospitalname(); no department id or name is kept.
     */
    public static class StartBranchBean {
        private HospitalBeanX hospital;

        public HospitalBeanX getHospital() {
            return hospital;
        }

        public static class HospitalBeanX {
            private String hospitalname;

            public String getHospitalname() {
                return hospitalname;
            }
        }
    }

    public static class StartDoctorBean {
        private int doctid;
        private String doctname;

        public int getDoctid() {
            return doctid;
        }

        public String getDoctname() {
            return doctname;
        }
    }

    /**
     * Only the chat room's int id, for finding the room that belongs to this consultation.
     */
    public static class Chatroom {
        private int id;

        public int getId() {
            return id;
        }
    }
}
