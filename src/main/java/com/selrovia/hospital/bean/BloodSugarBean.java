/*
 * Holds one blood glucose reading in the form the app works with: times as epoch milliseconds, the
 * value as text, and patient, ward and marking details. init(BloodSugarBeanIntl) fills it from the
 * Date-and-float form, and BloodSugarBeanIntl.init(BloodSugarBean) converts it back. cloneBs
 * builds a separate instance from the listed fields. The field-setting constructors fill only the
 * identity and value fields and leave the rest at their initial values. equals compares only uhid
 * and testtime, so list lookups treat two readings that share both as the same entry.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * 血糖实体
 */
public class BloodSugarBean implements Serializable {
	public String uid;//病人id
	public String bloodSugarValue;//血糖值
	public String bednumber;//床号
	public String name;//病人姓名
	public String doctname;//医生姓名
	public int subtype;//测量类型
    public String inhosnumber;//住院编号
    public String patientHISId;//HIS病人id
    public String wandaihao;//腕带编号
    public String pizhus;//批注
	/**
	 * Starts at 2; among the shown methods only init(BloodSugarBeanIntl) replaces it, and cloneBs
	 * copies it.
	 */
	public int addsf = 2;//添加身份
	public String age;//年龄
	public String email;//关联邮箱
	public int alerttype;//预警类型
	public int ismark;//是否标注
	/**
	 * Milliseconds since the epoch, like the other long time fields; init stores 0 when the source
	 * Date is null, so 0 means no time was given.
	 */
	public long addtime;//上传时间 （毫秒）
	public String addName;//创建人
	public long uhid;
	public long baseid;
	/**
	 * counts, datatype, doctorsign and doctorSignNum start at 0, 1, "" and 0, and init leaves them
	 * alone, so a bean built from BloodSugarBeanIntl keeps these values.
	 */
	public int counts = 0;//需要处理次数
	public int datatype = 1;//数据类型
	public int description;//是否备注
	public String devicetype;
	public String doctorsign = "";//诊疗方案（医生和药物）
	public int doctorSignNum = 0;//有无诊疗方案数目
	public String hospitalid;//所属医院
	/**
	 * Starts at -1 until init copies the source id; init also copies it into yyid when yytime is
	 * positive.
	 */
	public int id = -1;//id
	public String ksid;//所属科室id
	public String doctid;//医生id
	public long remindertime;//提醒时间
	public long savetime;//设置提醒时间
	public String sex;//性别
	public String sortBed;
	public int status;//状态
	public String testday;//测量时段
	public long testtime;//测量时间
	public long timeFlag = 0;//数据时间标记
	public long tjtime;//添加时间 （毫秒）
	public String username;//家属姓名
	public int valuetype;//数据来源
	public String  dmstatus;//糖尿病状况
	public String  serialNumber;//设备序列号

	/**
	 * eatid starts at -1 and is replaced by init or by the constructors that take it; init never
	 * touches eatmarkcommit, iscommit, maxValueNum, unMarkCounts or valueNum.
	 */
	public int eatid = -1;
	public int eatmarkcommit = 1;
	public int iscommit = 1;
	public int maxValueNum = 0;
	public int unMarkCounts = 0;
	public int valueNum = 0;
	public String markMsg;//标注内容
	public long yybaseid;
	public int yyid;
	public long yytesttime;
	/**
	 * 0 means no medication time; init sets it from the source Date (null gives 0), then uses
	 * yytime > 0 to decide whether yyid takes the record id.
	 */
	public long yytime = 0;//用药时间
	/**
	 * Leaves every field at its initializer; cloneBs starts from this before copying.
	 */
	public BloodSugarBean() {}
	/**
	 * Builds the bean directly from the Date-and-float form by delegating to init.
	 */
	public BloodSugarBean(BloodSugarBeanIntl msg){
		init(msg);
	}

