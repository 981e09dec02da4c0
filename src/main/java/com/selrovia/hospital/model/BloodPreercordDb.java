/*
 * Local database row for one blood pressure record, mapped to a table by LitePal because the class
 * extends LitePalSupport, so each private field becomes a column. It combines patient details
 * (uid, uhid, name, bednumber, wandaihao), the recording doctor, the systolic and diastolic values
 * with their status and reference strings, and date and time text kept as Strings. Flags such as
 * updateState and delflag are plain ints stored with the reading, and no logic in this class acts
 * on them.
 */
package com.selrovia.hospital.model;

import org.litepal.crud.LitePalSupport;

/**
 * Adding, removing or renaming a field changes the table's columns, which LitePal applies to an
 * existing database only after its configured version number is raised.
 */
public class BloodPreercordDb extends LitePalSupport {

    /**
     * LitePal treats the long field named id as the table's generated primary key; a record that
     * was never saved holds 0.
     */
    private long id;

    private int uid;

    private int uhid;

    private String name;

    private String doctname;

    private int doctrole;

    /**
     * The doctor's details are flattened into doctname, doctrole and doctid columns here, where
     * BloodprerecordEntity keeps them inside a nested DoctorBean.
     */
    private int doctid;

    /**
     * Starts at -1 rather than the int default of 0, so a record built without setBpid holds -1.
     */
    private int bpid = -1;

    /**
     * 收缩压
     */

    private int sbpblood;

    /**
     * 舒张压
     */

    private int dbpblood;

    /**
     * 删除标记
     */

    private int delflag;

    /**
     * 血压来源
     */

    private int valuetype;

    /**
     * 收缩压状态
     */

    private int sbpstatus;

    /**
     * 舒张压状态
     */

    private int dbpstatus;

    /**
     * 血压类型
     */

    private int uploadtype;

    /**
     * 脉搏
     */

    private int pulse;

    /**
     * 测量部位
     */

    private int lrarm;

    /**
     * 收缩压参考结果
     */

    private String sbpcankao;

    /**
     * 舒张压参考结果
     */

    private String dbpcankao;

    /**
     * 表设备检测日期
     */

    private String testdate;

    /**
     * 表设备检测时间
     */

    private String testtime;

    /**
     * 仪器检测时间
     */

    private String bztime;

    /**
     * Two String columns declared on one line; LitePal maps each one separately, just as if
     * declared alone.
     */
    private String addtime, addName;

    /**
     * 录入方式
     */

    private int description;

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public String getAddName() {
        return addName;
    }

    public void setAddName(String addName) {
        this.addName = addName;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoctname() {
        return doctname;
    }

    public void setDoctname(String doctname) {
        this.doctname = doctname;
    }

    public int getDoctrole() {
        return doctrole;
    }

    public void setDoctrole(int doctrole) {
        this.doctrole = doctrole;
    }

    public int getDoctid() {
        return doctid;
    }

    public void setDoctid(int doctid) {
        this.doctid = doctid;
    }

    public int getBpid() {
        return bpid;
    }

    public void setBpid(int bpid) {
        this.bpid = bpid;
    }

    public int getSbpblood() {
        return sbpblood;
    }

    public void setSbpblood(int sbpblood) {
        this.sbpblood = sbpblood;
    }

    public int getDbpblood() {
        return dbpblood;
    }

    public void setDbpblood(int dbpblood) {
        this.dbpblood = dbpblood;
    }

    public int getDelflag() {
        return delflag;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public int getValuetype() {
        return valuetype;
    }

    public void setValuetype(int valuetype) {
        this.valuetype = valuetype;
    }

    public int getSbpstatus() {
        return sbpstatus;
    }

    public void setSbpstatus(int sbpstatus) {
        this.sbpstatus = sbpstatus;
    }

    public int getDbpstatus() {
        return dbpstatus;
    }

    public void setDbpstatus(int dbpstatus) {
        this.dbpstatus = dbpstatus;
    }

    public int getUploadtype() {
        return uploadtype;
    }

    public void setUploadtype(int uploadtype) {
        this.uploadtype = uploadtype;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public int getLrarm() {
        return lrarm;
    }

    public void setLrarm(int lrarm) {
        this.lrarm = lrarm;
    }

    public String getSbpcankao() {
        return sbpcankao;
    }

    public void setSbpcankao(String sbpcankao) {
        this.sbpcankao = sbpcankao;
    }

    public String getDbpcankao() {
        return dbpcankao;
    }

    public void setDbpcankao(String dbpcankao) {
        this.dbpcankao = dbpcankao;
    }

    public String getTestdate() {
        return testdate;
    }

    public void setTestdate(String testdate) {
        this.testdate = testdate;
    }

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }

    public String getBztime() {
        return bztime;
    }

    public void setBztime(String bztime) {
        this.bztime = bztime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * Declared among the accessors rather than with the other fields; LitePal maps fields wherever
     * they sit in the class, so updateState, bednumber, ksId, am and wandaihao are columns too.
     */
    private int updateState;


    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    private String bednumber;

    public String getBednumber() {
        return bednumber;
    }

    public void setBednumber(String bednumber) {
        this.bednumber = bednumber;
    }

    /**
     * Named ksId with a capital I, unlike the ksid in the branch beans of the add and copy
     * entities, so anything that pairs fields by exact name will not match them.
     */
    private int ksId;

    public int getKsId() {
        return ksId;
    }

    public void setKsId(int ksId) {
        this.ksId = ksId;
    }

    public int getUhid() {
        return uhid;
    }

    public void setUhid(int uhid) {
        this.uhid = uhid;
    }

    private int am;

    public int getAm() {
        return am;
    }

    public void setAm(int am) {
        this.am = am;
    }

    private String wandaihao;

    public String getWandaihao() {
        return wandaihao;
    }

    public void setWandaihao(String wandaihao) {
        this.wandaihao = wandaihao;
    }
}
