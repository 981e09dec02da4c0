/*
 * Holds a list of DeptBean entries with encoding and status fields; data starts as an empty
 * ArrayList rather than null.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class DeptBeanList {
    public List<DeptBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

    @Override
    public String toString() {
        return "PatientInfo{" +
                "data=" + data +
                '}';
    }

    public class DeptBean {
        public String ksid;
        public String ksname;
    }
}
