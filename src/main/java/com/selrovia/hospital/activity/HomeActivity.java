package com.selrovia.hospital.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selrovia.hospital.bean.FunctionBean;
import com.selrovia.hospital.myapplication.BaseApplication;

import java.util.List;

/**
 * 首页: the first function of the user's menu, the screen that login and auto-login open
 * (LoginActivity MENU200/MENU800 "进入首页"). The home buttons of the screens start this one, which
 * opens that function through MtitlePopupWindow and closes itself.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FunctionBean> myFuns = BaseApplication.getMyFuns();
        if (myFuns.isEmpty()) {
            finish();
            return;
        }
        // funClick opens nothing for the id it opened last, so that id is cleared first, as
        // LoginActivity.onResume does.
        MtitlePopupWindow.setLastViewID(0);
        BaseApplication.getMtitlePopupWindowInstance(this).funClick(myFuns.get(0).menuid);
        if (!isFinishing()) {
            finish();
        }
    }
}
