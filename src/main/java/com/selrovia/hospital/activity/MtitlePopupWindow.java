/*
 * A dropdown menu that lists the functions returned by BaseApplication.getMyFuns() and, when one
 * is tapped, opens the activity mapped to that item's menuid. The one-argument constructor
 * inflates the layout and fills the list. A tap calls funClick, which compares the id with a
 * static lastViewID shared by every instance. If the id is new it may start an activity and finish
 * the host, then it records the id and dismisses. On devices whose model string contains
 * "KOB-W09", showAsDropDown places the popup at a fixed offset instead of under the anchor.
 */
package com.selrovia.hospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.controler.ControlManageActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.FunctionBean;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.SystemUtil;
import com.selrovia.hospital.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MtitlePopupWindow extends PopupWindow {
    public static final int SugarTestActivity2_INT = 1;
    public static final int MainActivity_INT = 2;
    public static final int PressureMeasurementActivity_INT = 3;
    public static final int PressureRecordActivity_INT = 4;
    public static final int PatientManageActivity_INT = 5;
    public static final int CenterActivity_INT = 6;
    public static final int ConsManageActivity_INT = 7;
    public static final int OutsideHospitalActivity_INT = 8;
    public static final int WarningManageActivity_INT = 9;
    public static final int FollowManageActivity_INT = 10;
    public static final int NotifactionActivity_INT = 14;
    public static final int InsulinManager_INT = 20;
    public static final int NewEducationActivity_INT = 15;
    public static final int ControlManageActivity_INT = 18; //控制管理
    public static final int ShiftManageActivityAndHealthAssessActivity_INT = 19;//排班管理/健康评估
    public static final int TemperatureTestActivity_INT = 24;//体温测量
    public static final int TemperatureRecordActivity_INT = 25;//体温记录
    public static final int InsulinPumpActivity_INT = 26;//胰岛素泵预览页
    public static final int TemperatureChartActivity_INT = 27;//体温监测
    public static final int TestPaperManager_INT = 28;//化验检查
    public static final int HealthRecord_INT = 29; //健康档案
    public static final int HealthAssessActivity_INT = 30;//健康评估
    public static final int ChronicDiseaseManagementActivity_INT = 31;//慢病管理
    public static final int VirtualRoomActivity_INT = 32;  //虚拟病房

    public static final int BloodOxygenTestActivity_INT = 33;  //血氧测量
    public static final int BloodOxygenRecordActivity_INT = 34;    //血氧记录
    public static final int DynamicMonitoringActivity_INT = 35;   //动态监测

    /**
     * Static, so it survives across popups and activities, and starts at 0. A first tap on menuid
     * 0 therefore skips navigation. After 2 is recorded, a tap on 3 opens
     * PressureMeasurementActivity, finishes the host and stores 3.
     */
    private static int lastViewID;

    /**
     * Code outside can store the current screen's id here, so a later funClick with that same id
     * skips navigation and only dismisses.
     */
    public static void setLastViewID(int lastViewID) {
        MtitlePopupWindow.lastViewID = lastViewID;
    }

    public static int getLastViewID() {
        return lastViewID;
    }

    private Activity mContext;

    public MtitlePopupWindow(Activity context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Unlike the other constructor, this one never calls initView, so it sets no content view and
     * leaves listview null.
     */
    public MtitlePopupWindow(Activity context, int height) {
        super(context);
        mContext = context;

    }

    /**
     * Walks an if-else chain on viewID; each matched branch starts one activity through
     * switchActivity. The host is finished only when something was started.
     */
    public void funClick(int viewID) {
        if (lastViewID != viewID) {
            // Cleared by the branches that start nothing, so the host activity stays open after a
            // toast or an unknown role.
            boolean switched = true;
            if (viewID == SugarTestActivity2_INT) {
                switchActivity(SugarTestActivity2.class);
            } else if (viewID == MainActivity_INT) {
                switchActivity(MainActivity.class);
            } else if (viewID == PressureMeasurementActivity_INT) {
                switchActivity(PressureMeasurementActivity.class);
            } else if (viewID == PressureRecordActivity_INT) {
                switchActivity(PressureRecordActivity.class);
            } else if (viewID == PatientManageActivity_INT) {
                switchActivity(PatientManageActivity.class);
            } else if (viewID == CenterActivity_INT) {
                switchActivity(CenterActivity.class);
            } else if (viewID == ConsManageActivity_INT) {
                switchActivity(ConsManageActivity.class);
            } else if (viewID == OutsideHospitalActivity_INT) {
                switchActivity(OutsideHospitalActivity.class);
            } else if (viewID == WarningManageActivity_INT) {
                switchActivity(WarningManageActivity.class);
            } else if (viewID == FollowManageActivity_INT) {
                switchActivity(FollowManageActivity.class);
            } else if (viewID == NotifactionActivity_INT) {
                switchActivity(NotifactionActivity.class);
            } else if (viewID == NewEducationActivity_INT) {
                switchActivity(NewEducationActivity.class);
            } else if (viewID == ControlManageActivity_INT) {
                //管理控制
                switchActivity(ControlManageActivity.class);
            } else if (viewID == HealthAssessActivity_INT) {
                //健康评估
                switchActivity(HealthAssessActivity.class);
            } else if (viewID == ChronicDiseaseManagementActivity_INT) {
                //慢病管理
                switchActivity(ChronicDiseaseManagementActivity.class);
            } else if (viewID == ShiftManageActivityAndHealthAssessActivity_INT) {
                //排班管理/健康评估
                if ("0".equals(BaseApplication.roled)) {
                    switchActivity(ShiftManageActivity.class);
                } else if ("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
                    switchActivity(HealthAssessActivity.class);
                } else {
                    switched = false;
                }
            } else if (viewID == InsulinManager_INT) {
                //胰岛素管理
                switchActivity(InsulinManager.class);
            } else if (viewID == 0) {
                // Id 0 maps to FunctionsActivity, but it only navigates if lastViewID holds a
                // different id.
                switchActivity(FunctionsActivity.class);
            } else if (viewID == TemperatureTestActivity_INT) {
                switchActivity(TemperatureTestActivity.class);
            } else if (viewID == TemperatureRecordActivity_INT) {
                switchActivity(TemperatureRecordActivity.class);
            } else if (viewID == BloodOxygenTestActivity_INT) {
                switchActivity(BloodOxygenTestActivity.class);
            } else if (viewID == BloodOxygenRecordActivity_INT) {
                switchActivity(BloodOxygenRecordActivity.class);
            } else if (viewID == InsulinPumpActivity_INT) {
                switchActivity(InsulinPumpActivity.class);
            } else if (viewID == TemperatureChartActivity_INT) {
                switchActivity(TemperatureChartActivity.class);
            } else if (viewID == TestPaperManager_INT) {
                switchActivity(TestPaperManager.class);
            } else if (viewID == HealthRecord_INT) {
                switchActivity(HealthRecordActivity.class);
            } else if (viewID == VirtualRoomActivity_INT) {
                switchActivity(VirtualRoomActivity.class);
            } else if (viewID == DynamicMonitoringActivity_INT) {     //动态监测
                switchActivity(DynamicMonitoringActivity.class);
            } else if (viewID == 23) {
                switched = false;
                ToastShow.toastShow(mContext, "此功能正在开发中,敬请期待......");
            } else {
                switched = false;
                ToastShow.toastShow(mContext, "此功能正在开发中,敬请期待......");
            }
            // This runs only when a branch started a new screen, so the calling activity is
            // finished once per changed id that navigated.
            if (mContext != null && switched) {
                Log.d("activity", "activity结束了-" + mContext.getClass().getName());
                mContext.finish();
            }
        }

        LocalUtils.write("MtitlePopupWindow.class", "position前" + viewID + "--lastViewID前" + lastViewID);
        Log.e("position前", "" + viewID);
        Log.e("lastViewID前", "" + lastViewID);
        // Runs on every path, even when nothing was started. For example, after tapping 23, a
        // second tap on 23 skips the chain and shows no toast.
        lastViewID = viewID;

        LocalUtils.write("MtitlePopupWindow.class", "position后" + viewID + "--lastViewID后" + lastViewID);
        Log.e("position后", "" + viewID);
        Log.e("lastViewID后", "" + lastViewID);


        // Every call ends by closing the popup, whether or not a screen changed.
        this.dismiss();
    }

    /**
     * Inflates with a null parent, then binds listview before setViewShow, because setViewShow
     * dereferences it.
     */
    private void initView() {
        View view = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.title_popupwindow, null);
        // Assigned here by hand. Nothing in this class runs xUtils injection on the popup itself,
        // so the annotation on the field does not set it.
        listview = view.findViewById(R.id.listview);
        setViewShow();
        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background with outside touch enabled lets a tap outside the popup dismiss
        // it. Focusable lets it take key events such as back.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    public ObservableScrollView scrollView;

    @Override
    public void showAsDropDown(View anchor) {
        // On matching models it uses showAtLocation with x 0. The y offset is the x80 dimension,
        // already in pixels from getDimension, multiplied again by the display density. The anchor
        // only supplies the window.
        if (SystemUtil.getSystemModel().contains("KOB-W09")) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, (int) (mContext.getResources().getDimension(R.dimen.x80) * mContext.getResources().getDisplayMetrics().density));
        } else {
            super.showAsDropDown(anchor);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added before starting the screen. The caller, funClick, then
     * finishes the host activity when switched is true.
     */
    private void switchActivity(Class className) {
        Intent intent = new Intent();
        intent.setClass(mContext, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @ViewInject(R.id.listview)
    private ListView listview;
    private List<FunctionBean> showFunList = new ArrayList<>();

    /**
     * Rebuilds showFunList as a copy of the application's function list, then sets a new adapter
     * and click listener. Any exception, such as a null listview, is caught and written to the
     * local log, leaving the menu empty.
     */
    public void setViewShow() {
        try {
            listview.setVisibility(View.VISIBLE);
            showFunList.clear();
            List<FunctionBean> functionBeanList = BaseApplication.getMyFuns();
            // With a null list, no adapter is set, so the list view shows nothing.
            if (functionBeanList != null) {
                showFunList.addAll(functionBeanList);

                FuncAdapter funcAdapter = new FuncAdapter(showFunList);
                listview.setAdapter(funcAdapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes showFunList, the same list the adapter draws from.
                        // The item's menuid drives navigation.
                        funClick(showFunList.get(position).menuid);
                    }
                });

                // Calls getMyFuns() a second time only to log its size next to the copied size.
                LocalUtils.write("setViewShow()-functionBeanList.size()=" + BaseApplication.getMyFuns().size() + ";showFunList.size()=" + showFunList.size());
            } else {
                LocalUtils.write("setViewShow()-BaseApplication.getMyFuns().size()=" + 0);
            }
        } catch (Exception e) {
            LocalUtils.write("菜单出错了");
            LocalUtils.write(e);
        }
    }

    /**
     * Recycles rows with the view-holder pattern. A new row inflates item_func and stores its
     * Holder2 as the tag, and a reused row reads that tag back.
     */
    private class FuncAdapter extends ListViewBaseAdapter {

        public FuncAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder2 holder = null;

            if (convertView == null) {

                convertView = View.inflate(mContext, R.layout.item_func, null);
                holder = new Holder2(convertView);

                convertView.setTag(holder);
            } else {

                holder = (Holder2) convertView.getTag();

            }

            // Reads the title from the outer showFunList by position, not from the adapter's own
            // data.
            holder.tv_content.setText(showFunList.get(position).menuname);
            return convertView;
        }
    }

    /**
     * Its constructor runs xUtils injection on the inflated row, which binds tv_content through
     * the annotation on the field.
     */
    private class Holder2 {

        public Holder2(View inflate) {
            x.view().inject(this, inflate);
        }

        @ViewInject(R.id.tv_menu_title)
        TextView tv_content;
    }
}
