package com.selrovia.hospital.huanxin;

import android.content.Context;

import com.selrovia.hospital.huanxin.domain.RobotUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信 chat set-up shared by the application and the chat screens: one instance per process. The
 * chat client itself is reached through EMClient.getInstance() (login in LoginActivity.loginHuanXin).
 */
public class HuanXinHelper {
    private static HuanXinHelper instance;

    private Context appContext;
    /**
     * Chat robots by user name. ChatFragment treats a single chat with one of them as a robot chat.
     */
    private Map<String, RobotUser> robotList = new HashMap<String, RobotUser>();

    private HuanXinHelper() {
    }

    public static synchronized HuanXinHelper getInstance() {
        if (instance == null) {
            instance = new HuanXinHelper();
        }
        return instance;
    }

    /**
     * Keeps the application context; later calls change nothing.
     */
    public synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public Map<String, RobotUser> getRobotList() {
        return robotList;
    }
}
