/*
 * Holds one chat-room invitation as nested plain values: the outer object carries its id, status
 * and creation time, and links to a ChatroomBean for the room's id and a FromBean for the sender's
 * user name. Every field is read through getters only.
 */
package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * An invitation to a consultation chat room: the room, who sent it, when, and its state.
 */
public class ChatRoomItem {
    private int id;
    private int status;
    private Date createTime;
    private ChatroomBean chatroom;
    private FromBean from;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public ChatroomBean getChatroom() {
        return chatroom;
    }

    public FromBean getFrom() {
        return from;
    }

    public static class ChatroomBean {
        private int id;

        public int getId() {
            return id;
        }
    }

    public static class FromBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
