package com.selrovia.hospital.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrovia.hospital.huanxin.ui.ChatActivity;
import com.selrovia.hospital.huanxin.ui.ChatFragment;

/**
 * Entry to the Hyphenate chat: opens huanxin/ui/ChatActivity, whose ChatFragment reads "uhid", "TYPE" and "TITLE".
 */
public class JumpUIUtils {

    /**
     * 单聊 with the user username.
     */
    public static void jumpSingleChat(Context context, String username, String uhid, String type) {
        jumpChat(context, ChatFragment.CHATTYPE_SINGLE, username, uhid, type);
    }

    /**
     * 群聊 of the consultation group groupid for patient uhid; type "jieshuhuizhen" lets the chat
     * close the consultation.
     */
    public static void jumpGroupChat(Context context, String groupid, String uhid, String type) {
        jumpChat(context, ChatFragment.CHATTYPE_GROUP, groupid, uhid, type);
    }

    private static void jumpChat(Context context, int chatType, String id, String uhid, String type) {
        LogUtil.d("JumpUIUtils", "chat " + chatType + " " + id + " uhid=" + uhid + " type=" + type);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatFragment.EXTRA_CHAT_TYPE, chatType);
        intent.putExtra(ChatFragment.EXTRA_USER_ID, id);
        if (!TextUtils.isEmpty(uhid)) {
            intent.putExtra("uhid", uhid);
        }
        if (type != null) {
            intent.putExtra(ChatFragment.TYPE, type);
            intent.putExtra(ChatFragment.TITLE, ChatFragment.TYPE_FINISH_HUIZHEN.equals(type) ? "结束会诊" : "结束随访");
        }
        context.startActivity(intent);
    }
}
