/*
 * A LitePal-persisted reading that holds bloodOxygenSaturation and heartrateValue as strings, plus
 * a testTime and a saveTime as Date. Extending LitePalSupport makes each field a table column, so
 * the Date values are stored and converted by LitePal.
 */
package com.selrovia.hospital.model;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

public class XueYangEntity extends LitePalSupport {

	private String bloodOxygenSaturation;

	private Date testTime;

	private Date saveTime;
	private String heartrateValue;

	public String getBloodOxygenSaturation() {
		return bloodOxygenSaturation;
	}

	public void setBloodOxygenSaturation(String bloodOxygenSaturation) {
		this.bloodOxygenSaturation = bloodOxygenSaturation;
	}

	public Date getTestTime() {
		return testTime;
	}

	public void setTestTime(Date testTime) {
		this.testTime = testTime;
	}

	public Date getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}

	public String getHeartrateValue() {
		return heartrateValue;
	}

	public void setHeartrateValue(String heartrateValue) {
		this.heartrateValue = heartrateValue;
	}
}
