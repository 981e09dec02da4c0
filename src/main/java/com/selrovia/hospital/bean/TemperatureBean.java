/*
 * Holds one measured value with its unit type, timestamps and the patient, bed and doctor details
 * it belongs to, and stores it as a LitePal record because the class extends LitePalSupport. All
 * fields except updateState are public, and most also have a plain getter and setter, so both
 * routes read and write the same storage. One constructor builds a single record from a
 * TiWenJiLuBean. TiWenJiLuBean is itself a TemperatureBean built from a TemperatureBean, so data
 * can move between a single record and its grouped form. updateState is the only field reached
 * solely through accessors.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

public class TemperatureBean extends LitePalSupport {
    /**
     * Has no getter or setter, and the copying constructor leaves it at 0.
     */
    public long id;

    /**
     * Copied both by the constructor below and by TiWenJiLuBean.init, so it survives a round trip
     * between the single and grouped forms.
     */
    public long tid;

    public String uhid;

    /**
     * addtime, testtime and bztime hold Date references. The copying constructor shares the same
     * Date objects with its source, so changing one in place changes both records.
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

    /**
     * testday, testdate and xintime are plain strings in whatever format the caller sets. Nothing
     * in this class parses or checks them.
     */
    public String testday;

    public Date testtime;

    public Date bztime;

    public String uid;//uid是病人id

    /**
     * Kept as a String, so numeric checks need parsing and must allow for null. The copying
     * constructor leaves this field null.
     */
    public String value;

    public String valuetype;

    public String testType;

    public String datatype;

    public String username;//当前登录 账号id

    public String addName;

    public String doctid;

    public String uploadtype;

    public String testdate;

    public String caozuoren;

    public String caozuorenid;

    public String beizhu;

    public String xinvalue;

    public String xintime;

    public String wandaihao; //测温设备


    /**
     * TiWenJiLuBean's constructor calls this implicitly before copying fields into the new object.
     * It leaves every field at its Java default.
     */
    public TemperatureBean() {
    }

    /**
     * Neither constructor assigns it, so a new record starts at 0 until setUpdateState is called.
     */
    private int updateState;//0未修改/1本地修改/2已删除,2之后是未更新  3 已更新----不能随便改


    //体温记录构造
    public TemperatureBean(TiWenJiLuBean tiWenJiLuBean) {
        // Copies field by field, not by cloning. id, value, valuetype, testType, datatype, doctid,
        // uploadtype, testdate and updateState are not copied and stay null or 0, so a caller that
        // needs them sets them afterwards.
        uhid = tiWenJiLuBean.uhid;
        addtime = tiWenJiLuBean.addtime;
        bednumber = tiWenJiLuBean.bednumber;
        doctname = tiWenJiLuBean.doctname;
        email = tiWenJiLuBean.email;
        hospitalid = tiWenJiLuBean.hospitalid;
        tid = tiWenJiLuBean.tid;
        inhosnumber = tiWenJiLuBean.inhosnumber;
        patientHISId = tiWenJiLuBean.patientHISId;
        ksid = tiWenJiLuBean.ksid;
        name = tiWenJiLuBean.name;
        sex = tiWenJiLuBean.sex;
        age = tiWenJiLuBean.age;
        subtype = tiWenJiLuBean.subtype;
        testday = tiWenJiLuBean.testday;
        testtime = tiWenJiLuBean.testtime;
        bztime = tiWenJiLuBean.bztime;
        uid = tiWenJiLuBean.uid;
        username = tiWenJiLuBean.username;
        addName = tiWenJiLuBean.addName;
        beizhu = tiWenJiLuBean.beizhu;
        xinvalue = tiWenJiLuBean.xinvalue;
        xintime = tiWenJiLuBean.xintime;
        caozuoren = tiWenJiLuBean.caozuoren;
        caozuorenid = tiWenJiLuBean.caozuorenid;
        wandaihao = tiWenJiLuBean.wandaihao;
    }


    /**
     * These accessors only read or write the public fields, so direct field access and the methods
     * are interchangeable.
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
     * Returns the id LitePal keeps for this object by delegating to getBaseObjId from
     * LitePalSupport. It is separate from the public id field, which nothing in this class
     * assigns.
     */
    public long getLocalBaseObjId() {
        return this.getBaseObjId();
    }

    public String getWandaihao() {
        return wandaihao;
    }

    public void setWandaihao(String wandaihao) {
        this.wandaihao = wandaihao;
    }
}
