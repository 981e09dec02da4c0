package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.NotificationUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xutils.view.annotation.ViewInject;

/**
 * 血糖界面
 */

public class SugarTestActivity2 extends BaseActivity
        implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.grid)
    private PulltoRefreshRecyclerView gridView;

    private List<BloodSugarBean> bloodSugars = new ArrayList<BloodSugarBean>();
    private List<BloodSugarBean> dataList = new ArrayList<>(); //表格里显示的数据源
    private HashMap<String, BloodSugarBean> dataMap = new HashMap<>();
    private List<XueTangJiLuBean> listviewdataListTemp = new ArrayList<XueTangJiLuBean>();
    private BloodSugarBean newSugarBean;
    private AlertDialog addDialog;


    private Context context;

    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static BloodSugarService impl;

    /**
     * hint同步数据
     */
    private final int syncData_Hint = 1600;

    /**
     * hint血糖记录
     */
    private final int XueTangJiLu_Hint = 2200;


    /**
     * hint刷新Adapter
     */
    private final int RefreshAdapter_Hint = 5100;

    /**
     * hint删除失败
     */
    private final int DeleteFaile_Hint = 5101;
    /**
     * hint更新缓存数据的提交状态
     */
    private final int ADD_CACHE_BS_Hint = 800;
    /**
     * hint更新缓存数据的饭前饭后标记提交状态
     */
    private final int ADD_CACHE_EAT_Hint = 2500;

    private final int SHOW_DIALOG_Hint = 5300;
    private AlertDialog markdialog;
    private String docName;
    private final int YITIJI = 6000;
    private final int REFRESHADAPTER = 6001;
    private final int CONTROLPROGRESS = 6002;
    private final int PARSEDATA = 6003;
    /**
     * Worker threads post message codes here, so list changes, dialogs and toasts all run on the
     * handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //同步数据的回调
                case 100:
                    syncData2();
                    break;
                //添加成功
                case 200:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DataSaveOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                case 600:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.SaveOkGlucoseAbnormal),
                            Toast.LENGTH_SHORT).show();
                    break;
                case ADD_CACHE_BS_Hint:
                    BloodSugarBean obj = (BloodSugarBean) msg.obj;
                    updataCacheData(obj);
                    break;
                //删除成功
                case 900:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DeleteOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                //本地添加失败
                case 1000:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.LocalFailRetryAgain),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                case 1100:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.NetworkUnavailable),
                            Toast.LENGTH_SHORT).show();
                    // The loading dialog is shown and data is still loaded when the network is
                    // unavailable.
                    showDialog(true);
                    getBloodData();
                    break;
                //清空数据并显示无数据提示
                case 1300:
                    // All four collections are cleared together so that no list keeps rows the
                    // others have dropped before the adapter refreshes.
                    dataList.clear();
                    dataMap.clear();
                    bloodSugars.clear();
                    listviewdataListTemp.clear();
                    setAdapterOrNotify();
                    progressBar.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    break;
                //网络失败，本地添加成功
                case 1400:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.LocalDataOnly),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1500:
                    // On the appointment screen the notice names appointment monitoring instead of
                    // self-measurement.
                    if ("2".equals(index)) {
                        Toast.makeText(context,
                                UIUtils.getString(R.string.SelfMonitorAppoitmentOnly),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText(context,
                            UIUtils.getString(R.string.SelfMeasurementOnly),
                            Toast.LENGTH_LONG).show();
                    break;
                case syncData_Hint:
                    syncData();
                    break;
                case 1800:
                    dialogDismiss(markdialog);
                    break;
                case 1900:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.FailPleaseRetry),
                            Toast.LENGTH_LONG).show();
                    break;
                case 2000:
                    dialogDismiss(markdialog);
                    Toast.makeText(context, UIUtils.getString(R.string.MarkAfterGlucoseMeasurement), Toast.LENGTH_LONG).show();
                    break;
                case 2100:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DataSaveOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    // The add dialog is closed only after the refresh has been requested.
                    dialogDismiss(addDialog);
                    break;
                case XueTangJiLu_Hint:
                    getBloodData();
                    break;
                case 2300:
                    Toast.makeText(context,
                            "无法对新版本以前添加的血糖纪录进行标记",
                            Toast.LENGTH_LONG).show();
                    break;
                case 2400:
                    showDialog(false);
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DuplicatedEatMark),
                            Toast.LENGTH_SHORT).show();
                    break;
                case ADD_CACHE_EAT_Hint:
                    // Each eat-mark cache update counts as one pending commit in hasCommit.
                    hasCommit++;
                    BloodSugarBean bs = (BloodSugarBean) msg.obj;
                    updataCacheEatMarData(bs);
                    break;
                case 3000:
                    syncEatMarkData();
                    break;
                case 3100:
                    updateDataCommitted(1);
                    break;
                case 3200:
                    updateDataCommitted(2);
                    break;
                //无网络时每15分钟重新检查一次
                case 5000:
                    if (WifiUtils.isNetConnected(context)) {
                        return;
                    }
                    handler.removeMessages(5000);
                    handler.sendEmptyMessageDelayed(5000, 15 * 60 * 1000L);
                    break;
                case RefreshAdapter_Hint:
                    dismissDialog();
                    parseDataNewThread();
                    break;
                case DeleteFaile_Hint:
                    Toast.makeText(context, "删除失败，请刷新后再删！", Toast.LENGTH_SHORT).show();
                    break;
                case YITIJI:
                    getSyncData();
                    break;
                case REFRESHADAPTER:
                    setAdapterOrNotify();
                    break;
                case CONTROLPROGRESS:
                    showSyncNotify();
                    showDialog(false);
                    break;
                case PARSEDATA:
                    parseData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检测是否有数据补充到缓存的累加器
     */
    private int hasCommit = 0;
    private boolean isSearch = false;
    /**
     * 记录哪个监控界面
     */
    private int blType = 2;
    /**
     * index 值 1 我的监控，2预约监控
     */
    private String index;
    private HashMap<String, Long> yyDataMap = new HashMap<String, Long>();
    /**
     * Regex for a literal "||" separator.
     */
    private String pizhusSplit = "\\|\\|";

    private int pageNum = 1;
    /**
     * 3600000 ms, which is one hour.
     */
    private long yuYueVisibleTimeControl = 60 * 60 * 1000;


    public SugarTestActivity2() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        initDefaultMember();
        // A new screen defaults to index "1", my monitoring.
        index = "1";
    }

    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        docName = "";
    }


    private void updataCacheData(final BloodSugarBean bs) {
        // The database update runs off the main thread; the result goes back through handler,
        // which then refreshes the table.
        new Thread() {
            @Override
            public void run() {
                super.run();
                impl.updateIscommitById("bloodsugar", bs.baseid);
                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();

    }

    private void updataCacheEatMarData(final BloodSugarBean bs) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                impl.updateEatmarkcommitById("bloodsugar", bs.baseid);
                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();
    }

    private void addChildView2(String str, LinearLayout llChild) {
        TextView tvChild = new TextView(context);
        // str must be at least one character long. Its first character selects the colour and is
        // not shown: "1" uses hongse, "2" uses liangtianlan, anything else black.
        tvChild.setText(str.substring(1, str.length()));
        if (str.startsWith("1")) {
            tvChild.setTextColor(UIUtils.getColor(R.color.hongse));
        } else if (str.startsWith("2")) {
            tvChild.setTextColor(UIUtils.getColor(R.color.liangtianlan));
        } else {
            tvChild.setTextColor(UIUtils.getColor(R.color.black));
        }
        tvChild.setTextSize(UIUtils.getDimens(R.dimen.mysp16));
        tvChild.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvChild.setLayoutParams(layoutParams);
        llChild.addView(tvChild);
    }

    /**
     * 血糖数据排序标准
     */
    Comparator sortBed = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            int previous;
            int next;
            try {
                // A sortBed that does not parse as an int counts as -1, which puts it before every
                // numbered entry in ascending order.
                previous = Integer.parseInt(((BloodSugarBean) a).sortBed);
            } catch (Exception e) {
                previous = -1;
                e.printStackTrace();
            }
            try {
                next = Integer.parseInt(((BloodSugarBean) b).sortBed);
            } catch (Exception e) {
                next = -1;
                e.printStackTrace();
            }
            if (previous < next) {
                return -1;
            } else if (previous > next) {
                return 1;
            } else {
                return 0;
            }
        }
    };


    /**
     * 血糖数据排序标准
     */
    Pattern pattern = Pattern.compile("\\D");
    Comparator sortByBedNo = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            int previous;
            int next;


            try {
                // All non-digits are stripped before parsing, so "A12" and "12" both become 12; a
                // value with no digits parses to -1 and sorts first.
                Matcher matcher = pattern.matcher(StringUtils.getString(((BloodSugarBean) a).bednumber).trim());
                previous = Integer.parseInt(matcher.replaceAll(""));
            } catch (Exception e) {
                previous = -1;
                e.printStackTrace();
            }
            try {
                Matcher matcher = pattern.matcher(StringUtils.getString(((BloodSugarBean) b).bednumber).trim());
                next = Integer.parseInt(matcher.replaceAll(""));
            } catch (Exception e) {
                next = -1;
                e.printStackTrace();
            }
            // When the digits tie, the longer text sorts first, so "A12" comes before "12".
            if (previous == next) {
                String previousBedNo = StringUtils.getString(((BloodSugarBean) a).bednumber).trim();
                String nextBedNo = StringUtils.getString(((BloodSugarBean) b).bednumber).trim();
                if (previousBedNo.length() == nextBedNo.length()) {
                    return 0;
                } else if (previousBedNo.length() > nextBedNo.length()) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (previous > next) {
                return 1;
            } else {
                return -1;
            }
        }
    };
    /**
     * Newest first: with a.addtime = 200 and b.addtime = 100, gap is 100, so a sorts before b. A
     * cast or null error makes the pair compare as equal.
     */
    Comparator sortXueTangAddTime = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).addtime - ((BloodSugarBean) b).addtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };
    /**
     * Same newest-first rule as sortXueTangAddTime, applied to testtime.
     */
    Comparator sortXueTang = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).testtime - ((BloodSugarBean) b).testtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };

    /**
     * Same newest-first rule, applied to yytime.
     */
    Comparator sortYuYue = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).yytime - ((BloodSugarBean) b).yytime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {

                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };

    /**
     * Same newest-first rule, applied to tjtime.
     */
    Comparator chifanPaiXu = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).tjtime - ((BloodSugarBean) b).tjtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };
    String matchesNum = "\\D+";
    Comparator sortBedPX = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            int previous;
            int next;
            try {
                String previousStr = StringUtils.getString(((BloodSugarBean) a).bednumber);
                String nextStr = StringUtils.getString(((BloodSugarBean) b).bednumber);

                // The bed number is split on chuangHaoPaiXu.getStr3() into a first part and an
                // optional second part, and only the digits of each part are compared.
                String[] split = previousStr.split(chuangHaoPaiXu.getStr3());
                String[] split1 = nextStr.split(chuangHaoPaiXu.getStr3());

                String prefirst = split[0].replaceAll(matchesNum, "");
                String netfirst = split1[0].replaceAll(matchesNum, "");

                // A first part with no digits sorts before one with digits; two digitless first
                // parts count as equal.
                if (StringUtils.getString(prefirst).equals("") && !StringUtils.getString(netfirst).equals("")) {
                    return -1;
                } else if (!StringUtils.getString(prefirst).equals("") && StringUtils.getString(netfirst).equals("")) {
                    return 1;
                } else if (StringUtils.getString(prefirst).equals("") && StringUtils.getString(netfirst).equals("")) {
                    return 0;
                }
                previous = Integer.parseInt(prefirst);
                next = Integer.parseInt(netfirst);
                // When the first numbers tie, the second parts decide, and a bed that has no
                // second part sorts before one that has.
                if (previous == next) {//前半部分数字相同
                    if (split.length > 1 && split1.length > 1) {//都有后半部分
                        String presecond = split[1].replaceAll(matchesNum, "");
                        String netsecond = split1[1].replaceAll(matchesNum, "");
                        if (StringUtils.getString(presecond).equals("") && !StringUtils.getString(netsecond).equals("")) {
                            return -1;
                        } else if (!StringUtils.getString(presecond).equals("") && StringUtils.getString(netsecond).equals("")) {
                            return 1;
                        } else if (StringUtils.getString(presecond).equals("") && StringUtils.getString(netsecond).equals("")) {
                            return 0;
                        }

                        int presecondInt = Integer.parseInt(presecond);
                        int netsecondInt = Integer.parseInt(netsecond);

                        // With equal second numbers, a second part containing
                        // chuangHaoPaiXu.getStr2() sorts after one without it.
                        if (presecondInt == netsecondInt) {//数字相同
                            if (split[1].contains(chuangHaoPaiXu.getStr2())) {
                                if (!split1[1].contains(chuangHaoPaiXu.getStr2())) {
                                    return 1;
                                }
                            } else {
                                if (split1[1].contains(chuangHaoPaiXu.getStr2())) {
                                    return -1;
                                } else {
                                    if (split[1].contains(chuangHaoPaiXu.getStr2())) {

                                    } else {
                                        if (split1[1].contains(chuangHaoPaiXu.getStr2())) {

                                        }
                                    }
                                }
                            }
                            return 0;
                        } else {
                            return presecondInt - netsecondInt;
                        }
                    } else {//只有前半部分
                        if (split.length != split1.length) {
                            return split.length - split1.length;
                        }
                        // With equal first numbers and no second parts, a first part containing
                        // chuangHaoPaiXu.getStr1() sorts after one without it.
                        if (split[0].contains(chuangHaoPaiXu.getStr1())) {
                            if (!split1[0].contains(chuangHaoPaiXu.getStr1())) {
                                return 1;
                            }
                        } else {
                            if (split1[0].contains(chuangHaoPaiXu.getStr1())) {
                                return -1;
                            } else {
                                if (split[0].contains(chuangHaoPaiXu.getStr1())) {

                                } else {
                                    if (split1[0].contains(chuangHaoPaiXu.getStr1())) {

                                    }
                                }
                            }
                        }
                        return 0;
                    }
                } else {
                    return previous - next;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any parse or split error makes the two beds compare as equal.
            return 0;
        }
    };

    /**
     * 添加新数据
     */
    private void addData() {
        // status and iscommit are set before cloning so the saved copy starts out as not
        // committed.
        newSugarBean.status = 1;
        newSugarBean.iscommit = 0;

        new Thread(new Runnable() {
            public void run() {
                BloodSugarBean bs = null;
                try {
                    // The worker saves and posts the bs returned by cloneBs, not newSugarBean
                    // itself.
                    bs = newSugarBean.cloneBs();
                    // The notification is scheduled before the local save, so it is in place even
                    // if the save throws.
                    addAlarmNotification(bs);
                    long baseId = impl.add(bs, 0);
                    // The local row id is stored on the bean because later cache updates, such as
                    // updateIscommitById, find the row by baseid.
                    bs.baseid = baseId;
                    LocalUtils.write("bs.baseid=" + bs.baseid + ";addData()-bs:" + bs.toString());
                    // The table is re-parsed right after the local save, whether or not the
                    // network is available.
                    handler.sendEmptyMessage(PARSEDATA);
                    if (WifiUtils.isNetConnected(SugarTestActivity2.this)) {//网络可用
                        netConnecAddData(bs);
                    } else {//网络不可用,只保存到本地
                        // Offline, the record stays local only and counts toward hasCommit.
                        hasCommit++;
                    }
                } catch (Exception e) {
                    String bsString = null;
                    if (null == bs) {
                        bsString = "null";
                    } else {
                        bsString = bs.toString();
                    }
                    LocalUtils.write("addData()方法线程出错了,bs=" + bs + ";addData()-bs:" + bsString);
                    LocalUtils.write(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 添加相应的通知
     * @param bs
     */
    private void addAlarmNotification(BloodSugarBean bs) {
        // Alarms exist only for the appointment screen (index "2") and are keyed by yytime.
        if ("2".equals(index)) {
            NotificationUtils.addNotification(this, bs.yytime, "血糖监控预约时间已到", bs.bednumber + "床" + bs.name + " " + DateTimeUtils.formatToDate(bs.yytime), bs.yytime);
        }
    }

    /**
     * 删除相应的通知
     * @param bs
     */
    private void deleteAlarmNotification(BloodSugarBean bs) {
        if ("2".equals(index)) {
            // yytime must be the same value used in addAlarmNotification, or the scheduled
            // notification is not found.
            NotificationUtils.deleteNotification(this, bs.yytime);
        }
    }

    private void sendADD_CACHE_BS_Hint(BloodSugarBean bs) {
        // The bean travels in msg.obj and is handed to updataCacheData on the handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = ADD_CACHE_BS_Hint;
        msg.obj = bs;
        handler.sendMessage(msg);
    }
}
