/*
 * LitePal-backed record for one reading with a value, a heart-rate value, test times, and patient,
 * ward, doctor and audit fields. Extending LitePalSupport lets an instance be stored with save()
 * and loaded by LitePal queries, and getLocalBaseObjId exposes the row id LitePal tracks. The
 * copying constructor turns a XueYangJiLuBean into this type field by field, leaving some fields
 * and the update marker at their defaults. Every data field is public, so the getters and setters
 * are only one of two routes to the same state.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

public class BloodOxygenBean extends LitePalSupport {


    /**
     * Leaves every field at its default, for building a record one field at a time.
     */
    public BloodOxygenBean() {
    }

    /**
     * Copies 28 fields from bean by plain assignment, so the Date fields addtime, testtime and
     * bztime are shared with the source, and changing one of them in place changes both objects.
     * id, datatype, testType, doctid, valuetype, uploadtype, testdate and updateState are not
     * copied and keep their defaults (0 or null). bean must be non-null or the first read throws
     * NullPointerException.
     */
    public BloodOxygenBean(com.selrovia.hospital.bean.XueYangJiLuBean bean) {
        this.uhid=bean.uhid;
        this.addtime=bean.addtime;
        this.bednumber=bean.bednumber;
        this.doctname=bean.doctname;
        this.email=bean.email;
        this.hospitalid=bean.hospitalid;
        this.tid=bean.tid;
        this.inhosnumber=bean.inhosnumber;
        this.patientHISId=bean.patientHISId;
        this.ksid=bean.ksid;
        this.name=bean.name;
        this.sex=bean.sex;
        this.age=bean.age;
        this.subtype=bean.subtype;
        this.testday=bean.testday;
        this.testtime=bean.testtime;
        this.bztime=bean.bztime;
        this.uid=bean.uid;
        this.value=bean.value;
        this.heartrateValue=bean.heartrateValue;
        this.username=bean.username;
        this.addName=bean.addName;
        this.beizhu=bean.beizhu;
        this.xinvalue=bean.xinvalue;
        this.xintime=bean.xintime;
        this.caozuoren=bean.caozuoren;
        this.caozuorenid=bean.caozuorenid;
        this.wandaihao=bean.wandaihao;

    }
    public String getWandaihao() {
        return wandaihao;
    }

    public void setWandaihao(String wandaihao) {
        this.wandaihao = wandaihao;
    }

    /**
     * tid is a long, so a missing value reads as 0 rather than null.
     */
    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHeartrateValue() {
        return heartrateValue;
    }

    public void setHeartrateValue(String heartrateValue) {
        this.heartrateValue = heartrateValue;
    }

    /**
     * Returns the stored Date object itself, so changes made through it alter this record.
     */
    public Date getBztime() {
        return bztime;
    }

    public void setBztime(Date bztime) {
        this.bztime = bztime;
    }

    public Date getTesttime() {
        return testtime;
    }

    public void setTesttime(Date testtime) {
        this.testtime = testtime;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTestday() {
        return testday;
    }

    public void setTestday(String testday) {
        this.testday = testday;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public Date getAddtime() {
        return addtime;
    }

    public void setAddtime(Date addtime) {
        this.addtime = addtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public String getAddName() {
        return addName;
    }

    public void setAddName(String addName) {
        this.addName = addName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDoctname() {
        return doctname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setDoctname(String doctname) {
        this.doctname = doctname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Plain int flag defaulting to 0; the copying constructor never sets it, so a record built
     * from a XueYangJiLuBean starts at 0 until setUpdateState is called.
     */
    private int updateState;

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public String getUhid() {
        return uhid;
    }

    public void setUhid(String uhid) {
        this.uhid = uhid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInhosnumber() {
        return inhosnumber;
    }

    public void setInhosnumber(String inhosnumber) {
        this.inhosnumber = inhosnumber;
    }

    public String getPatientHISId() {
        return patientHISId;
    }

    public void setPatientHISId(String patientHISId) {
        this.patientHISId = patientHISId;
    }

    public String getBednumber() {
        return bednumber;
    }

    public void setBednumber(String bednumber) {
        this.bednumber = bednumber;
    }

    public String getKsid() {
        return ksid;
    }

    public void setKsid(String ksid) {
        this.ksid = ksid;
    }

    public String getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(String hospitalid) {
        this.hospitalid = hospitalid;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getDoctid() {
        return doctid;
    }

    public void setDoctid(String doctid) {
        this.doctid = doctid;
    }

    public String getValuetype() {
        return valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    public String getUploadtype() {
        return uploadtype;
    }

    public void setUploadtype(String uploadtype) {
        this.uploadtype = uploadtype;
    }

    public String getTestdate() {
        return testdate;
    }

    public void setTestdate(String testdate) {
        this.testdate = testdate;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getXinvalue() {
        return xinvalue;
    }

    public void setXinvalue(String xinvalue) {
        this.xinvalue = xinvalue;
    }

    public String getXintime() {
        return xintime;
    }

    public void setXintime(String xintime) {
        this.xintime = xintime;
    }

    public String getCaozuoren() {
        return caozuoren;
    }

    public void setCaozuoren(String caozuoren) {
        this.caozuoren = caozuoren;
    }

    public String getCaozuorenid() {
        return caozuorenid;
    }

    public void setCaozuorenid(String caozuorenid) {
        this.caozuorenid = caozuorenid;
    }

    /**
     * Returns the row id LitePal tracks for this object through getBaseObjId, which is protected
     * in LitePalSupport, so this gives code outside the class access to it.
     */
    public long getLocalBaseObjId() {
        return getBaseObjId();
    }

    /**
     * No setter or constructor here assigns id, while tid is filled from the source bean by the
     * copying constructor.
     */
    public long id;
    public long tid;
    public String uhid;
    public String uid;
    /**
     * Stored as java.util.Date here, while BloodQxygenEntity keeps addtime as a String.
     */
    public Date addtime;
    public String bednumber;
    public String doctname;
    public String email;
    public String hospitalid;
    public String inhosnumber;
    public String patientHISId;
    public String ksid;
    public String name;
    public String sex;
    public String age;
    public String subtype;
    public String testday;
    public Date testtime;
    public Date bztime;
    public String datatype;
    /**
     * Readings are kept as Strings, so numeric comparison or arithmetic needs parsing by the
     * caller.
     */
    public String value;
    public String heartrateValue;
    public String username;
    public String addName;
    public String beizhu;//数据备注
    public String xinvalue;//新值
    public String xintime;//新值时间
    public String caozuoren;
    public String caozuorenid;
    public String wandaihao;
    /**
     * These fields, like datatype above, are set only through setters or direct writes, since the
     * copying constructor skips them.
     */
    public String testType;
    public String doctid;
    public String valuetype;
    public String uploadtype;
    public String testdate;

}
