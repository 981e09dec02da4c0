/*
 * Response wrapper around a PatientInfo list that starts empty.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoList {


    public String encoding;

    public StatusBean status;
    public List<PatientInfo> data = new ArrayList<PatientInfo>() ;

    /**
     * Prints only data, and because PatientInfo has no toString, each entry shows as a class name
     * and hash.
     */
    @Override
    public String toString() {
        return "PatientInfo{" +
                "data=" + data +
                '}';
    }
}
