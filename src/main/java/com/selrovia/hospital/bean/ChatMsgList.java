/*
 * Wraps a list of ChatMsg with encoding and status; the list starts empty rather than null.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 此类作用：接收消息专用类
 * 功能描述：接收消息专用类,属性顺序和后台一致
 *  
 */
public class ChatMsgList implements Serializable{
	
	public String encoding;
	public List<ChatMsg> data = new ArrayList<ChatMsg>();
	public StatusBean status;
}
