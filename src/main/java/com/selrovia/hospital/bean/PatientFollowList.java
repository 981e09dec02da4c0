/*
 * Response wrapper holding a StatusBean, a list of PatientFollow entries and an encoding string,
 * all public and filled in directly by callers. PatientFollow is a non-static inner class, so
 * every entry keeps a reference to the PatientFollowList it was created in, Java code builds one
 * with outer.new PatientFollow(), and serializing an entry also serializes that enclosing list.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientFollowList implements Serializable{

    public StatusBean status;
    /**
     * Starts as an empty ArrayList, so callers can iterate it before any entries are added; it is
     * null only if someone assigns null.
     */
    public List<PatientFollow> data = new ArrayList<>();

    public class PatientFollow implements Serializable {

        public String username;
        public int sfid;
        public String uid;
        public String settitle;
        public String fllowtitle;
        public long fstarttime;
        public int age;
        public String name;
        public String sex;
        public String province;
        public String location;
        public String hospitalid;
        public String hosname;
        public String fllowname;
        public String doctid;
        public int sfstatus;

        /**
         * Prints all sixteen fields, but sfstatus comes before fllowname rather than in
         * declaration order.
         */
        @Override
        public String toString() {
            return "PatientFollow{" +
                    "username='" + username + '\'' +
                    ", sfid='" + sfid + '\'' +
                    ", uid='" + uid + '\'' +
                    ", settitle='" + settitle + '\'' +
                    ", fllowtitle='" + fllowtitle + '\'' +
                    ", fstarttime=" + fstarttime +
                    ", age=" + age +
                    ", name='" + name + '\'' +
                    ", sex='" + sex + '\'' +
                    ", province='" + province + '\'' +
                    ", location='" + location + '\'' +
                    ", hospitalid='" + hospitalid + '\'' +
                    ", hosname='" + hosname + '\'' +
                    ", sfstatus='" + sfstatus + '\'' +
                    ", fllowname='" + fllowname + '\'' +
                    ", doctid='" + doctid + '\'' +
                    '}';
        }
    }

    public String encoding;
}
