/*
 * Shows a monthly blood sugar report for the current department: a totals table, high and low
 * readings split by measurement subtype, and age and sex breakdowns. onCreate sets up the date
 * labels, grids and adapters, loads the doctor spinner, then requests the report. The radio group
 * and the confirm label request it again. The answer arrives in dealResult, which picks a bean
 * type by TYPE and fills listBLBY or listBLSY. initDatas then turns the first element into table
 * rows, per-subtype lists, share denominators and beanSelect, and calls setAdapter. Every adapter
 * reads those activity fields directly, so the lists and sums must be rebuilt before the adapters
 * are notified.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.selrovia.hospital.bean.BloodSugarApi_getNowMonReportBean;
import com.selrovia.hospital.bean.DoctorBeanDetail;
import com.selrovia.hospital.bean.SubTypeBean;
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

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*月度报表*/
public class MonthlyReportActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Made visible when a report request starts and hidden by dismissProgressBar at the end of
     * every dealResult call.
     */
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Its text is cleared in onCreate, so the title bar's right button shows nothing on this
     * screen.
     */
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    /**
     * Chooses this month or last month; each change sets TYPE and fetches the report again at
     * once.
     */
    @ViewInject(R.id.main_radio)
    private RadioGroup main_radio;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.recycleview_xuetangzs)
    private RecyclerView recycleview_xuetangzs;
    @ViewInject(R.id.recycleview_dixuetangfbbl)
    private RecyclerView recycleview_dixuetangfbbl;
    @ViewInject(R.id.recycleview_gaoxuetangfbbl)
    private RecyclerView recycleview_gaoxuetangfbbl;
    @ViewInject(R.id.recycleview_nianlingfbbl)
    private RecyclerView recycleview_nianlingfbbl;
    @ViewInject(R.id.recycleview_xingbiefbbl)
    private RecyclerView recycleview_xingbiefbbl;
    /**
     * The text holds the start date between the startT prefix and two trailing spaces. The request
     * builder strips both to read the date back, so this label text is the only place the chosen
     * start date is kept.
     */
    @ViewInject(R.id.ydbb_by_l)
    private TextView ydbb_by_l;
    /**
     * Holds the end date in the same prefix, date, two-space form as the start label, and is read
     * back the same way when the URL is built.
     */
    @ViewInject(R.id.ydbb_sy_l)
    private TextView ydbb_sy_l;
    /**
     * Tapping this label sends a new report request with the current dates, doctor and TYPE.
     */
    @ViewInject(R.id.ydbb_ok_l)
    private TextView ydbb_ok_l;
    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;
    /**
     * Filled by initDoctorList; its selection only sets DOCTORID and does not start a request by
     * itself.
     */
    @ViewInject(R.id.doctor_spiner)
    private Spinner doctor_spiner;

    /**
     * Age grid width: one label column plus the five age bands written in XBNNAdapter.
     */
    private int lieRecyclerNl = 6;
    /**
     * Sex grid width: one label column plus the two sexes.
     */
    private int lieRecyclerXb = 3;

    /**
     * Last report URL sent. dealResult parses only answers whose URL is contained in this string.
     */
    String bloodSugarApi_getNowMonReportUrl = "";

    /**
     * The radio group sets 0 for this month and 1 for last month, while the first request uses 3.
     * Values 0 and 3 share the same parsing and display paths. The value goes to the server as
     * montype and is read again when the answer is parsed.
     */
    private int TYPE = 3;//类型：=3本月，=1上月
    /**
     * Empty means no doctor filter, so no doctid parameter is added. It is set from the spinner
     * selection, and the placeholder entry sets it back to empty.
     */
    private String DOCTORID = "";
    /**
     * Width of the high and low grids: one label column plus one per subtype. It is set in
     * onCreate before the grid layout managers are built. For example, three subtypes give 4, and
     * no subtype list gives 1, which leaves only the label column.
     */
    private int lie = 0;

    /**
     * Data source for the age and sex grids. For this month it is the parsed bean itself; for last
     * month it is a new bean carrying only the share strings.
     */
    BloodSugarApi_getNowMonReportBean beanSelect;

    /**
     * These prefixes are placed before the dates in the labels and are removed again, together
     * with the double spaces, when the URL is built. Any text put before a date therefore has to
     * be exactly this prefix.
     */
    private String startT = "  开始时间：";
    private String endT = "  截止时间：";

    /**
     * The order matters: lie is computed before the grids get their span counts, the adapters are
     * attached, then the doctor list and the first report (TYPE 3) are requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthlyreport_new);
        // Fills every @ViewInject field. All view access below depends on this running after
        // setContentView.
        x.view().inject(this);
        tvTitleName.setText("月度报表");
        btnRight.setText("");
        ibtnBack.setOnClickListener(this);
        // Pads one-digit months, e.g. month 3 becomes "03", so the start label holds a zero-padded
        // year-month-01 date.
        String monthT = DateTimeUtils.getMonth() + "";
        if (monthT.length() == 1) {
            monthT = "0" + monthT;
        }
        ydbb_by_l.setText(startT + DateTimeUtils.getYear() + "-" + monthT + "-01  ");
        // The end date defaults to whatever MyTime.getDate returns for the current time.
        ydbb_sy_l.setText(endT + MyTime.getDate(System.currentTimeMillis()) + "  ");
        // A picker opens on tap. Its result, cast to String, replaces the label with the same
        // prefix and suffix so it can be stripped again. Nothing is fetched until the confirm
        // label or radio group fires.
        ydbb_by_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDatePicker(MonthlyReportActivityNew.this, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        ydbb_by_l.setText(startT + (String) obj + "  ");
                        return null;
                    }
                });
            }
        });
        ydbb_sy_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDatePicker(MonthlyReportActivityNew.this, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        ydbb_sy_l.setText(endT + (String) obj + "  ");
                        return null;
                    }
                });
            }
        });
        // The application's subtype list is copied into subTypeBeanList, so later additions to or
        // removals from the application's list do not shift the grid columns.
        List<SubTypeBean> suBlist = BaseApplication.getSubTypeList();
        subTypeBeanList.clear();
        if (suBlist != null) {
            subTypeBeanList.addAll(suBlist);
            // One extra column holds the row labels; for example, 4 subtypes give lie = 5.
            lie = subTypeBeanList.size() + 1;
        } else {
            lie = 1;
        }
        // Only the two known radio ids change TYPE; any other id keeps the old value but still
        // triggers a fetch.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.ydbb_by://本月
                        TYPE = 0;
                        break;
                    case R.id.ydbb_sy://上月
                        TYPE = 1;
                        break;
                }
                getBloodSugarApi_getNowMonReport();
            }
        });
        // Span counts are fixed here from lie and the two column fields. The adapters'
        // getItemCount uses the same numbers, so each grid row holds exactly one header row or one
        // metric row.
        recycleview_xuetangzs.setLayoutManager(new LinearLayoutManager(this));
        recycleview_gaoxuetangfbbl.setLayoutManager(new GridLayoutManager(this, lie));
        recycleview_dixuetangfbbl.setLayoutManager(new GridLayoutManager(this, lie));
        recycleview_nianlingfbbl.setLayoutManager(new GridLayoutManager(this, lieRecyclerNl));
        recycleview_xingbiefbbl.setLayoutManager(new GridLayoutManager(this, lieRecyclerXb));
        // Creates and attaches all five adapters now. Later calls from initDatas only notify them.
        setAdapter();
        // The doctor list and the report are fetched independently. The first report has no doctor
        // filter because DOCTORID is still empty.
        doctorApi_getDoctorlist();
        ydbb_ok_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBloodSugarApi_getNowMonReport();
            }
        });
        getBloodSugarApi_getNowMonReport();
        // The scroll reset is posted with a 10 ms delay, so it runs on the main thread after
        // onCreate has returned, and the page starts at the top.
        scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.scrollTo(0, 0);
            }
        }, 10);
    }

    /**
     * Gives a RecyclerView a four-column FullyGridLayoutManager that is linked back to that view.
     * It also turns off nested scrolling, so the enclosing ScrollView alone scrolls the page.
     */
    private void initGridView(RecyclerView rv) {
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 4);
        layoutManager.setRecyclerView(rv);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
    }

    /**
     * Each adapter is created only once. Afterwards a data-set notification is enough, because the
     * adapters read the activity's lists, sums and beanSelect at bind time.
     */
    private void setAdapter() {
        if (xueTangZSLAdapter == null) {
            xueTangZSLAdapter = new XueTangZSLAdapter();
            recycleview_xuetangzs.setAdapter(xueTangZSLAdapter);
        } else {
            xueTangZSLAdapter.notifyDataSetChanged();
        }
        if (ydbbAdapterG == null) {
            ydbbAdapterG = new YDBBAdapter(true);
            recycleview_gaoxuetangfbbl.setAdapter(ydbbAdapterG);
        } else {
            ydbbAdapterG.notifyDataSetChanged();
        }
        if (ydbbAdapterD == null) {
            ydbbAdapterD = new YDBBAdapter(false);
            recycleview_dixuetangfbbl.setAdapter(ydbbAdapterD);
        } else {
            ydbbAdapterD.notifyDataSetChanged();
        }
        if (xbnnAdapterNl == null) {
            xbnnAdapterNl = new XBNNAdapter(true, lieRecyclerNl);
            recycleview_nianlingfbbl.setAdapter(xbnnAdapterNl);
        } else {
            xbnnAdapterNl.notifyDataSetChanged();
        }
        if (xbnnAdapterXb == null) {
            xbnnAdapterXb = new XBNNAdapter(false, lieRecyclerXb);
            recycleview_xingbiefbbl.setAdapter(xbnnAdapterXb);
        } else {
            xbnnAdapterXb.notifyDataSetChanged();
        }
    }

    /**
     * Only the back button is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }

    //血糖总量表
    XueTangZSLAdapter xueTangZSLAdapter;

    /**
     * Rows of the totals table, rebuilt by initDatas: four rows for this month, two for last
     * month.
     */
    List<XTZSBean> xueTangZSLAdapterList = new ArrayList<>();
    /**
     * G is bound to the high grid and D to the low grid; the flag passed in picks which list they
     * read.
     */
    private YDBBAdapter ydbbAdapterG, ydbbAdapterD;
    /**
     * Nl drives the age grid and Xb the sex grid, each with its own column count.
     */
    private XBNNAdapter xbnnAdapterNl, xbnnAdapterXb;

    /**
     * Rebuilds the report state from the first parsed element of listBLBY or listBLSY, chosen by
     * TYPE, then refreshes the adapters. Rows, subtype lists and high and low sums are cleared
     * first, so an empty answer leaves an empty totals table and grids showing 0 and 0.0%.
     */
    private void initDatas() {
        xueTangZSLAdapterList.clear();
        hIBloodsugar.clear();
        lOWBloodsugar.clear();
        celiangshuSumH = 0;
        celaingrenciSumH = 0;
        celiangshuSumL = 0;
        celaingrenciSumL = 0;
        // Only index 0 of the parsed list is read; any further elements are ignored.
        if (listBLBY != null && listBLBY.size() > 0) {
            switch (TYPE) {
                case 0://本月
                case 3:
                    BloodSugarApi_getNowMonReportBean beanBy = listBLBY.get(0);
                    beanSelect = beanBy;
                    //血糖总量表
                    XTZSBean dataBy1 = new XTZSBean();
                    // Rows 1 and 2 hold raw person and reading counts. Rows 3 and 4 divide each
                    // column by the total column, which is why the total column shows a fixed
                    // 100%.
                    dataBy1.title = "测量人次";
                    dataBy1.xuetangzongshu = StringUtils.getString(beanBy.sumbloodsugerpatient + "");
                    dataBy1.gaoxuetang = StringUtils.getString(beanBy.HIpatientSum + "");
                    dataBy1.dixuetang = StringUtils.getString(beanBy.LowBloodsugarpatientSum + "");
                    dataBy1.diyu39 = StringUtils.getString(beanBy.lboodpatient1 + "");
                    dataBy1.diyu29 = StringUtils.getString(beanBy.lboodpatient2 + "");

                    XTZSBean dataBy2 = new XTZSBean();
                    dataBy2.title = "测量数";
                    dataBy2.xuetangzongshu = StringUtils.getString(beanBy.sumbloodsuger + "");
                    dataBy2.gaoxuetang = StringUtils.getString(beanBy.HIBloodsugarSum + "");
                    dataBy2.dixuetang = StringUtils.getString(beanBy.LowBloodsugarSum + "");
                    dataBy2.diyu39 = StringUtils.getString(beanBy.lbood1 + "");
                    dataBy2.diyu29 = StringUtils.getString(beanBy.lbood2 + "");

                    XTZSBean dataBy3 = new XTZSBean();
                    dataBy3.title = "测量人占比";
                    dataBy3.xuetangzongshu = "100%";
                    // Person shares divide by sumbloodsugerpatient; for example, 12 high patients
                    // out of 48 gives getBaiFenBi(12, 48) = 25.0%.
                    dataBy3.gaoxuetang = getBaiFenBi(beanBy.HIpatientSum, (double) beanBy.sumbloodsugerpatient);
                    dataBy3.dixuetang = getBaiFenBi(beanBy.LowBloodsugarpatientSum, (double) beanBy.sumbloodsugerpatient);
                    dataBy3.diyu39 = getBaiFenBi(beanBy.lboodpatient1, (double) beanBy.sumbloodsugerpatient);
                    dataBy3.diyu29 = getBaiFenBi(beanBy.lboodpatient2, (double) beanBy.sumbloodsugerpatient);

                    XTZSBean dataBy4 = new XTZSBean();
                    dataBy4.title = "测量数占比";
                    dataBy4.xuetangzongshu = "100%";
                    // Reading shares divide by sumbloodsuger instead, so the two share rows can
                    // differ for the same column.
                    dataBy4.gaoxuetang = getBaiFenBi(beanBy.HIBloodsugarSum, (double) beanBy.sumbloodsuger);
                    dataBy4.dixuetang = getBaiFenBi(beanBy.LowBloodsugarSum, (double) beanBy.sumbloodsuger);
                    dataBy4.diyu39 = getBaiFenBi(beanBy.lbood1, (double) beanBy.sumbloodsuger);
                    dataBy4.diyu29 = getBaiFenBi(beanBy.lbood2, (double) beanBy.sumbloodsuger);

                    xueTangZSLAdapterList.add(dataBy1);
                    xueTangZSLAdapterList.add(dataBy2);
                    xueTangZSLAdapterList.add(dataBy3);
                    xueTangZSLAdapterList.add(dataBy4);
                    // A null list from the answer is skipped. The list stays empty and its sums
                    // stay 0, so every subtype cell shows 0 or 0.0%.
                    if (beanBy.HIBloodsugar != null) {
                        hIBloodsugar.addAll(beanBy.HIBloodsugar);
                        //高血糖 测量人次、测量数合计
                        for (BloodSugarApi_getNowMonReportBean.HIBloodsugarBean hiBean : hIBloodsugar) {
                            // These sums are the denominators for the grid share cells. For
                            // example, subtypes with 3 and 5 readings sum to 8, so the first shows
                            // 3/8 = 37.5%.
                            celaingrenciSumH += hiBean.patientnum;
                            celiangshuSumH += hiBean.bloodsugarnum;
                        }
                    }
                    if (beanBy.LOWBloodsugar != null) {
                        lOWBloodsugar.addAll(beanBy.LOWBloodsugar);
                        //低血糖 测量人次、测量数合计
                        for (BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean lowBean : lOWBloodsugar) {
                            celaingrenciSumL += lowBean.patientnum;
                            celiangshuSumL += lowBean.bloodsugarnum;
                        }
                    }
                    break;
            }
        }
        // Handled separately from listBLBY. dealResult fills only one of the two lists per answer,
        // and TYPE picks a single case, so at most one branch adds rows.
        if (listBLSY != null && listBLSY.size() > 0) {
            switch (TYPE) {
                case 1://上月
                    bloodSugarApi_getNowMonReportSy beanSy = listBLSY.get(0);
                    // Last month's answer holds reading counts and the age and sex shares only, so
                    // the person rows and counts stay out.
                    beanSelect = new BloodSugarApi_getNowMonReportBean();
                    beanSelect.age1Precent = beanSy.getAge1();
                    beanSelect.age2Precent = beanSy.getAge2();
                    beanSelect.age3Precent = beanSy.getAge3();
                    beanSelect.age4Precent = beanSy.getAge4();
                    beanSelect.boyPrecent = beanSy.getBoyPrecent();
                    beanSelect.girlPrecent = beanSy.getGirlPrecent();
                    //血糖总量表
                    XTZSBean dataSy2 = new XTZSBean();
                    dataSy2.title = "测量数";
                    dataSy2.xuetangzongshu = StringUtils.getString(beanSy.getSumbloodsugerBefore() + "");
                    dataSy2.gaoxuetang = StringUtils.getString(beanSy.getHIBloodsugarSumBefore() + "");
                    dataSy2.dixuetang = StringUtils.getString(beanSy.getLowBloodsugarSumBefore() + "");

                    XTZSBean dataSy4 = new XTZSBean();
                    dataSy4.title = "测量数占比";
                    dataSy4.xuetangzongshu = "100%";
                    dataSy4.gaoxuetang = getBaiFenBi(beanSy.getHIBloodsugarSumBefore(), (double) beanSy.getSumbloodsugerBefore());
                    dataSy4.dixuetang = getBaiFenBi(beanSy.getLowBloodsugarSumBefore(), (double) beanSy.getSumbloodsugerBefore());

                    xueTangZSLAdapterList.add(dataSy2);
                    xueTangZSLAdapterList.add(dataSy4);
                    // Each last-month entry is copied into the this-month bean type, so
                    // getValueHigh and YDBBAdapter handle both months alike. Only subtype and
                    // reading count are carried over, and only the reading sum grows. Person-share
                    // cells therefore divide by a zero sum and show 0.0%.
                    if (beanSy.getHIBloodsugar() != null) {
                        for (bloodSugarApi_getNowMonReportSy.HIBloodsugarBeforeBean b : beanSy.getHIBloodsugar()) {
                            BloodSugarApi_getNowMonReportBean.HIBloodsugarBean hiBean = new BloodSugarApi_getNowMonReportBean.HIBloodsugarBean();
                            hiBean.subtype = b.getSubtype();
                            hiBean.bloodsugarnum = b.getBloodsugarnum();
                            hIBloodsugar.add(hiBean);
                            celiangshuSumH += hiBean.bloodsugarnum;
                        }
                    }
                    // The low entries follow the same copy as the high ones, adding only to
                    // celiangshuSumL.
                    if (beanSy.getLOWBloodsugar() != null) {
                        for (bloodSugarApi_getNowMonReportSy.LOWBloodsugarBeforeBean b : beanSy.getLOWBloodsugar()) {
                            BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean lowBean = new BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean();
                            lowBean.subtype = b.getSubtype();
                            lowBean.bloodsugarnum = b.getBloodsugarnum();
                            lOWBloodsugar.add(lowBean);
                            celiangshuSumL += lowBean.bloodsugarnum;
                        }
                    }
                    break;
            }
        }

        // Refreshes all five grids even when neither branch ran, so the display follows the
        // cleared state.
        setAdapter();
    }

    /**
     * Turns a/b into a percentage rounded half-up to two decimals and printed through
     * double-to-string. For example, 1 of 3 gives 33.333… then "33.33%", while 1 of 2 gives
     * "50.0%" because trailing zeros drop. A zero numerator or denominator returns "0.0%", so no
     * division by zero occurs.
     */
    private String getBaiFenBi(double a, double b) {
        if (a == 0 || b == 0) {
            return "0.0%";
        }
        BigDecimal b1 = new BigDecimal(a / b * 100);
        double x = b1.setScale(2, RoundingMode.HALF_UP).doubleValue();
        return x + "%";
    }

    /**
     * Builds the report GET URL from the department id, optional doctor, TYPE and the two label
     * dates. It stores the URL for dealResult to match, shows the progress bar and sends the
     * request.
     */
    private void getBloodSugarApi_getNowMonReport() {
        progressBar.setVisibility(View.VISIBLE);
        String doctorid = "";
        // The doctid parameter is added only when a doctor other than the placeholder is selected.
        if (!StringUtils.getString(DOCTORID).equals("")) {
            doctorid = "&doctid=" + DOCTORID;
        }
        // Each date is read by removing its prefix and any double spaces, then joined to a time.
        // The start becomes date plus 00:00:00 and the end becomes date plus 23:59:59, so the
        // whole end day is included.
        bloodSugarApi_getNowMonReportUrl = ReqUrl.bloodSugarApi_getNowMonReport + "?ksid=" + BaseApplication.deptId + doctorid + "&montype=" + TYPE + "&starttime=" + ydbb_by_l.getText().toString().replace(startT, "").replace("  ", "") + " 00:00:00&endtime=" + ydbb_sy_l.getText().toString().replace(endT, "").replace("  ", "") + " 23:59:59";
        sendGetData(bloodSugarApi_getNowMonReportUrl);
    }

    /**
     * Per-subtype rows looked up by getValueHigh and getValueLow when the grids bind.
     */
    List<BloodSugarApi_getNowMonReportBean.HIBloodsugarBean> hIBloodsugar = new ArrayList<>();//高
    List<BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean> lOWBloodsugar = new ArrayList<>();//低
    //high,low
    private int celiangshuSumH = 0;
    /**
     * Reset to 0 at the start of every initDatas run. The person sums are only added to for this
     * month.
     */
    private int celaingrenciSumH = 0;
    private int celiangshuSumL = 0;
    private int celaingrenciSumL = 0;
    private int celiangshuSumNl = 0;
    private int celaingrenciSumNl = 0;
    private int celiangshuSumXB = 0;
    private int celaingrenciSumXB = 0;
    /**
     * Parsed answers, both cleared on every successful report response; only element 0 of either
     * is used.
     */
    private List<bloodSugarApi_getNowMonReportSy> listBLSY = new ArrayList<>();
    private List<BloodSugarApi_getNowMonReportBean> listBLBY = new ArrayList<>();

    /**
     * Receives request answers from the base activity. Only answers whose URL appears in the last
     * report URL are parsed, but the progress bar is hidden for any answer.
     */
    @Override
    public void dealResult(String method, int errcode, String errmesson, String result, String URL) {
        if (bloodSugarApi_getNowMonReportUrl.contains(URL)) {
            // errcode 1 means success; any other code shows the result text as a long toast.
            if (errcode == 1) {
                // Lets Gson read dates written like "Jan 05, 2020 3:04:05 PM" into Date fields of
                // the beans.
                Gson gson1 = new GsonBuilder()//处理时间
                        .setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                listBLSY.clear();
                listBLBY.clear();
                // TYPE as it stands when the answer arrives picks the bean type. Each of the two
                // switches handles one month, so a single answer is parsed once.
                switch (TYPE) {
                    case 0://本月
                    case 3:
                        Type type3 = new TypeToken<ArrayList<BloodSugarApi_getNowMonReportBean>>()
                        {
                        }.getType();
                        // Removes these keys when the server sends them as empty strings, since
                        // Gson expects an array for these list fields. Only occurrences followed
                        // by a comma are matched, so such a key in the last position is left in
                        // the text.
                        result = result.replace("\"HIBloodsugar\":\"\",", "");
                        result = result.replace("\"LOWBloodsugar\":\"\",", "");
                        // Gson returns null for empty input; that skips initDatas and leaves the
                        // previous display in place.
                        List<BloodSugarApi_getNowMonReportBean> bean2s = gson1.fromJson(result, type3);
                        if (bean2s != null) {
                            listBLBY.addAll(bean2s);
                            initDatas();
                        }
                        break;
                }
                switch (TYPE) {
                    case 1://上月
                        // Last month's answer uses its own bean type, whose getters initDatas
                        // copies into the this-month shape.
                        List<bloodSugarApi_getNowMonReportSy> bean2s = gson1.fromJson(result, new TypeToken<ArrayList<bloodSugarApi_getNowMonReportSy>>() {
                        }.getType());
                        if (bean2s != null) {
                            listBLSY.addAll(bean2s);
                            initDatas();
                        }
                        break;
                }
            } else {
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        }
        dismissProgressBar();
    }

    /**
     * Draws a lie-wide grid of five rows for the high list (isHigh) or the low list. Row 0 holds
     * subtype titles; rows 1 to 4 hold person count, reading count, person share and reading
     * share. Column 0 holds the row labels.
     */
    class YDBBAdapter extends RecyclerView.Adapter<MonthlyReportActivityNew.ViewHolder> {
        boolean isHigh;

        public YDBBAdapter(boolean isHigh) {
            this.isHigh = isHigh;
        }

        @Override
        public MonthlyReportActivityNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MonthlyReportActivityNew.this, R.layout.adapter_yuedubaobiao, null);
            return new MonthlyReportActivityNew.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MonthlyReportActivityNew.ViewHolder holder, int position) {
            String content = "";
            // Splits the flat position into a row and a column. For example, with lie 4, position
            // 9 is row 2, column 1: the reading count of the first subtype.
            int arrNumber = position / lie;
            int pos = position % lie;
            if (arrNumber == 0) {
                // The top-left corner stays blank. t1 carries the column titles and t2 carries row
                // labels and values.
                if (pos == 0) {//标题不是数据
                    holder.t1.setVisibility(View.GONE);
                    holder.t2.setVisibility(View.GONE);
                } else {
                    holder.t1.setVisibility(View.VISIBLE);
                    holder.t2.setVisibility(View.GONE);
                    // Column c reads subtype c-1, so subTypeBeanList must keep the size that lie
                    // was computed from.
                    SubTypeBean subTypeBean = subTypeBeanList.get(pos - 1);
                    holder.t1.setText(subTypeBean.title);
                }
            } else {
                holder.t1.setVisibility(View.GONE);
                holder.t2.setVisibility(View.VISIBLE);
                if (pos == 0) {
                    switch (arrNumber) {
                        case 1:
                            holder.t2.setText("测量人次");
                            break;
                        case 2:
                            holder.t2.setText("测量数");
                            break;
                        case 3:
                            holder.t2.setText("测量人\n占比");
                            break;
                        case 4:
                            holder.t2.setText("测量数\n占比");
                            break;
                    }
                } else {
                    SubTypeBean subTypeBean = subTypeBeanList.get(pos - 1);
                    if (isHigh) {
                        // A subtype missing from the answer shows 0 or 0.0% instead of a blank
                        // cell.
                        BloodSugarApi_getNowMonReportBean.HIBloodsugarBean higS = getValueHigh(subTypeBean);
                        if (higS != null) {
                            switch (arrNumber) {
                                case 1:
                                    content = higS.patientnum + "";
                                    break;
                                case 2:
                                    content = higS.bloodsugarnum + "";
                                    break;
                                case 3://测量人占比
                                    // The share cells divide by the sums that initDatas built from
                                    // the same list.
                                    content = getBaiFenBi((double) higS.patientnum, (double) celaingrenciSumH);
                                    break;
                                case 4://测量数占比
                                    content = getBaiFenBi((double) higS.bloodsugarnum, (double) celiangshuSumH);
                                    break;
                            }
                        } else {
                            switch (arrNumber) {
                                case 1:
                                case 2:
                                    content = "0";
                                    break;
                                case 3://测量人占比
                                case 4://测量数占比
                                    content = "0.0%";
                                    break;
                            }
                        }
                    } else {
                        BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean lowS = getValueLow(subTypeBean);
                        if (lowS != null) {
                            switch (arrNumber) {
                                case 1://测量人次
                                    content = lowS.patientnum + "";
                                    break;
                                case 2://测量数
                                    content = lowS.bloodsugarnum + "";
                                    break;
                                case 3://测量人占比
                                    content = getBaiFenBi((double) lowS.patientnum, (double) celaingrenciSumL);
                                    break;
                                case 4://测量数占比
                                    content = getBaiFenBi((double) lowS.bloodsugarnum, (double) celiangshuSumL);
                                    break;
                            }
                        } else {
                            switch (arrNumber) {
                                case 1://测量人次
                                case 2://测量数
                                    content = "0";
                                    break;
                                case 3://测量人占比
                                case 4://测量数占比
                                    content = "0.0%";
                                    break;
                            }
                        }
                    }
                    holder.t2.setText(content);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Five rows of lie cells each; with lie 1, only the label column is drawn.
            return lie * 5;
        }
    }

    //血糖总量表
    class XueTangZSLAdapter extends RecyclerView.Adapter<MonthlyReportActivityNew.XTZSViewHolder> {

        /**
         * One row per XTZSBean. The row is inflated against the parent without attaching, so its
         * XML layout parameters are kept.
         */
        @Override
        public MonthlyReportActivityNew.XTZSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MonthlyReportActivityNew.this).inflate(R.layout.adapter_xuetangzongliang, parent, false);
            return new MonthlyReportActivityNew.XTZSViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MonthlyReportActivityNew.XTZSViewHolder holder, int position) {
            // Maps each bean field to one column, from t1 to t6.
            XTZSBean data = xueTangZSLAdapterList.get(position);
            holder.t1.setText(data.title);
            holder.t2.setText(data.xuetangzongshu);
            holder.t3.setText(data.gaoxuetang);
            holder.t4.setText(data.dixuetang);
            holder.t5.setText(data.diyu39);
            holder.t6.setText(data.diyu29);
        }

        @Override
        public int getItemCount() {
            return xueTangZSLAdapterList.size();
        }
    }

    //加载View
    class XTZSViewHolder extends RecyclerView.ViewHolder {
        /**
         * t1 shows the row title, t2 the total, t3 high, t4 low, and t5 and t6 the diyu39 and
         * diyu29 values.
         */
        TextView t1, t2, t3, t4, t5, t6;

        public XTZSViewHolder(View view) {
            super(view);
            t1 = (TextView) view.findViewById(R.id.t1);
            t2 = (TextView) view.findViewById(R.id.t2);
            t3 = (TextView) view.findViewById(R.id.t3);
            t4 = (TextView) view.findViewById(R.id.t4);
            t5 = (TextView) view.findViewById(R.id.t5);
            t6 = (TextView) view.findViewById(R.id.t6);
        }
    }

    /**
     * Draws three rows of lieXBNN cells. Row 0 holds the age-band or sex titles, row 1 holds
     * person counts and row 2 holds shares, all read from beanSelect.
     */
    class XBNNAdapter extends RecyclerView.Adapter<MonthlyReportActivityNew.ViewHolder> {

        private boolean isNianLing;
        private int lieXBNN = 0;

        public XBNNAdapter(boolean isNianLing, int lieXBNNf) {
            this.isNianLing = isNianLing;
            lieXBNN = lieXBNNf;
        }

        @Override
        public MonthlyReportActivityNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MonthlyReportActivityNew.this, R.layout.adapter_yuedubaobiao, null);
            return new MonthlyReportActivityNew.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MonthlyReportActivityNew.ViewHolder holder, int position) {
            String content = "";
            // For example, the age grid with 6 columns puts position 8 at row 1, column 2, which
            // is the count for the 20-39 band.
            int arrNumber = position / lieXBNN;
            int pos = position % lieXBNN;
            if (arrNumber == 0) {//标题
                if (pos == 0) {//标题不是数据
                    holder.t1.setVisibility(View.GONE);
                    holder.t2.setVisibility(View.GONE);
                } else {
                    holder.t1.setVisibility(View.VISIBLE);
                    holder.t2.setVisibility(View.GONE);
                    if (isNianLing) {
                        switch (pos) {
                            case 1:
                                content = "0-19岁";
                                break;
                            case 2:
                                content = "20-39岁";
                                break;
                            case 3:
                                content = "40-69岁";
                                break;
                            case 4:
                                content = ">70岁";
                                break;
                            case 5:
                                content = "未知";
                                break;
                        }
                    } else {
                        switch (pos) {
                            case 1:
                                content = "男";
                                break;
                            case 2:
                                content = "女";
                                break;
                        }
                    }
                    holder.t1.setText(content);
                }
            } else {//内容
                holder.t1.setVisibility(View.GONE);
                holder.t2.setVisibility(View.VISIBLE);
                if (pos == 0) {
                    if (isNianLing) {
                        switch (arrNumber) {
                            case 1:
                                holder.t2.setText("测量\n人次");
                                break;
                            case 2:
                                holder.t2.setText("测量人\n占比");
                                break;
                        }
                    } else {
                        switch (arrNumber) {
                            case 1:
                                holder.t2.setText("测量人次");
                                break;
                            case 2:
                                holder.t2.setText("测量人占比");
                                break;
                        }
                    }
                } else {
                    // Until a report has been parsed, beanSelect is null and data cells show 0 and
                    // 0.0%.
                    if (beanSelect != null) {
                        if (isNianLing) {
                            switch (arrNumber) {
                                case 1:
                                    switch (pos) {
                                        case 1:
                                            content = beanSelect.age1Num + "";
                                            break;
                                        case 2:
                                            content = beanSelect.age2Num + "";
                                            break;
                                        case 3:
                                            content = beanSelect.age3Num + "";
                                            break;
                                        case 4:
                                            content = beanSelect.age4Num + "";
                                            break;
                                        case 5:
                                            content = beanSelect.age5Num + "";
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (pos) {
                                        case 1:
                                            // Shares arrive as ready-made strings from the answer.
                                            // When StringUtils.getString makes one empty, the cell
                                            // shows 0.0% instead.
                                            content = beanSelect.age1Precent;
                                            break;
                                        case 2:
                                            content = beanSelect.age2Precent;
                                            break;
                                        case 3:
                                            content = beanSelect.age3Precent;
                                            break;
                                        case 4:
                                            content = beanSelect.age4Precent;
                                            break;
                                        case 5:
                                            content = beanSelect.age5Precent;
                                            break;
                                    }
                                    if (StringUtils.getString(content).equals("")) {
                                        content = "0.0%";
                                    }
                                    break;
                            }
                        } else {
                            switch (arrNumber) {
                                case 1:
                                    switch (pos) {
                                        case 1:
                                            // Counts are turned into text by concatenation, so the
                                            // cell shows whatever the bean field holds.
                                            content = beanSelect.boynum + "";
                                            break;
                                        case 2:
                                            content = beanSelect.girlnum + "";
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (pos) {
                                        case 1:
                                            content = beanSelect.boyPrecent;
                                            break;
                                        case 2:
                                            content = beanSelect.girlPrecent;
                                            break;
                                    }
                                    if (StringUtils.getString(content).equals("")) {
                                        content = "0.0%";
                                    }
                                    break;
                            }
                        }
                    } else {
                        switch (arrNumber) {
                            case 1:
                                content = "0";
                                break;
                            case 2:
                                content = "0.0%";
                                break;
                        }
                    }
                    holder.t2.setText(content);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Three rows of lieXBNN cells; for example, 6 columns give 18 cells for the age grid,
            // and 3 give 9 for the sex grid.
            return 3 * (lieXBNN);
        }
    }

    /**
     * Scans the whole high list and returns the first row whose subtype matches, or null if none
     * does.
     */
    private BloodSugarApi_getNowMonReportBean.HIBloodsugarBean getValueHigh(SubTypeBean s) {
        BloodSugarApi_getNowMonReportBean.HIBloodsugarBean hi = null;
        // Subtype rows are matched for this month (types 0 and 3) and last month (type 1). For
        // any other TYPE this returns null, so the grid shows zeros.
        if (TYPE == 0 || TYPE == 1 || TYPE == 3) {
            if (hIBloodsugar.size() > 0) {
                for (BloodSugarApi_getNowMonReportBean.HIBloodsugarBean b : hIBloodsugar) {
                    if (s.subtype == b.subtype) {
                        return b;
                    }
                }
            }
        }
        return hi;
    }

    /**
     * Same lookup on the low list; YDBBAdapter shows a null result as 0 or 0.0%.
     */
    private BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean getValueLow(SubTypeBean s) {
        BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean lo = null;
        if (TYPE == 0 || TYPE == 1 || TYPE == 3) {
            if (lOWBloodsugar.size() > 0) {
                for (BloodSugarApi_getNowMonReportBean.LOWBloodsugarBean b : lOWBloodsugar) {
                    if (s.subtype == b.subtype) {
                        return b;
                    }
                }
            }
        }
        return lo;
    }

    /**
     * Shared by both grid adapters. Holders are reused, so every bind sets the visibility of t1
     * and t2 before writing text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        MyTextView t1, t2;

        public ViewHolder(View view) {
            super(view);
            t1 = (MyTextView) view.findViewById(R.id.t1);
            t2 = (MyTextView) view.findViewById(R.id.t2);
        }
    }

    /**
     * Posts the department id to the doctor list endpoint when a network is connected and fills
     * the spinner from the answer. Without a network it only shows a toast, and reports stay
     * unfiltered.
     */
    private void doctorApi_getDoctorlist() {
        boolean flag = WifiUtils.isNetConnected(BaseApplication.getAppContext());
        if (flag) {
            final String url = ReqUrl.doctorApi_getDoctorlist;
            RequestParams params = new RequestParams("UTF-8");
            final String ksid = BaseApplication.deptId;
            params.addBodyParameter("ksid", ksid);
            ConnectionUtils connUtil = new ConnectionUtils();
            connUtil.sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("ok----------" + result);
                    try {
                        LogUtil.d("result----------" + result);
                        // Writes the request URL and the raw answer to the local log through
                        // LocalUtils.
                        String msgLogin = "登陆url--" + url + "?ksid=" + ksid
                                + "||result2--" + result;
                        LocalUtils.write(msgLogin);
                        String result1;
                        int status1;
                        String msg1;
                        // The answer is nested JSON: result holds status (code and msg) and data.
                        // getString on a nested object returns its JSON text, which is parsed
                        // again here. A missing key throws JSONException, which is caught below
                        // and leaves the spinner unset.
                        result1 = new JSONObject(result).getString("result");
                        status1 = new JSONObject(new JSONObject(result1).getString("status")).getInt("code");
                        msg1 = new JSONObject(new JSONObject(result1).getString("status")).getString("msg");
                        String dataString = new JSONObject(result1).getString("data");
                        //result-status-msg-data-code
                        if (1 == status1) {
                            Gson gson1 = new GsonBuilder()//处理时间
                                    .setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                            Type type2 = new TypeToken<ArrayList<DoctorBeanDetail>>()
                            {
                            }.getType();
                            // Doctor dates use the same Gson date pattern as the report answer.
                            List<DoctorBeanDetail> chamberList = gson1.fromJson(dataString, type2);
                            initDoctorList(chamberList);
                        } else {
                            // A code other than 1 shows the server's message as a toast.
                            ToastShow.toastShow(MonthlyReportActivityNew.this, StringUtils.getString(msg1));
                        }
                    } catch (JSONException e) {
                        LocalUtils.write(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean b) {
                    // Failed requests are only logged; the spinner stays empty.
                    ex.printStackTrace();
                    LocalUtils.write(ex);
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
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
     * Builds the spinner entries: a placeholder first with an empty id, then only doctors whose
     * role is "0", in the order received. A null or empty list leaves the spinner untouched.
     */
    private void initDoctorList(List<DoctorBeanDetail> list) {
        if (list != null && list.size() > 0) {
            final List<DoctorBeanDetail> doctorBeans = new ArrayList<>();
            DoctorBeanDetail doctorBean = new DoctorBeanDetail();
            doctorBean.setDoctrole("-1");
            doctorBean.setDoct_id("");
            doctorBean.setDoctname("请选择");
            doctorBeans.add(doctorBean);
            for (DoctorBeanDetail b : list) {
                if (b.getDoctrole().equals("0")) {
                    doctorBeans.add(b);
                }
            }
            // The names are built in the same order as doctorBeans, so a spinner index addresses
            // both lists.
            String[] dataStrS = new String[doctorBeans.size()];
            for (int i = 0; i < doctorBeans.size(); i++) {
                dataStrS[i] = doctorBeans.get(i).getDoctname();
            }
            doctor_spiner.setAdapter(new SpinnerAdapterYDBB(this, dataStrS));
            // The placeholder starts selected. Choosing any item only stores DOCTORID, and the
            // next request from the confirm label or radio group applies it.
            doctor_spiner.setSelection(0, true);
            doctor_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing the placeholder stores its empty id, which removes the doctor
                    // filter from the next request.
                    DOCTORID = doctorBeans.get(i).getDoct_id();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    @Override
    public void dismissProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Columns of the high and low grids, filled once in onCreate from the application's subtype
     * list.
     */
    private List<SubTypeBean> subTypeBeanList = new ArrayList<>();

    /**
     * Spinner adapter over a fixed array that builds a new TextView on every call. The closed
     * spinner shows right-aligned text on white; the drop-down rows are centered and padded. The
     * array never changes, so observer registration does nothing and no changes are reported.
     */
    public class SpinnerAdapterYDBB implements SpinnerAdapter {

        int textSize = 0, textPadding = 0;
        Context mContext;
        String[] mList;

        public SpinnerAdapterYDBB(Context context, String[] strs) {
            this.mContext = context;
            mList = strs;
            // Dimensions are read in pixels and applied with COMPLEX_UNIT_PX, so they are not
            // scaled a second time.
            textSize = (int) context.getResources().getDimension(R.dimen.t32);
            textPadding = (int) context.getResources().getDimension(R.dimen.x10);
        }

        /**
         * Returns the number of items in the spinner
         * 数据个数
         */
        @Override
        public int getCount() {
            return mList.length;
        }

        /**
         * Returns the object at the specified position in the spinner
         * 索引位置的值
         */
        @Override
        public Object getItem(int index) {
            return mList[index];
        }

        /**
         * Returns the row id at the specified position in the spinner
         * 索引位置的id
         */
        @Override
        public long getItemId(int index) {
            // The position doubles as the item id, which matches how the selection listener
            // indexes doctorBeans.
            return index;
        }

        /**
         * Returns an integer representing the type of View
         * 索引位置的view类型
         */
        @Override
        public int getItemViewType(int index) {
            return 1;
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         * <p>
         * 对于每一个索引位置都返回一个view
         */
        @Override
        public View getView(int index, View converView, ViewGroup parent) {
            // The recycled view is not reused; each call returns a new TextView.
            String item = mList[index];
            TextView txt = new TextView(mContext);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundColor(Color.parseColor("#ffffff"));
            txt.setGravity(Gravity.RIGHT);
            txt.setText(item);
            txt.setPadding(0, 0, textPadding, 0);
            return txt;
        }

        /**
         * Return the view to display when the spinner is tapped
         * 下拉所展示的view
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            String item = mList[position];
            TextView txt = new TextView(mContext);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.color.primary_text_disabled_material_dark);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(textPadding, textPadding, textPadding, textPadding);
            txt.setText(item);
            return txt;
        }

        /**
         * Returns the number of types of Views that will be created by getView()
         * 不同类型view的数量
         */
        @Override
        public int getViewTypeCount() {
            //由于统一用TextView，所以只要返回1
            return 1;
        }

        /**
         * Indicates whether this adapter is empty.
         */
        @Override
        public boolean isEmpty() {
            // Always false; initDoctorList only builds this adapter with at least the placeholder
            // entry.
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
        }

        /**
         * Indicates whether the item ids are stable across changes to the
         * underlying data.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Unregister an observer that has previously been registered with this
         * adapter via {@link #registerDataSetObserver}.
         *
         * @param arg0 The object to unregister.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {
        }
    }
}
