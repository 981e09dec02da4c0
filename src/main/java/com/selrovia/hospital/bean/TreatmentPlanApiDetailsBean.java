/*
 * Flat holder for one treatment plan record, with public fields and no methods, so it carries no
 * checks or defaults of its own. Every field except visitTime is a String, including height and
 * weight, so any numeric use needs parsing and a null check.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

public class TreatmentPlanApiDetailsBean {
    public String id;
    public String pihid;
    public String patientInHospital;
    public String treatmentplan;
    public String height;
    public String weight;
    public String bloodSugerType;
    /**
     * The only Date field, kept as a reference rather than as formatted text.
     */
    public Date visitTime;
    public String bust;
    public String hipline;
    public String shenshuaijie;
    public String chuyuanxiaojie;
    public String hypertension;
    public String diabeticNephropathy;
    public String xinlishuaijie;
    public String diabeticRetinopathy;
    public String infected;
    public String diabeticNeurodegeneration;
    public String lesion;
    public String diabeticXinxueguan;
    public String dmfoot;
    public String cerebrovasculardisease;
    public String angiocardiopathy;
    public String famhis;
    public String familyPhone;
    public String other;
    public String zhenduantype;
    public String naocuzhong;
    public String naogengse;
    public String naoshuanse;
    public String naoxueshuan;
    public String naochuxue;
    public String gxynaobing;
    public String gxyxinzangbing;
    public String highfatbloodpressure;
    public String mxshengongneng;//慢性肾功能不全

    public String gxyweixiang;
    public String guanxinbing;

}
