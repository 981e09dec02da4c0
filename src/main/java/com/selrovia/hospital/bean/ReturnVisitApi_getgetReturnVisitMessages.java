package com.selrovia.hospital.bean;

/**
 * One follow-up (随访) chat message. type "2" is an image and "3" a voice clip, whose content is
 * the file name; other types carry text. sendid is the sender's id.
 */
public class ReturnVisitApi_getgetReturnVisitMessages {
    private String sendid;
    private String type;
    private String content;

    public String getSendid() {
        return sendid;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
