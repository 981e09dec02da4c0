/*
 * Settings and account screen for the signed-in user. onCreate injects the views, fills each row's
 * label from values stored in SharedPreferences (mostly read back through LocalUtils), and routes
 * row taps through the single onClick switch. Most rows open an AlertDialog whose listener writes
 * the chosen value back under a string key and updates the matching label. onResume reloads the
 * avatar and asks the server for return-visit data to show or hide the red dot. Switching
 * department chains three steps: a LitePal lookup of stored credentials, a hospital-list request,
 * and a login request whose response re-initialises the menus and the header labels. The fields
 * zhikong_part, zhikong_ms and select carry dialog state between listeners.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bradezo.parseutils.ShellExeUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.ChuangHaoPaiXu;
import com.selrovia.hospital.bean.LoginBean;
import com.selrovia.hospital.bean.doctorApi_getHospitallist;
import com.selrovia.hospital.bean.returnVisitApi_getReturnVisit;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.LoginHistoryDb;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.LitePalUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.NativeMethodUtils;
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
 * 个人中心
 */
public class CenterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tag for the Log.d calls in onCreate.
     */
    private final String TAG = "CenterActivity";
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.rl_update_photo)
    private LinearLayout rlUpdatePhoto;
    @ViewInject(R.id.rl_versionUpdate)
    private RelativeLayout rl_versionUpdate;
    @ViewInject(R.id.rl_add_mode)
    private RelativeLayout rlAddMode;
    @ViewInject(R.id.rl_sharing)
    private RelativeLayout rlSharing;
    @ViewInject(R.id.rl_msglist)
    private RelativeLayout rl_msglist;
    @ViewInject(R.id.rl_update_password)
    private RelativeLayout rlUpdatePassword;
    @ViewInject(R.id.btn_login_out)
    private Button btnLoginOut;
    @ViewInject(R.id.rl_advice)
    private RelativeLayout rl_advice;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_instruction)
    private RelativeLayout rlInstruction;
    @ViewInject(R.id.rl_about_us)
    private RelativeLayout aboutUs;
    @ViewInject(R.id.tv_username)
    private TextView tvUsername;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.switch_compat)
    private SwitchCompat switch_compat;
    @ViewInject(R.id.tv_add_mode)
    private TextView tvAddMode;
    @ViewInject(R.id.tv_center_msg)
    private TextView tv_center_msg;
    @ViewInject(R.id.switch_xtsd)
    private Switch switch_xtsd;
    @ViewInject(R.id.rl_shuchu)
    private RelativeLayout rl_shuchu;
    @ViewInject(R.id.tv_shuchu_rizhi)
    private TextView tv_shuchu_rizhi;

    @ViewInject(R.id.rl_yzsd)
    private RelativeLayout rl_yzsd;
    @ViewInject(R.id.tv_yzsd)
    private TextView tv_yzsd;

    @ViewInject(R.id.rl_jizhisheding)
    private RelativeLayout rl_jizhisheding;
    @ViewInject(R.id.tv_jzsd)
    private TextView tv_jzsd;
    @ViewInject(R.id.switch_xsjzh)
    private Switch switch_xsjzh;

    @ViewInject(R.id.rl_qhks)
    private RelativeLayout rl_qhks;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.rl_ZK)
    private RelativeLayout rl_ZK;

    @ViewInject(R.id.rl_fuzhen)
    private RelativeLayout rl_fuzhen;
    @ViewInject(R.id.hongdian)
    private ImageView hongdian;


    @ViewInject(R.id.tv_qhks)
    private TextView tv_qhks;
    @ViewInject(R.id.rl_xtriqi)
    private RelativeLayout rl_xtriqi;
    @ViewInject(R.id.tv__xtriqi)
    private TextView tv__xtriqi;

    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.iv_QRcodes)
    private ImageView ivQRcodes;
    @ViewInject(R.id.tv_paixu)
    private TextView tv_paixu;
    @ViewInject(R.id.rl_paixu)
    private RelativeLayout rl_paixu;
    @ViewInject(R.id.rl_share_file)
    private RelativeLayout rl_share_file;
    @ViewInject(R.id.switch_jcsfsj)
    private Switch switch_jcsfsj;

    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.iv_photo2)
    private ImageView iv_photo2;

    @ViewInject(R.id.tv_open_gps)
    private TextView tv_open_gps;
    @ViewInject(R.id.rl_open_gps)
    private RelativeLayout rl_open_gps;

    @ViewInject(R.id.layout_smsz)
    private RelativeLayout layout_smsz;

    @ViewInject(R.id.layout_lylfs)
    private RelativeLayout layout_lylfs;

    @ViewInject(R.id.layout_fuwei)
    private LinearLayout layout_fuwei;

    @ViewInject(R.id.layout_xtsckz)
    private RelativeLayout layout_xtsckz;

    @ViewInject(R.id.spinner_zk)
    private TextView spinner_zk;

    /**
     * Set to this in onCreate; the field listeners and dialog builders use it as their Context.
     */
    private Context context;
    /**
     * dealResult only reacts to responses whose req_url equals this value.
     */
    private String getMsgUrl;
    /**
     * Fetched from BaseApplication in onCreate, shown under relHead from the menu row, and
     * dismissed in onPause.
     */
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * The chosen index is stored as "add_mode" and read back in onCreate to index this array, so
     * the stored value must stay 0 or 1.
     */
    private final String[] items = {"蓝牙设备", "手工输入"};
    /**
     * Used by both the log-output dialog and the detection-date dialog; in both, row 0 is stored
     * as 1 and row 1 as 0.
     */
    private final String[] itemsRIZhi = {"是", "否"};
    /**
     * Row 0 is stored as "yizhusheding" = 1, row 1 as 0; onCreate maps 1 back to row 0's label.
     */
    private final String[] itemsYiZhu = {"长期", "临时"};
    /**
     * Row 0 is stored as "opengps" = 1, row 1 as 0; onCreate maps 1 back to row 0's label.
     */
    private final String[] itemsGPS = {"打开", "关闭"};
    /**
     * Row of BluetoothDeviceManager.lanyaType picked in the Bluetooth dialog; showLycsSetting
     * resets it to null each time it opens, and the confirm button uses select[2] as the
     * preference key.
     */
    String[] select = null;

    /**
     * Unlike the other choosers, this one stores the dialog index itself, so 0 picks the Bluetooth
     * mode and also opens DeviceScanActivity, while 1 only saves and relabels.
     */
    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //保存模式
            SharedPreferencesUtils.saveInt(context, "add_mode", which);
            tvAddMode.setText(items[which]);
            if (which == 0) {
                Intent intent = new Intent(context, DeviceScanActivity.class);
                startActivity(intent);
            }
        }
    };
    private DialogInterface.OnClickListener listenerRiZhi = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The stored flag is the inverse of the row index: tapping row 0 saves 1 and tapping
            // row 1 saves 0, which matches how onCreate turns 1 back into row 0's text.
            if (which == 0) {
                SharedPreferencesUtils.saveInt(context, "output", 1);
            } else {
                SharedPreferencesUtils.saveInt(context, "output", 0);
            }
            tv_shuchu_rizhi.setText(itemsRIZhi[which]);

        }
    };

    private DialogInterface.OnClickListener listenerYiZhu = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Same inversion as the log setting: row 0 saves 1 and row 1 saves 0, so a stored 1
            // shows row 0's text in onCreate.
            if (which == 0) {
                SharedPreferencesUtils.saveInt(context, "yizhusheding", 1);
            } else {
                SharedPreferencesUtils.saveInt(context, "yizhusheding", 0);
            }
            tv_yzsd.setText(itemsYiZhu[which]);

        }
    };

    private DialogInterface.OnClickListener listenerGPS = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Row 0 saves "opengps" = 1 and row 1 saves 0; onCreate reads it back through
            // LocalUtils.getGPSStatus.
            if (which == 0) {
                SharedPreferencesUtils.saveInt(context, "opengps", 1);
            } else {
                SharedPreferencesUtils.saveInt(context, "opengps", 0);
            }
            tv_open_gps.setText(itemsGPS[which]);

        }
    };

    //检测日期自动
    private DialogInterface.OnClickListener listenerRIQI = new DialogInterface.OnClickListener() {

        // Writes the MyConstant.jianCeRiQiZiDong flag (row 0 gives 1, row 1 gives 0) and reuses
        // the itemsRIZhi labels; jianCeRiQiZiDong() reads the same flag on create.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                SharedPreferencesUtils.saveInt(context, MyConstant.jianCeRiQiZiDong, 1);
            } else {
                SharedPreferencesUtils.saveInt(context, MyConstant.jianCeRiQiZiDong, 0);
            }
            tv__xtriqi.setText(itemsRIZhi[which]);

        }
    };

    /**
     * Hours for the zhikong time choice, one of 0, 12, 24 or 48. It is reset from
     * SharedPreferences by getSelectRadio each time the dialog opens, changed by the radio
     * listener, and saved under "zhikong" on save.
     */
    private int zhikong_part = 0;
    /**
     * Mode for the zhikong dialog, 0 or 1; it is reset by getSelectRadioMoShi when the dialog
     * opens and saved under "zhikongmoshi".
     */
    private int zhikong_ms = 0;


    /**
     * Always hides iv_photo first. For role "1" it swaps both photo views to the nurse image,
     * then, when BaseApplication.imagUrl is set, loads that URL into both photos and the QR image
     * through the inherited imageLoader. An empty URL leaves the default or nurse drawable in
     * place.
     */
    private void initAvator() {
        iv_photo.setVisibility(View.GONE);
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
            iv_photo2.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo2, getOptions(), animateFirstListener);
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, ivQRcodes, getOptions(), animateFirstListener);
        }
    }

    /**
     * Shows a list dialog built from names with the item_dialog row layout; the listener gets the
     * tapped row index, and tapping a row closes the dialog.
     */
    private void showModeSelect(String title, String[] names, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setAdapter(new ArrayAdapter<String>(context, R.layout.item_dialog, names), listener);
        builder.show();
    }


    //检测日期自动
    private void showJianCeRiQiZiDong(String title, String[] names, DialogInterface.OnClickListener listener) {
        // Same list dialog as showModeSelect; besides the detection-date row, it also shows the
        // hospital/department choices built in doctorApi_getHospitallist.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setAdapter(new ArrayAdapter<String>(context, R.layout.item_dialog, names), listener);
        builder.show();
    }

    /**
     * Builds the same add-mode chooser as the rl_add_mode case, with the same items and listener.
     */
    private void showModeSelect2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择添加方式：");
        builder.setAdapter(new ArrayAdapter<String>(context, R.layout.item_dialog, items), listener);
        builder.show();
    }


    /**
     * Only the message-count response handled here, matched by URL and what == 1, drives the
     * badge. A count of three or more characters shows "99+": "7" shows 7, while "120" shows 99+.
     * An empty, null or "0" result hides both the count text and the message icon.
     */
    @Override
    public void dealResult(String tag, int what, String args, String result, String req_url) {
        super.dealResult(tag, what, args, result, req_url);
        if (req_url.equals(getMsgUrl)) {
            if (what == 1) {
                if (!"".equals(result) && result != null && !"0".equals(result)) {
                    if (result.length() >= 3) {
                        tv_center_msg.setText("99+");

                    } else {
                        tv_center_msg.setText(result);
                    }
                    tv_center_msg.setVisibility(View.VISIBLE);
                    iv_msg.setVisibility(View.VISIBLE);
                } else {
                    tv_center_msg.setVisibility(View.GONE);
                    iv_msg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dispatches by view id. Only views registered in initListener reach here, so rows added to
     * the layout also need a setOnClickListener(this) there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.rl_update_photo:
			startActivity(new Intent(context,UpdateInfoActivity.class));
			break;
		case R.id.rl_update_password:
			Intent intent=new Intent(context,UpdatePasswordActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.btn_login_out:
			signOut();
			break;
		case R.id.rl_ZK:
            showZhiKongMiMaDialog();
			break;
		case R.id.rl_about_us:
			startActivity(new Intent(context, AboutUsActivity.class));
			break;
		case R.id.rl_add_mode:
            showModeSelect("请选择添加方式：", items, listener);
            break;
        case R.id.rl_sharing:
            startActivity(new Intent(context, ShareActivity.class));
            break;

        case R.id.rl_instruction:
            startActivity(new Intent(context, InstrucActivity2.class));
            break;
        // Finishes this screen after starting HomeActivity so it is not left underneath; the row
        // is only clickable for users who pass the check in initListener.
        case R.id.rl_home:
            startActivity(new Intent(context, HomeActivity.class));
            finish();
            break;
        case R.id.rl_fuzhen:
            startActivity(new Intent(context, ReturnVisitActivity.class));
            break;
        case R.id.rl_msglist:
            startActivity(new Intent(context, PushNotificationActivityNew.class));
            break;

        case R.id.rl_shuchu://监测日志自动输出
            showModeSelect("请选择：", itemsRIZhi, listenerRiZhi);
            break;
        case R.id.rl_yzsd:
            showModeSelect("请选择：", itemsYiZhu, listenerYiZhu);
            break;
        case R.id.rl_jizhisheding:
            showXueTangJiZhiDialog();
            break;
        case R.id.rl_qhks:
            qieHuanKeShi();
            break;
        case R.id.rl_xtriqi:
            showJianCeRiQiZiDong("请选择：", itemsRIZhi, listenerRIQI);
            break;
        case R.id.rl_paixu:
            showChuangHaoPaiXuDialog();
            break;
        case R.id.rl_share_file:
            // The date picker hands back a String path through OnBackInterface, and that path is
            // passed straight to NativeMethodUtils.shareFile.
            DialogUtils.showDatePicker(this, new OnBackInterface() {
                @Override
                public Object onBackData(Object object) {
                    String datePath = (String) object;
                    NativeMethodUtils.shareFile(CenterActivity.this, datePath);
                    return null;
                }
            });
            break;
        case R.id.rl_open_gps:
            showModeSelect("请选择：", itemsGPS, listenerGPS);
            break;
        case R.id.layout_smsz:
            showSaoMaSetting();
            break;
        case R.id.layout_lylfs:
            showLycsSetting();
            break;
        case R.id.layout_fuwei:
            // PowerOn returns a status string: any result containing "Success" gives the fixed
            // success toast, and any other text is shown to the user as is. The row is only
            // registered on devices where isYiTiJi() is true.
            String resetString = ShellExeUtil.PowerOn();
            if (resetString.contains("Success")) {
                ToastShow.toastShow(this, "复位成功");
            } else {
                ToastShow.toastShow(this, resetString);
            }
            break;
        case R.id.layout_xtsckz:
            showXueTangShanChuSetting();
            break;
        case R.id.rl_versionUpdate:
            startActivity(new Intent(context, VersionUpdateActivity.class));
            break;
        default:
            break;
        }

    }

    /**
     * Fills the scan-settings view from LocalUtils, then saves on confirm: switch_smsz plus the
     * prefix and suffix joined with "###" under "SaoMaSheZhi", the number under "strLenth", the
     * free text under "strStr", and switch_ppfhz under "OnLyNumber". getSaoMaSheZhi must return at
     * least three elements, in the same order they are written here.
     */
    private void showSaoMaSetting() {
        View view = View.inflate(this, R.layout.layout_setting_saoma, null);
        final Switch switch_smsz = (Switch) view.findViewById(R.id.switch_smsz);
        final Switch switch_ppfhz = (Switch) view.findViewById(R.id.switch_ppfhz);
        final EditText qianzhui = (EditText) view.findViewById(R.id.qianzhui);
        final EditText houzhui = (EditText) view.findViewById(R.id.houzhui);

        final EditText smszbw_SumLenth = (EditText) view.findViewById(R.id.smszbw_qianzhui);
        final EditText smszbw_Str = (EditText) view.findViewById(R.id.smszbw_houzhui);

        boolean isOnly = LocalUtils.getSaoMaSheZhiOnlyNumber(this);
        switch_ppfhz.setChecked(isOnly);

        String[] saoMaSheZhi = LocalUtils.getSaoMaSheZhi(this);
        // Boolean.valueOf yields true only for the text "true", ignoring case; any other stored
        // text shows the switch off.
        switch_smsz.setChecked(Boolean.valueOf(saoMaSheZhi[0]));
        qianzhui.setText(saoMaSheZhi[1]);
        houzhui.setText(saoMaSheZhi[2]);


        int saoMaBWLenth = LocalUtils.getSaoMaBWLenth(this);
        String saoMaBWStr = LocalUtils.getSaoMaBWStr(this);

        smszbw_SumLenth.setText(saoMaBWLenth + "");
        smszbw_Str.setText(saoMaBWStr);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean checked = switch_ppfhz.isChecked();
                boolean checked2 = switch_smsz.isChecked();
                String qianzhuiString = "";
                // An empty prefix or suffix is replaced by a fixed placeholder before joining, so
                // each of the three "###" fields is non-empty. For example, switch on, prefix
                // empty and suffix "X" gives "true###" + placeholder + "###X".
                if (qianzhui.getText().toString().equals("")) {
                    qianzhuiString = "空String";
                } else {
                    qianzhuiString = qianzhui.getText().toString();
                }
                String houzhuiString = "";
                if (houzhui.getText().toString().equals("")) {
                    houzhuiString = "空String";
                } else {
                    houzhuiString = houzhui.getText().toString();
                }

                // An empty length field counts as "0". Text that does not parse (such as "12a")
                // shows a toast and returns before any preference is written, so nothing from this
                // dialog is saved.
                String lenthstr = smszbw_SumLenth.getText().toString();
                if (smszbw_SumLenth.getText().toString().equals("")) {
                    lenthstr = "0";
                }
                String str = smszbw_Str.getText().toString();

                int lenth;
                try {
                    lenth = Integer.parseInt(lenthstr);
                } catch (NumberFormatException e) {
                    ToastShow.toastShow(CenterActivity.this, "请输入正确的长度");
                    return;
                }
                // The four keys are written one after another with no rollback, so a later reader
                // sees them together only because each save runs on this same click.
                SharedPreferencesUtils.saveString(CenterActivity.this, "SaoMaSheZhi", checked2 + "###" + qianzhuiString + "###" + houzhuiString);
                SharedPreferencesUtils.saveInt(CenterActivity.this, "strLenth", lenth);
                SharedPreferencesUtils.saveString(CenterActivity.this, "strStr", str);

                SharedPreferencesUtils.saveBoolean(CenterActivity.this, "OnLyNumber", checked);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Two-stage dialog on one save button. While the password field is visible, a match with
     * MyConstant.zkmima hides it and reveals the switch panel; a mismatch shows an error toast and
     * keeps the dialog open. Once the panel is visible, save writes "XueTangShanChu" and closes.
     * The local layout_xtsckz is the panel inside this dialog's view and hides the activity field
     * of the same name.
     */
    private void showXueTangShanChuSetting() {
        final AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View addView = View.inflate(this, R.layout.layout_setting_xtsckz, null);
        final EditText edittextview = (EditText) addView.findViewById(R.id.edittextview);
        final RelativeLayout layout_xtsckz = (RelativeLayout) addView.findViewById(R.id.layout_xtsckz);
        final Switch switch_xtsckz = (Switch) addView.findViewById(R.id.switch_xtsckz);
        Button cancelbBtn = (Button) addView.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) addView.findViewById(R.id.save_btn);

        boolean xteDangShanChuState = LocalUtils.getXteDangShanChuState(this);
        switch_xtsckz.setChecked(xteDangShanChuState);

        cancelbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((edittextview.getVisibility() == View.VISIBLE) && edittextview.getText().toString().equals(MyConstant.zkmima)) {
                    edittextview.setVisibility(View.GONE);
                    layout_xtsckz.setVisibility(View.VISIBLE);
                } else {
                    // This check runs before the toast check, so the switch value is saved only
                    // after the password stage has been passed.
                    if (layout_xtsckz.getVisibility() == View.VISIBLE) {
                        boolean checked = switch_xtsckz.isChecked();
                        SharedPreferencesUtils.saveBoolean(CenterActivity.this, "XueTangShanChu", checked);
                    }

                    if (edittextview.getVisibility() == View.VISIBLE) {
                        ToastShow.toastShow(CenterActivity.this, "密码输入有误");
                    } else {
                        addDialog.dismiss();
                    }
                }
            }
        });

        addDialog.setView(addView);
        addDialog.setCancelable(false);
        addDialog.show();
        // Runs after show() so the dialog has a window; it keeps the keyboard up for the password
        // field. The other password and number dialogs use the same order.
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Lists each entry of BluetoothDeviceManager.lanyaType. Picking one loads that device's stored
     * values through LocalUtils.getLYSSZ and swaps the list for the editable panel. Confirm
     * requires all three text fields and saves "switch-field1-field2-field3" under select[2]; for
     * example, switch on with 5, 3 and 10 gives "true-5-3-10".
     */
    private void showLycsSetting() {
        select = null;
        View view = View.inflate(this, R.layout.layout_setting_lanyachuanshu, null);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final ListView listview_lycs = (ListView) view.findViewById(R.id.listview_lycs);
        final LinearLayout lycs_layout = (LinearLayout) view.findViewById(R.id.lycs_layout);
        final Switch swich_saomiao = (Switch) view.findViewById(R.id.swich_saomiao);
        final EditText txt_smdd = (EditText) view.findViewById(R.id.txt_smdd);
        final EditText ljcgdd = (EditText) view.findViewById(R.id.ljcgdd);
        final EditText kglydd = (EditText) view.findViewById(R.id.kglydd);
        listview_lycs.setAdapter(new LycsAdapter());
        listview_lycs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select = BluetoothDeviceManager.lanyaType[position];
                // Each lanyaType row must have exactly four elements: [0] is the label shown in
                // the list and title, and [2] is the preference key used on save.
                if (select == null || select.length != 4) {
                    ToastShow.toastShow(CenterActivity.this, "数据有误");
                    return;
                } else {
                    // The title is prefixed once, because the list is hidden right after the first
                    // valid pick.
                    title.setText(select[0] + "-" + title.getText().toString());
                    listview_lycs.setVisibility(View.GONE);
                    String[] lyssz = LocalUtils.getLYSSZ(CenterActivity.this, select);
                    boolean parseBoolean = Boolean.parseBoolean(lyssz[0]);
                    swich_saomiao.setChecked(parseBoolean);
                    txt_smdd.setText(lyssz[1]);
                    ljcgdd.setText(lyssz[2]);
                    kglydd.setText(lyssz[3]);
                    lycs_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (txt_smdd.getText().toString().equals("") || ljcgdd.getText().toString().equals("") || kglydd.getText().toString().equals("")) {
                    ToastShow.toastShow(CenterActivity.this, "保存失败，请输入完整");
                    return;
                } else {
                    // The values are joined with "-", so a field that itself contains "-" yields
                    // extra parts in the stored string.
                    String str = swich_saomiao.isChecked() + "-" + txt_smdd.getText().toString() + "-" + ljcgdd.getText().toString() + "-" + kglydd.getText().toString();
                    SharedPreferencesUtils.saveString(CenterActivity.this, select[2], str);
                    ToastShow.toastShow(CenterActivity.this, "保存成功");
                    dialog.dismiss();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adapter over the static lanyaType table. Each row shows element [0], and getItem returns the
     * whole String[] row.
     */
    class LycsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return BluetoothDeviceManager.lanyaType.length;
        }

        @Override
        public Object getItem(int position) {
            return BluetoothDeviceManager.lanyaType[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call and convertView is ignored. Height 120 is in
            // pixels, and text size 20 is in sp, the TextView default unit.
            RelativeLayout layout = new RelativeLayout(CenterActivity.this);
            layout.setGravity(Gravity.CENTER);
            TextView view2 = new TextView(CenterActivity.this);
            view2.setHeight(120);
            view2.setTextColor(Color.BLACK);
            view2.setTextSize(20);
            layout.addView(view2);
            view2.setText(BluetoothDeviceManager.lanyaType[position][0]);
            return layout;
        }
    }

    /**
     * Opens with the stored ChuangHaoPaiXu values: type "1" checks jizhi_dk and anything else
     * checks jizhi_gb, and the three text fields are filled from str1 to str3. Save maps the
     * checked radio back to "1" or "0", updates tv_paixu at once, and stores all four values
     * through LocalUtils.saveChuangHaoPaiXuObj. getType() must not be null.
     */
    private void showChuangHaoPaiXuDialog() {
        final ChuangHaoPaiXu chuangHaoPaiXuObj = LocalUtils.getChuangHaoPaiXuObj(this);
        final AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_chpa, null);

        final EditText edotStr1 = (EditText) view.findViewById(R.id.str1);
        final EditText edotStr2 = (EditText) view.findViewById(R.id.str2);
        final EditText edotStr3 = (EditText) view.findViewById(R.id.str3);

        final RadioGroup xuetangjizhi_group = (RadioGroup) view.findViewById(R.id.xuetangjizhi_group);

        TextView chakanchpxsm = (TextView) view.findViewById(R.id.chakanchpxsm);
        chakanchpxsm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImg();
            }
        });

        xuetangjizhi_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        if (chuangHaoPaiXuObj.getType().equals("1")) {
            xuetangjizhi_group.check(R.id.jizhi_dk);
        } else {
            xuetangjizhi_group.check(R.id.jizhi_gb);
        }

        edotStr1.setText(chuangHaoPaiXuObj.getStr1());
        edotStr2.setText(chuangHaoPaiXuObj.getStr2());
        edotStr3.setText(chuangHaoPaiXuObj.getStr3());

        Button cancelbBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        cancelbBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = "";

                int checkedRadioButtonId = xuetangjizhi_group.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.jizhi_dk) {
                    type = "1";
                    tv_paixu.setText("自定义");
                } else {
                    type = "0";
                    tv_paixu.setText("默认");
                }

                String str1 = edotStr1.getText().toString();
                String str2 = edotStr2.getText().toString();
                String str3 = edotStr3.getText().toString();

                LocalUtils.saveChuangHaoPaiXuObj(CenterActivity.this, type, str1, str2, str3);
                addDialog.dismiss();
            }
        });

        addDialog.setView(view);
        addDialog.setCancelable(false);
        addDialog.show();
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Full-image help dialog for the sort setting; tapping the image closes it.
     */
    private void showImg() {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_img_view, null);
        ImageView view2 = (ImageView) view.findViewById(R.id.look_img);
        view2.setImageResource(R.mipmap.chuanghaopaixu);
        view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setView(view);
        mDialog.show();
    }

    /**
     * Opens with the stored on/off state and the high and low values. The on/off radio writes
     * MyConstant.xuetangjizhikaiguan on every change, so cancel does not undo a toggle. Save only
     * stores the two floats, then calls resumeXuanXiang so tv_jzsd shows the state already
     * written.
     */
    private void showXueTangJiZhiDialog() {
        final AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_jizhisheding, null);
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.xuetangjizhi_group);
        final EditText jizhi_gao = (EditText) view.findViewById(R.id.jizhi_gao);
        final EditText jizhi_xiao = (EditText) view.findViewById(R.id.jizhi_xiao);

        int xueTangJiZhiStatus = LocalUtils.getXueTangJiZhiStatus(this);
        // The radio is checked before its listener is attached, so restoring the stored state does
        // not write it back.
        if (xueTangJiZhiStatus == 1) {
            group.check(R.id.jizhi_dk);
        } else {
            group.check(R.id.jizhi_gb);
        }

        float gao = LocalUtils.getXueTangJiZhiGaoZhi(this);
        float xiao = LocalUtils.getXueTangJiZhiDiZhi(this);

        jizhi_gao.setText(StringUtils.changeNumberTypeFLOOR(gao, 1));
        jizhi_xiao.setText(StringUtils.changeNumberTypeFLOOR(xiao, 1));

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts from MyConstant.DEFAULTJIZHI, so an id that is neither radio saves that
                // default.
                int off = MyConstant.DEFAULTJIZHI;
                switch (checkedId) {
                    case R.id.jizhi_dk:
                        off = 1;
                        break;
                    case R.id.jizhi_gb:
                        off = 0;
                        break;
                    default:
                        break;
                }
                SharedPreferencesUtils.saveInt(context, MyConstant.xuetangjizhikaiguan, off);
            }
        });

        Button cancelbBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        cancelbBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields must be non-empty before parsing; the high value goes to
                // xuetangjizhidayu and the low value to xuetangjizhixiaoyu.
                if (jizhi_xiao.getText().toString().equals("") || jizhi_gao.getText().toString().equals("")) {
                    ToastShow.toastShow(CenterActivity.this, "请确保高低值输入正确");
                } else {
                    float parseFloat = Float.parseFloat(jizhi_gao.getText().toString());
                    float parseFloat2 = Float.parseFloat(jizhi_xiao.getText().toString());
                    SharedPreferencesUtils.saveFloat(context, MyConstant.xuetangjizhidayu, parseFloat);
                    SharedPreferencesUtils.saveFloat(context, MyConstant.xuetangjizhixiaoyu, parseFloat2);
                    resumeXuanXiang();
                    addDialog.dismiss();
                }
            }
        });

        addDialog.setView(view);
        addDialog.setCancelable(false);
        addDialog.show();
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Password-gated zhikong settings. The first save must match the fixed password, which reveals
     * linear_zk. After that, save checks that a time and at least one type are chosen together, or
     * neither is. It then stores the hours, the mode and the type flags. If any of the three type
     * flags changed, it deletes local data for the device found by
     * NativeMethodUtils.findBlueDevice(1), then refreshes spinner_zk.
     */
    private void showZhiKongMiMaDialog() {
        final AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_zhikong_mima, null);
        final EditText edittextview = (EditText) view.findViewById(R.id.edittextview);
        final LinearLayout linear_zk = (LinearLayout) view.findViewById(R.id.linear_zk);
        final RadioGroup zhikong = (RadioGroup) view.findViewById(R.id.zhikong_group);
        final RadioGroup group1 = (RadioGroup) view.findViewById(R.id.zhikong_moshi);
        final CheckBox zhikong_gao = (CheckBox) view.findViewById(R.id.zhikong_gao);
        final CheckBox zhikong_zhong = (CheckBox) view.findViewById(R.id.zhikong_zhong);
        final CheckBox zhikong_di = (CheckBox) view.findViewById(R.id.zhikong_di);
        boolean[] checkBoxLeiXing = NativeMethodUtils.getCheckBoxLeiXing(context);
        zhikong_gao.setChecked(checkBoxLeiXing[0]);
        zhikong_zhong.setChecked(checkBoxLeiXing[1]);
        zhikong_di.setChecked(checkBoxLeiXing[2]);
        // getSelectRadio and getSelectRadioMoShi also reset zhikong_part and zhikong_ms from
        // storage, so choices from an earlier cancelled dialog do not carry over. Checking before
        // the listeners are attached means this restore does not fire them.
        zhikong.check(getSelectRadio());
        group1.check(getSelectRadioMoShi());
        Button cancelbBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        zhikong.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zhikong_wu:
                        zhikong_part = 0;
                        break;
                    case R.id.zhikong_r1:
                        zhikong_part = 12;
                        break;
                    case R.id.zhikong_r2:
                        zhikong_part = 24;
                        break;
                    case R.id.zhikong_r3:
                        zhikong_part = 48;
                        break;
                }
            }
        });
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zhikong_jujue:
                        zhikong_ms = 0;
                        break;
                    case R.id.zhikong_yunxu:
                        zhikong_ms = 1;
                        break;

                }
            }
        });
        cancelbBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((edittextview.getVisibility() == View.VISIBLE) && edittextview.getText().toString().equals("hyxb")) {
                    edittextview.setVisibility(View.GONE);
                    linear_zk.setVisibility(View.VISIBLE);
                } else {
                    if (edittextview.getVisibility() == View.VISIBLE) {
                        ToastShow.toastShow(CenterActivity.this, "密码输入有误");
                    } else {
                        // A time counts as chosen when any radio other than zhikong_wu is checked.
                        // A time with no type shows one toast, and a type with no time shows the
                        // other; both return before anything is saved.
                        boolean isZhiKong = zhikong.getCheckedRadioButtonId()
                                != R.id.zhikong_wu;
                        if (isZhiKong) {
                            if (isZhiKong && !zhikong_gao.isChecked() && !zhikong_zhong.isChecked() && !zhikong_di.isChecked()) {
                                Toast.makeText(context, "请选择指控类型", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (!isZhiKong && (zhikong_gao.isChecked() || zhikong_zhong.isChecked() || zhikong_di.isChecked())) {
                                Toast.makeText(context, "请选择质控时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The flags are read before the new string is saved, so the two arrays can
                        // be compared. For example, before [true,false,false] and after
                        // [true,true,false] differ at index 1, so isUpdate is true and the
                        // device's local data is deleted.
                        boolean[] checkBoxLeiXing = NativeMethodUtils.getCheckBoxLeiXing(context);
                        SharedPreferencesUtils.saveInt(CenterActivity.this, "zhikong", zhikong_part);
                        SharedPreferencesUtils.saveInt(CenterActivity.this, "zhikongmoshi", zhikong_ms);

                        SharedPreferencesUtils.saveString(CenterActivity.this, "zhikongleixing", setCheckBoxLeiXing(zhikong_gao, zhikong_zhong, zhikong_di));
                        boolean[] checkBoxLeiXing2 = NativeMethodUtils.getCheckBoxLeiXing(context);
                        boolean isUpdate = checkBoxLeiXing[0] ^ checkBoxLeiXing2[0] || checkBoxLeiXing[1] ^ checkBoxLeiXing2[1] || checkBoxLeiXing[2] ^ checkBoxLeiXing2[2];
                        if (isUpdate) {
                            BlueDeviceBean findBlueDevice = NativeMethodUtils.findBlueDevice(1);
                            if (findBlueDevice != null) {
                                NativeMethodUtils.deleteLoacalData(context, findBlueDevice.getSerial_number());
                            }
                        }
                        initZhiKong(zhikong_part);
                        addDialog.dismiss();
                    }
                }
            }
        });
        addDialog.setView(view);
        addDialog.setCancelable(false);
        addDialog.show();
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Maps the stored hours to a radio id: 0 gives zhikong_wu, 12 gives r1, 24 gives r2 and 48
     * gives r3, syncing zhikong_part as it goes. Any other stored value falls back to the
     * zhikong_wu id.
     */
    private int getSelectRadio() {
        int part = SharedPreferencesUtils.getInt(context, "zhikong", 0);
        switch (part) {
            case 0:
                zhikong_part = 0;
                return R.id.zhikong_wu;
            case 12:
                zhikong_part = 12;
                return R.id.zhikong_r1;
            case 24:
                zhikong_part = 24;
                return R.id.zhikong_r2;
            case 48:
                zhikong_part = 48;
                return R.id.zhikong_r3;
        }
        return R.id.zhikong_wu;
    }

    /**
     * Stored mode 0 gives zhikong_jujue and 1 gives zhikong_yunxu, syncing zhikong_ms; any other
     * value falls back to zhikong_jujue.
     */
    private int getSelectRadioMoShi() {
        int part = SharedPreferencesUtils.getInt(context, "zhikongmoshi", 0);
        switch (part) {
            case 0:
                zhikong_ms = 0;
                return R.id.zhikong_jujue;
            case 1:
                zhikong_ms = 1;
                return R.id.zhikong_yunxu;
        }
        return R.id.zhikong_jujue;
    }

    /**
     * Encodes the three boxes as 1/0 flags in gao, zhong, di order, joined by MyConstant.fengefu;
     * for example, gao and di checked gives "1" + fengefu + "0" + fengefu + "1". The order matches
     * the indexes read back from getCheckBoxLeiXing.
     */
    private String setCheckBoxLeiXing(CheckBox zhikong_gao, CheckBox zhikong_zhong, CheckBox zhikong_di) {
        int isselect1 = zhikong_gao.isChecked() ? 1 : 0;
        int isselect2 = zhikong_zhong.isChecked() ? 1 : 0;
        int isselect3 = zhikong_di.isChecked() ? 1 : 0;
        return isselect1 + MyConstant.fengefu + isselect2 + MyConstant.fengefu + isselect3;
    }

    /**
     * 0 shows the fixed "none" text, and any other value shows the hours with an "h" suffix, so 24
     * becomes "24h".
     */
    private void initZhiKong(int part) {
        if (part == 0) {
            // 设置显示内容
            spinner_zk.setText("无");
        } else {
            spinner_zk.setText(part + "h");
        }
    }

    /**
     * Order matters here. LoginActivity is started and this activity finished first, then the
     * login flag and remembered credentials are cleared, AppManager finishes every registered
     * activity, and System.exit(0) ends the process. Nothing after that line runs. The JPush alias
     * is reset to an empty string so this device stops being tied to the user.
     */
    private void signOut() {
        new Thread() {
            public void run() {
            }

        }.start();
        if (BaseApplication.chatMap != null) {
            BaseApplication.chatMap.clear();
        }
        startActivity(new Intent(context, LoginActivity.class));
        JPushInterface.setAlias(this, 0, "");
        finish();
        BaseApplication.serviceFlag = true;
        BaseApplication.isLogin = true;
        SharedPreferencesUtils.saveBoolean(context, "login", false);//退出登录
        LoginActivity.remember(this, false, "", "");
        AppManager.getInstance().killAllActivity();
        System.exit(0);
    }

    /**
     * setContentView must come before x.view().inject(this), and inject before any view field is
     * used. Registering with AppManager lets signOut's killAllActivity finish this screen. The
     * logged heights come before the first layout pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MtitlePopupWindow.setLastViewID(-1);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_center);
        context = this;
        x.view().inject(this);
        tv_center_msg.setVisibility(View.GONE);
        tv_top_title.setText("个人中心");
        LocalUtils.judgeMODEL("TE5");

        initInfo();
        Log.d(TAG, "-----tvUsername" + tvUsername.getHeight() + tvUsername.getMeasuredHeight());
        Log.d(TAG, "-----tvName-" + tvName.getHeight() + tvName.getMeasuredHeight());

        initListener();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // The default 1 selects items[1] when no mode has been saved yet; the stored value is used
        // directly as an index.
        int mSelector = SharedPreferencesUtils.getInt(context, "add_mode", 1);
        tvAddMode.setText(items[mSelector]);

        //输出日志
        int mode = LocalUtils.getOutPutStatus(this);
        if (mode == 1) {
            tv_shuchu_rizhi.setText("是");
        } else {
            tv_shuchu_rizhi.setText("否");
        }

        //医嘱设定
        int yizhuMode = LocalUtils.getYiZhuStatus(this);//医嘱失效模式
        if (yizhuMode == 1) {
            tv_yzsd.setText("长期");
        } else {
            tv_yzsd.setText("临时");
        }

        //底层GPS设置
        int mGPSMode = LocalUtils.getGPSStatus(this);
        if (mGPSMode == 1) {
            tv_open_gps.setText("打开");
        } else {
            tv_open_gps.setText("关闭");
        }


        // These three helpers each set one label from stored state, and resumeXuanXiang is called
        // again after the alert-value dialog saves.
        resumeXuanXiang();
        jianCeRiQiZiDong();//检测日期

        resumeChPx();//床号排序
    }

    /**
     * A status of 1 shows the "on" text, and any other value shows the "off" text.
     */
    private void resumeXuanXiang() {
        int xueTangJiZhiStatus = LocalUtils.getXueTangJiZhiStatus(this);
        if (xueTangJiZhiStatus == 1) {
            tv_jzsd.setText("打开");
        } else {
            tv_jzsd.setText("关闭");
        }
    }

    /**
     * A stored flag of 1 shows row 0's text, and any other value shows row 1's text, matching
     * listenerRIQI.
     */
    private void jianCeRiQiZiDong() {
        int jianCeRiQiZiDongStatus = LocalUtils.getJianCeRiQiZiDongStatus(this);
        if (jianCeRiQiZiDongStatus == 1) {
            tv__xtriqi.setText("是");
        } else {
            tv__xtriqi.setText("否");
        }
    }

    /**
     * Type "1" shows the custom label, and anything else shows the default label, the same rule
     * the sort dialog's save applies.
     */
    private void resumeChPx() {
        ChuangHaoPaiXu chuangHaoPaiXuObj = LocalUtils.getChuangHaoPaiXuObj(this);
        if (chuangHaoPaiXuObj.getType().equals("1")) {
            tv_paixu.setText("自定义");
        } else {
            tv_paixu.setText("默认");
        }
    }

    /**
     * Restores the switches before attaching their change listeners, so setChecked here does not
     * write the stored value back. The home row is only made visible and clickable when both
     * sugar-management flags are 1 and the role is not "1"; the reset row only when isYiTiJi() is
     * true. Any other tap on these rows does nothing.
     */
    private void initListener() {

        int part = SharedPreferencesUtils.getInt(CenterActivity.this, "zhikong", 0);
        initZhiKong(part);

        boolean jcsfsjStatus = LocalUtils.getJCSFSJStatus(this);
        switch_jcsfsj.setChecked(jcsfsjStatus);

        boolean xtsdzdStatus = LocalUtils.getXTSDZDStatus(this);
        switch_xtsd.setChecked(xtsdzdStatus);

        boolean xsjzhStatus = LocalUtils.getXSJZHStatus(this);
        switch_xsjzh.setChecked(xsjzhStatus);

        rl_menu.setOnClickListener(this);
        rlUpdatePhoto.setOnClickListener(this);
        rlUpdatePassword.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
        rl_ZK.setOnClickListener(this);
        rl_versionUpdate.setOnClickListener(this);

        rlAddMode.setOnClickListener(this);
        rlSharing.setOnClickListener(this);
        rl_advice.setOnClickListener(this);
        rlInstruction.setOnClickListener(this);
        aboutUs.setOnClickListener(this);

        rl_msglist.setOnClickListener(this);

        rl_fuzhen.setOnClickListener(this);
        rl_shuchu.setOnClickListener(this);
        rl_yzsd.setOnClickListener(this);
        rl_jizhisheding.setOnClickListener(this);
        rl_qhks.setOnClickListener(this);
        rl_xtriqi.setOnClickListener(this);

        rl_paixu.setOnClickListener(this);
        rl_share_file.setOnClickListener(this);
        rl_open_gps.setOnClickListener(this);
        layout_smsz.setOnClickListener(this);
        layout_lylfs.setOnClickListener(this);
        layout_xtsckz.setOnClickListener(this);

        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) { //判断是否有管理权限
            if (iv_home != null) iv_home.setVisibility(View.VISIBLE);
            if (rl_home != null) rl_home.setOnClickListener(this);
        }
        boolean mScan = SharedPreferencesUtils.getBoolean(context, "SCAN", false);
        switch_compat.setChecked(mScan);
        // Only switch_compat uses the activity's own onCheckedChanged, which stores "SCAN"; the
        // other switches get their own listeners below.
        switch_compat.setOnCheckedChangeListener(this);

        switch_jcsfsj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.saveBoolean(CenterActivity.this, "jianceshifoushuangji", isChecked);
            }
        });
        switch_xtsd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.saveBoolean(CenterActivity.this, "xuetangshiduan", isChecked);
            }
        });

        switch_xsjzh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.saveBoolean(CenterActivity.this, "xianshijiuzhenhao", isChecked);
            }
        });


        if (NativeMethodUtils.isYiTiJi()) { //判断是否为一体机
            layout_fuwei.setVisibility(View.VISIBLE);
            layout_fuwei.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The popup is dismissed when the activity pauses, so it is not left showing over a screen
     * that is going away.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    /**
     * Runs on every return to the screen, so a photo changed in UpdateInfoActivity or a return
     * visit handled elsewhere is reflected here.
     */
    @Override
    public void onResume() {
        super.onResume();

        initAvator();

        getDataReturnVisitApi_getReturnVisit();

        BaseApplication.roled.equals("1");
    }

    /**
     * Registered only on switch_compat, so every toggle saves the "SCAN" preference at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean check) {
        SharedPreferencesUtils.saveBoolean(this, "SCAN", check);
    }

    /**
     * Without a network, nothing is requested and the red dot keeps its last state. The response
     * has "result" holding a JSON object or text with "status" ({code, msg}) and "data". It is
     * re-parsed from text because getString returns either form as JSON text. Only code 1 reaches
     * parseData; a parse failure is only printed, and error, cancel and finish do nothing.
     */
    public void getDataReturnVisitApi_getReturnVisit() {
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            String url = ReqUrl.returnVisitApi_getReturnVisit;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("doctid", BaseApplication.dmid);
            ConnectionUtils utils = new ConnectionUtils();
            utils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.d("result----------" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.getString("result");
                        JSONObject objjObject = new JSONObject(new JSONObject(res).getString("status"));
                        int code = objjObject.getInt("code");
                        String msg = (new JSONObject(new JSONObject(res).getString("status"))).getString("msg");
                        if (1 == code) {
                            parseData(res);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Deserialises "data" with Gson and shows the red dot only when the nodeal list is present and
     * non-empty; a null bean or an empty or missing list hides it.
     */
    private void parseData(String res) {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        try {
            JSONObject jsonObject = new JSONObject(res);
            String data = jsonObject.getString("data");
            returnVisitApi_getReturnVisit returnVisitApi_getReturnVisit = gson.fromJson(data, returnVisitApi_getReturnVisit.class);
            if (null != returnVisitApi_getReturnVisit && returnVisitApi_getReturnVisit.getNodeal() != null && returnVisitApi_getReturnVisit.getNodeal().size() > 0) {
                hongdian.setVisibility(View.VISIBLE);
            } else {
                hongdian.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the stored login whose user name equals the one shown in tvUsername and starts the
     * hospital-list request with its stored password. The first match wins; with no history or no
     * match, nothing happens.
     */
    private void qieHuanKeShi() {
        LoginHistoryDb activeLoginHistoryDb = null;
        List<LoginHistoryDb> loginHistoryDbs = LitePalUtils.searchAllData("", LoginHistoryDb.class);
        if (null != loginHistoryDbs) {
            String user = tvUsername.getText().toString();
            for (LoginHistoryDb loginHistoryDb : loginHistoryDbs) {
                if (user.equals(loginHistoryDb.getUserName())) {
                    activeLoginHistoryDb = loginHistoryDb;
                    doctorApi_getHospitallist(activeLoginHistoryDb.getUserName(), activeLoginHistoryDb.getPwd());
                    return;
                }
            }
        }
    }

    /**
     * Posts the credentials, logs the URL, user name, code and msg through LocalUtils.write, and
     * on code 1 builds labels as "hospitalname/ksname". The labels array is filled in listData
     * order, so the index tapped in the dialog maps straight back to listData. An empty list shows
     * a toast, and a non-1 code shows the server msg.
     */
    private void doctorApi_getHospitallist(final String usstr, final String pdstr) {
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            final String url = ReqUrl.doctorApi_getHospitallist;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("username", usstr);
            params.addBodyParameter("password", pdstr);
            ConnectionUtils utils = new ConnectionUtils();
            utils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("ok----------" + result);
                    try {
                        LogUtil.d("result----------" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.getString("result");
                        JSONObject objjObject = new JSONObject(new JSONObject(res).getString("status"));
                        int code = objjObject.getInt("code");
                        String msg = (new JSONObject(new JSONObject(res).getString("status"))).getString("msg");
                        LocalUtils.write("LoginActivity.class", "登陆url--" + url + "?username=" + usstr + "||code--" + code + "||msg--" + msg);
                        String data = (new JSONObject(res)).getString("data");
                        if (1 == code) {
                            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                            final List<doctorApi_getHospitallist> listData = gson.fromJson(data, new TypeToken<ArrayList<doctorApi_getHospitallist>>() {
                            }.getType());
                            if (null != listData && listData.size() > 0) {
                                int i = 0;
                                String[] items = new String[listData.size()];
                                for (doctorApi_getHospitallist hospitallist : listData) {
                                    items[i] = hospitallist.getHospitalname() + "/" + hospitallist.getKsname();
                                    i++;
                                }

                                DialogInterface.OnClickListener listenerQHKS = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doctorApi_getHospitallist hospitallist = listData.get(which);
                                        login(hospitallist, usstr, pdstr);
                                    }
                                };
                                showJianCeRiQiZiDong("请选择：", items, listenerQHKS);
                            } else {
                                ToastShow.toastShow(getApplicationContext(), "暂无数据");
                            }
                        } else {
                            ToastShow.toastShow(getApplicationContext(), StringUtils.getString(msg));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastShow.toastShow(getApplicationContext(), "解析出错");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToastShow.toastShow(getApplicationContext(), "暂无网络");
        }
    }

    /**
     * Logs in again with the same credentials plus the chosen entry's dm_id. Code 1 passes the
     * whole result text to parseDataLogin; any other code shows the server msg, and a parse
     * failure shows a parse-error toast.
     */
    private void login(final doctorApi_getHospitallist hospital, final String usstr, final String pdstr) {
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            final String url = ReqUrl.doctorApi_login;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("username", usstr);
            params.addBodyParameter("password", pdstr);
            params.addBodyParameter("dmid", hospital.getDm_id());
            ConnectionUtils utils = new ConnectionUtils();
            utils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("ok----------" + result);
                    try {
                        LogUtil.d("result----------" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.getString("result");
                        JSONObject objjObject = new JSONObject(new JSONObject(res).getString("status"));
                        int code = objjObject.getInt("code");
                        String msg = (new JSONObject(new JSONObject(res).getString("status"))).getString("msg");
                        LocalUtils.write("LoginActivity.class", "登陆url--" + url + "?username=" + usstr + "||code--" + code + "||msg--" + msg);
                        if (1 == code) {
                            parseDataLogin(res, hospital);
                        } else {
                            ToastShow.toastShow(getApplicationContext(), StringUtils.getString(msg));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastShow.toastShow(getApplicationContext(), "解析出错");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToastShow.toastShow(getApplicationContext(), "暂无网络");
        }
    }

    /**
     * Parses the full result into LoginBean. Only msg "ok" proceeds: it stores the raw text under
     * "loginData" and picks the menu set. doctrole "0" with needfunc 1 gives 1, doctrole "0"
     * otherwise gives 2, and any other role gives 3. The two LocalUtils resume calls run before
     * initInfo so the header shows the values they load.
     */
    private void parseDataLogin(String res, doctorApi_getHospitallist hospital) {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();

        LoginBean loginBean = gson.fromJson(res, LoginBean.class);
        if (null != loginBean) {
            String msg = loginBean.status.msg;
            if (null != msg && "user or pwd is error".equals(msg)) {
                ToastShow.toastShow(this, StringUtils.getString(msg));
            } else if (null != msg && "ok".equals(msg)) {
                SharedPreferencesUtils.saveString(context, "loginData", res);
                if ("0".equals(loginBean.data.doctor.doctrole)) {//判断医生的角色，算出对应的模块菜单
                    if (loginBean.data.needfunc == 1) { //需要权限管理
                        NativeMethodUtils.initMenus(this, 1);
                    } else {
                        NativeMethodUtils.initMenus(this, 2);
                    }
                } else {
                    NativeMethodUtils.initMenus(this, 3);
                }
                LocalUtils.resumeInitData(this);
                LocalUtils.resumeinitFuncs(this);
                initInfo();
            }
        }
    }

    /**
     * Fills the header from BaseApplication fields. The department row is
     * "hospitalname/department", so it shows the new pair after parseDataLogin calls this again.
     */
    private void initInfo() {
        tvUsername.setText(StringUtils.getString(BaseApplication.username).trim());
        tvName.setText(StringUtils.getString(BaseApplication.rolename).trim());
        tv_qhks.setText(StringUtils.getString(BaseApplication.hospitalname) + "/" + StringUtils.getString(BaseApplication.department));
    }
}
