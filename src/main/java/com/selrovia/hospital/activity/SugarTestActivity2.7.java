package com.selrovia.hospital.activity;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.MyListView;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.xutils.view.annotation.ViewInject;

public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {
    private static BloodSugarService impl;
    public static final String TAG = SugarTestActivity2.class.getSimpleName();
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;
    @ViewInject(R.id.grid)
    private PulltoRefreshRecyclerView gridView;
    private MyListView list;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private List<BloodSugarBean> sydcBs;
    private List<EattingMsg> syncEm;
    private Handler handler;
    private long yuYueVisibleTimeControl;
    private int blType;            //显示病人类型：1，自己的病人；2，所有病人；3，不限
    private List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> yiZhuList;
    private List<BloodSugarBean> bloodSugars = new ArrayList<>();
    private List<BloodSugarBean> dataList = new ArrayList<>();
    private HashMap<String, BloodSugarBean> dataMap = new HashMap<>();
    private HashMap<String, BloodSugarBean> dataMapNew = new HashMap<>();
    private List<XueTangJiLuBean> dataListTemp = new ArrayList<>();
    private List<XueTangJiLuBean> listviewdataList = new ArrayList<>();
    private List<XueTangJiLuBean> listviewdataListTemp = new ArrayList<>();
    private int subtype = 1;
    private boolean isSearch;
    private int hasCommit;
    private String mDate;
    private String patName;
    private String docName;
    private String bedNum;
    Comparator sortBed;
    Comparator sortByBedNo;
    Comparator sortXueTangAddTime;
    Comparator sortXueTang;
    Comparator sortYuYue;
    Comparator chifanPaiXu;
    Comparator sortBedPX;

    /**
     * Rebuilds the patient rows from the stored readings for the day in mDate. It is synchronized
     * because it clears and refills shared lists and maps. Every path ends by sending 6001 and
     * 6002.
     */
    public synchronized void parseDataNew() {
        dataList.clear();
        dataList.addAll(impl.getAll());
        // Pending 5000 messages are dropped before the rebuild.
        handler.removeMessages(5000);
        // With no stored readings, everything that feeds the views is cleared. The same two
        // messages are still sent, so the screen shows an empty state.
        if (0 == dataList.size()) {
            dataMap.clear();
            bloodSugars.clear();
            listviewdataListTemp.clear();
            handler.sendEmptyMessage(6001);
            handler.sendEmptyMessage(6002);
            return;
        }

        dataMapNew.clear();
        dataListTemp.clear();
        listviewdataListTemp.clear();
        List<BloodSugarBean> bloodSugarAll = new ArrayList<>();
        bloodSugarAll.addAll(dataList);
        List<BloodSugarBean> bloodSugarPizhu = new ArrayList<>();
        // Groups beans into one row per uhid string. Beans with a non-empty pizhus are also
        // collected for the note lookup below.
        for (BloodSugarBean bs : bloodSugarAll) {
            if (!dataMapNew.containsKey(bs.uhid)) {
                dataMapNew.put(bs.uhid + "", bs);
            }
            if (!StringUtils.getString(bs.pizhus).equals("")) {
                bloodSugarPizhu.add(bs);
            }
        }
        // Notes are sorted by add time because the lookup below keeps only the first note per
        // subtype.
        if (bloodSugarPizhu.size() > 0) {
            Collections.sort(bloodSugarPizhu, sortXueTangAddTime);
        }

        //1,排重,按床号排序。
        Set<String> keys = dataMapNew.keySet();
        List<XueTangJiLuBean> digital_mds = new ArrayList<>();  //数字
        List<XueTangJiLuBean> char_mds = new ArrayList<>();       //加号
        List<XueTangJiLuBean> HZ_md = new ArrayList<>();
        List<XueTangJiLuBean> notDigital_mds = new ArrayList<>();   //病床上的文本
        // Bed order type "1" sorts every row with sortBedPX on the stripped bed key. Any other
        // value sorts by bucket.
        if (null != chuangHaoPaiXu && chuangHaoPaiXu.getType().equals("1")) {
            for (String key : keys) {
                BloodSugarBean value = dataMapNew.get(key);
                XueTangJiLuBean md = new XueTangJiLuBean(value);
                // The sort key drops spaces, hyphens, Han characters and plus signs. For example,
                // "+12" becomes "12" and "A 1-2" becomes "A12".
                md.sortBed = StringUtils.getString(md.bednumber).replaceAll(" ", "").replaceAll("-", "")
                        .replaceAll("[\\u4E00-\\u9FA5]+", "").replaceAll("\\+", "");
                dataListTemp.add(md);
            }
            Collections.sort(dataListTemp, sortBedPX);      //按床号排序
        } else {
            for (String key : keys) {
                BloodSugarBean value = dataMapNew.get(key);
                XueTangJiLuBean md = new XueTangJiLuBean(value);
                md.sortBed = StringUtils.getString(md.bednumber).replaceAll(" ", "").replaceAll("-", "")
                        .replaceAll("[\\u4E00-\\u9FA5]+", "").replaceAll("\\+", "");
                // The buckets are exclusive. "12" is digits, "+5" is plus-prefixed, and Han
                // characters followed by digits form their own bucket. Anything else goes last.
                if (StringUtils.getString(value.bednumber).matches("[\\u4E00-\\u9FA5]+[0-9]+")) {//汉字
                    HZ_md.add(md);
                } else if (StringUtils.getString(value.bednumber).matches("\\++[0-9]+")) {//加号
                    char_mds.add(md);
                } else if (StringUtils.getString(value.bednumber).matches("[0-9]+")) {//数字
                    digital_mds.add(md);
                } else {
                    notDigital_mds.add(md);
                }
            }
            Collections.sort(digital_mds, sortBed);     //数字病床号排序
            Collections.sort(char_mds, sortBed);        //加号
            Collections.sort(HZ_md, sortBed);           //中文
            Collections.sort(notDigital_mds, sortByBedNo);
            // The buckets are joined in this order: digits, plus, Han, then others.
            dataListTemp.addAll(digital_mds);
            dataListTemp.addAll(char_mds);
            dataListTemp.addAll(HZ_md);
            dataListTemp.addAll(notDigital_mds);            //其他床号
        }

        //2,获取空腹，餐前，餐后。
        for (XueTangJiLuBean item : dataListTemp) {
            for (BloodSugarBean bs : bloodSugarAll) {
                // Only beans of this patient whose testday contains mDate are used.
                if (item.uhid == bs.uhid && StringUtils.getString(bs.testday).contains(mDate)) {
                    //判断是否挂预约了
                    if (bs.yytime > 0 && item.yuyue.containsKey(bs.subtype + "")) {
                        // The contains checks keep a bean from being added twice to the same list.
                        if (!item.yuyue.get(bs.subtype + "").contains(bs)) {
                            item.yuyue.get(bs.subtype + "").add(bs);
                        }
                    }

                    //判断是否吃饭了
                    if (bs.remindertime > 0) {
                        if (!item.chifan.contains(bs)) {
                            item.chifan.add(bs);
                        }
                    }

                    //判断是否测了血糖 并且判断血糖是否为所需要的类型
                    if ((null != bs.bloodSugarValue && !bs.bloodSugarValue.equals("")) || ((bs.description + "").matches(NativeMethodUtils.matchesBS))) {
                        if (item.xuetang.containsKey(bs.subtype + "")) {
                            if (!item.xuetang.get(bs.subtype + "").contains(bs)) {
                                item.xuetang.get(bs.subtype + "").add(bs);
                            }
                        }
                    }

                }
            }
            for (BloodSugarBean bs : bloodSugarPizhu) {
                if (item.uhid == bs.uhid && StringUtils.getString(bs.testday).contains(mDate)) {
                    // Only the first note per subtype is kept, in add-time order.
                    if (item.pizhu.get(bs.subtype + "") == null && !StringUtils.getString(bs.pizhus).equals("")) {
                        item.pizhu.put(bs.subtype + "", bs);
                    }
                }
            }
            //3,排序
            for (int i = 0; i < MyConstant.subtype.length; i++) {
                List<BloodSugarBean> yy = item.yuyue.get(MyConstant.subtype[i]);
                if (yy != null && yy.size() > 0) {
                    Collections.sort(yy, sortYuYue);         //预约排序
                }
                List<BloodSugarBean> xt = item.xuetang.get(MyConstant.subtype[i]);
                if (xt != null && xt.size() > 0) {
                    Collections.sort(xt, sortXueTang);        //血糖排序
                }
            }
            // The meal list is sorted so that get(0) below is the first entry per chifanPaiXu.
            if (item.chifan != null && item.chifan.size() > 0) {
                Collections.sort(item.chifan, chifanPaiXu);
            }

            if (yiZhuList != null && yiZhuList.size() > 0) {
                for (BloodSugarApi_searchDoctorSignByBranchAndDateBean bean : yiZhuList) {
                    // Only the first order whose patient uhid matches is attached, through a new
                    // bean built from it.
                    if (("" + item.uhid).equals(bean.patientInHospital.uhid)) {
                        item.yizhu = new BloodSugarApi_searchDoctorSignByBranchAndDateBean(bean);
                        break;
                    }
                }
            }
        }

        //4,重新排序。
        List<XueTangJiLuBean> yuyueList = new ArrayList<>(); //有预约且预约时间未过
        List<XueTangJiLuBean> chifanList = new ArrayList<>();//未预约、吃过饭且吃饭时间未过
        List<XueTangJiLuBean> ziyouList = new ArrayList<>();  //其他（仅有医嘱或时间已过）
        // A time counts as not yet passed while it is at or after this value. Equivalently, it
        // counts until yuYueVisibleTimeControl after the time itself.
        long tMillis = DateTimeUtils.getHourAndMinute() - yuYueVisibleTimeControl;
        for (XueTangJiLuBean bean : dataListTemp) {
            boolean isYuyue = null != bean.yuyue && null != bean.yuyue.get(subtype + "") && bean.yuyue.get(subtype + "").size() > 0;
            boolean isTangYes = null != bean.xuetang && null != bean.xuetang.get(subtype + "") && bean.xuetang.get(subtype + "").size() > 0;
            boolean isChifanYes = null != bean.chifan && bean.chifan.size() > 0;
            boolean isYiZhuYes = null != bean.yizhu && NativeMethodUtils.isYiZhuEquel(StringUtils.getString(bean.yizhu.content), subtype + "");
            long yuyueTime = (isYuyue ? DateTimeUtils.getHourAndMinute(bean.yuyue.get(subtype + "").get(0).yytime) : 0);
            long chifanTime = (isChifanYes ? DateTimeUtils.getHourAndMinute(bean.chifan.get(0).remindertime) : 0);
            //判断预约时间或者吃饭时间是否未过（当前时间减去提前显示时间）
            boolean isCompareTime = (isYuyue || isChifanYes) && ((isChifanYes && (tMillis <= chifanTime)) || (isYuyue && (tMillis <= yuyueTime)));

            // Patients already measured for the current subtype are never listed. So are patients
            // with no unpassed time and no matching order.
            if (!isTangYes && (isCompareTime || isYiZhuYes)) {//未测血糖并且时间未过或者有医嘱
                // A row with an order but no appointment or meal, or one whose time has passed,
                // goes to the free group.
                if (!isYuyue && !isChifanYes && isYiZhuYes) {//未预约未吃饭但有医嘱
                    ziyouList.add(bean);
                } else if (!isYuyue && isChifanYes) {//未预约但吃过饭
                    if (isCompareTime) chifanList.add(bean);
                    else ziyouList.add(bean);
                } else if (isYuyue) {//预约
                    if (isCompareTime) yuyueList.add(bean);
                    else ziyouList.add(bean);
                }
            }
        }
        // With the default "yuyuepaixu" of 0, each group is sorted on its own and the groups stay
        // in order. Otherwise the groups are merged and sorted by bed only.
        if (SharedPreferencesUtils.getInt(SugarTestActivity2.this, "yuyuepaixu", 0) == 0) {
            Collections.sort(yuyueList, new MyComparator(1));
            Collections.sort(chifanList, new MyComparator(2));
            Collections.sort(ziyouList, new MyComparator(3));
            listviewdataListTemp.addAll(yuyueList);
            listviewdataListTemp.addAll(chifanList);
            listviewdataListTemp.addAll(ziyouList);
        } else {
            listviewdataListTemp.addAll(yuyueList);
            listviewdataListTemp.addAll(chifanList);
            listviewdataListTemp.addAll(ziyouList);
            Collections.sort(listviewdataListTemp, sortByBedNo);  //按床号排序
        }


        //根据搜索条件过滤病人
        if (isSearch) {
            // Filters the full row list and listviewdataList in place.
            filterData(dataListTemp, listviewdataList);
        }

        handler.sendEmptyMessage(6001);
        handler.sendEmptyMessage(6002);
    }

    private void initDefaultMember() {
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        // By default, rows whose addsf is 1 are hidden.
        blType = 2;
    }


    /**
     * Replaces each list's contents with the rows whose doctor, name and bed contain the search
     * strings. An empty search string matches every row. blType 1 keeps only rows whose doctid
     * equals BaseApplication.useid. blType 2 drops rows with addsf 1, and blType 3 keeps all. Any
     * other blType keeps nothing.
     */
    private void filterData(List<XueTangJiLuBean> dataTemp, List<XueTangJiLuBean> listData) {
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                List<XueTangJiLuBean> desLists = new ArrayList<XueTangJiLuBean>();
                for (XueTangJiLuBean mody : dataTemp) {
                    if (mody.doctname != null && mody.doctname.contains(docName)
                            && mody.name.contains(patName)
                            && mody.bednumber.contains(bedNum + "")) {
                        if (blType == 1) {
                            if (mody.doctid != null
                                    && mody.doctid.equals(BaseApplication.useid)) {
                                desLists.add(mody);
                            }
                        } else if (blType == 2) {
                            if (mody.addsf != 1) {
                                desLists.add(mody);
                            }
                        } else if (blType == 3) {
                            desLists.add(mody);
                        }
                    }
                }
                dataTemp.clear();
                dataTemp.addAll(desLists);
            } else if (i == 1) {
                List<XueTangJiLuBean> desLists = new ArrayList<XueTangJiLuBean>();
                for (XueTangJiLuBean mody : listData) {
                    if (mody.doctname != null && mody.doctname.contains(docName)
                            && mody.name.contains(patName)
                            && mody.bednumber.contains(bedNum + "")) {
                        if (blType == 1) {
                            if (mody.doctid != null
                                    && mody.doctid.equals(BaseApplication.useid)) {
                                desLists.add(mody);
                            }
                        } else if (blType == 2) {
                            if (mody.addsf != 1) {
                                desLists.add(mody);
                            }
                        } else if (blType == 3) {
                            desLists.add(mody);
                        }
                    }
                }
                listData.clear();
                listData.addAll(desLists);
            }
        }
    }

    public void showSyncNotify() {
        // This runs first; the checks below read sydcBs and syncEm.
        findUnuploadedBsData();
        if (!WifiUtils.isNetConnected(this)) {
            // && binds tighter than ||, so hasCommit > 0 alone is enough to show both boxes.
            if (null != cbDataCommit && null != cb_data_look && cbDataCommit.getVisibility() == View.GONE
                    || hasCommit > 0) {
                cbDataCommit.setVisibility(View.VISIBLE);
                cb_data_look.setVisibility(View.VISIBLE);
            }
        } else {
            // When online, the boxes are hidden only when both unsynced lists are non-null and
            // empty.
            if (null != cbDataCommit && null != cb_data_look && null != sydcBs && sydcBs.size() <= 0 && syncEm != null && syncEm.size() <= 0) {
                cbDataCommit.setVisibility(View.GONE);
                cb_data_look.setVisibility(View.GONE);
            }
        }
    }

    public void showDialog(final boolean isShow) {
        // The views are only changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding re-enables the commit box and the selector and ends the pull-to-refresh.
                // Showing disables them. Nothing happens if progressBar is null.
                if (!isShow && null != progressBar) {
                    if (null != cbDataCommit) {
                        cbDataCommit.setClickable(true);
                        cbDataCommit.setFocusable(true);
                    }
                    pbtn_selector.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    gridView.onRefreshComplete();
                } else {
                    if (null != progressBar) {
                        if (null != cbDataCommit) {
                            cbDataCommit.setClickable(false);
                            cbDataCommit.setFocusable(false);
                        }
                        pbtn_selector.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    @Override
    public void receivedDecodedData(ArrayList<SymbologyData> results) {
        // Only the first decoded symbol is used.
        if (null != results && results.size() > 0) {
            SymbologyData code = results.get(0);
            scanXUtils.playSound(SugarTestActivity2.this, 0, 1);
            String notegb = code.getData();
            // The bytes are read as UTF-8 when they are valid UTF-8, otherwise as GBK. If decoding
            // throws, the decoder's own text is kept.
            boolean isGb = CharsetUtils.isUTF8(code.getBytes());
            try {
                if (isGb) {
                    notegb = new String(code.getBytes(), "UTF-8");
                } else {
                    notegb = new String(code.getBytes(), "GBK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + notegb);
            LocalUtils.write(TAG, "receivedDecodedData方法扫描的值:" + notegb);
            // Empty scans are dropped. The trimmed text is handled on the UI thread.
            if (notegb != null && !notegb.equals("")) {
                final String data = notegb.trim();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanScreenData(data);
                    }
                });
            }
        }
    }

    @Override
    public Object onBackData(Object obj) {
        // A payload containing MyConstant.YiTiJiModel schedules message 6000 after
        // MyConstant.YITIJIFRESHTIME.
        boolean isYitijiIsReady = (obj instanceof String) ? ((String) obj)
                .contains(MyConstant.YiTiJiModel) : false;
        if (isYitijiIsReady) {
            handler.sendEmptyMessageDelayed(6000,
                    MyConstant.YITIJIFRESHTIME);
        }
        LogUtil.d(TAG, "onBackData方法扫描的值:" + StringUtils.getString((String) obj));
        LocalUtils.write(TAG, "onBackData方法扫描的值:" + StringUtils.getString((String) obj));
        // Each known broadcast action is removed from the payload, and the rest is handled as
        // scanned text. Only the first matching action is used, in this order.
        if (((String) obj).contains("android.provider.sdlMessage")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.provider.sdlMessage", ""));
        } else if (((String) obj).contains("com.android.action.BARCODE")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.android.action.BARCODE", ""));
        } else if (((String) obj).contains("android.intent.action.SCANRESULT")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.action.SCANRESULT", ""));
        } else if (((String) obj).contains("android.intent.ACTION_DECODE_DATA")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.ACTION_DECODE_DATA",""));
        } else if (((String) obj).contains("com.honeywell.testbroadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.honeywell.testbroadcast", ""));
        } else if (((String) obj).contains("com.android.server.scannerservice.broadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.android.server.scannerservice.broadcast", ""));
        } else if (((String) obj).contains("android.intent.action.BARCODEDATA")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.action.BARCODEDATA", ""));
        } else if (((String) obj).contains("lachesis_barcode_value_notice_broadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "lachesis_barcode_value_notice_broadcast", ""));
        } else if (((String) obj).contains("com.barcode.sendBroadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.barcode.sendBroadcast", ""));
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString((String) obj));
        } else if (((String) obj).contains("android.intent.action.USER_PRESENT")) {
            againSelectSubtype();
            parseData();
        }
        // The return value is always an empty string.
        return "";
    }

}
