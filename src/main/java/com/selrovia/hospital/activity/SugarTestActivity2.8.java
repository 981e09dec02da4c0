package com.selrovia.hospital.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.luoshi.AddXueTangByLuoShi;
import com.selrovia.hospital.activity.bluetooth.qiangsheng.AddXueTangByQiangSheng;
import com.selrovia.hospital.activity.bluetooth.yijianshi.AddXueTangByYiJianShi;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarPD5000BleActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.activity.controler.ControlManageTestPaperActivity;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.DoubleClickListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血糖量测
 */
public class SugarTestActivity2 extends BaseActivity implements
        View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

    public static final String TAG = SugarTestActivity2.class.getSimpleName();

    private MyListView list;
    private RecyclerView mGridView;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private String content;
    private List<BloodSugarBean> dataList = new ArrayList();
    private List<XueTangJiLuBean> dataListNew = new ArrayList();
    private int subtype = 1;
    private Boolean[] zksj;//标记是否是质控数据,是否有内置的质控仪
    private int selectItem = -1;//被选择的患者位置
    private XueTangJiLuBean bloodSugarBean;
    private boolean isXSJZH;//显示就诊号
    private Context context;
    private int sfZD=0;//是否自动抓取dm
    private long yuYueVisibleTimeControl;
    Comparator sortXueTangAddTime;

    /**
     * 血糖界面扫码后匹配患者
     *
     * @param inhosnumber
     */
    private void scanScreenData(String inhosnumber) {
        // With no patients loaded, a scan is ignored silently, without the "no such patient"
        // toast.
        if (null == dataListNew || dataListNew.size() <= 0) {
            return;
        }
        int position = -1;//当前扫码匹配的item的position
        String inhosnumber1 = inhosnumber;
        // In digits-only scan mode, non-digit characters are stripped before matching. The log
        // lines keep both the raw value and the matched value.
        if (LocalUtils.getSaoMaSheZhiOnlyNumber(this)) {
            String numberString = StringUtils.getNumberString(StringUtils.getString(inhosnumber));
            inhosnumber1 = numberString;
        }
        final String inhosnumber2 = inhosnumber1;
        final String[] saoMaSheZhi = LocalUtils.getSaoMaSheZhi(this);
        final int saoMaBWLenth = LocalUtils.getSaoMaBWLenth(this);
        final String saoMaBWStr = LocalUtils.getSaoMaBWStr(this);
        LogUtil.d(TAG, "onBackData方法扫描的值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(saoMaSheZhi) + ";sumLenth=" + saoMaBWLenth + ";str=" + saoMaBWStr);
        LocalUtils.write(TAG, "血糖scanScreenData方法中inhosnumber值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(saoMaSheZhi) + ";sumLenth=" + saoMaBWLenth + ";str=" + saoMaBWStr);
        boolean sfCP = false;//是否匹配
        for (int i = 0; i < dataListNew.size(); i++) {
            final XueTangJiLuBean xt = dataListNew.get(i);
            // The first patient that matches wins. Later rows with the same number are never
            // considered.
            if (NativeMethodUtils.matchPatient(inhosnumber2, StringUtils.getString(xt.inhosnumber), StringUtils.getString(xt.patientHISId), saoMaSheZhi, saoMaBWLenth, saoMaBWStr, StringUtils.getString(xt.wandaihao))) {
                position = i;
                sfCP = true;
                LocalUtils.write(TAG, "scanScreenData方法匹配的对象:" + StringUtils.getString(xt.bednumber) + "床" + StringUtils.getString(xt.name));
                // The toast is posted to the UI thread because the scan callback may arrive off
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SugarTestActivity2.this, "请注意正在测" + StringUtils.getString(xt.bednumber) + "床" + StringUtils.getString(xt.name), 0);
                    }
                });
                break;
            }
        }
        // position is valid here only because sfCP is set in the same step as position.
        if (sfCP) {
            openDialog(position, dataListNew.get(position));
            dingWeiItem(position);
        } else {
            ToastShow.toastShow(this, "无此患者");
        }
    }

    /**
     * 滑动列表使某个position的item可见
     *
     * @param position
     */
    private void dingWeiItem(int position) {
        // Scrolling must run on the UI thread. Positions outside 1..size-1 are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dataListNew && null != mGridView && position > 0 && position < dataListNew.size()) {
                    mGridView.scrollToPosition(position);
                }
            }
        });
    }

    private void itemView(final List<XueTangJiLuBean> dataList, final int position, Holder holder, int flag) {
        XueTangJiLuBean xueTangJiLuBean = dataList.get(position);
        holder.tvBenNum.setText(StringUtils.getString(xueTangJiLuBean.bednumber).trim());

        String inhosnumber = StringUtils.getString(xueTangJiLuBean.inhosnumber);
        if (isXSJZH) {
            inhosnumber = StringUtils.getString(xueTangJiLuBean.patientHISId);
        }
        // Long numbers keep only their last 6 characters, for example "1234567890" becomes
        // "…567890".
        if (inhosnumber.length() > 6)
            holder.tvPatientNum.setText("…" + inhosnumber.substring(inhosnumber.length() - 6, inhosnumber.length()));//显示固定位数的住院号
        else
            holder.tvPatientNum.setText(inhosnumber);
        holder.tvPatientName.setText(xueTangJiLuBean.name + "");
        //dmstatus 非空并且为“是”则显示红色
        if ((xueTangJiLuBean.dmstatus != null && xueTangJiLuBean.dmstatus.equals("是"))) {
            holder.tvPatientName.setTextColor(getResources().getColor(R.color.red));
        } else {
            holder.tvPatientName.setTextColor(Color.parseColor("#000000"));
        }

        // sex must be non-null. "2" shows the pink ♀ mark, and every other value shows ♂.
        if (xueTangJiLuBean.sex.equals("2")) {
            holder.tvAge.setTextColor(Color.parseColor("#F14794"));
            holder.tvAge.setText("♀" + StringUtils.getString(xueTangJiLuBean.age));
        } else {
            holder.tvAge.setTextColor(Color.parseColor("#467AB8"));
            holder.tvAge.setText("♂" + StringUtils.getString(xueTangJiLuBean.age));
        }
        //判断吃饭标记
        long hourAndMinute = DateTimeUtils.getHourAndMinute() - yuYueVisibleTimeControl;
        if (xueTangJiLuBean.chifan.size() > 0 && flag == 2) {
            if (hourAndMinute <= DateTimeUtils.getHourAndMinute(xueTangJiLuBean.chifan.get(0).remindertime)) {
                isVisibleChiFan(xueTangJiLuBean, holder);
            } else {
                holder.iv_eat.setVisibility(View.GONE);
                holder.tvMarkEat.setVisibility(View.GONE);
            }
        } else if (xueTangJiLuBean.chifan.size() > 0 && flag == 1) {
            isVisibleChiFan(xueTangJiLuBean, holder);
        } else {
            holder.iv_eat.setVisibility(View.GONE);
            holder.tvMarkEat.setVisibility(View.GONE);
        }
        //判断闹钟
        boolean isYY = (xueTangJiLuBean.yuyue != null && xueTangJiLuBean.yuyue.get("" + subtype) != null && xueTangJiLuBean.yuyue.get("" + subtype).size() > 0);
        if (isYY && flag == 2) {
            if (hourAndMinute <= DateTimeUtils.getHourAndMinute(xueTangJiLuBean.yuyue.get("" + subtype).get(0).yytime)) {
                isVisibleYuYue(xueTangJiLuBean, holder);
            } else {
                holder.clock.setVisibility(View.GONE);
                holder.tv_clock.setText("");
            }
        } else if (isYY && flag == 1) {
            isVisibleYuYue(xueTangJiLuBean, holder);
        } else {
            holder.clock.setVisibility(View.GONE);
            holder.tv_clock.setText("");
        }
        //判断血糖值
        if (xueTangJiLuBean.xuetang != null && xueTangJiLuBean.xuetang.get("" + subtype) != null && xueTangJiLuBean.xuetang.get("" + subtype).size() > 0) {
            //取一个血糖值
            BloodSugarBean bloodSugarBean = xueTangJiLuBean.xuetang.get("" + subtype).get(0);
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean, 1) + "\n" + MyTime.getSFTime(bloodSugarBean.testtime));//显示保存时间即测量时间
            // alerttype 1 is coloured red, 2 light blue, and any other value black.
            if (bloodSugarBean.alerttype == 1) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if (bloodSugarBean.alerttype == 2) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.liangtianlan));
            } else {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.black));
            }
        } else {
            holder.tvContent.setText("");
        }
        if (isShowPiZhu(xueTangJiLuBean)) {
            holder.pizhu.setVisibility(View.VISIBLE);
        } else
            holder.pizhu.setVisibility(View.GONE);
        //是否显示医嘱图标
        if (xueTangJiLuBean.yizhu != null && NativeMethodUtils.isYiZhuEquel(StringUtils.getString(xueTangJiLuBean.yizhu.content), subtype + "")) {
            holder.doctor.setVisibility(View.VISIBLE);
        } else
            holder.doctor.setVisibility(View.GONE);

        // A tap opens the dialog only on a double click and only after isClick lets it through.
        holder.linearlayout.setOnClickListener(new DoubleClickListener(this, StringUtils.getString(xueTangJiLuBean.uhid + "")) {
            @Override
            public void onDoubleClick(View v) {
                SugarTestActivity2.this.isClick(new OnBackInterface() {
                    @Override
                    public Object onBackData(Object data) {
                        openDialog(position, dataList.get(position));
                        return null;
                    }
                });
            }
        });

        /**
         * 长按事件用来编辑
         */
        holder.linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click follows it. The dialog opens
                // in long-press mode.
                openDialog(position, dataList.get(position), true);
                return true;
            }
        });
    }

    /*
     * 是否点亮吃饭图标
     */
    private void isVisibleChiFan(XueTangJiLuBean xueTangJiLuBean, Holder holder) {
        holder.iv_eat.setVisibility(View.VISIBLE);
        holder.tvMarkEat.setVisibility(View.VISIBLE);
        // Offline, when the meal mark has not been committed, the shown time is pushed 6,900,000
        // ms later (1 h 55 min). The stored value stays unchanged.
        if (!WifiUtils.isNetConnected(this) && xueTangJiLuBean.chifan.get(0).eatmarkcommit == 0) {//无网络且eatmarkcommit为0时，显示的时间加6900000毫秒
            holder.tvMarkEat.setText(MyTime.getSFTime(xueTangJiLuBean.chifan.get(0).remindertime + 6900000L));
        } else {
            holder.tvMarkEat.setText(MyTime.getSFTime(xueTangJiLuBean.chifan.get(0).remindertime));
        }
    }

    /*
     * 是否点亮预约时间
     */
    private void isVisibleYuYue(XueTangJiLuBean xueTangJiLuBean, Holder holder) {
        holder.clock.setVisibility(View.VISIBLE);
        holder.tv_clock.setText(MyTime.getSFTime(xueTangJiLuBean.yuyue.get("" + subtype).get(0).yytime));
    }

    /**
     * 看有没有批注
     *
     * @param xueTangJiLuBean
     * @return
     */
    private boolean isShowPiZhu(XueTangJiLuBean xueTangJiLuBean) {
        // pizhu must be non-null, because its key set is read directly.
        Set<String> keys = xueTangJiLuBean.pizhu.keySet();
        for (String key : keys) {
            BloodSugarBean pzb = xueTangJiLuBean.pizhu.get(key);
            BloodSugarBean xtnewjm = null;
            if (xueTangJiLuBean.xuetang != null && xueTangJiLuBean.xuetang.get(key) != null && xueTangJiLuBean.xuetang.get(key).size() > 0) {
                // The readings are sorted on a copy, so the bean's own list order stays unchanged.
                List<BloodSugarBean> xtjmList = new ArrayList<>();
                xtjmList.addAll(xueTangJiLuBean.xuetang.get(key));
                Collections.sort(xtjmList, sortXueTangAddTime);
                xtnewjm = xtjmList.get(0);
            }
            // An annotation counts when its subtype has no reading, or when its addtime is later
            // than the first reading after sorting. A null annotation never counts.
            if (pzb == null || xtnewjm == null) {
                if (pzb != null) return true;
            } else if (pzb.addtime > xtnewjm.addtime) return true;
        }
        return false;
    }

    /**
     * 点击弹出框
     *
     * @param selectItem
     * @param bloodSugarBean
     */
    private void openDialog(final int selectItem, final XueTangJiLuBean bloodSugarBean) {
        // A plain open behaves like a tap, not a long press.
        openDialog(selectItem, bloodSugarBean, false);
    }

    /**
     * 点击弹出框
     *
     * @param selectItem
     * @param bloodSugarBean
     * @param sfChang 是否长按
     */
    private void openDialog(final int selectItem, final XueTangJiLuBean bloodSugarBean, boolean sfChang) {
        // Opening is refused while the list is refreshing, so the chosen position still points at
        // the row the user saw.
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "正在刷新，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        // When auto-fetch is on, the date and time are refreshed on the UI thread before the
        // dialog flow continues.
        if(sfZD==1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDateTime();
                }
            });
        }
        // zksj must hold at least two entries before any dialog opens. When zksj[0] is set, this
        // method always returns without measuring: it either opens device pairing when no meter is
        // bound, or only shows a wait message.
        if (zksj[0]) {
            BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);
            if (null == blueDeviceBean) {
                Intent intent = new Intent(context, DeviceScanActivity.class);
                startActivityForResult(intent, MyConstant.codeResult);
                Toast.makeText(context, "质控模式下，请先配对血糖仪", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "正在获取质控信息，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        } else if (!zksj[1]) {
            //有网络时跳转刷新有效质控纸页面并检查质控是否失效
            if (WifiUtils.isNetConnected(context)) {
                Intent intent = new Intent(this, ControlManageTestPaperActivity.class);
                intent.putExtra(MyConstant.zhikong, "");
                startActivityForResult(intent, MyConstant.codeResult);
                boolean[] checkBoxLeiXing = NativeMethodUtils.getCheckBoxLeiXing(context);
                long[] checkBoxTime = NativeMethodUtils.getCheckBoxTime(context);
                // A checked level whose time entry is 0 counts as expired. The low level is
                // required: if it is unchecked, the user is asked to add quality control, whatever
                // the other two levels hold.
                if (checkBoxLeiXing[0] && checkBoxTime[0] == 0) {
                    Toast.makeText(context, "高值质控已失效", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkBoxLeiXing[1] && checkBoxTime[1] == 0) {
                    Toast.makeText(context, "中值质控已失效", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkBoxLeiXing[2]) {
                    if (checkBoxTime[2] == 0) {
                        Toast.makeText(context, "低值质控已失效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, "质控模式下，请添加质控", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(context, "暂无网络，质控已过期请在有网状态下更新质控", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        LocalUtils.write(TAG, "openDialog()方法-点击的患者:" + StringUtils.getString(bloodSugarBean.bednumber) + "床" + StringUtils.getString(bloodSugarBean.name) + "\n详细:" + bloodSugarBean.toString());
        // Only roles "1" and "2" reach entry or measurement. Other roles pass the checks above and
        // then nothing happens.
        if ("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
            // The selection is stored so the result of the started screen (request code 100) can
            // be tied back to this patient.
            this.selectItem = selectItem;
            this.bloodSugarBean = bloodSugarBean;
            int writeZengQiangXueTang = SharedPreferencesUtils.getInt(context, "add_mode", 1);//0:单击测量、长按手动输入；1:单击手动输入
            // The add_mode and long-press pairs are handled as follows. Mode 0 with long press and
            // mode 1 with tap open manual entry. Mode 0 with tap measures. Mode 1 with long press
            // does nothing.
            if (writeZengQiangXueTang == 0 && sfChang) {//手动输入
                showAddSugarDialog(subtype, this.bloodSugarBean);
            } else if (writeZengQiangXueTang == 1 && !sfChang) {
                showAddSugarDialog(subtype, this.bloodSugarBean);
            } else if (writeZengQiangXueTang == 0 && !sfChang) {
                BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);
                if (null == blueDeviceBean) {
                    // With no bound meter, only the all-in-one device measures in place; other
                    // devices fall back to manual entry.
                    if (NativeMethodUtils.isYiTiJi()) {
                        Intent intent = new Intent(this, BloodSugarMeasureActivity.class);
                        intent.putExtra("patient", "");
                        intent.putExtra("sexP", this.bloodSugarBean.sex);
                        intent.putExtra("ageP", this.bloodSugarBean.age);
                        intent.putExtra("bednumberP", this.bloodSugarBean.bednumber);
                        if (isXSJZH)
                            intent.putExtra("inhosnumberP", StringUtils.getString(this.bloodSugarBean.patientHISId));
                        else
                            intent.putExtra("inhosnumberP", this.bloodSugarBean.inhosnumber);
                        intent.putExtra("userName", this.bloodSugarBean.name);
                        intent.putExtra("subtype", subtype);
                        intent.putExtra("deviceType", 1);
                        startActivityForResult(intent, 100);
                    } else {
                        showAddSugarDialog(subtype, this.bloodSugarBean);
                    }
                } else {
                    LogUtil.i(TAG, blueDeviceBean.type + "");
                    Intent intent;
                    // Device names are matched with contains, in this order, and the first hit
                    // wins. A name holding both "BLE#" and "MIN" goes to the PD5000 screen with
                    // the "new" extra. Any unmatched name falls through to the Taidoc screen.
                    if (blueDeviceBean.devicetype.contains("BLE TO UART_2")) {
                        intent = new Intent(context, AddXueTangByYiJianShi.class);
                    } else if (blueDeviceBean.devicetype.contains("ACCU-CHEK")) {
                        intent = new Intent(context, AddXueTangByLuoShi.class);
                    } else if (blueDeviceBean.devicetype.contains("ULTRAVUE")) {
                        intent = new Intent(context, AddXueTangByQiangSheng.class);
                    } else if (blueDeviceBean.devicetype.contains("BLE#") || blueDeviceBean.devicetype.contains("MIN")) {
                        intent = new Intent(context, AddSugarPD5000BleActivity.class);
                        if (blueDeviceBean.devicetype.contains("MIN")) {
                            intent.putExtra("new", "DM5279");
                        }
                    } else {
                        LocalUtils.write(TAG, "走了AddSugarByTaidocUnderV17New.class");
                        intent = new Intent(context, AddSugarByTaidocUnderV17New.class);
                    }
                    intent.putExtra(TAG, "");
                    intent.putExtra("patient", "");
                    intent.putExtra("sexP", this.bloodSugarBean.sex);
                    intent.putExtra("ageP", this.bloodSugarBean.age);
                    intent.putExtra("bednumberP", this.bloodSugarBean.bednumber);
                    if (isXSJZH)
                        intent.putExtra("inhosnumberP", StringUtils.getString(this.bloodSugarBean.patientHISId));
                    else
                        intent.putExtra("inhosnumberP", this.bloodSugarBean.inhosnumber);
                    intent.putExtra("userName", this.bloodSugarBean.name);
                    intent.putExtra("subtype", subtype);
                    intent.putExtra("deviceType", 1);
                    startActivityForResult(intent, 100);
                }
            }

        }
    }

    /**
     * Row holders are bound by xUtils view injection, so each field must match an id in the
     * inflated layout.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    class ViewHolder2 {
        @ViewInject(R.id.cb_subtype_title)
        CheckBox cb_subtype_title;

        public ViewHolder2(View view) {
            x.view().inject(this, view);
        }
    }

    class ViewHolder3 {
        @ViewInject(R.id.tv_date)
        TextView tv_date;
        @ViewInject(R.id.shiduan)
        TextView shiduan;
        @ViewInject(R.id.add_xuetang)
        TextView add_xuetang;
        @ViewInject(R.id.listView_pizhu)
        MyListView listView_pizhu;

        public ViewHolder3(View view) {
            x.view().inject(this, view);
        }
    }

    class ViewHolder4 {

        @ViewInject(R.id.tv_record_time)
        TextView tv;
        @ViewInject(R.id.remove_image)
        ImageView remove_image;

        public ViewHolder4(View view) {
            x.view().inject(this, view);
        }
    }

}
