/*
 * Runs the login screen: it either restores a previous session or checks credentials against the
 * server in two steps and then opens the first menu function. onCreate picks the path. If the
 * stored "login" flag matches the launch extras, it posts MENU800 and never builds the form.
 * Otherwise the login button or launch extras call doctorApi_getHospitallist, which fetches the
 * entries for the account and calls login with a dm_id, either directly or through the Myadapter
 * dialog. login hands the inner result JSON to parseData, which decodes a LoginBean and posts
 * MENU200 so that handler sets up BaseApplication, menus, history and saved preferences. The
 * userName and pwd fields are shared by every step, and the progress bar's visibility serves as
 * the busy flag.
 */
package com.selrovia.hospital.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bradezo.parseutils.ShellExeUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovia.hospital.R;
import com.selrovia.hospital.apk_update.CheckVersionInfoTask;
import com.selrovia.hospital.bean.LoginBean;
import com.selrovia.hospital.bean.doctorApi_getHospitallist;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.LoginHistoryDb;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LitePalUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SPUtil;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @title 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.tv_forget_pwd)
    private TextView tvForgetPwd;
    @ViewInject(R.id.et_username)
    private EditText etUserName; // 登录账户
    @ViewInject(R.id.et_password)
    private EditText etPwd; // 密码框
    /**
     * Though declared as a CheckBox, this acts as the login button: its clicks go to onClick under
     * R.id.cb_login.
     */
    @ViewInject(R.id.cb_login)
    private CheckBox loginBtn; // 登录
    /**
     * Its visibility doubles as the in-flight flag: onClick ignores login presses while it is
     * VISIBLE, and each ending path of the requests hides it again.
     */
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.local_ip)
    private TextView local_ip;
    @ViewInject(R.id.activity_main)
    private LinearLayout activity_main;
    @ViewInject(R.id.down_select)
    private ImageView down_select;

    /**
     * Collects the request URL, raw responses and error messages as appended text, so each request
     * adds to what the previous one wrote.
     */
    @ViewInject(R.id.edit)
    private TextView edit;
    /**
     * Must be checked before onClick lets a login start; checking it opens the terms screen with
     * request code 123, and onActivityResult reloads its state from LocalUtils.
     */
    @ViewInject(R.id.login_cb_ystk)
    CheckBox login_cb_ystk;
    /**
     * Decides whether remember stores or clears the saved name and password after a successful
     * login.
     */
    @ViewInject(R.id.login_cb_savepwd)
    CheckBox login_cb_savepwd;

    /**
     * Loaded from the "login" preference in onCreate; when true, onResume returns early, so the
     * auto-login path never reaches the uninjected views or the update check.
     */
    boolean isLogin = false;

    final String TAG = "LoginActivity----";

    /**
     * Assigned only after setContentView in onCreate, so it stays null on the auto-login path; the
     * MENU800 branch therefore uses LoginActivity.this instead.
     */
    private Context context;//上下文
    private String notifaction = "";

    /**
     * Filled either from the trimmed password box on a login click or from the "ps" launch extra;
     * both requests send it, and handler saves it.
     */
    private String pwd = "";// 登录密码
    /**
     * Filled from the trimmed name box or the "user" launch extra; it is sent by both requests,
     * stored in login history and handed to remember.
     */
    private String userName = "";// 登录账号
    /**
     * Set to 1 by the forget-password click and placed in that intent as the "index" extra.
     */
    private int index;
    /**
     * Points at the application-wide loader from BaseApplication, so every use shares one
     * instance.
     */
    public static ImageLoader imageLoader = BaseApplication.imageLoader;

    /**
     * MSG2 to MSG5 are the toasts for handler codes 400 to 600 and the role check; SUCCESS and
     * ERROR are compared with status.msg in parseData.
     */
    private static final String MSG1 = "请联系账号管理人员（科内护士）找回密码";
    private static final String MSG2 = "账号或密码错误，请重新输入";
    private static final String MSG3 = "网络连接失败，请检查网络";
    private static final String MSG4 = "获取图片资源失败，请检查网络";
    private static final String MSG5 = "该用户没有操作权限，请更换账号后重试";
    private static final String SUCCESS = "ok";
    private static final String ERROR = "user or pwd is error";

    /**
     * Handler 消息类型
     */
    private static final int MENU400 = 400;
    /**
     * Message codes for handler: 200 carries a LoginBean in obj, 400 means wrong credentials, 500
     * means no network (sent by both request methods), 600 and 700 only toast, and 800 restores a
     * saved session.
     */
    private static final int MENU500 = 500;
    private static final int MENU600 = 600;
    private static final int MENU700 = 700;
    private static final int MENU800 = 800;
    private static final int MENU200 = 200;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every branch below runs on that thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message code; dismissProgressBar2 null-checks the bar because it is
            // never injected on the auto-login path that posts MENU800.
            dismissProgressBar();
            switch (msg.what) {
                case MENU200:// 登录成功
                    LoginBean loginBean = (LoginBean) msg.obj;
                    // A doctrole of "3" only gets the MSG5 toast; it returns before anything is
                    // stored, so no history row, session flag or saved credentials are written.
                    if ("3".equals(loginBean.data.doctor.doctrole)) {
                        Toast.makeText(context, MSG5, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 新账号记入登录历史
                    List list = LitePalUtils.searchAllData(
                            "userName = '" + String.valueOf(userName).replace("'", "''") + "'", LoginHistoryDb.class);
                    if (list == null || list.size() == 0) {
                        new LoginHistoryDb(userName, pwd).save();
                    }
                    // initData and myHosp must be set before initMenus and getMyFuns, because the
                    // first-menu call below reads what they build.
                    BaseApplication.initData(loginBean);
                    BaseApplication.isLogin = true;
                    BaseApplication.myHosp = loginBean.data.gzhospital;
                    // Menu mode is chosen like this: doctrole "0" with needfunc 1 gives mode 1,
                    // doctrole "0" with any other needfunc gives mode 2, and every other role
                    // gives mode 3.
                    if ("0".equals(loginBean.data.doctor.doctrole)) {
                        if (loginBean.data.needfunc == 1) {
                            NativeMethodUtils.initMenus(LoginActivity.this, 1);
                        } else {
                            NativeMethodUtils.initMenus(LoginActivity.this, 2);
                        }
                    } else {
                        NativeMethodUtils.initMenus(LoginActivity.this, 3);
                    }
                    remember(context, login_cb_savepwd.isChecked(), userName, pwd);
                    // Opens the first function returned by getMyFuns, so that list must hold at
                    // least one entry by this point.
                    BaseApplication.getMtitlePopupWindowInstance(LoginActivity.this)
                            .funClick(BaseApplication.getMyFuns().get(0).menuid);
                    // With this flag stored, the next onCreate can take the auto-login branch and
                    // post MENU800.
                    SharedPreferencesUtils.saveBoolean(context, "login", true);
                    // Only on devices where isYiTiJi is true, it powers on the module through
                    // ShellExeUtil and writes the returned text to the local log.
                    if (NativeMethodUtils.isYiTiJi()) {
                        LocalUtils.write("一体机血糖模块初始化：" + ShellExeUtil.PowerOn());
                    }
                    // The push alias comes from BaseApplication.username as set during
                    // initialization, not from the userName field typed on this screen.
                    registJPush(BaseApplication.username);
                    break;
                case MENU400:
                    Toast.makeText(context, MSG2, Toast.LENGTH_SHORT).show();
                    break;
                case MENU500:
                    Toast.makeText(context, MSG3, Toast.LENGTH_SHORT).show();
                    break;
                case MENU600:
                    Toast.makeText(context, MSG4, Toast.LENGTH_SHORT).show();
                    break;
                case MENU700:
                    Toast.makeText(context, "没有可用的网络，请在网络正常情况下登录", Toast.LENGTH_SHORT).show();
                    break;
                case MENU800:// 自动登录，恢复本地数据后进入首页
                    // Rebuilds the session and menu functions from locally stored data without any
                    // request, then opens the first function in the same way as a fresh login.
                    LocalUtils.resumeInitData(LoginActivity.this);
                    LocalUtils.resumeinitFuncs(LoginActivity.this);
                    BaseApplication.getMtitlePopupWindowInstance(LoginActivity.this)
                            .funClick(BaseApplication.getMyFuns().get(0).menuid);
                    break;
                default:
                    break;
            }
        }
    };

    private void openMsgService() {
        // Only clears BaseApplication.serviceFlag; it starts nothing itself.
        BaseApplication.serviceFlag = false;
    }

    /**
     * Receives the inner "result" object that login has already checked for code 1. Gson reads
     * dates in the given pattern. The raw JSON is stored as "loginData" before MENU200 is posted.
     * A msg that is neither SUCCESS nor ERROR posts nothing, and login's onFinished still hides
     * the progress bar.
     */
    private void parseData(String result) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("MMM dd, yyyy h:mm:ss a");
        Gson gson = builder.create();
        LoginBean result2 = gson.fromJson(result, LoginBean.class);
        if (result2 != null) {
            String msg1 = result2.status.msg;
            if (msg1 != null && ERROR.equals(msg1)) {
                handler.sendEmptyMessage(MENU400);
            } else if (msg1 != null && SUCCESS.equals(msg1)) {
                SharedPreferencesUtils.saveString(context, "loginData", result);
                Message message = Message.obtain();
                message.obj = result2;
                message.what = MENU200;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The forget-password branch only builds an intent carrying index and, when known, the
        // userName from the last attempt.
        switch (v.getId()) {
            case R.id.tv_forget_pwd://忘记密码
                index = 1;
                Intent intent = new Intent();
                intent.putExtra("index", index);
                if (!TextUtils.isEmpty(userName)) {
                    intent.putExtra("userName", userName);
                }
                break;
            case R.id.cb_login:// 登陆
			// The checks run in this order: terms accepted, no request in flight, permissions
			// granted. A failed permission check has already launched the system request, so the
			// user must tap again after granting.
			if (!login_cb_ystk.isChecked()){
				ToastShow.toastShow(LoginActivity.this,"请阅读用户条款,同意后使用");
				return ;
			}
			if(progressBar.getVisibility()== View.VISIBLE){
				return;
			}
			if(!checkPermission()){
				ToastShow.toastShow(LoginActivity.this,"请授权允许");
				return;
			}
                // The bar is shown before the fields are read; when the name or password is empty
                // it is hidden again at once, so a later click is not blocked.
                progressBar.setVisibility(View.VISIBLE);
                userName = etUserName.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                    doctorApi_getHospitallist();
                } else {
                    Toast.makeText(this, "请输入用户名或密码", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Decides between restoring a session and showing the form. Only the form path injects views,
     * so code after the auto-login return must not assume they exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when the launch only brought the existing task to the front, so no
        // second login screen is stacked over the running one.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Runs before either branch, so both auto-login and the form path register this activity
        // with AppManager.
        BaseApplication.isClick = false;
        AppManager.getInstance().addActivity(this);
        isLogin = SharedPreferencesUtils.getBoolean(LoginActivity.this, "login", false);
        // The last remembered name, which is empty when remember was called with false; it is
        // compared with the "user" extra in the auto-login test.
        String savedUserName = SharedPreferencesUtils.getString(LoginActivity.this, "userName", "");
        String user = "";
        // A "user" extra marks a launch from another app; the otherAppJump preference is set to
        // "1" for it and "0" otherwise.
        if (getIntent() != null && getIntent().hasExtra("user")) {
            user = getIntent().getStringExtra("user");
            SPUtil.write(LoginActivity.this, "LOCATION", MyConstant.otherAppJump, "1");
        } else {
            SPUtil.write(LoginActivity.this, "LOCATION", MyConstant.otherAppJump, "0");
        }

        //自动登陆
        if (isLogin//系统初始化默认已经登录
                && (getIntent() == null //未传递参数 跳转登录标识
                || !getIntent().hasExtra("user") //未传递参数 跳转登录标识
                || !getIntent().hasExtra("ps") //未传递参数 跳转登录标识
                || user.equals(savedUserName))) {//上一个登录用户和本次登录用户一样就进行自动登录
            // Reached when the stored flag is true and the launch lacks "user" or "ps" or names
            // the saved user. For example, with "a" saved, extras user "b" plus ps skip this block
            // and log in "b" below, while user "a" lands here.
            if (getIntent() != null //传递参数跳转登录标识
                    && getIntent().hasExtra("user") //传递参数跳转登录标识
                    ) {
                SPUtil.write(LoginActivity.this, "LOCATION", MyConstant.otherAppJump, "1");
            }
            // Returns before setContentView, so views and context stay unset; MENU800 relies only
            // on the activity itself.
            handler.sendEmptyMessage(MENU800);//抛到到handler中初始化App并跳转到首页
            return;
        }


        setContentView(R.layout.activity_login);
        x.view().inject(this);//一定要在setContentView之后,否则会出错
        context = this;
        // A launch carrying both "user" and "ps" starts the request at once, without the terms,
        // busy and permission checks that onClick applies and without showing the progress bar.
        if (getIntent() != null //传递参数跳转登录标识
                && getIntent().hasExtra("user") //传递参数跳转登录标识
                && getIntent().hasExtra("ps")) {//传递参数跳转登录标识
            userName = getIntent().getStringExtra("user");
            pwd = getIntent().getStringExtra("ps");

            if (getIntent().hasExtra("ip") && getIntent().hasExtra("port")) {//传递参数跳转登录标识
                String ip = getIntent().getStringExtra("ip");
                String port = getIntent().getStringExtra("port");
                // configIpAgain runs locationTxt, which rebuilds the ReqUrl fields, so the request
                // below already uses the passed ip and port; nginxport is stored as empty.
                configIpAgain(ip, port, "");
            }
            doctorApi_getHospitallist();
        }
        notifaction = getIntent().getStringExtra("shift");

        // Touching the background hides the soft keyboard when a focused window exists and reports
        // the hide result as consumed; otherwise the touch passes on.
        activity_main.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // 点击空白处收起软键盘
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), 0);
                    }
                return false;
            }
        });

        // 读取保存在本地的账号和密码
        etUserName.setText(SharedPreferencesUtils.getString(context, "userName", ""));
        // These refill the form from preferences written by remember; "isRemember" defaults to
        // true, so the box starts checked when nothing is stored yet.
        etPwd.setText(SharedPreferencesUtils.getString(context, "pwd", ""));
        login_cb_savepwd
                .setChecked(SharedPreferencesUtils.getBoolean(context, "isRemember", true));
        boolean yongHuTiaoKuanState = LocalUtils.getYongHuTiaoKuanState(this);
        login_cb_ystk.setChecked(yongHuTiaoKuanState);
        loginBtn.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);

        // Only checking reacts, by opening the terms screen; unchecking just leaves the box off,
        // which blocks the next login click.
        login_cb_ystk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startActivityForResult(new Intent(LoginActivity.this, YongHuTiaoKuanActivity.class), 123);
                }
            }
        });

        // The server address label and its dialog appear only when ReqUrl.IS_Local is set;
        // locationTxt sets the label text from the stored ip.
        if (!ReqUrl.IS_Local) {
            local_ip.setVisibility(View.GONE);
        } else {
            local_ip.setVisibility(View.VISIBLE);
            locationTxt();
            local_ip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    configIp();
                }
            });
        }
        down_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(etUserName);
            }
        });
	    // Requests any missing permissions as soon as the form appears; the result is ignored
	    // here, and onClick checks again before logging in.
	    checkPermission();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("2222222222222", "onResume()");
        // Runs before the isLogin return, so the last view id is reset on every resume, including
        // the auto-login path.
        MtitlePopupWindow.setLastViewID(0);
        if (isLogin) return;
        // A "phone" extra replaces the typed name and clears the password, so the user must enter
        // it for that number.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            etUserName.setText(phone);
            etPwd.setText("");
        }

        // 检查App更新
        checkAPKUpdate();

    }

    /**
     * Starts the version check task only when ReqUrl.IS_Update is on; the task itself decides
     * whether to prompt.
     */
    private void checkAPKUpdate() {
        if (ReqUrl.IS_Update) {
            new CheckVersionInfoTask(LoginActivity.this, true, true, null).execute();
        }
    }

    /**
     * Performs the same preference writes as remember, but takes the flag from the save-password
     * box and uses the context field, which is set only on the form path.
     */
    public void remember4(String username, String pwd) {

        if (login_cb_savepwd.isChecked()) {
            SharedPreferencesUtils.saveBoolean(context, "isRemember", true);
            SharedPreferencesUtils.saveString(context, "userName", username);
            SharedPreferencesUtils.saveString(context, "pwd", pwd);

        } else {
            SharedPreferencesUtils.saveBoolean(context, "isRemember", false);
            SharedPreferencesUtils.saveString(context, "userName", "");
            SharedPreferencesUtils.saveString(context, "pwd", "");
        }
    }

    /**
     * Static, so callers need only a context. When the flag is false it clears the stored name and
     * password and stores isRemember false, so the next form opens blank with the box unchecked.
     */
    public static void remember(Context context, boolean remember, String username, String pwd) {

        if (remember) {
            SharedPreferencesUtils.saveBoolean(context, "isRemember", true);
            SharedPreferencesUtils.saveString(context, "userName", username);
            SharedPreferencesUtils.saveString(context, "pwd", pwd);

        } else {
            SharedPreferencesUtils.saveBoolean(context, "isRemember", false);
            SharedPreferencesUtils.saveString(context, "userName", "");
            SharedPreferencesUtils.saveString(context, "pwd", "");
        }
    }

    /**
     * 注册登录信息
     */
    public void registJPush(String username) {
        // Any exception from setting the alias is printed and swallowed, so a push failure never
        // interrupts the login flow.
        try {
            JPushInterface.setAlias(LoginActivity.this, 0, username);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 登录环信
    public void loginHuanXin(final String username, final String password) {
        // Runs on its own thread and logs out any current chat session before logging in. The
        // success callback loads groups and conversations, sets the push nickname from rolename,
        // and saves the name and head image under "hx_user"; errors are only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().logout(true);
                    EMClient.getInstance().login(username, password, new EMCallBack() {// 回调
                        @Override
                        public void onSuccess() {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            boolean updatenick = EMClient.getInstance().pushManager()
                                    .updatePushNickname(
                                            BaseApplication.rolename);
                            if (!updatenick) {
                                Log.e("LoginActivity", "update current user nick fail");
                            }
                            SPUtil.write(LoginActivity.this, "hx_user", "userName", BaseApplication.rolename);
                            String imagUrl = BaseApplication.imagUrl;
                            SPUtil.write(LoginActivity.this, "hx_user", "userHeadImg", imagUrl);
                            Log.d("main", "登录聊天服务器成功！");
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.d("main", "登录聊天服务器失败！" + message);
                        }
                    });
                } catch (Exception e) {
                    Log.d("login", "环信聊天初始化出错！");
                }
            }
        }).start();
    }


    @Override
    public void dismissProgressBar() {
        // Keeps the base class behaviour and also hides this screen's own bar, which is the one
        // handler relies on.
        super.dismissProgressBar();
        dismissProgressBar2();
    }

    private void configIp() {
        // Hides the bar before the dialog opens. Fields are filled from the "LOCATION"
        // preferences; Save passes the three texts as typed, empty values included, while Cancel
        // changes nothing.
        dismissProgressBar2();
        final android.app.AlertDialog config = new android.app.AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_ip, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        final EditText ip = (EditText) view.findViewById(R.id.ip);
        final EditText port = (EditText) view.findViewById(R.id.port);
        final EditText nginxport = (EditText) view.findViewById(R.id.nginxport);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        String ipstr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "ip");
        String portstr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "port");
        String nginxportstr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "nginxport");
        ip.setText(ipstr);
        port.setText(portstr);
        nginxport.setText(nginxportstr);
        cancel_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                config.dismiss();
            }
        });
        save_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                config.dismiss();
                configIpAgain(ip.getText().toString(), port.getText().toString(), nginxport.getText().toString());
            }
        });
        config.setView(view, 0, 0, 0, 0);
        config.show();
    }

    private void configIpAgain(String ip, String port, String nginxport) {
        // All three values are written before locationTxt runs, because it rebuilds the ReqUrl
        // fields from the stored preferences.
        SPUtil.write(LoginActivity.this, "LOCATION", "ip", ip);
        SPUtil.write(LoginActivity.this, "LOCATION", "port", port);
        SPUtil.write(LoginActivity.this, "LOCATION", "nginxport", nginxport);
        locationTxt();
    }

    private void locationTxt() {
        // ReqUrl.initFields is called first so request URLs pick up newly saved values; the label
        // then shows whether any ip is stored, treating null and empty alike.
        ReqUrl.initFields();
        String ip = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "ip");
        if (ip == null || ip.equals("")) {
            local_ip.setText("配置ip");
        } else {
            local_ip.setText("已配置");
        }
    }

    //适配android 6.0
    private boolean checkPermission() {
        // Below Android 6.0 it returns true without checks. Otherwise it gathers the six
        // permissions not yet granted, asks for all of them with request code 12 and returns
        // false. For example, if only camera and phone state are missing, it requests an array of
        // two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccessFinePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExtralPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int phonestate = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            List<String> permissions = new ArrayList<>();
            getGRANTED(hasAccessFinePermission, Manifest.permission.ACCESS_FINE_LOCATION, permissions);
            getGRANTED(hasAccessCoarsePermission, Manifest.permission.ACCESS_COARSE_LOCATION, permissions);
            getGRANTED(hasCameraPermission, Manifest.permission.CAMERA, permissions);
            getGRANTED(hasReadStoragePermission, Manifest.permission.READ_EXTERNAL_STORAGE, permissions);
            getGRANTED(hasWriteExtralPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions);
            getGRANTED(phonestate, Manifest.permission.READ_PHONE_STATE, permissions);

            String[] listPermissionsNeeded = new String[permissions.size()];
            int permissionIndex = 0;
            for (String s : permissions) {
                listPermissionsNeeded[permissionIndex] = s;
                permissionIndex++;
            }
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded, 12);
                return false;
            }
        }
        return true;
    }

    private void getGRANTED(int hasAccessFinePermission, String permissions, List<String> permissionsList) {
        // Adds the permission name only when its check result is not PERMISSION_GRANTED, so the
        // list holds exactly the ones to request.
        if (hasAccessFinePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permissions);
        }
    }


    /**
     * First step of a login: posts the name and password and expects an outer JSON object whose
     * "result" holds a status with code and msg plus a data array of entries. Code 1 with one
     * entry logs in with that dm_id; several entries open a dialog to choose; an empty list or
     * another code shows msg.
     */
    private void doctorApi_getHospitallist() {
        // 获取网络状态
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            final String url = ReqUrl.doctorApi_getHospitallist;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("username", userName);
            params.addBodyParameter("password", pwd);

            ConnectionUtils utils = new ConnectionUtils();
            utils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("ok----------" + result);

                    try {
                        //在控制台打印返回值
                        edit.setText(edit.getText().toString() + " onResponse:" + result);
                        LogUtil.d("result----------" + result);
                        LocalUtils.write("LoginActivity.class",
                                "登陆url--" + url + "?username=" + userName + "&password=***" + "||result2--" + result);

                        JSONObject jsonObject = new JSONObject(result);
                        // The response is parsed in stages: "result" is read as a string and
                        // parsed again, and "status" is parsed twice, once for code and once for
                        // msg.
                        String result2 = jsonObject.getString("result");
                        JSONObject jsonObject2 = new JSONObject(result2);
                        int code = new JSONObject(jsonObject2.getString("status")).getInt("code");
                        String msg = new JSONObject(jsonObject2.getString("status")).getString("msg");
                        String data = jsonObject2.getString("data");
                        if (1 == code) {
                            GsonBuilder builder = new GsonBuilder();
                            builder.setDateFormat("MMM dd, yyyy h:mm:ss a");
                            Gson gson = builder.create();
                            List<doctorApi_getHospitallist> list_id = gson.fromJson(data, new TypeToken<ArrayList<doctorApi_getHospitallist>>() {
                            }.getType());
                            if (list_id != null && list_id.size() > 0) {
                                // Here the progress bar stays visible: the single entry keeps it
                                // for login, and the dialog keeps it until a choice or a cancel,
                                // which blocks a second login click meanwhile.
                                if (list_id.size() == 1) {
                                    login(list_id.get(0).getDm_id());
                                } else {
                                    View view2 = LayoutInflater.from(LoginActivity.this).inflate(R.layout.layout_select_hs, null, false);
                                    ListView listview = (ListView) view2.findViewById(R.id.listview);
                                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(LoginActivity.this);
                                    builder1.setView(view2);
                                    final android.app.AlertDialog alertDialog = builder1.create();
                                    // Cancelling the dialog is the only way out without a choice,
                                    // so the bar must be hidden here or further login clicks stay
                                    // blocked.
                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dismissProgressBar2();
                                        }
                                    });
                                    listview.setAdapter(new Myadapter(alertDialog, list_id));
                                    alertDialog.show();
                                }
                            } else {
                                dismissProgressBar2();
                                ToastShow.toastShow(LoginActivity.this, StringUtils.getString(msg));
                            }

                        } else {
                            dismissProgressBar2();
                            ToastShow.toastShow(LoginActivity.this, StringUtils.getString(msg));
                        }
                    } catch (JSONException e) {
                        dismissProgressBar2();
                        LocalUtils.write(e);
                        //在控制台打印返回值异常
                        edit.setText(edit.getText().toString() + " JSONException:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //在控制台打印返回值错误
                    edit.setText(edit.getText().toString() + " VolleyError:" + ex.getMessage());
                    LocalUtils.write(ex);
                    ex.printStackTrace();
                    dismissProgressBar2();
                    ToastShow.toastShow(LoginActivity.this, "请求连接失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // Without a network it posts MENU500; handler shows the MSG3 toast and hides the bar.
            edit.setText("WifiUtils.isNetConnected无网络");
            handler.sendEmptyMessage(MENU500);// 无网络
        }
    }

    /**
     * 用户登录
     */
    private void login(String dmid) {
        // 获取网络状态
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            // Second step: posts the name, password and chosen dmid. Code 1 passes the inner
            // result string to parseData; any other code shows msg. onFinished hides the bar after
            // every outcome.
            final String url = ReqUrl.doctorApi_login;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("username", userName);
            params.addBodyParameter("password", pwd);
            params.addBodyParameter("dmid", dmid);
            // Unlike the first step, the debug text here shows the request with the password in
            // plain form.
            edit.setText(url + "?username=" + userName + "&password=" + pwd + "&dmid=" + dmid);

            ConnectionUtils utils = new ConnectionUtils();
            utils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("ok----------" + result);

                    try {
                        //在控制台打印返回值
                        edit.setText(edit.getText().toString() + " onResponse:" + result);
                        LogUtil.d("result----------" + result);
                        LocalUtils.write("LoginActivity.class",
                                "登陆url--" + url + "?username=" + userName + "&password=***" + "||result2--" + result);

                        JSONObject jsonObject = new JSONObject(result);
                        String result2 = jsonObject.getString("result");
                        JSONObject jsonObject2 = new JSONObject(result2);
                        int code = new JSONObject(jsonObject2.getString("status")).getInt("code");
                        String msg = new JSONObject(jsonObject2.getString("status")).getString("msg");

                        if (1 == code) {
                            // 处理登录返回结果
                            parseData(result2);
                        } else {
                            dismissProgressBar2();
                            ToastShow.toastShow(LoginActivity.this, StringUtils.getString(msg));
                        }


                    } catch (JSONException e) {
                        dismissProgressBar2();
                        //在控制台打印返回值异常
                        edit.setText(edit.getText().toString() + " JSONException:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //在控制台打印返回值错误
                    edit.setText(edit.getText().toString() + " VolleyError:" + ex.getMessage());
                    LocalUtils.write(ex);
                    ex.printStackTrace();
                    dismissProgressBar2();
                    ToastShow.toastShow(LoginActivity.this, "请求连接失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel alike, so the bar is hidden even when
                    // parseData posted nothing.
                    dismissProgressBar2();

                }
            });

        } else {
            edit.setText("WifiUtils.isNetConnected无网络");
            handler.sendEmptyMessage(MENU500);// 无网络
        }
    }

    /**
     * Checks for null because, on the auto-login path, the views are never injected while handler
     * still calls this through dismissProgressBar.
     */
    public void dismissProgressBar2() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showPopupMenu(View view) {
        // Loads every login history row with an empty condition; with no rows the menu is not
        // shown at all.
        final List listH = LitePalUtils.searchAllData("", LoginHistoryDb.class);
        if (listH == null || listH.size() <= 0) {
            return;
        }
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        int i = 0;
        // Each row becomes an item whose id and order equal its position in listH, so a click can
        // look up the row by id; the loop reads by counter and ignores oi.
        for (Object oi : listH) {
            LoginHistoryDb loginHistoryDb = (LoginHistoryDb) listH.get(i);
            menu.add(Menu.NONE, i, i, loginHistoryDb.getUserName());
            i++;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 控件每一个item的点击事件
                int itemId = item.getItemId();
                // Fills both fields from the chosen row, including the password saved the first
                // time that name logged in.
                LoginHistoryDb loginHistoryDb = (LoginHistoryDb) listH.get(itemId);
                etUserName.setText(loginHistoryDb.getUserName());
                etPwd.setText(loginHistoryDb.getPwd());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when both request and result code are 123, then reloads the accepted state
        // from LocalUtils rather than reading the returned intent.
        if (requestCode == 123 && resultCode == 123) {
            boolean yongHuTiaoKuanState = LocalUtils.getYongHuTiaoKuanState(this);
            login_cb_ystk.setChecked(yongHuTiaoKuanState);
        }
    }


    /**
     * Lists the entries from the first login step inside the choice dialog; it keeps the dialog so
     * that a pick can close it before the second request starts.
     */
    class Myadapter extends BaseAdapter {
        List<doctorApi_getHospitallist> listD;
        android.app.AlertDialog alertDialog;

        public Myadapter(android.app.AlertDialog alertDialog, List<doctorApi_getHospitallist> listD) {
            this.listD = listD;
            this.alertDialog = alertDialog;
        }

        @Override
        public int getCount() {
            return listD.size();
        }

        @Override
        public Object getItem(int position) {
            return listD.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView. The label joins hospital
         * name and ks name with "/", and tapping it closes the dialog and runs login with that
         * entry's dm_id while the bar stays visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.adapter_layout_select_hs, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            final doctorApi_getHospitallist hospital = listD.get(position);
            text.setText(StringUtils.getString(hospital.getHospitalname()) + "/" + StringUtils.getString(hospital.getKsname()));
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    login(hospital.getDm_id());
                }
            });
            return convertView;
        }
    }
}