	/**
	 * Sets only the patient identity fields, measurement type and value; everything else keeps its
	 * initializer, e.g. id -1, eatid -1, addsf 2, datatype 1 and all times 0.
	 */
	public BloodSugarBean(String uid/*病人ID*/ , String bednumber/*床号*/,
			String name/*用户姓名*/, String doctname/*医生姓名*/,String inhosnumber/*住院编号*/,
			String patientHISId/*HIS病人ID*/,String wandaihao/*腕带编号*/,int subtype/*测量类型*/,
			String bloodSugarValue/*数值*/) {
		this.uid = uid;
		this.subtype = subtype;
		this.bloodSugarValue = bloodSugarValue;
		this.bednumber = bednumber;
		this.name = name;
		this.doctname = doctname;
		this.inhosnumber = inhosnumber;
		this.patientHISId = patientHISId;
		this.wandaihao = wandaihao;

	}
	/**
	 * Same as the nine-argument constructor, plus eatid and remindertime in milliseconds.
	 */
	public BloodSugarBean(String uid/*病人ID*/ , String bednumber/*床号*/,
			String name/*用户姓名*/, String doctname/*医生姓名*/,String inhosnumber/*住院编号*/,
			String patientHISId/*HIS病人ID*/,String wandaihao/*腕带编号*/,int subtype/*测量类型*/,
			String bloodSugarValue/*数值*/,int eatid,long remindertime/*提醒时间*/) {
		this.uid = uid;
		this.subtype = subtype;
		this.bloodSugarValue = bloodSugarValue;
		this.bednumber = bednumber;
		this.name = name;
		this.doctname = doctname;
		this.inhosnumber = inhosnumber;
		this.patientHISId = patientHISId;
		this.wandaihao = wandaihao;
		this.eatid = eatid;
		this.remindertime = remindertime;

	}
	/**
	 * Adds valueNum to the previous overload's fields.
	 */
	public BloodSugarBean(String uid/*病人ID*/ , String bednumber/*床号*/,
			String name/*用户姓名*/, String doctname/*医生姓名*/,String inhosnumber/*住院编号*/,
			String patientHISId/*HIS病人ID*/,String wandaihao/*腕带编号*/,int subtype/*测量类型*/,
			String bloodSugarValue/*数值*/,int eatid,long remindertime/*提醒时间*/,int valueNum/*批次*/) {
		this.uid = uid;
		this.subtype = subtype;
		this.bloodSugarValue = bloodSugarValue;
		this.bednumber = bednumber;
		this.name = name;
		this.doctname = doctname;
		this.inhosnumber = inhosnumber;
		this.patientHISId = patientHISId;
		this.wandaihao = wandaihao;
		this.eatid = eatid;
		this.remindertime = remindertime;
		this.valueNum = valueNum;

	}

	/**
	 * Sets yytime instead of eatid and remindertime, so eatid stays -1.
	 */
	public BloodSugarBean(String uid/*病人ID*/ , String bednumber/*床号*/,
			String name/*用户姓名*/, String doctname/*医生姓名*/,String inhosnumber/*住院编号*/,
			String patientHISId/*HIS病人ID*/,String wandaihao/*腕带编号*/,int subtype/*测量类型*/,
			String bloodSugarValue/*数值*/,long yytime/*用药时间*/) {
		this.uid = uid;
		this.subtype = subtype;
		this.bloodSugarValue = bloodSugarValue;
		this.bednumber = bednumber;
		this.name = name;
		this.doctname = doctname;
		this.inhosnumber = inhosnumber;
		this.patientHISId = patientHISId;
		this.wandaihao = wandaihao;
		this.yytime = yytime;

	}
	/**
	 * Same as the yytime overload, plus dmstatus.
	 */
	public BloodSugarBean(String uid/*病人ID*/ , String bednumber/*床号*/,
						  String name/*用户姓名*/, String doctname/*医生姓名*/,String inhosnumber/*住院编号*/,
						  String patientHISId/*HIS病人ID*/,String wandaihao/*腕带编号*/,int subtype/*测量类型*/,
						  String bloodSugarValue/*数值*/,long yytime/*用药时间*/,String dmstatus) {
		this.uid = uid;
		this.subtype = subtype;
		this.bloodSugarValue = bloodSugarValue;
		this.bednumber = bednumber;
		this.name = name;
		this.doctname = doctname;
		this.inhosnumber = inhosnumber;
		this.patientHISId = patientHISId;
		this.wandaihao = wandaihao;
		this.yytime = yytime;
		this.dmstatus = dmstatus;

	}



