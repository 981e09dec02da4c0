/*
 * Getter and setter holder for four String values whose upper-case field names appear unchanged in
 * the accessor names. No conversion happens anywhere: CHECKTIM and TEST_VALUE are stored and
 * returned exactly as set, and an unset value reads back as null.
 */
package com.selrovia.hospital.bean;

public class PatientNumberApiGetInspectionReportBean {

    private String TEXT_RANGE;
    private String TEST_VALUE;
    private String CHECKTIM;
    private String ITEM_NAME;

    public String getTEXT_RANGE() {
        return TEXT_RANGE;
    }

    public void setTEXT_RANGE(String TEXT_RANGE) {
        this.TEXT_RANGE = TEXT_RANGE;
    }

    public String getTEST_VALUE() {
        return TEST_VALUE;
    }

    public void setTEST_VALUE(String TEST_VALUE) {
        this.TEST_VALUE = TEST_VALUE;
    }

    public String getCHECKTIM() {
        return CHECKTIM;
    }

    public void setCHECKTIM(String CHECKTIM) {
        this.CHECKTIM = CHECKTIM;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }
}
