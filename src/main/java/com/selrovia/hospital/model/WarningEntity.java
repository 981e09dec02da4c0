/*
 * Mirrors the nesting of the warning-list reply: getResult().getData() yields the warnings, and
 * each DataBean links to a BloodPressureBean for the reading, which in turn points to the
 * patient's name, sex and age, and to a DisposeDoctorBean. Every level is read through getters
 * only, so callers walk the chain one getter at a time.
 */
package com.selrovia.hospital.model;

import java.util.Date;
import java.util.List;

/**
 * Reply of the blood pressure warning list: result.data holds one DataBean per warning, with the
 * reading that raised it and the doctor who dealt with it. wtype 0 未处理, 1 已处理, 2 忽略.
 */
public class WarningEntity {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private List<DataBean> data;

		public List<DataBean> getData() {
			return data;
		}

		public static class DataBean {
			private int wpid;
			private int wtype;
			private Date wtime;// 预警时间
			private Date dtime;// 处理时间
			private BloodPressureBean bloodPressure;
			private DisposeDoctorBean disposeDoctor;

			public int getWpid() {
				return wpid;
			}

			public int getWtype() {
				return wtype;
			}

			public Date getWtime() {
				return wtime;
			}

			public Date getDtime() {
				return dtime;
			}

			public BloodPressureBean getBloodPressure() {
				return bloodPressure;
			}

			public DisposeDoctorBean getDisposeDoctor() {
				return disposeDoctor;
			}

			public static class BloodPressureBean {
				/**
				 * Systolic and diastolic values are ints, and each has its own status code and
				 * reference text (cankao), so the two readings are judged separately.
				 */
				private int sbpblood;
				private int dbpblood;
				private int sbpstatus;
				private int dbpstatus;
				private String sbpcankao;
				private String dbpcankao;
				private int lrarm;
				private PatientNumberBean patientNumber;

				public int getSbpblood() {
					return sbpblood;
				}

				public int getDbpblood() {
					return dbpblood;
				}

				public int getSbpstatus() {
					return sbpstatus;
				}

				public int getDbpstatus() {
					return dbpstatus;
				}

				public String getSbpcankao() {
					return sbpcankao;
				}

				public String getDbpcankao() {
					return dbpcankao;
				}

				public int getLrarm() {
					return lrarm;
				}

				public PatientNumberBean getPatientNumber() {
					return patientNumber;
				}

				/**
				 * A separate class from OutPatientBean.PatientNumberBean: it carries only name,
				 * sex and age, all as strings.
				 */
				public static class PatientNumberBean {
					private String name;
					private String sex;
					private String age;

					public String getName() {
						return name;
					}

					public String getSex() {
						return sex;
					}

					public String getAge() {
						return age;
					}
				}
			}

			/**
			 * Only the handling doctor's display name.
			 */
			public static class DisposeDoctorBean {
				private String doctname;

				public String getDoctname() {
					return doctname;
				}
			}
		}
	}
}