	public int getDescription() {
		return description;
	}

	public void setDescription(int description) {
		this.description = description;
	}




	/**
	 * Overwrites this bean from msg field by field, so it can also refresh an existing bean;
	 * fields not assigned below, among them valuetype, counts and baseid, keep their current
	 * values. msg must not be null, since its fields are read directly.
	 */
	public void init(BloodSugarBeanIntl msg){
		uhid = msg.uhid;
		addName = msg.addName;
		addsf = msg.addsf;
		// Each Date is converted with getTime(); a null Date becomes 0 instead of throwing.
		addtime = null != msg.addtime ? msg.addtime.getTime() : 0;
		alerttype = msg.alerttype;
		bednumber = msg.bednumber;
		doctname = msg.doctname;
		eatid = msg.eatid;
		email = msg.email;
		hospitalid = msg.hospitalid;
		id = msg.id;
		inhosnumber = msg.inhosnumber;
		patientHISId = msg.patientHISId;
		wandaihao = msg.wandaihao;
		pizhus = msg.pizhus;
		ismark = msg.ismark;
		ksid = msg.ksid;
		name = msg.name;
		// Takes the measuring person's id from personid; msg.doctid is not read.
		doctid = msg.personid;
		remindertime = null != msg.remindertime ? msg.remindertime.getTime() : 0;
		savetime = null != msg.savetime ? msg.savetime.getTime() : 0;
		sex = msg.sex;
		age = msg.age;
		subtype = msg.subtype;
		testday = msg.testday;
		testtime = null != msg.testtime ? msg.testtime.getTime() : 0;
		timeFlag = msg.timeFlag;
		tjtime = null != msg.tjtime ? msg.tjtime.getTime() : 0;
		uid = msg.uid;
		username = msg.username;
		// Values under 0.1, including the float default 0, become ""; others are formatted to one
		// decimal, e.g. 12.0f gives "12.0" while 0.05f gives "".
		bloodSugarValue = msg.bloodSugarValue < 0.1F ? "" : String.format("%.1f", msg.bloodSugarValue);
		serialNumber = msg.serialNumber;
		yytime = null != msg.yytime ? msg.yytime.getTime() : 0;
		// yyid follows the record id only when a medication time exists; otherwise it keeps its
		// earlier value, which is 0 on a new bean.
		if (yytime > 0){
			yyid = id;
		}
		this.markMsg = msg.markMsg;

		this.description = msg.description;
		this.dmstatus = msg.dmstatus;

	}

