package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.xutils.view.annotation.ViewInject;

/**
 * 血糖仪检测页面
 */
public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener,
        DecoderLibrary.DecoderLibraryCallBack {
    public static final String TAG = SugarTestActivity2.class.getSimpleName();
    private RecyclerView mGridView;
    @ViewInject(R.id.grid)
    private PulltoRefreshRecyclerView gridView;
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    /**
     * Static, so every instance of this activity stamps the same value into saved records.
     */
    private static int addsf = 2;
    private Context context;
    private TextView etBloodSugar;
    private MyGridViewAdapter gridViewAdapter;
    private String mDate;
    private XueTangJiLuBean bloodSugarBean;

    private MListViewAdapter mlistViewAdapter;

    private MyDialogTimePicker timePicker;
    private BloodSugarBean newSugarBean;
    private List<XueTangJiLuBean> dataListNew = new ArrayList<>();
    private List<XueTangJiLuBean> dataListTemp = new ArrayList<>();
    private List<XueTangJiLuBean> listviewdataList = new ArrayList<>();
    private List<XueTangJiLuBean> listviewdataListTemp = new ArrayList<>();

    private int subtype = 1;
    /**
     * -1 means no item is selected.
     */
    private int selectItem = -1;
    private Handler handler;

    private class MyGridViewAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(context, R.layout.item_gridview_patient2, null);
            Holder holder = new Holder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Both adapters inflate the same item layout and share itemView; the last argument (1
            // here, 2 in MListViewAdapter) tells it which list is being bound.
            itemView(dataListNew, position, holder, 1);
        }

        @Override
        public int getItemCount() {
            return dataListNew.size();
        }
    }


    private class MListViewAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(context, R.layout.item_gridview_patient2, null);
            Holder holder = new Holder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            itemView(listviewdataList, position, holder, 2);

        }


        @Override
        public int getItemCount() {
            return listviewdataList.size();
        }
    }

    /**
     * The date comes from bean.testday and the seconds from the current clock. This path has no
     * range check and does not call againSelectSubtype or parseData.
     */
    private void saveDataPiZhu(int hour, int minute, float sugar,BloodSugarBean bean) {
        LocalUtils.write("添加批注：" + bean.toString());
        //保存数据
        long currentTimeMillis = MyTime.getTime();

        long pizhuPositionTime;
        String keyDateStr = bean.testday;
        String str = String.format(keyDateStr + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        pizhuPositionTime = MyTime.getTimeByStr2(str);

        // Patient fields are copied from bloodSugarBean, which must already be set or this throws.
        newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname, bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue, bloodSugarBean.yytime, bloodSugarBean.dmstatus);
        newSugarBean.uhid = bloodSugarBean.uhid;
        newSugarBean.counts = bloodSugarBean.counts;

        newSugarBean.subtype = bean.subtype;
        newSugarBean.testtime = pizhuPositionTime;
        newSugarBean.addName = BaseApplication.rolename;
        newSugarBean.addtime = currentTimeMillis;
        newSugarBean.testday = keyDateStr;
        // Records saved here use valuetype 0 and take their description from descriptionPiZhu;
        // saveData uses valuetype 1.
        newSugarBean.valuetype = 0;
        newSugarBean.ksid = BaseApplication.deptId;
        newSugarBean.hospitalid = BaseApplication.hospitalid;
        newSugarBean.eatmarkcommit = 0;
        newSugarBean.doctid = BaseApplication.useid;
        newSugarBean.addsf = addsf;
        newSugarBean.sex = bloodSugarBean.sex;
        newSugarBean.age = bloodSugarBean.age;
        newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(sugar + "", 1);
        newSugarBean.yytime = 0;
        newSugarBean.description = descriptionPiZhu;
        addData();
    }

    private int descriptionPiZhu = 0;

    /**
     * 保存数据,封装时间
     */
    private void saveData(float sugar, int testType, long testTime) {
        LogUtil.d(TAG, "saveData: ");
        LogUtil.i(TAG, "testType:" + testType);
        LogUtil.i(TAG, "testTime:" + testTime);
        // Values outside 0.1 to 50 are rejected: a toast is shown, the input is cleared and
        // nothing is saved or refreshed.
        if (sugar > 50 || sugar < 0.1) {
            Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
            etBloodSugar.setText("");
            return;
        }
        long timeByStr2;
        // Keeps the clock part of testTime but moves it onto the selected day mDate; a clock part
        // of 08:30:15 becomes mDate 08:30:15. If formatting or parsing throws, the raw testTime is
        // used unchanged.
        try {
            String timeYMDHNS = MyTime.getDateTime(testTime);
            String[] split1 = timeYMDHNS.split(" ");
            String HNSStr = split1[1];
            String timeStr = mDate + " " + HNSStr;
            timeByStr2 = MyTime.getTimeByStr2(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
            timeByStr2 = testTime;
        }
        newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname, bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue, bloodSugarBean.yytime, bloodSugarBean.dmstatus);
        newSugarBean.uhid = bloodSugarBean.uhid;
        newSugarBean.counts = bloodSugarBean.counts;


        newSugarBean.subtype = subtype;
        newSugarBean.sex = bloodSugarBean.sex;
        newSugarBean.age = bloodSugarBean.age;
        newSugarBean.testtime = timeByStr2;
        newSugarBean.addName = BaseApplication.rolename;
        // addtime keeps the unshifted testTime, so it can fall on a different day than testtime.
        newSugarBean.addtime = testTime;
        newSugarBean.testday = mDate;
        newSugarBean.valuetype = 1;
        newSugarBean.ksid = BaseApplication.deptId;
        newSugarBean.hospitalid = BaseApplication.hospitalid;
        newSugarBean.eatmarkcommit = 0;
        newSugarBean.doctid = BaseApplication.useid;
        newSugarBean.addsf = addsf;
        newSugarBean.devicetype = "";
        newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR((double) sugar, 1);
        newSugarBean.yytime = 0;
        BlueDeviceBean blueDevice = NativeMethodUtils.findBlueDevice(1);
        if (blueDevice != null)
            newSugarBean.serialNumber = StringUtils.getString(blueDevice.serial_number);
        // addData runs before againSelectSubtype, so this record keeps the subtype that was
        // selected; only later entries pick up the recalculated one.
        addData();

        //重新查找该病人血糖的有效性时间范围及类型
        againSelectSubtype();
        parseData();
    }

    /**
     * 重新查找该病人血糖的有效性时间范围及类型
     */
    private void againSelectSubtype() {
        // Only when the setting read by getXTSDZDStatus is on; the subtype then follows the
        // current wall clock, not the time of the saved reading.
        if (LocalUtils.getXTSDZDStatus(this)) {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int subType = NativeMethodUtils.getSubType(hour, minute);
            // The button text is rewritten only when the subtype actually changes.
            if (subtype != subType) {
                subtype = subType;
                pbtn_selector.setText(BaseApplication.getSubTypeName(subType));
            }
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapterOrNotify() {
        // The adapters read only dataListNew and listviewdataList, so the temp lists must be
        // filled before this is called.
        dataListNew.clear();
        dataListNew.addAll(dataListTemp);
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            // Clears any adapter already on the view before attaching the first one.
            mGridView.setAdapter(null);
            mGridView.setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            gridView.onRefreshComplete();
            // Later refreshes are posted through handler, which must be non-null by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridViewAdapter.notifyDataSetChanged();
                    if (dataListNew != null && mGridView != null
                            && selectItem > 0 && selectItem < dataListNew.size()) {
                        mGridView.scrollToPosition(selectItem);
                    }
                }
            });
        }

        // ListView
        listviewdataList.clear();
        listviewdataList.addAll(listviewdataListTemp);
        if (mlistViewAdapter == null) {
            mlistViewAdapter = new MListViewAdapter();
            // The layout manager is set only once, when the adapter is first created.
            listview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 4));
            listview.getRefreshableView().setAdapter(mlistViewAdapter);
            listview.onRefreshComplete();
        } else {
            mlistViewAdapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    }

    /**
     * 设置日期和时间
     */
    private void setDateTime() {
        initDateTime();
        updateDateDisplay();
    }

    /**
     * 设置弹框的高度
     */
    private void setDialogHeight(AlertDialog customiseDialog) {
        // 取得窗口属性
        Window dialogWindow = customiseDialog.getWindow();
        int mHeight = DensityUtil.setMHeight2(this);
        // 设置上下内边距
        dialogWindow.getDecorView().setPadding(0, mHeight, 0, mHeight);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
    }

    private void showXueTangJiZhiSettingDialog(final float sugar) {
        final AlertDialog customiseDialog = new AlertDialog.Builder(this).create();
        View view1 = View.inflate(this, R.layout.layout_jizhitime, null);
        Button cancelButton = (Button) view1.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) view1.findViewById(R.id.save_btn);
        final MyDialogTimePicker timePicker_JiZhi = (MyDialogTimePicker) view1.findViewById(R.id.timePicker);


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                customiseDialog.dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int hour = timePicker_JiZhi.getCurrentHour();
                int minute = timePicker_JiZhi.getCurrentMinute();
                long keyTime;
                String keyDateStr = mDate;
                // The time is built on mDate, so the date shift in saveData leaves it on the same
                // day. The seconds are taken from the current clock because the picker only gives
                // hours and minutes.
                String str = String.format(keyDateStr + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
                keyTime = MyTime.getTimeByStr2(str);
                // -1 as testType is only logged by saveData.
                saveData(sugar, -1, keyTime);
                customiseDialog.dismiss();
            }
        });
        customiseDialog.setView(view1);
        // Not cancelable, so the dialog closes only through the cancel or save button.
        customiseDialog.setCancelable(false);
        customiseDialog.show();
        customiseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
