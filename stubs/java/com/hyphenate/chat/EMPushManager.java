// Stand-in for the Hyphenate IM SDK: push settings, kept in memory.
package com.hyphenate.chat;

public class EMPushManager {

    private volatile String pushNickname;

    /** Keeps the nickname shown in offline pushes; false for an empty one. */
    public boolean updatePushNickname(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return false;
        }
        pushNickname = nickname;
        return true;
    }
}
