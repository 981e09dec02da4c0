/*
 * Shows a department's blood sugar report for a chosen date range and an optional doctor, as a
 * block of summary values and two four-column grids of counts per subtype. onCreate fills the date
 * labels, wires the date pickers, radio group and confirm button, then asks for the doctor list
 * and the report at once. The report request builds a GET URL from the labels, TYPE and DOCTORID,
 * and dealResult parses the reply into listBLBY or listBLSY depending on TYPE. initDatas writes
 * the summary views from the first element of that list and refreshes the grids, whose adapters
 * read the same lists and TYPE at bind time. dealResult reads TYPE when the reply arrives, not
 * when the request was sent.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.DoctorBeanDetail;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.bloodSugarApi_getNowMonReportBy;
import com.selrovia.hospital.bean.bloodSugarApi_getNowMonReportSy;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.FullyGridLayoutManager;
import com.selrovia.hospital.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MonthlyReportActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;

    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;
    @ViewInject(R.id.gxtrs)
    private TextView gxtrs;
    @ViewInject(R.id.dxtrs)
    private TextView dxtrs;
    @ViewInject(R.id.dxtrs_2_8)
    private TextView dxtrs_2_8;
    @ViewInject(R.id.dxtrs_3_9)
    private TextView dxtrs_3_9;
    @ViewInject(R.id.xtzclrs)
    private TextView xtzclrs;
    @ViewInject(R.id.doctor_spiner)
    private Spinner doctor_spiner;

    @ViewInject(R.id.recycleview_gxt)
    private RecyclerView gridview_gxt;
    @ViewInject(R.id.recycleview_dxt)
    private RecyclerView gridview_dxt;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @ViewInject(R.id.ldsj)
    private TextView ldsj;
    @ViewInject(R.id.esdsj)
    private TextView esdsj;
    @ViewInject(R.id.ssdlj)
    private TextView ssdlj;
    @ViewInject(R.id.dyq)
    private TextView dyq;
    @ViewInject(R.id.nxbl)
    private TextView nxbl;
    @ViewInject(R.id.nvxbl)
    private TextView nvxbl;

    @ViewInject(R.id.ydbb_by_l)
    private TextView ydbb_by_l;
    @ViewInject(R.id.ydbb_sy_l)
    private TextView ydbb_sy_l;

    @ViewInject(R.id.ydbb_ok_l)
    private TextView ydbb_ok_l;
    YDBBAdapterG ydbbAdapterG;
    YDBBAdapterD ydbbAdapterD;

    @ViewInject(R.id.main_radio)
    private RadioGroup main_radio;
    /**
     * Holds the last report URL sent, so that dealResult can tell report replies apart from other
     * replies delivered to it.
     */
    String bloodSugarApi_getNowMonReportUrl = "";
    /**
     * Starts at 3 and becomes 0 or 1 from the radio group. It is sent as the montype query value
     * and also decides which bean type the reply is parsed into; 3 is handled exactly like 0
     * everywhere below.
     */
    private int TYPE = 3;
    /**
     * Empty means no doctor filter: the doctid parameter is left out of the report URL. Set from
     * the spinner selection.
     */
    private String DOCTORID = "";
    /**
     * The date labels show this prefix and two trailing spaces, and the URL builder strips both to
     * recover the date. Changing either prefix must keep the two in step.
     */
    private String startT = "  开始时间：";
    private String endT = "  截止时间：";
    /**
     * Only element 0 of either list is ever read; both lists are cleared before each parsed reply
     * is added.
     */
    private List<bloodSugarApi_getNowMonReportSy> listBLSY = new ArrayList<>();
    private List<bloodSugarApi_getNowMonReportBy> listBLBY = new ArrayList<>();
    /**
     * Taken from BaseApplication once in onCreate and copied by each grid adapter when it is
     * built, so later changes to the application's list do not reach the grids.
     */
    List<SubTypeBean> subTypeBeanList;

    /**
     * Order matters here: views are injected before any are touched, the adapters are attached
     * before the requests go out, and the labels hold dates before
     * getBloodSugarApi_getNowMonReport reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthlyreport);
        x.view().inject(this);
        tvTitleName.setText("月度报表");
        btnRight.setText("");
        ibtnBack.setOnClickListener(this);
        // Pads a one-digit month, so 3 becomes "03" while 11 stays "11", giving a yyyy-MM-01 start
        // label for the first day of the current month.
        String monStr = DateTimeUtils.getMonth() + "";
        if (monStr.length() == 1) {
            monStr = "0" + monStr;
        }
        ydbb_by_l.setText(startT+DateTimeUtils.getYear() + "-" + monStr + "-" + "01"+"  ");
        // The end label starts as today's date as formatted by MyTime.getDate.
        ydbb_sy_l.setText(endT+MyTime.getDate(System.currentTimeMillis())+"  ");
        ydbb_by_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker hands back its choice as an Object that is cast to String; it is
                // wrapped with the same prefix and two spaces so the URL builder can strip them
                // again. Picking a date does not fetch anything by itself.
                DialogUtils.showDatePicker(MonthlyReportActivity.this, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        ydbb_by_l.setText(startT+(String) obj+"  ");
                        return null;
                    }
                });
            }
        });
        ydbb_sy_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDatePicker(MonthlyReportActivity.this, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        ydbb_sy_l.setText(endT+(String) obj+"  ");
                        return null;
                    }
                });
            }
        });
        // The grids get their layout managers only when there are subtypes to show.
        subTypeBeanList = BaseApplication.getSubTypeList();
        if (subTypeBeanList != null && subTypeBeanList.size() > 0) {
            initGridView(gridview_gxt);
            initGridView(gridview_dxt);
            // Scrolls back to the top 10 ms later, after the grids have been set up inside the
            // scroll view.
            scroll_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll_view.scrollTo(0, 0);
                }
            }, 10);
        }
        // Every check change triggers a new request; an id other than the two listed keeps the
        // current TYPE but still refetches.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ydbb_by:
                        TYPE = 0;
                        break;
                    case R.id.ydbb_sy:
                        TYPE = 1;
                        break;
                }
                getBloodSugarApi_getNowMonReport();
            }
        });
        // Refetches with the current labels, TYPE and spinner choice, which is how new dates or a
        // new doctor take effect.
        ydbb_ok_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBloodSugarApi_getNowMonReport();
            }
        });
        setAdapter();
        doctorApi_getDoctorlist();
        getBloodSugarApi_getNowMonReport();
    }

    private void initGridView(RecyclerView gridview) {
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 4);
        layoutManager.setRecyclerView(gridview);
        gridview.setLayoutManager(layoutManager);
        gridview.setHasFixedSize(true);
        gridview.setNestedScrollingEnabled(false);
    }

    /**
     * Creates each grid adapter on the first call and on later calls only asks it to rebind.
     * Binding reads listBLBY, listBLSY and TYPE directly, so a rebind is enough to show a new
     * reply.
     */
    private void setAdapter() {
        if (ydbbAdapterG == null) {
            ydbbAdapterG = new YDBBAdapterG(subTypeBeanList);
            gridview_gxt.setAdapter(ydbbAdapterG);
        } else {
            ydbbAdapterG.notifyDataSetChanged();
        }
        if (ydbbAdapterD == null) {
            ydbbAdapterD = new YDBBAdapterD(subTypeBeanList);
            gridview_dxt.setAdapter(ydbbAdapterD);
        } else {
            ydbbAdapterD.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
        }
    }

    /**
     * Fills the summary views from the first element of whichever list matches TYPE. When that
     * list is empty, the views keep their previous text. In the TYPE 1 branch, dxtrs_2_8 and
     * dxtrs_3_9 are cleared.
     */
    private void initDatas() {
        // TYPE 3 falls into this branch along with 0, so the first load behaves like the radio
        // value that sets TYPE to 0.
        if (listBLBY != null && listBLBY.size() > 0 && (TYPE == 0||TYPE==3)) {
            bloodSugarApi_getNowMonReportBy dataA = listBLBY.get(0);
            xtzclrs.setText(StringUtils.getString(""+dataA.getSumbloodsuger()));
            gxtrs.setText(getXueTangStr(dataA.getHIBloodsugarSum(),dataA.getSumbloodsuger()));
            dxtrs.setText(getXueTangStr(dataA.getLowBloodsugarSum(),dataA.getSumbloodsuger()));
            dxtrs_2_8.setText(getXueTangStr(dataA.getLbood2(),dataA.getSumbloodsuger()));
            dxtrs_3_9.setText(getXueTangStr(dataA.getLbood1(),dataA.getSumbloodsuger()));
            ldsj.setText(StringUtils.getString(dataA.getAge1()));
            esdsj.setText(StringUtils.getString(dataA.getAge2()));
            ssdlj.setText(StringUtils.getString(dataA.getAge3()));
            dyq.setText(StringUtils.getString(dataA.getAge4()));
            nxbl.setText(StringUtils.getString(dataA.getBoyPrecent()));
            nvxbl.setText(StringUtils.getString(dataA.getGirlPrecent()));
        }
        if (listBLSY != null && listBLSY.size() > 0 && TYPE == 1) {
            bloodSugarApi_getNowMonReportSy dataS = listBLSY.get(0);
            xtzclrs.setText(StringUtils.getString(""+dataS.getSumbloodsugerBefore()));
            gxtrs.setText(getXueTangStr(dataS.getHIBloodsugarSumBefore(),dataS.getSumbloodsugerBefore()));
            dxtrs.setText(getXueTangStr(dataS.getLowBloodsugarSumBefore(),dataS.getSumbloodsugerBefore()));
            dxtrs_2_8.setText("");
            dxtrs_3_9.setText("");
            ldsj.setText(StringUtils.getString(dataS.getAge1()));
            esdsj.setText(StringUtils.getString(dataS.getAge2()));
            ssdlj.setText(StringUtils.getString(dataS.getAge3()));
            dyq.setText(StringUtils.getString(dataS.getAge4()));
            nxbl.setText(StringUtils.getString(dataS.getBoyPrecent()));
            nvxbl.setText(StringUtils.getString(dataS.getGirlPrecent()));
        }
        // Rebinds both grids, since their cells are computed from the same first list element.
        setAdapter();

    }

    /**
     * Shows the progress bar, which dismissProgressBar hides once dealResult runs. For a start
     * label of yyyy-MM-01 and an end label of yyyy-MM-dd the URL ends with starttime=yyyy-MM-01
     * 00:00:00&endtime=yyyy-MM-dd 23:59:59, after ksid, the optional doctid and montype.
     */
    private void getBloodSugarApi_getNowMonReport() {
        progressBar.setVisibility(View.VISIBLE);
        String doct_id = StringUtils.getString(DOCTORID).equals("") ? "" : "&doctid=" + DOCTORID;
        bloodSugarApi_getNowMonReportUrl = ReqUrl.bloodSugarApi_getNowMonReport + "?ksid=" + BaseApplication.deptId
                + doct_id + "&montype=" + TYPE + "&starttime=" + ydbb_by_l.getText().toString().replace(startT,"").replace("  ", "") + " 00:00:00"+"&endtime="+ydbb_sy_l.getText().toString().replace(endT,"").replace("  ", "")+" 23:59:59";
        sendGetData(bloodSugarApi_getNowMonReportUrl);
    }

    /**
     * Receives GET replies sent through sendGetData. A reply counts as a report reply when the
     * saved URL contains urlS; status 1 means success, and result is then a JSON array of report
     * beans.
     */
    @Override
    public void dealResult(String tag, int status, String reasonPhrase, String result, String urlS) {
        if (bloodSugarApi_getNowMonReportUrl.contains(urlS)) {
            if (status == 1) {
                //成功
                Gson gson2 = (new GsonBuilder()).setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                // Both lists are cleared before parsing, so a reply for one TYPE also empties the
                // other list. If Gson yields null, nothing is added and initDatas is not called,
                // leaving the views as they were.
                listBLSY.clear();
                listBLBY.clear();
                if (TYPE == 0 || TYPE == 3) {
                    List<bloodSugarApi_getNowMonReportBy> listData2 = gson2.fromJson(result, new TypeToken<ArrayList<bloodSugarApi_getNowMonReportBy>>() {
                    }.getType());
                    if (listData2 != null) {
                        listBLBY.addAll(listData2);
                        initDatas();
                    }
                }
                if (TYPE == 1) {
                    List<bloodSugarApi_getNowMonReportSy> listData2 = gson2.fromJson(result, new TypeToken<ArrayList<bloodSugarApi_getNowMonReportSy>>() {
                    }.getType());
                    if (listData2 != null) {
                        listBLSY.addAll(listData2);
                        initDatas();
                    }
                }
            } else {
                // On failure, result itself is shown as the toast text.
                Toast.makeText(MonthlyReportActivity.this, result, Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every reply, matched or not, so any reply hides the progress bar.
        dismissProgressBar();
    }

    /**
     * Posts ksid to the doctor list endpoint. With no network it only shows a toast, and the
     * spinner stays without an adapter.
     */
    private void doctorApi_getDoctorlist() {
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {
            String url = ReqUrl.doctorApi_getDoctorlist;
            RequestParams params = new RequestParams("UTF-8");
            String ksid = BaseApplication.deptId;
            params.addBodyParameter("ksid", ksid);
            ConnectionUtils ctu = new ConnectionUtils();
            ctu.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String responseResult) {
                    LogUtil.d("ok----------" + responseResult);
                    try {
                        LogUtil.d("result----------" + responseResult);
                        LocalUtils.write("登陆url--" + (url + "?ksid=" + ksid) + "||" + "result2" + "--" + responseResult);
                        // The reply is parsed in layers: the top object holds a string field
                        // result, which in turn holds status (a string with code and msg) and data
                        // (a string holding the doctor array).
                        String result = new JSONObject(responseResult).getString("result");
                        int status = new JSONObject(new JSONObject(result).getString("status")).getInt("code");
                        String msg = new JSONObject(new JSONObject(result).getString("status")).getString("msg");
                        String data = new JSONObject(result).getString("data");
                        // Code 1 fills the spinner; any other code shows msg. A JSONException at
                        // any layer is logged and the spinner stays unchanged.
                        if (1 == status) {
                            Gson gson2 = (new com.google.gson.GsonBuilder()).setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                            List<DoctorBeanDetail> listData2 = gson2.fromJson(data, new TypeToken<ArrayList<DoctorBeanDetail>>() {
                            }.getType());
                            initDoctorList(listData2);
                        } else {
                            ToastShow.toastShow(MonthlyReportActivity.this, StringUtils.getString(msg));
                        }
                    } catch (JSONException e) {
                        LocalUtils.write(e);
                        e.printStackTrace();
                    }
                }

                // Network failures are only logged; nothing is shown to the user.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    LocalUtils.write(ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            Toast.makeText(this, "暂无网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty or null list leaves the spinner untouched. Otherwise a placeholder entry with an
     * empty doct_id goes first, then only the doctors whose role is "0", keeping their order; with
     * two such doctors the spinner shows three rows.
     */
    private void initDoctorList(List<DoctorBeanDetail> listData2) {
        if (listData2 != null && listData2.size() > 0) {
            final List<DoctorBeanDetail> doctorBeans = new ArrayList<>();
            DoctorBeanDetail beanAll = new DoctorBeanDetail();
            beanAll.setDoctrole("-1");
            beanAll.setDoct_id("");
            beanAll.setDoctname("请选择");
            doctorBeans.add(beanAll);
            for (DoctorBeanDetail doctorBean : listData2) {
                if (doctorBean.getDoctrole().equals("0")) {
                    doctorBeans.add(doctorBean);
                }
            }
            String[] array = new String[doctorBeans.size()];
            for (int i = 0; i < doctorBeans.size(); i++) {
                array[i] = doctorBeans.get(i).getDoctname();
            }
            SpinnerAdapterYDBB spinnerAdapterWT2 = new SpinnerAdapterYDBB(this, array);
            doctor_spiner.setAdapter(spinnerAdapterWT2);
            doctor_spiner.setSelection(0, true);
            doctor_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions line up with doctorBeans because the name array was built in the
                    // same order. Choosing the placeholder at position 0 sets DOCTORID to "",
                    // which drops the doctid parameter. No request is sent here.
                    DOCTORID = doctorBeans.get(position).getDoct_id();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Guarded because it can run after the layout is gone or before injection.
     */
    @Override
    public void dismissProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the count of the first HI entry in report element 0 whose subtype equals the cell's
     * subtype. It returns 0 when TYPE matches no branch, when there is no report, or when no entry
     * matches.
     */
    private int getValueHigh(SubTypeBean bean) {
        if (TYPE == 0||TYPE==3) {
            if (listBLBY != null && listBLBY.size() > 0) {
                List<bloodSugarApi_getNowMonReportBy.HIBloodsugarBean> listHigh = listBLBY.get(0).getHIBloodsugar();
                if (listHigh != null && listHigh.size() > 0) {
                    for (bloodSugarApi_getNowMonReportBy.HIBloodsugarBean dataS : listHigh) {
                        if (bean.subtype == dataS.getSubtype()) {
                            return dataS.getBloodsugarnum();
                        }
                    }
                }
            }
        }
        if (TYPE == 1) {
            if (listBLSY != null && listBLSY.size() > 0) {
                List<bloodSugarApi_getNowMonReportSy.HIBloodsugarBeforeBean> listHigh = listBLSY.get(0).getHIBloodsugar();
                if (listHigh != null && listHigh.size() > 0) {
                    for (bloodSugarApi_getNowMonReportSy.HIBloodsugarBeforeBean dataS : listHigh) {
                        if (bean.subtype == dataS.getSubtype()) {
                            return dataS.getBloodsugarnum();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same lookup as getValueHigh, but over the LOW entries of report element 0.
     */
    private int getValueLow(SubTypeBean bean) {
        if (TYPE == 0||TYPE==3) {
            if (listBLBY != null && listBLBY.size() > 0) {
                List<bloodSugarApi_getNowMonReportBy.LOWBloodsugarBean> listHigh = listBLBY.get(0).getLOWBloodsugar();
                if (listHigh != null && listHigh.size() > 0) {
                    for (bloodSugarApi_getNowMonReportBy.LOWBloodsugarBean dataS : listHigh) {
                        if (bean.subtype == dataS.getSubtype()) {
                            return dataS.getBloodsugarnum();
                        }
                    }
                }
            }
        }
        if (TYPE == 1) {
            if (listBLSY != null && listBLSY.size() > 0) {
                List<bloodSugarApi_getNowMonReportSy.LOWBloodsugarBeforeBean> listHigh = listBLSY.get(0).getLOWBloodsugar();
                if (listHigh != null && listHigh.size() > 0) {
                    for (bloodSugarApi_getNowMonReportSy.LOWBloodsugarBeforeBean dataS : listHigh) {
                        if (bean.subtype == dataS.getSubtype()) {
                            return dataS.getBloodsugarnum();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Grid adapter for the gridview_gxt grid: one cell per subtype, showing the subtype title and
     * its getValueHigh count as a share of the report total.
     */
    class YDBBAdapterG extends RecyclerView.Adapter<ViewHolder> {
        /**
         * A private copy, filled once in the constructor; the cell count changes only if a new
         * adapter is made.
         */
        List<SubTypeBean> subTypeBeanList = new ArrayList<>();

        public YDBBAdapterG(List<SubTypeBean> list) {
            subTypeBeanList.addAll(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MonthlyReportActivity.this, R.layout.adapter_yuedubaobiao, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SubTypeBean bean = subTypeBeanList.get(position);
            holder.t1.setText(bean.title);
            // When there is no report element, the cell shows "0" whatever val is.
            int val = getValueHigh(bean);
            if (TYPE == 0||TYPE==3) {
                if (listBLBY != null && listBLBY.size() > 0 && listBLBY.get(0) != null) {
                    holder.t2.setText(getXueTangStr(val, listBLBY.get(0).getSumbloodsuger()));
                } else {
                    holder.t2.setText("0");
                }
            }
            if (TYPE == 1) {
                if (listBLSY != null && listBLSY.size() > 0 && listBLSY.get(0) != null) {
                    holder.t2.setText(getXueTangStr(val, listBLSY.get(0).getSumbloodsugerBefore()));
                } else {
                    holder.t2.setText("0");
                }
            }
        }

        @Override
        public int getItemCount() {
            return subTypeBeanList.size();
        }
    }

    /**
     * Grid adapter for gridview_dxt; it matches YDBBAdapterG except that cells use getValueLow.
     */
    class YDBBAdapterD extends RecyclerView.Adapter<ViewHolder> {
        List<SubTypeBean> subTypeBeanList = new ArrayList<>();

        public YDBBAdapterD(List<SubTypeBean> list) {
            subTypeBeanList.addAll(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MonthlyReportActivity.this, R.layout.adapter_yuedubaobiao, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SubTypeBean bean = subTypeBeanList.get(position);
            holder.t1.setText(bean.title);
            int val = getValueLow(bean);
            if (TYPE == 0||TYPE==3) {
                if (listBLBY != null && listBLBY.size() > 0 && listBLBY.get(0) != null) {
                    holder.t2.setText(getXueTangStr(val, listBLBY.get(0).getSumbloodsuger()));
                } else {
                    holder.t2.setText("0");
                }
            }
            if (TYPE == 1) {
                if (listBLSY != null && listBLSY.size() > 0 && listBLSY.get(0) != null) {
                    holder.t2.setText(getXueTangStr(val, listBLSY.get(0).getSumbloodsugerBefore()));
                } else {
                    holder.t2.setText("0");
                }
            }
        }

        @Override
        public int getItemCount() {
            return subTypeBeanList.size();
        }
    }

    /**
     * Formats a count as count/percent of the total, for example val 3 and sum 40 give 300/40 =
     * 7.5, passed to StringUtils.changeNumberTypeHALFUP with 2 places and shown after "3/" with a
     * trailing "%". A zero count or a zero total both give plain "0", which also avoids dividing
     * by zero.
     */
    private String getXueTangStr(int val, double sumbloodsuger) {
        if (val == 0 || sumbloodsuger == 0) {
            return "0";
        } else {
            // val * 100 is computed in int arithmetic before it is widened to double.
            double l = val * 100;
            double reslut = l / sumbloodsuger;
            return val + "/" + StringUtils.changeNumberTypeHALFUP(reslut, 2) + "%";
        }
    }

    /**
     * Shared by both grids; each cell uses the adapter_yuedubaobiao layout, with t1 holding the
     * title and t2 the value.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        MyTextView t1, t2;

        public ViewHolder(View itemView) {
            super(itemView);
            t1 = (MyTextView) itemView.findViewById(R.id.t1);
            t2 = (MyTextView) itemView.findViewById(R.id.t2);
        }
    }

    /**
     * Minimal SpinnerAdapter over a fixed array of doctor names, where position equals item id.
     */
    public class SpinnerAdapterYDBB implements SpinnerAdapter {
        Context mContext;
        String[] mList;
        int textSize = 0;
        int textPadding = 0;

        public SpinnerAdapterYDBB(Context mContext, String[] mList) {
            this.mContext = mContext;
            this.mList = mList;
            // Dimensions are read in pixels and cut to int, which is why setTextSize below is
            // called with COMPLEX_UNIT_PX.
            textSize = (int) mContext.getResources().getDimension(R.dimen.t32);
            textPadding = (int) mContext.getResources().getDimension(R.dimen.x10);
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int arg0) {
            return mList[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return 1;
        }

        /**
         * Builds a new TextView on every call and ignores the recycled view; the closed spinner
         * shows the name right-aligned on white with only right padding.
         */
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text = new TextView(mContext);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setTextColor(Color.parseColor("#000000"));
            text.setBackgroundColor(Color.parseColor("#ffffff"));
            text.setGravity(Gravity.RIGHT);
            text.setText(mList[arg0]);
            text.setPadding(0, 0, textPadding, 0);
            return text;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Observers are not kept, so this adapter never reports changes; initDoctorList sets a new
         * adapter instead of changing the array.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {
        }

        /**
         * Dropdown rows are also built fresh each time, centred, padded on all sides and given a
         * different background from the closed view.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(mContext);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setTextColor(Color.parseColor("#000000"));
            text.setBackgroundResource(R.color.primary_text_disabled_material_dark);
            text.setGravity(Gravity.CENTER);
            text.setPadding(textPadding, textPadding, textPadding, textPadding);
            text.setText(mList[position]);
            return text;
        }
    }
}
