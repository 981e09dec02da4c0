package com.selrovia.hospital.bean;

/**
 * Every field is public text, including age and inhostime, and is read and written directly
 * without accessors.
 */
public class treatmentPlanApi_getInformation {
    public String doctor;//医生
    public String ksid;//科室
    public String age;//患者年龄
    public String name;//患者姓名
    public String uh_id;//住院号
    public String bednumber;//床位号
    public String sex;//患者性别
    public String uid;//uid
    public String shenFenZheng;//身份证号
    public String zhuZhi;//住址
    public String jinJiLianXiRen;//紧急联系人
    public String mobile;//手机号
    public String zhenduantype;//诊断
    public String treatmentplan;//治疗方案
    public String inhostime;//住院时间
    public String username;
}
