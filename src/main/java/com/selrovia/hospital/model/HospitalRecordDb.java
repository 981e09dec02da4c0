/*
 * A LitePal-persisted patient record holding the responsible doctor, department, several
 * identifiers, bed, sex, age and medication times, all read and written through plain getters and
 * setters. Because the class extends LitePalSupport, each private field that is not ignored
 * becomes a table column, and instances are saved and queried through LitePal. The listBP list is
 * kept out of the table, so it only carries blood pressure entries that a caller attaches in
 * memory.
 */
package com.selrovia.hospital.model;

import com.selrovia.hospital.util.StringUtils;

import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class HospitalRecordDb extends LitePalSupport {
	/**
	 * LitePal treats a field named id as the primary key and assigns it when the record is saved.
	 */
	private int id;
//doctor id
	private int doctid;// 主治|责任医生编码
	private String doctname;// 主治医生
	// Department id
	private String ksId;// 科室id

	private String name;

	private int uid;
	private String inhosnumber;
	private String wandaihao;
	private int uhid;
	// 病人his_id
	private String patientHISId;
	// 病床ID
	private String bednumber;
	//下载时间
	private String medicateSaveTime;

	private String medicationTime;
	private String sex;
	private String age;


	/**
	 * ignore = true keeps this list out of the table, so it is neither saved with the record nor
	 * filled when the record is loaded.
	 */
	@Column(ignore = true)
	public List<BloodPreercordDb> listBP;

	//病历和用药id
	private int medicateId = -2;

	public int getUhid() {
		return uhid;
	}

	public void setUhid(int uhid) {
		this.uhid = uhid;
	}


	public String getMedicateSaveTime() {
		return medicateSaveTime;
	}

	public void setMedicateSaveTime(String medicateSaveTime) {
		this.medicateSaveTime = medicateSaveTime;
	}
	/**
	 * The field starts at -2 rather than the int default, so a record whose value was never set
	 * can be told apart from one explicitly set to 0.
	 */
	public int getMedicateId() {
		return medicateId;
	}

	public void setMedicateId(int medicateId) {
		this.medicateId = medicateId;
	}

	/**
	 * Unlike most getters here, which return the raw field (null for a String never set), this one
	 * and getSex pass the value through StringUtils.getString first.
	 */
	public String getMedicationTime() {
		return StringUtils.getString(medicationTime);
	}

	public void setMedicationTime(String medicationTime) {
		this.medicationTime = medicationTime;
	}
	public String getSex() {
		return StringUtils.getString(sex);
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

	public String getKsId() {
		return ksId;
	}

	public void setKsId(String ksId) {
		this.ksId = ksId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBednumber() {
		return bednumber;
	}

	public void setBednumber(String bednumber) {
		this.bednumber = bednumber;
	}

	public int getDoctid() {
		return doctid;
	}

	public void setDoctid(int doctid) {
		this.doctid = doctid;
	}

	public String getDoctname() {
		return doctname;
	}

	public void setDoctname(String doctname) {
		this.doctname = doctname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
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

	public String getWandaihao() {
		return wandaihao;
	}

	public void setWandaihao(String wandaihao) {
		this.wandaihao = wandaihao;
	}

}
