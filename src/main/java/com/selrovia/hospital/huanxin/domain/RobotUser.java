/*
 * Chat user for robot accounts, stored under the username lowercased.
 */
package com.selrovia.hospital.huanxin.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {
    public RobotUser(String username){
        super(username.toLowerCase());
    }
}
