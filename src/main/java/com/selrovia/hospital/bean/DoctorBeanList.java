/*
 * Holds a list of DoctorBean entries with encoding and status fields; data starts as an empty
 * ArrayList. DoctorBean is an inner class, so each instance needs an enclosing DoctorBeanList, and
 * serializing one also writes that enclosing list.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorBeanList implements Serializable {
    public List<DoctorBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

    @Override
    public String toString() {
        return "PatientInfo{" +
                "data=" + data +
                '}';
    }

    public class DoctorBean implements Serializable {
        public String doctid;
        public String doctname;
        public String ksid;
        public String ksname;

        @Override
        public String toString() {
            return "DoctorBean{" +
                    "doctid='" + doctid + '\'' +
                    ", doctname='" + doctname + '\'' +
                    ", ksid='" + ksid + '\'' +
                    ", ksname='" + ksname + '\'' +
                    '}';
        }
    }
}
