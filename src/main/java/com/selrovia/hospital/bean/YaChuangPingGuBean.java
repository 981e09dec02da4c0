/*
 * Holds one record as a mutable JavaBean. The outer class has a flat set of String and Date
 * properties, and a nested ContentBean holds a further group of String fields. Each getter returns
 * its field as stored and each setter overwrites it, with no validation, defaulting or conversion,
 * so unset properties stay null. Every field is a String, a Date or a ContentBean, and all of
 * these are serializable, so a whole record, including its ContentBean, can be written and read
 * back with Java object serialization.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Values such as score, level and age are kept as Strings. Any parsing, and any handling of null
 * or unexpected text, falls to the caller.
 */
public class YaChuangPingGuBean implements Serializable{

    private String presstype;
    private String oldtype;
    private String bloodtype;
    private String content;
    private String doctname;
    /**
     * time and inhostime are java.util.Date objects, which are mutable. getTime and getInhostime
     * hand back the stored object itself, so changing the returned Date changes this bean as well.
     */
    private Date time;
    private String id;
    private String level;
    private String hospitalname;
    private String ksname;
    private String name;
    private String cuoshi;
    private String score;
    private String uhid;
    private Date inhostime;
    private String bednumber;
    private String sex;
    private String age;
    private String ycbloodsugarvalue;
    /**
     * Null until setContentBean is called, so code that reads nested values through getContentBean
     * has to allow for null.
     */
    private ContentBean contentBean;

    public ContentBean getContentBean() {
        return contentBean;
    }

    public void setContentBean(ContentBean contentBean) {
        this.contentBean = contentBean;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getYcbloodsugarvalue() {
        return ycbloodsugarvalue;
    }

    public void setYcbloodsugarvalue(String ycbloodsugarvalue) {
        this.ycbloodsugarvalue = ycbloodsugarvalue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKsname() {
        return ksname;
    }

    public void setKsname(String ksname) {
        this.ksname = ksname;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getCuoshi() {
        return cuoshi;
    }

    public void setCuoshi(String cuoshi) {
        this.cuoshi = cuoshi;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPresstype() {
        return presstype;
    }

    public void setPresstype(String presstype) {
        this.presstype = presstype;
    }

    public String getOldtype() {
        return oldtype;
    }

    public void setOldtype(String oldtype) {
        this.oldtype = oldtype;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getDoctname() {
        return doctname;
    }

    public void setDoctname(String doctname) {
        this.doctname = doctname;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stores the reference passed in, so later changes the caller makes to that Date also show up
     * here. Pass a copy if the caller keeps using its own object.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUhid() {
        return uhid;
    }

    public void setUhid(String uhid) {
        this.uhid = uhid;
    }

    public Date getInhostime() {
        return inhostime;
    }

    public void setInhostime(Date inhostime) {
        this.inhostime = inhostime;
    }

    public String getBednumber() {
        return bednumber;
    }

    public void setBednumber(String bednumber) {
        this.bednumber = bednumber;
    }

    /**
     * Declared static, so it holds no reference to an enclosing YaChuangPingGuBean. It can be
     * created and serialized on its own, and one instance can be moved or shared between records
     * through setContentBean.
     */
    public static class ContentBean implements Serializable{

        /**
         * All thirteen fields, including ndydsdljs declared at the end of the class, are plain
         * Strings with no initializers, so each stays null until its setter runs.
         */
        private String whcd;
        private String sfcczy;
        private String nshjbs;
        private String njsgcljbxgzsm;
        private String nxzjsywzl;
        private String nzdsmsdxt;
        private String tnbrnfzzjyl;
        private String tynxbx;
        private String ydtnbybzm;
        private String dcsjjcqtxt;
        private String yxxtdys;
        private String zcxtsds;

        public String getWhcd() {
            return whcd;
        }

        public void setWhcd(String whcd) {
            this.whcd = whcd;
        }

        public String getSfcczy() {
            return sfcczy;
        }

        public void setSfcczy(String sfcczy) {
            this.sfcczy = sfcczy;
        }

        public String getNshjbs() {
            return nshjbs;
        }

        public void setNshjbs(String nshjbs) {
            this.nshjbs = nshjbs;
        }

        public String getNjsgcljbxgzsm() {
            return njsgcljbxgzsm;
        }

        public void setNjsgcljbxgzsm(String njsgcljbxgzsm) {
            this.njsgcljbxgzsm = njsgcljbxgzsm;
        }

        public String getNxzjsywzl() {
            return nxzjsywzl;
        }

        public void setNxzjsywzl(String nxzjsywzl) {
            this.nxzjsywzl = nxzjsywzl;
        }

        public String getNdydsdljs() {
            return ndydsdljs;
        }

        public void setNdydsdljs(String ndydsdljs) {
            this.ndydsdljs = ndydsdljs;
        }

        public String getTnbrnfzzjyl() {
            return tnbrnfzzjyl;
        }

        public void setTnbrnfzzjyl(String tnbrnfzzjyl) {
            this.tnbrnfzzjyl = tnbrnfzzjyl;
        }

        public String getNzdsmsdxt() {
            return nzdsmsdxt;
        }

        public void setNzdsmsdxt(String nzdsmsdxt) {
            this.nzdsmsdxt = nzdsmsdxt;
        }

        public String getTynxbx() {
            return tynxbx;
        }

        public void setTynxbx(String tynxbx) {
            this.tynxbx = tynxbx;
        }

        public String getYdtnbybzm() {
            return ydtnbybzm;
        }

        public void setYdtnbybzm(String ydtnbybzm) {
            this.ydtnbybzm = ydtnbybzm;
        }

        public String getDcsjjcqtxt() {
            return dcsjjcqtxt;
        }

        public void setDcsjjcqtxt(String dcsjjcqtxt) {
            this.dcsjjcqtxt = dcsjjcqtxt;
        }

        public String getYxxtdys() {
            return yxxtdys;
        }

        public void setYxxtdys(String yxxtdys) {
            this.yxxtdys = yxxtdys;
        }

        public String getZcxtsds() {
            return zcxtsds;
        }

        public void setZcxtsds(String zcxtsds) {
            this.zcxtsds = zcxtsds;
        }

        /**
         * Declared after the accessors that use it. A field's position in a Java class does not
         * affect access, so moving this line changes nothing.
         */
        private String ndydsdljs;

    }
}
