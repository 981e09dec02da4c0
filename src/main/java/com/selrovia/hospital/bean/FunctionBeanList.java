/*
 * Holds a list of FunctionBean entries, starting empty, with encoding and status fields.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

public class FunctionBeanList {
    public List<FunctionBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

}
