// Stand-in for the Hyphenate IM SDK: group manager; no groups are kept.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
