// Stand-in for the EaseUI chat kit: a chat contact.
package com.hyphenate.easeui.domain;

public class EaseUser {

    protected String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
