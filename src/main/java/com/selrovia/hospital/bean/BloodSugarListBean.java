/*
 * Wraps a list of BloodSugarBean with encoding and status; the list starts empty, and toString
 * prints only the list.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖列表bean
 */

public class BloodSugarListBean {
    public String encoding;
    public List<BloodSugarBean> data = new ArrayList<>();
    public StatusBean status;

    public BloodSugarListBean() {
    }

    @Override
    public String toString() {
        return "BloodSugarListBean{" +
                "data=" + data +
                '}';
    }
}
