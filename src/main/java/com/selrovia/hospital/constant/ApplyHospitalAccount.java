/*
 * Declares a class holding a single private, preset hospital name string.
 */
package com.selrovia.hospital.constant;

public class ApplyHospitalAccount {

	private String hospitalName_1 = "示例医院";
}
