/*
 * Carries a test batch number with three pairs of limits held as strings, plus a Date. It is
 * Serializable, and the limits must be parsed before any comparison.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

public class TestBatchNumberApi_getTestBatchNumberBean implements Serializable {
    public String testBatchNumber; //测试批号
    public String lowUpLimit; //低血糖上限
    public String lowDownLimit; //低血糖下限
    public String middleUpLimit; //中等血糖上限
    public String middleDownLimit;//中等血糖下限
    public String highUpLimit; //高血糖上限
    public String highDownLimit;//高血糖下限
    public Date failDate;
}
