/*
 * Holds the response to the open-chat request: an integer data value, an encoding, and a status
 * with a message and a numeric code.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * 开启聊天
 */

public class OpenChatBean implements Serializable {


    /**
     * data : 10000
     * encoding : null
     * status : {"msg":"","code":0}
     */

    public int data;
    public String encoding;
    public StatusEntity status;

    public class StatusEntity implements Serializable {
        /**
         * msg :
         * code : 0
         */

        public String msg;
        public int code;
    }
}