	/**
	 * Prints the fields in a fixed order with strings quoted; sortBed is not included.
	 */
	@Override
	public String toString() {
		return "BloodSugarBean{" +
				"uhid=" + uhid +
				", addName='" + addName + '\'' +
				", addsf=" + addsf +
				", addtime=" + addtime +
				", alerttype=" + alerttype +
				", baseid=" + baseid +
				", bednumber='" + bednumber + '\'' +
				", counts=" + counts +
				", datatype=" + datatype +
				", devicetype='" + devicetype + '\'' +
				", doctname='" + doctname + '\'' +
				", doctorSignNum=" + doctorSignNum +
				", doctorsign='" + doctorsign + '\'' +
				", eatid=" + eatid +
				", eatmarkcommit=" + eatmarkcommit +
				", email='" + email + '\'' +
				", hospitalid='" + hospitalid + '\'' +
				", id=" + id +
				", inhosnumber='" + inhosnumber + '\'' +
				", patientHISId='" + patientHISId + '\'' +
				", wandaihao='" + wandaihao + '\'' +
				", pizhus='" + pizhus + '\'' +
				", iscommit=" + iscommit +
				", ismark=" + ismark +
				", ksid='" + ksid + '\'' +
				", maxValueNum=" + maxValueNum +
				", name='" + name + '\'' +
				", doctid='" + doctid + '\'' +
				", remindertime=" + remindertime +
				", savetime=" + savetime +
				", sex='" + sex + '\'' +
				", age='" + age + '\'' +
				", status=" + status +
				", subtype=" + subtype +
				", testday='" + testday + '\'' +
				", testtime=" + testtime +
				", timeFlag=" + timeFlag +
				", tjtime=" + tjtime +
				", uid='" + uid + '\'' +
				", unMarkCounts=" + unMarkCounts +
				", username='" + username + '\'' +
				", valueNum=" + valueNum +
				", bloodSugarValue='" + bloodSugarValue + '\'' +
				", valuetype=" + valuetype +
				", yybaseid=" + yybaseid +
				", yyid=" + yyid +
				", yytesttime=" + yytesttime +
				", yytime=" + yytime +
				", markMsg='" + markMsg + '\'' +
				", description=" + description +
				", dmstatus='" + dmstatus + '\'' +
				", serialNumber='" + serialNumber + '\'' +
				'}';
	}

	/**
	 * Two beans are equal when uhid and testtime match, whatever their value or id; List.contains,
	 * indexOf and remove rely on this to match readings.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof BloodSugarBean){
			BloodSugarBean other = (BloodSugarBean)o;
			if (uhid == other.uhid && testtime == other.testtime){
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies each listed field into a fresh bean. Primitives are copied and string references are
	 * shared, which cannot leak changes because strings are immutable. sortBed is not copied, so
	 * the copy holds null there. A field added to the class must also be added here to carry over.
	 */
	public BloodSugarBean cloneBs(){
		BloodSugarBean bs = new BloodSugarBean();
		bs.uhid = uhid;
		bs.addName = addName;
		bs.addsf = addsf;
		bs.addtime = addtime;
		bs.alerttype = alerttype;
		bs.baseid = baseid;
		bs.bednumber = bednumber;
		bs.counts = counts;
		bs.datatype = datatype;
		bs.devicetype = devicetype;
		bs.doctname = doctname;
		bs.doctorSignNum = doctorSignNum;
		bs.doctorsign = doctorsign;
		bs.eatid = eatid;
		bs.eatmarkcommit = eatmarkcommit;
		bs.email = email;
		bs.hospitalid = hospitalid;
		bs.id = id;
		bs.inhosnumber = inhosnumber;
		bs.patientHISId = patientHISId;
		bs.wandaihao = wandaihao;
		bs.pizhus = pizhus;
		bs.iscommit = iscommit;
		bs.ismark = ismark;
		bs.ksid = ksid;
		bs.maxValueNum = maxValueNum;
		bs.name = name;
		bs.doctid = doctid;
		bs.remindertime = remindertime;
		bs.savetime = savetime;
		bs.sex = sex;
		bs.age = age;
		bs.status = status;
		bs.subtype = subtype;
		bs.testday = testday;
		bs.testtime = testtime;
		bs.timeFlag = timeFlag;
		bs.tjtime = tjtime;
		bs.uid = uid;
		bs.unMarkCounts = unMarkCounts;
		bs.username  = username ;
		bs.valueNum = valueNum;
		bs.bloodSugarValue = bloodSugarValue;
		bs.valuetype = valuetype;
		bs.yybaseid = yybaseid;
		bs.yyid = yyid;
		bs.yytesttime = yytesttime;
		bs.yytime = yytime;
		bs.markMsg = markMsg;
		bs.description = description;
		bs.dmstatus = dmstatus;
		bs.serialNumber = serialNumber;
		return bs;
	}

}
