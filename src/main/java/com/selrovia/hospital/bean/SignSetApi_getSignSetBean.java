/*
 * Flat record with an id and eighteen more public String fields, each null until set. Every value
 * is kept as text, so code reading a field must compare strings rather than booleans or numbers.
 * There are no methods and no Serializable marker.
 */
package com.selrovia.hospital.bean;

public class SignSetApi_getSignSetBean {

    public String id;
    public String heartrateValue;                  //心率
    public String weightShow;                      //体重
    public String heightShow;                      //身高
    public String waistlineShow;                   //腰围
    public String bustShow;                        //胸围
    public String shitShow;                        //大便
    public String urineShow;                       //尿
    public String anaphylaxisShow;                 //药物过敏
    public String sputumVolumeShow;                //痰量
    public String vomitAmountShow;                 //呕吐量
    public String inputShow;                       //入量
    public String outputShow;                      //出量
    public String bloodPressShow;                  //血压
    public String breathShow;                      //呼吸
    public String bloodOxygenSaturationShow;       //血氧饱和度
    public String drainageShow;                    //引流
    public String specialTreatmentShow;            //特种治疗
    public String qitaShow;                        //其他相关

}
