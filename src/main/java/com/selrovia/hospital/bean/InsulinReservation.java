/*
 * Holds one scheduled insulin injection: its dose, time slot, source, cancel reason and the doctor
 * attached to it. Plain getters and setters read and write each field. The nested doctor class is
 * an inner, non-static class, so every instance is tied to an enclosing reservation. Both classes
 * implement Serializable, so a reservation can be passed whole with its doctor included.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * 预约糖尿病胰岛素注射
 */
public class InsulinReservation implements Serializable {


    public String description;//描述
    public int id;//预约ID
    /**
     * Dose is held as a float, so fractional values such as 4.5 are kept; no range is checked
     * here.
     */
    public float insulinValue ;//胰岛素注射值
    public int subtype;//注射时间 0早，1中，2晚，3睡前
    public int addsf;//预约来源：1用户，2医生，3招募
    public String addtime;//预约时间
    public String testtime;//预约注射时间
    /**
     * Unlike the fields around it, this one is private, so outside code has to go through
     * getSavetime and setSavetime.
     */
    private String savetime;//预约按时注射时间
    public String insulinName;//胰岛素名称
    public int deltype;//预约取消类型：1.周期结束或预约结束 2.idtentry大于6 3.用户主动取消 4.医生或患者解绑 5.医生关闭预约

    /**
     * The field and the nested class share the name addBloodSugarDoctor. Java tells them apart by
     * context, which is why the accessors spell the type as
     * InsulinReservation.addBloodSugarDoctor.
     */
    public addBloodSugarDoctor addBloodSugarDoctor;


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getInsulinValue() {
        return insulinValue;
    }

    public void setInsulinValue(float insulinValue) {
        this.insulinValue = insulinValue;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getAddsf() {
        return addsf;
    }

    public void setAddsf(int addsf) {
        this.addsf = addsf;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getSavetime() {
        return savetime;
    }

    public void setSavetime(String savetime) {
        this.savetime = savetime;
    }

    public String getInsulinName() {
        return insulinName;
    }

    public void setInsulinName(String insulinName) {
        this.insulinName = insulinName;
    }

    public int getDeltype() {
        return deltype;
    }

    public void setDeltype(int deltype) {
        this.deltype = deltype;
    }

    public InsulinReservation.addBloodSugarDoctor getAddBloodSugarDoctor() {
        return addBloodSugarDoctor;
    }

    public void setAddBloodSugarDoctor(InsulinReservation.addBloodSugarDoctor addBloodSugarDoctor) {
        this.addBloodSugarDoctor = addBloodSugarDoctor;
    }

    /**
     * As a non-static inner class it can only be created through an existing reservation, for
     * example reservation.new addBloodSugarDoctor(). Serializing it also writes that enclosing
     * reservation.
     */
    public class addBloodSugarDoctor implements Serializable {
        public int doctid;
        public int doctrole;
        public String doctname;

        public int getDoctid() {
            return doctid;
        }

        public void setDoctid(int doctid) {
            this.doctid = doctid;
        }

        public int getDoctrole() {
            return doctrole;
        }

        public void setDoctrole(int doctrole) {
            this.doctrole = doctrole;
        }

        public String getDoctname() {
            return doctname;
        }

        public void setDoctname(String doctname) {
            this.doctname = doctname;
        }

    }
}
