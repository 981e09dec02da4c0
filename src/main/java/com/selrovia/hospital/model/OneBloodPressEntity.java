/*
 * A plain in-memory holder for one blood pressure reading. It keeps the sbpblood, dbpblood, pulse,
 * lrarm, uploadtype and valuetype values as ints, and testtime, bztime and testdate as strings. It
 * does not extend LitePalSupport, so LitePal does not store it.
 */
package com.selrovia.hospital.model;

public class OneBloodPressEntity {

	/**
	 * The explicit 0 matches the int default, so every int field starts at 0, and a reading that
	 * was never set looks the same as a real zero.
	 */
	private int description=0;
	private int dbpblood;
	private int lrarm;
	private int pulse;
	private int sbpblood;
	private int uploadtype;
	private int valuetype;
	private String testtime;
	private String bztime;
	private String testdate;

	public int getDescription() {
		return description;
	}

	public void setDescription(int description) {
		this.description = description;
	}

	public int getDbpblood() {
		return dbpblood;
	}

	public void setDbpblood(int dbpblood) {
		this.dbpblood = dbpblood;
	}

	public int getLrarm() {
		return lrarm;
	}

	public void setLrarm(int lrarm) {
		this.lrarm = lrarm;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public int getSbpblood() {
		return sbpblood;
	}

	public void setSbpblood(int sbpblood) {
		this.sbpblood = sbpblood;
	}

	public int getUploadtype() {
		return uploadtype;
	}

	public void setUploadtype(int uploadtype) {
		this.uploadtype = uploadtype;
	}

	public int getValuetype() {
		return valuetype;
	}

	public void setValuetype(int valuetype) {
		this.valuetype = valuetype;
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

	public String getTestdate() {
		return testdate;
	}

	public void setTestdate(String testdate) {
		this.testdate = testdate;
	}
}
