/*
 * Holds the message list response: a status, an encoding and a list of message items, each with
 * sender, receiver, type, read flag and send time.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageList implements Serializable {
    public String encoding;
    public StatusBean status;
    public List<MsgListsBean> data = new ArrayList<>();

    public class MsgListsBean implements Serializable {
        public int chattype;
        public int fromid;//发送方
        public String hospitalid;
        public String isread;
        public String ksid;
        public String msgcontent;//消息内容
        public String msgid;//消息ID
        public String msgtitle;//消息标题
        public int mtype;//1公告 2预警 3聊天 4提醒
        public String name;//发送方名字
        public String recieveid;//接收方
        public String recievetype;
        /**
         * This is a long rather than a Date, unlike saveDate in MessageList2, so callers convert
         * it themselves before showing it.
         */
        public long savetime;//发送时间
        public String uid;
        public String zyksid;
    }
}
