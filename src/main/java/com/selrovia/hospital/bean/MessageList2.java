/*
 * Holds a second shape of message list response, in which each item carries a Date send time plus
 * sender, text, read state and type as strings.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageList2 implements Serializable{
    public String encoding;
    public StatusBean status;
    public List<MsgListsBean> data = new ArrayList<>();

    public class MsgListsBean implements Serializable {
        public Date saveDate; //发送时间
        public String doctid; //发送方
        public String id; //消息ID
        public String isRead; //0未读 1已读 2最新预警
        public String msg; //消息内容
        public String msgType; //4:提醒;2：预警 1：公告
    }
}
