/*
 * Shows a department's chronic-disease patient list, filtered by a diagnosis-type spinner, and
 * lets the user open a patient, start a referral, or view one day's blood sugar readings. A
 * spinner choice, a pull-to-refresh or onResume each calls treatmentPlanApi_getInformation, which
 * fills listT through parseJson and shows it with MyBaseAdapter. A row's view button opens a
 * dialog whose date arrows and picker share mDate, mYear, mMonth and mDay with updateDateDisplay.
 * Each date change feeds bloodSugarApi_searchBloodSugarByDateAndUidNew, which fills
 * bloodSugarBeans for SugarGridViewAdapter. A long press fills clickPatientBean through initPBean
 * before the referral popup reads it.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.InsulinSugarBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.treatmentPlanApi_getInformation;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 慢病管理
 */
public class ChronicDiseaseManagementActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Its selected position is translated into zhenduantype by the listener set in onCreate.
     */
    @ViewInject(R.id.et_spiner)
    private Spinner et_spiner; //选择疾病种类
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;//标题
    @ViewInject(R.id.iv_msg)
    private ImageView iv_home;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;//用户头像
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.recyclerview)
    PulltoRefreshRecyclerView pulltoRefreshRecyclerView;
    /**
     * Inner RecyclerView taken from pulltoRefreshRecyclerView in onCreate; it is null until then.
     */
    private RecyclerView recyclerview;
    /**
     * Rows of the current list. MyBaseAdapter reads this list directly, so parseJson clears and
     * refills it in place rather than replacing it.
     */
    private List<treatmentPlanApi_getInformation> listT = new ArrayList<treatmentPlanApi_getInformation>();

    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;

    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;// 头布局
    private MtitlePopupWindow mtitlePopupWindow;
    private Context context;
    /**
     * The referral popup now on screen, or null; dismissPopuWindow clears it so that only one is
     * open at a time.
     */
    private PopupWindow popupWindow;
    /**
     * Diagnosis-type filter sent as the zhenduantype query parameter; it is empty for the first
     * spinner entry.
     */
    private String zhenduantype = "";
    /**
     * Patient built by initPBean from the last tapped or long-pressed row; the referral popup
     * passes it on to HospitalReferralActivity.
     */
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Created lazily by setAdapterOrNotify on the first non-null response.
     */
    private MyBaseAdapter myBaseAdapter;
    /**
     * Readings for the blood sugar dialog's current date, shared by the request callback and
     * SugarGridViewAdapter.
     */
    private List<InsulinSugarBean> bloodSugarBeans = new ArrayList<>();
    /**
     * Date picker dialog, kept so that opening it again replaces the old one instead of stacking a
     * second.
     */
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronicdiseasemanagement);
        // Injection must run after setContentView and before any @ViewInject field is used below,
        // or those fields are still null.
        x.view().inject(this);
        context = this;
        btn_right.setVisibility(View.GONE);
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        relHead.setOnClickListener(this);

        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        tv_top_title.setText("慢病管理");
        initAvator();
        // Spinner labels come from a resource array; their positions must stay in step with the
        // switch in the listener below.
        String[] zzlist = getResources().getStringArray(R.array.manbingzhonglei);
        SpinnerAdapterMBGL spinnerAdapterMBGL = new SpinnerAdapterMBGL(this, zzlist);
        et_spiner.setAdapter(spinnerAdapterMBGL);
        et_spiner.setSelection(0, true);//默认选中项
        et_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Maps the spinner position to the server's diagnosis code. The codes are not in
                // position order: position 4 sends "8" and position 11 sends "3", and these match
                // the labels in getZhenDuanLeiXing. Any position above 11 keeps the previous code.
                switch (arg2) {
                    case 0:
                        zhenduantype = "";
                        break;
                    case 1:
                        zhenduantype = "0";
                        break;
                    case 2:
                        zhenduantype = "1";
                        break;
                    case 3:
                        zhenduantype = "2";
                        break;
                    case 4:
                        zhenduantype = "8";
                        break;
                    case 5:
                        zhenduantype = "4";

                        break;
                    case 6:
                        zhenduantype = "5";

                        break;
                    case 7:
                        zhenduantype = "6";

                        break;
                    case 8:
                        zhenduantype = "7";

                        break;
                    case 9:
                        zhenduantype = "9";

                        break;
                    case 10:
                        zhenduantype = "10";

                        break;
                    case 11:
                        zhenduantype = "3";

                        break;
                }
                // Each selection reloads the list with the new filter.
                treatmentPlanApi_getInformation();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Only pull-down refresh is enabled; there is no load-more from the end.
        pulltoRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerview = pulltoRefreshRecyclerView.getRefreshableView();
        pulltoRefreshRecyclerView.getLoadingLayoutProxy(true, false)
                .setPullLabel(UIUtils.getString(R.string.pull_refresh));
        pulltoRefreshRecyclerView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        pulltoRefreshRecyclerView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        pulltoRefreshRecyclerView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<RecyclerView> refreshView) {
                        treatmentPlanApi_getInformation();
                    }
                });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        // Any scroll dismisses the referral popup, because it is placed at the long-pressed row's
        // screen position and would no longer line up with it.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dismissPopuWindow();
            }
        });
    }

    /**
     * Role "1" gets the nurse picture as the avatar background. A non-empty
     * BaseApplication.imagUrl is then loaded into the same view.
     */
    private void initAvator() {

        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }

    }

    /**
     * rl_menu drops the shared title menu below the header, and tapping the avatar runs that
     * menu's action 6. relHead is registered as well but has no case here, so its taps do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
        }
    }

    /**
     * Fetches the department's list for the current zhenduantype filter. The URL is
     * ReqUrl.treatmentPlanApi_getInformation plus ksid and zhenduantype; for example, the fifth
     * spinner entry ends it with &zhenduantype=8. The progress bar is shown here and hidden in
     * onFinished.
     */
    private void treatmentPlanApi_getInformation() {
        progressBar.setVisibility(View.VISIBLE);
        String requestUrl = ReqUrl.treatmentPlanApi_getInformation + "?ksid=" + BaseApplication.deptId + "&zhenduantype=" + zhenduantype;

        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(requestUrl, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The expected shape is {result:{data, status:{code}}}. A missing key throws
                    // JSONException, which is logged and leaves the list unchanged.
                    JSONObject jObject = new JSONObject(result).getJSONObject("result");
                    String mDatas = jObject.getString("data");
                    JSONObject jsonObject = jObject.getJSONObject("status");
                    // Only code 1 updates the list; any other code leaves the previous rows on
                    // screen.
                    if (1 == jsonObject.getInt("code")) {
                        parseJson(mDatas);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    LocalUtils.write(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; onFinished still runs and resets the loading
                // state.
                LocalUtils.write(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so the progress bar and the
                // pull-to-refresh header are always reset.
                progressBar.setVisibility(View.GONE);
                pulltoRefreshRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * Parses data as a JSON array of rows, reading dates in yyyy-MM-dd HH:mm:ss form. listT is
     * cleared first. A null result leaves it empty and, if an adapter already exists, refreshes it
     * so that no rows show.
     */
    private void parseJson(String jsonStr) {

        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        List<treatmentPlanApi_getInformation> data = gson.fromJson(jsonStr,
                new TypeToken<ArrayList<treatmentPlanApi_getInformation>>() {
                }.getType());

        listT.clear();
        if (data != null) {
            listT.addAll(data);
            setAdapterOrNotify();
        } else if (myBaseAdapter != null) {
            myBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call attaches a new adapter. Later calls only notify it, since the adapter reads
     * listT directly.
     */
    private void setAdapterOrNotify() {
        if (null == myBaseAdapter) {
            myBaseAdapter = new MyBaseAdapter();
            recyclerview.setAdapter(myBaseAdapter);
        } else {
            myBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies a list row into a PatientBean for the patient screens and the referral. uid and uh_id
     * go through Integer.parseInt, so a null or non-numeric value throws NumberFormatException;
     * both callers catch and log it. inhostime passes through MyTime.getDate2 and then
     * MyTime.getTimeByStr2.
     */
    private void initPBean(treatmentPlanApi_getInformation tt2) {
        clickPatientBean = null;
        clickPatientBean = new PatientBeanList.PatientBean();
        clickPatientBean.name = tt2.name;
        clickPatientBean.sex = tt2.sex;
        clickPatientBean.uid = Integer.parseInt(tt2.uid);
        clickPatientBean.uhid = Integer.parseInt(tt2.uh_id);
        clickPatientBean.age = tt2.age;
        clickPatientBean.doctid = tt2.doctor;
        clickPatientBean.username = tt2.username;
        clickPatientBean.ksid = tt2.ksid;
        clickPatientBean.mobile = tt2.mobile;
        clickPatientBean.shenFenZheng = tt2.shenFenZheng;
        clickPatientBean.jinJiLianXiRen = tt2.jinJiLianXiRen;
        clickPatientBean.bednumber = tt2.bednumber;
        clickPatientBean.zhuZhi = tt2.zhuZhi;
        clickPatientBean.inhostime = MyTime.getTimeByStr2(MyTime.getDate2(tt2.inhostime));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the activity resumes, including the first start after onCreate.
        treatmentPlanApi_getInformation();
    }

    public void onPause() {
        super.onPause();
        // Closes the referral popup so that it is not left showing when another screen opens.
        dismissPopuWindow();
    }

    /**
     * Binds listT rows into layout_manbingguanli views; its item count is listT.size().
     */
    class MyBaseAdapter extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View views = LayoutInflater.from(ChronicDiseaseManagementActivity.this).inflate(R.layout.layout_manbingguanli, parent, false);
            return new HolderView(views);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            final treatmentPlanApi_getInformation tt = listT.get(position);
            holder.tv_1.setText(StringUtils.getString(tt.name));
            holder.tv_2.setText(StringUtils.getString(tt.age));
            // A sex of "1" shows 男, any other non-empty value shows 女, and an empty value stays
            // blank.
            String sex = StringUtils.getString(tt.sex);
            if (!sex.equals("")) {
                if (sex.equals("1")) {
                    sex = "男";
                } else {
                    sex = "女";

                }
            }
            holder.tv_3.setText(sex);
            holder.tv_4.setText(getZhenDuanLeiXing(StringUtils.getString(tt.zhenduantype)));
            // Plan text uses || as a line break and ## as a space, so a||b##c shows as a, then b c
            // on the next line.
            String beizhu = StringUtils.getString(tt.treatmentplan);
            holder.tv_6.setText(beizhu.replace("||", "\n").replace("##", " "));
            holder.tv_7.setText(MyTime.getDate(tt.inhostime));
            holder.tv_8.setText("查看");

            holder.tv_9.setText(StringUtils.getString(tt.zhuZhi));

            // The view button opens the blood sugar dialog for this row's patient.
            holder.tv_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddInsulinDialog(tt);
                }
            });
            // A tap opens a detail screen. Diagnosis codes 6 and 7 go to
            // ChronicDiseasePatientInfoActivity along with the code. All other codes go to
            // PatientInfoActivity with index 1, the name and ksid. Both get the PatientBean under
            // patient_key.
            holder.layout_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        initPBean(tt);
                        if (StringUtils.getString(tt.zhenduantype).equals("6") || StringUtils.getString(tt.zhenduantype).equals("7")) {
                            Intent intent = new Intent(context, ChronicDiseasePatientInfoActivity.class);
                            intent.putExtra("patient_key", clickPatientBean);
                            intent.putExtra("zhenduantype", StringUtils.getString(tt.zhenduantype));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PatientInfoActivity.class);
                            intent.putExtra("patient_key", clickPatientBean);
                            intent.putExtra("index", 1);
                            intent.putExtra("patientName", clickPatientBean.name);
                            intent.putExtra("ksid", clickPatientBean.ksid);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LocalUtils.write(e);
                    }
                }
            });
            // A long press builds the patient and shows the referral popup over the row. Returning
            // true consumes the event, so no click follows it.
            holder.layout_1.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try {
                        initPBean(tt);
                        showPopupWindow(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LocalUtils.write(e);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return listT.size();
        }
    }

    /**
     * Closes and forgets the popup only while it is showing.
     */
    private void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds a popup with one label (办理转诊) and places it above the pressed row. Its width is the
     * label count times the x140 dimension. Its top edge is the row's window y minus the x76
     * dimension, and its left edge is a tenth of the row's width.
     */
    private void showPopupWindow(View view) {
        dismissPopuWindow();
        //获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View popView = View.inflate(context, R.layout.item_popup_patient_gridview, null);
        String[] orderWord = new String[]{"办理转诊"};
        addPopItem(popView, orderWord);
        int popHeight = (int) getResources().getDimension(R.dimen.x140);
        int popWidth = (int) getResources().getDimension(R.dimen.x76);
        popupWindow = new PopupWindow(popView, orderWord.length * popHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //显示在当前view上方
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, view.getWidth() / 10, location[1] - popWidth);
    }

    /**
     * Lays the labels out as a single row, with one column per label.
     */
    private void addPopItem(View popView, String[] orderWord) {
        if (popView != null) {
            GridView gridView = (GridView) popView.findViewById(R.id.grid);
            gridView.setNumColumns(orderWord.length);
            GridViewAdapter adapter = new GridViewAdapter(orderWord);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Only 办理转诊 is handled. It opens HospitalReferralActivity with ywtype 2 and, once a row has
     * been pressed, adds the patient under clickPatientInfo.
     */
    private void getPopItemClick(String name) {
        if (name.equals("办理转诊")) {
            Intent intent = new Intent(context, HospitalReferralActivity.class);
            if (clickPatientBean != null) {
                intent.putExtra("clickPatientInfo", clickPatientBean);
            }
            intent.putExtra("ywtype", 2);
            startActivity(intent);
        }
    }

    /**
     * Adapter for the popup labels. Each getView inflates a fresh view and wires its text to
     * getPopItemClick for that label.
     */
    private class GridViewAdapter extends BaseAdapter {
        String[] item;

        public GridViewAdapter(String[] item) {
            this.item = item;
        }

        @Override
        public int getCount() {
            return item.length;
        }

        @Override
        public Object getItem(int position) {
            return item[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(ChronicDiseaseManagementActivity.this);
            View view = inflater.inflate(R.layout.pop_item_huanzheguanli, null);
            TextView tv_outHospital = (TextView) view.findViewById(R.id.tv_outHospital);
            tv_outHospital.setText(item[position]);
            tv_outHospital.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopItemClick(item[position]);
                }
            });
            return view;
        }
    }

    /**
     * Looks up a row's views once per inflated row; the tv_ fields take the same ids in
     * layout_manbingguanli.
     */
    class HolderView extends RecyclerView.ViewHolder {
        TextView tv_1, tv_2, tv_3, tv_4, tv_6, tv_7, tv_8, tv_9;
        LinearLayout layout_1;

        public HolderView(View itemView) {
            super(itemView);
            layout_1 = (LinearLayout) itemView.findViewById(R.id.layout_1);
            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            tv_3 = (TextView) itemView.findViewById(R.id.tv_3);
            tv_4 = (TextView) itemView.findViewById(R.id.tv_4);
            tv_6 = (TextView) itemView.findViewById(R.id.tv_6);
            tv_7 = (TextView) itemView.findViewById(R.id.tv_7);
            tv_8 = (TextView) itemView.findViewById(R.id.tv_8);
            tv_9 = (TextView) itemView.findViewById(R.id.tv_9);
        }
    }

    /**
     * Turns a diagnosis code string into its display label; an unknown or empty code gives an
     * empty string. The codes match those the spinner sends, so "8" gives 高血压.
     */
    private String getZhenDuanLeiXing(String zhenduantype) {
        String s = "";
        switch (zhenduantype) {
            case "0":
                s = "I型糖尿病";
                break;
            case "1":
                s = "II型糖尿病";
                break;
            case "2":
                s = "妊娠糖尿病";
                break;
            case "3":
                s = "其他";
                break;
            case "4":
                s = "慢阻肺";
                break;
            case "5":
                s = "肿瘤";
                break;
            case "6":
                s = "肺结核";

                break;
            case "7":
                s = "重症精神病";

                break;
            case "8":
                s = "高血压";

                break;
            case "9":
                s = "冠心病";

                break;
            case "10":
                s = "卒中中心";

                break;
        }
        return s;
    }

    //选择慢病种类
    public class SpinnerAdapterMBGL implements SpinnerAdapter {
        /**
         * Labels are fixed at construction. Text size and padding come in pixels from the t32 and
         * x10 dimensions.
         */
        Context mContext;
        String[] mList;
        int textSize = 0;
        int textPadding = 0;

        public SpinnerAdapterMBGL(Context context, String[] listText) {
            this.mContext = context;
            this.mList = listText;
            textSize = (int) mContext.getResources().getDimension(R.dimen.t32);
            textPadding = (int) mContext.getResources().getDimension(R.dimen.x10);
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * There is a single view type, but getView ignores convertView and builds a new TextView
         * on every call.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Collapsed spinner label: black on white, right-aligned, with padding on the right only.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setBackgroundColor(Color.parseColor("#ffffff"));
            tv.setGravity(Gravity.RIGHT);
            tv.setText(mList[position]);
            tv.setPadding(0, 0, textPadding, 0);
            return tv;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setBackgroundResource(R.color.primary_text_disabled_material_dark);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(textPadding, textPadding, textPadding, textPadding);
            tv.setText(mList[position]);
            return tv;
        }

        /**
         * Reports non-empty even when the label array has no entries.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }

    }


    /**
     * Date shown in the blood sugar dialog, in year-MM-dd form. It is also compared against each
     * reply's date so that late replies for other days are dropped.
     */
    private String mDate;
    /**
     * mMonth is zero-based, like Calendar.MONTH; every displayed form adds one to it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    @SuppressWarnings("unused")
    private int mHour;
    @SuppressWarnings("unused")
    private int mMinute;

    /**
     * Resets the fields to the current time. The blood sugar dialog calls this when it opens, so
     * it always starts on today.
     */
    private void initDateTime() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Builds mDate as year-MM-dd from the fields, padding month and day to two digits: with mMonth
     * 2 and mDay 5, the text ends in -03-05. It must run after any change to the fields before
     * mDate can be shown.
     */
    private void updateDateDisplay() {
        String date1 = mYear + "-";
        if (mMonth + 1 < 10) {
            date1 += "0" + (mMonth + 1);
        } else {
            date1 += String.valueOf(mMonth + 1);
        }
        date1 += "-";
        if (mDay < 10) {
            date1 += "0" + mDay;
        } else {
            date1 += mDay;
        }
        mDate = date1;
    }

    /**
     * Opens a date picker set to the current fields. Saving copies the choice back, rebuilds
     * mDate, updates tv_date and reloads readings for that day.
     */
    private void showDatePicker(final GridView sugarGrid, final ProgressBar progressBarDialog, final treatmentPlanApi_getInformation tt, final TextView tv_date) {
        // Dismisses an earlier picker that is still open, so that only one exists.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(this).create();
        View myView = View.inflate(this, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) myView.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) myView.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // The picker's month is shown as returned, with no +1, while the initial title
                // adds one to mMonth.
                tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
            }
        });
        Button btnSave = (Button) myView.findViewById(R.id.save_btn);
        Button btnCancel = (Button) myView.findViewById(R.id.cancel_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // Subtracting one turns the picker's month into the zero-based form mMonth
                    // holds, which matches the +1 in updateDateDisplay and in the initial title.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    tv_date.setText(mDate);
                    bloodSugarApi_searchBloodSugarByDateAndUidNew(sugarGrid, progressBarDialog, tt, mDate);
                }
                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        myView.setBackgroundColor(Color.WHITE);
        mDialog.setView(myView, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * Opens the blood sugar dialog for one patient, titled with bed number and name, starting on
     * today's date. The arrows move mDate one day back or forward, and tapping the date opens the
     * picker; each change updates tv_date and requests that day's readings.
     */
    private void showAddInsulinDialog(final treatmentPlanApi_getInformation tt) {
        initDateTime();
        updateDateDisplay();
        final DeleteDialog adb = new DeleteDialog(context);
        adb.setContentView(R.layout.dialog_manbingxuetang);
        final ProgressBar progressBarDialog = (ProgressBar) adb.findViewById(R.id.progressBarDialog);
        final GridView sugarGrid = (GridView) adb.findViewById(R.id.grid);
        TextView tv_bednum_name = (TextView) adb.findViewById(R.id.tv_bednum_name);
        tv_bednum_name.setText(tt.bednumber + "床\t" + tt.name);
        // This button only closes the dialog.
        Button btn_add = (Button) adb.findViewById(R.id.dialog_cancel);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adb.dismiss();
            }
        });
        RelativeLayout rl_date_left = (RelativeLayout) adb.findViewById(R.id.rl_date_left);
        RelativeLayout rl_date_right = (RelativeLayout) adb.findViewById(R.id.rl_date_right);
        final TextView tv_date = (TextView) adb.findViewById(R.id.tv_date);
        tv_date.setText(mDate);
        rl_date_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mDate changes here. mYear, mMonth and mDay keep their values and are what
                // the picker opens on.
                mDate = MyTime.getDate(MyTime.nextDay(MyTime.getTime(mDate), -1));
                tv_date.setText(mDate);
                bloodSugarApi_searchBloodSugarByDateAndUidNew(sugarGrid, progressBarDialog, tt, mDate);
            }
        });
        rl_date_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDate = MyTime.getDate(MyTime.nextDay(MyTime.getTime(mDate), 1));
                tv_date.setText(mDate);
                bloodSugarApi_searchBloodSugarByDateAndUidNew(sugarGrid, progressBarDialog, tt, mDate);
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(sugarGrid, progressBarDialog, tt, tv_date);
            }
        });
        adb.show();
        // The first load, for today's date, starts once the dialog is shown.
        bloodSugarApi_searchBloodSugarByDateAndUidNew(sugarGrid, progressBarDialog, tt, mDate);
    }

    /**
     * Loads one patient's readings for searchDate into bloodSugarBeans and the dialog grid. The
     * date is captured per request, so each reply can be checked against the date now shown.
     */
    private void bloodSugarApi_searchBloodSugarByDateAndUidNew(final GridView sugarGrid, final ProgressBar progressBarDialog, final treatmentPlanApi_getInformation tt, final String mDate) {
        progressBarDialog.setVisibility(View.VISIBLE);
        final String requestUrl = ReqUrl.bloodSugarApi_searchBloodSugarByDateAndUidNew+ "?uid=" + tt.uid + "&searchDate=" + mDate;
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(requestUrl, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Drops replies for a date that is no longer current. After two quick arrow
                    // taps, the first day's reply arrives once mDate has moved on, so it is
                    // ignored.
                    if (!TextUtils.equals(mDate, ChronicDiseaseManagementActivity.this.mDate)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String resultStr = jsonObject.getString("result");
                    // Old readings are cleared and the grid is notified before status is checked,
                    // so a non-1 status or a later parse error leaves the grid empty rather than
                    // showing another day.
                    if (bloodSugarBeans != null) {
                        bloodSugarBeans.clear();
                        if (sugarGrid.getAdapter() != null) {
                            ((BaseAdapter) sugarGrid.getAdapter()).notifyDataSetChanged();
                        }
                    }
                    // result is itself JSON text holding status and data, so both are parsed again
                    // from strings.
                    JSONObject jsonObjectSta = new JSONObject(resultStr);
                    JSONObject status = new JSONObject(jsonObjectSta.getString("status"));
                    if ("1".equals(status.getString("code"))) {
                        String data = new JSONObject(resultStr).getString("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            List<InsulinSugarBean> tempList = gson.fromJson(data, new TypeToken<List<InsulinSugarBean>>() {
                            }.getType());
                            bloodSugarBeans.clear();
                            if (tempList != null) {
                                bloodSugarBeans.addAll(tempList);
                            }
                            // Each successful load sets a new adapter, replacing any previous one.
                            sugarGrid.setAdapter(new SugarGridViewAdapter());
                        }
                    }
                } catch (Exception e) {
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
                progressBarDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows each reading as its subtype label and formatted value, coloured by alert type.
     */
    private class SugarGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bloodSugarBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled cells through the ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_insulin_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InsulinSugarBean bean = bloodSugarBeans.get(position);
            // An alerttype of 1 uses R.color.hongse, 2 uses R.color.liangtianlan, and anything
            // else uses black.
            if (bean.alerttype == 1) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if (bean.alerttype == 2) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.liangtianlan));
            } else {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.black));
            }

            // Meter text containing LOW in any case becomes 0.1, and text containing HI becomes
            // 99, before formatting; LOW is tested first. The bean itself is changed, so later
            // binds see the number.
            if (StringUtils.getString(bean.bloodSugarValue).toUpperCase().contains("LOW")) {
                bean.bloodSugarValue = "0.1";
            } else if (StringUtils.getString(bean.bloodSugarValue).toUpperCase().contains("HI")) {
                bean.bloodSugarValue = "99";
            }
            // The label is BaseApplication's name for the subtype, then the value as formatted by
            // NativeMethodUtils with argument 1.
            holder.tvContent.setText(BaseApplication.getSubTypeName(bloodSugarBeans.get(position).subtype) + ":   " + NativeMethodUtils.getBloodSugarStringValue(bean.bloodSugarValue,1));

            // Every cell gets full width and the fixed insulindp111 height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtils.getDimens(R.dimen.insulindp111)));
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        class ViewHolder {
            MyTextView tvContent;
            ImageView iv_clock;

            /**
             * Looks up the cell's views once per inflated cell.
             */
            public ViewHolder(View rootView) {
                tvContent = (MyTextView) rootView.findViewById(R.id.tv_content);
                iv_clock = (ImageView) rootView.findViewById(R.id.iv_clock);
            }
        }
    }


}
