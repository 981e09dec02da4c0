/*
 * Holds a list of HospitalBean entries, starting empty, with encoding and status fields; toString
 * prints only the data list.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class HospitalBeanList {
    public List<HospitalBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

    @Override
    public String toString() {
        return "PatientInfo{" +
                "data=" + data +
                '}';
    }
}
