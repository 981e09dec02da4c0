/*
 * Describes a link between a father hospital and a son hospital, with its own id, plus public
 * HospitalId and HospitalName strings that start empty. The copy constructor takes the five
 * relation fields from another instance and adds a chosen hospital id and name.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class HospitalRelation implements Serializable {


    private int fatherHospitalId;
    private String fatherHospitalName;
    private int id;
    private int sonHospitalId;
    private String sonHospitalName;

    /**
     * The empty-string defaults hold under the no-argument constructor, but the copy constructor
     * sets HospitalName to whatever is passed, including null.
     */
    public String HospitalId = "";
    public String HospitalName = "";

    public HospitalRelation() {
    }

    /**
     * The relation argument must not be null, because its getters are called first. The int id
     * becomes text through string concatenation, so 27 becomes "27" and -1 becomes "-1".
     */
    public HospitalRelation(HospitalRelation relation, int HospitalId, String HospitalName) {
        this.fatherHospitalId = relation.getFatherHospitalId();
        this.fatherHospitalName = relation.getFatherHospitalName();
        this.id = relation.getId();
        this.sonHospitalId = relation.getSonHospitalId();
        this.sonHospitalName = relation.getSonHospitalName();
        this.HospitalId = "" + HospitalId;
        this.HospitalName = HospitalName;
    }

    public int getFatherHospitalId() {
        return fatherHospitalId;
    }

    public void setFatherHospitalId(int fatherHospitalId) {
        this.fatherHospitalId = fatherHospitalId;
    }

    public String getFatherHospitalName() {
        return fatherHospitalName;
    }

    public void setFatherHospitalName(String fatherHospitalName) {
        this.fatherHospitalName = fatherHospitalName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSonHospitalId() {
        return sonHospitalId;
    }

    public void setSonHospitalId(int sonHospitalId) {
        this.sonHospitalId = sonHospitalId;
    }

    public String getSonHospitalName() {
        return sonHospitalName;
    }

    public void setSonHospitalName(String sonHospitalName) {
        this.sonHospitalName = sonHospitalName;
    }
}
