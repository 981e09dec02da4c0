/*
 * Holds one chat or push message: the sending doctor, hospital and department, the patient, the
 * message body, type, status and a timestamp, plus audio file details. fromid together with
 * fromtype links referral or consultation notices to their session record.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class ChatMsg implements Serializable {
	
	// dateline时间戳
	// screen 此对话是否为一屏内消息 , type消息的类型  
	public String doctid = "0", doctname = "", docthead = "",// 发送者信息
	hospitalid = "0", hospitalname,ksid = "", ksname = ""; // 发送者临时科室医院信息
	public String uid = "";//uid,name推送
	public String name = "", head = "";
	public int sid = 0, type = 0, groupid; //sid消息Id  
	public String replaceid = ""; // 被转发者Id，  
	public int nowzt;//当前状态 0正常 1转诊 2会诊
	public String datatype;//推送的消息 
	public String message = "";//消息内容
	public long dateline; // 时间戳 
	public int fromid = 0; //1为转诊通知 2会诊呼叫 3为开启标注 会诊和转诊时fromid为会诊或转诊会话记录id  
	public int fromtype; //fromid对应的类型，（ nowzt = 2 为会诊类型  。nowzt = 1转诊类型）
	public String status;//消息发送或接收或接收时的状态 
	public String filePath;
	public float audioLength;
	public int screen;


	/**
	 * Prints the message field under the label msg and quotes sid and type although they are ints;
	 * hospitalname, groupid, nowzt, datatype, fromtype, filePath, audioLength and screen are left
	 * out.
	 */
	@Override
	public String toString() {
		return "ChatMsg{" +
				"doctid='" + doctid + '\'' +
				", doctname='" + doctname + '\'' +
				", docthead='" + docthead + '\'' +
				", hospitalid='" + hospitalid + '\'' +
				", ksid='" + ksid + '\'' +
				", ksname='" + ksname + '\'' +
				", uid='" + uid + '\'' +
				", name='" + name + '\'' +
				", head='" + head + '\'' +
				", sid='" + sid + '\'' +
				", type='" + type + '\'' +
				", replaceid='" + replaceid + '\'' +
				", msg='" + message + '\'' +
				", dateline=" + dateline +
				", fromid=" + fromid +
				", status=" + status +
				'}';
	}
}
