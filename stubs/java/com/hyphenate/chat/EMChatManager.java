// Stand-in for the Hyphenate IM SDK: conversations kept in memory for the process's life.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, List<EMMessage>> conversations = new HashMap<>();

    /** Nothing is stored on disk, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** Adds the message to the conversation with its receiver; there is no server to deliver it. */
    public synchronized void sendMessage(EMMessage message) {
        List<EMMessage> list = conversations.get(message.getTo());
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(message.getTo(), list);
        }
        list.add(message);
    }

    /** The messages of the conversation with a user, oldest first. */
    public synchronized List<EMMessage> getMessages(String username) {
        List<EMMessage> list = conversations.get(username);
        return list == null ? new ArrayList<EMMessage>() : new ArrayList<>(list);
    }
}
