package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * 质控bean
 */

public class ControlBean implements Serializable {
	
	/**
	 * Response wrapper. data is a single ControlMagBean, not a list.
	 */
	public StatusBean status;
	public String encoding;
	public ControlMagBean data;

	/**
	 * Non-static inner class, so an instance needs an enclosing ControlBean. All values, including
	 * times and flags, are strings.
	 */
	public class ControlMagBean implements Serializable {
		public String addtime;//创建时间
		public String bqcid;//表id
		public String delflag;//删除标志
		public String hospitalid;//医院id
		public String iscontral;//是否参与测量
		public String ksid;//科室id
		public String operatorid;//测量人
		public String operatorname;//测量人名称
		public String pgvalue;//质控值
		public String pgyscope;//质控范围
		public String pyphover;//超出范围偏高
		public String qcinfo;//质控级别信息
		public String qclevel;//质控级别
		public String stphover;//超出范围偏低
		public String testcode;//批号
		public String testresult;//测量结果
		public String unitcode;//唯一标识
		public String unittype;//机型名称
	}
	


}
