/*
 * Watches connectivity broadcasts for an Activity and calls the OnBackInterface with
 * MyConstant.YiTiJiModel when the network returns after a loss. registerHomeKeyReceiver and
 * unregisterHomeKeyReceiver must be paired on the same Activity. The inner receiver shares tempNet
 * with the outer instance to remember a past disconnection.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myinterface.OnBackInterface;

public class NetUtil {
    /**
     * 网络监听内部类
     */
    private NetBroadcastReceiver mHomeKeyReceiver;
    /**
     * Starts true, so no callback fires until a disconnected broadcast has been seen. Once set
     * false it is never set back, so every later connected broadcast fires the callback again.
     */
    private boolean tempNet=true;
    private OnBackInterface onBackInterface;
    public NetUtil(OnBackInterface onBackInterface){
        this.onBackInterface=onBackInterface;
    }
    //注册网络的广播
    public void registerHomeKeyReceiver(Activity context) {
        // One receiver is reused, so calling register again before unregister registers the same
        // object a second time.
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new NetBroadcastReceiver();
        }
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mHomeKeyReceiver, netFilter);
    }

    //取消注册网络的广播
    public void unregisterHomeKeyReceiver(Activity context) {
        if(mHomeKeyReceiver!=null){
            if (null != mHomeKeyReceiver) {
                context.unregisterReceiver(mHomeKeyReceiver);
                // Clearing the field lets a later register create a fresh receiver.
                mHomeKeyReceiver=null;
            }
        }
    }


    public class NetBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean b =WifiUtils.isNetConnected(context);
                if(b==false){
                    tempNet=b;
                }
           if(onBackInterface!=null&&tempNet==false&&b==true) {
               onBackInterface.onBackData(MyConstant.YiTiJiModel);
           }
            }
        }
    }




}
