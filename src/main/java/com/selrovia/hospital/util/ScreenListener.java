/*
 * Registers a broadcast receiver on the given context and forwards each matching screen action
 * string to an OnBackInterface, ignoring the event when no interface was given. registerListener
 * and unregisterListener are meant to be paired, and the receiver object is reused across
 * registrations.
 */
package com.selrovia.hospital.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrovia.hospital.myinterface.OnBackInterface;

public class ScreenListener {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private OnBackInterface onBackInterface;

    public ScreenListener(Context context, OnBackInterface onBackInterface) {
        mContext = context;
        this.onBackInterface = onBackInterface;
    }
    private void onBackData(String data){
        if (onBackInterface != null) {
            onBackInterface.onBackData(data);
        }
    }

    /**
     * screen状态广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        /**
         * registerListener adds only ACTION_USER_PRESENT to the filter, so of these three branches
         * only the unlock one is reached through that registration.
         */
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                onBackData(Intent.ACTION_SCREEN_ON);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                onBackData(Intent.ACTION_SCREEN_OFF);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                onBackData(Intent.ACTION_USER_PRESENT);
            }
        }
    }

    /**
     * 注销相关Receiver
     * */
    public void unregisterListener() {
        // Does nothing when never registered or already unregistered, because the receiver is
        // nulled after the first unregister.
        if (mContext == null || mScreenReceiver == null)return;
        mContext.unregisterReceiver(mScreenReceiver);
        mScreenReceiver = null;
    }
    /**
     * 注册相关Receiver
     */
    public void registerListener() {
        if (mContext == null)return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (null == mScreenReceiver) {
            mScreenReceiver = new ScreenBroadcastReceiver();
        }

        mContext.registerReceiver(mScreenReceiver, filter);
    }

}
