/*
 * Wraps a list of BlueDeviceBean, which starts empty rather than null.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * web转化成列表bean
 */

public class BlueDeviceBeanList implements Serializable{
    public List<BlueDeviceBean> data = new ArrayList<BlueDeviceBean>();
}
