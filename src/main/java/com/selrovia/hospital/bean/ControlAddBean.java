/*
 * Holds one quality-control entry as strings: test result, machine model and number, control range
 * and result, batch-number flags, in-control flag, control level and a further batch number. Each
 * getter hands back its field through StringUtils.getString, and each setter stores its argument
 * unchanged.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

import java.io.Serializable;

/**
 * 质控bean
 */

public class ControlAddBean implements Serializable {
	
	/**
	 * All fields are private and are read only through the getters below, so the
	 * StringUtils.getString handling applies to every read.
	 */
	private String testResult;//检测结果
	private String jixing;//机型
	private String protectCon;//质控水平状态
	private String isJianceBatchNo;//是否检测结果批号
	private String machineSeq;//机器编号
	private String pinguanRange;//质控值范围
	private String pinguanResult;
	private String isPinguanBatchNo;//是否质控批号
	private String isZaiKong;//是否在控
	private String shizhiBatchNo;
	private String zkLevel;
	
	  
	public String getIsJianceBatchNo() {
		return StringUtils.getString(isJianceBatchNo);
	}
	public void setIsJianceBatchNo(String isJianceBatchNo) {
		this.isJianceBatchNo = isJianceBatchNo;
	}
	public String getIsPinguanBatchNo() {
		return StringUtils.getString(isPinguanBatchNo);
	}
	public void setIsPinguanBatchNo(String isPinguanBatchNo) {
		this.isPinguanBatchNo = isPinguanBatchNo;
	}
	public String getIsZaiKong() {
		return StringUtils.getString(isZaiKong);
	}
	public void setIsZaiKong(String isZaiKong) {
		this.isZaiKong = isZaiKong;
	}
	public String getMachineSeq() {
		return StringUtils.getString(machineSeq);
	}
	public void setMachineSeq(String machineSeq) {
		this.machineSeq = machineSeq;
	}
	/**
	 * The jixing field is exposed as the model property: getModel and setModel are its only
	 * accessors, so callers and getter-based mapping see the name model.
	 */
	public String getModel() {
		return StringUtils.getString(jixing);
	}
	public void setModel(String jixing) {
		this.jixing = jixing;
	}
	public String getPinguanRange() {
		return StringUtils.getString(pinguanRange);
	}
	public void setPinguanRange(String pinguanRange) {
		this.pinguanRange = pinguanRange;
	}
	public String getPinguanResult() {
		return StringUtils.getString(pinguanResult);
	}
	public void setPinguanResult(String pinguanResult) {
		this.pinguanResult = pinguanResult;
	}
	public String getProtectCon() {
		return StringUtils.getString(protectCon);
	}
	public void setProtectCon(String protectCon) {
		this.protectCon = protectCon;
	}
	public String getShizhiBatchNo() {
		return StringUtils.getString(shizhiBatchNo);
	}
	public void setShizhiBatchNo(String shizhiBatchNo) {
		this.shizhiBatchNo = shizhiBatchNo;
	}
	public String getTestResult() {
		return StringUtils.getString(testResult);
	}
	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}
	public String getZkLevel() {
		return StringUtils.getString(zkLevel);
	}
	public void setZkLevel(String zkLevel) {
		this.zkLevel = zkLevel;
	}
	
	

}
