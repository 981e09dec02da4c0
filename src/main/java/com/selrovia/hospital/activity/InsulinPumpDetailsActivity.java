/*
 * Shows and edits one patient's insulin-pump record, which arrives as the "insulinP" intent extra:
 * eight basal-rate segments, three pre-meal boluses, and three supplementary boluses, each with a
 * time and a value. Each editable text view carries a "key#label" tag. In edit mode a click opens
 * a dialog whose section depends on the field kind, and the dialog writes formatted text back to
 * the view. Saving strips the display units and posts the form to one of two URLs, chosen by
 * whether the record already has an id. Every network reply reaches dealResult, which tells
 * requests apart by comparing the reply URL with the URL fields stored when each request was
 * built. Date arrows, the date picker and the search result fetch ward-wide data, which parseData
 * merges with pump records and sorts by bed number into listAdapter. Readings from the pump device
 * come back under request code 500 and are averaged into the eight segments.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.YDSBBleDataActivity;
import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.bean.InsulinPumpApi_searchInsulinPumpByDateBean;
import com.selrovia.hospital.bean.JiChuLv;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the click listener for the header, the date arrows, the right button, the template
 * link, the device button and the avatar; all of them go through the single onClick switch on view
 * id.
 */
public class InsulinPumpDetailsActivity extends BaseActivity implements OnClickListener {

    private Context context;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    /**
     * Obtained from BaseApplication in onCreate and dismissed in onPause if it is showing.
     */
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.ibtn_menu)
    private ImageButton ibtn_menu;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    /**
     * curDate is the day the arrow buttons step from; it starts as the current moment and is reset
     * when a date is picked.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date curDate = new Date();
    /**
     * mMonth is zero-based, as Calendar returns it; the display code adds one wherever a month is
     * shown.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Filter strings appended to the ward query; set from the search result (request 400) and
     * reset to empty after every merge in parseData.
     */
    private String docName = "";
    private String patName = "";
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.shiyongmoban)
    private TextView shiyongmoban;
    @ViewInject(R.id.xingming)
    private TextView xingming;
    @ViewInject(R.id.chuanghao)
    private TextView chuanghao;
    @ViewInject(R.id.basalrate1)
    private TextView basalrate1;
    @ViewInject(R.id.basalrate2)
    private TextView basalrate2;
    @ViewInject(R.id.basalrate3)
    private TextView basalrate3;
    @ViewInject(R.id.basalrate4)
    private TextView basalrate4;
    @ViewInject(R.id.basalrate5)
    private TextView basalrate5;
    @ViewInject(R.id.basalrate6)
    private TextView basalrate6;
    @ViewInject(R.id.basalrate7)
    private TextView basalrate7;
    @ViewInject(R.id.basalrate8)
    private TextView basalrate8;
    @ViewInject(R.id.highdosebeforemeal_zao)
    private TextView highdosebeforemeal_zao;
    @ViewInject(R.id.highdosebeforemeal_zhong)
    private TextView highdosebeforemeal_zhong;
    @ViewInject(R.id.highdosebeforemeal_wan)
    private TextView highdosebeforemeal_wan;
    @ViewInject(R.id.a_shijian)
    private TextView a_shijian;
    @ViewInject(R.id.b_shijian)
    private TextView b_shijian;
    @ViewInject(R.id.c_shijian)
    private TextView c_shijian;
    @ViewInject(R.id.a_zhi)
    private TextView a_zhi;
    @ViewInject(R.id.b_zhi)
    private TextView b_zhi;
    @ViewInject(R.id.c_zhi)
    private TextView c_zhi;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    /**
     * Date string rebuilt by updateDateDisplay; it is used as searchDate in both query URLs.
     */
    private String mDate;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    /**
     * The record being shown. isInsulinPum 0 means parseData found no pump record for this
     * patient, and 1 means one was matched.
     */
    private InsulinPumpApi_searchInsulinPumpByDateBean selectInsulinP;
    @ViewInject(R.id.ydsb_ble)
    private ImageView ydsb_ble;
    private MListViewAdapter mlistViewAdapter;


    /**
     * Pump records returned by the by-date search; parseData matches them to ward patients by uid.
     */
    private List<InsulinPumpApi_searchInsulinPumpByDateBean> listInsulinPump = new ArrayList<>();
    /**
     * Each URL field holds the exact string last requested, and dealResult compares reply URLs
     * against these fields, so a field must be assigned before its request is sent.
     */
    private String searchInsulinPumpByDateUrl;
    private String getInsulinUrl;
    private String getInsulinPumpById;
    private String editInsulinPump;
    /**
     * Ward-wide insulin rows from the branch query; parseData turns each of them into one adapter
     * entry.
     */
    private List<InsulinBeanData> listInsulinBeanData = new ArrayList<>();
    /**
     * Merged and bed-sorted entries that back MListViewAdapter.
     */
    private List<InsulinPumpApi_searchInsulinPumpByDateBean> listAdapter = new ArrayList<>();

    /**
     * Editable views in the order initTextView registers them; filterTextView scans this order.
     */
    private List<TextView> listTexView = new ArrayList<>();
    /**
     * Gates both long-press clearing and the edit dialogs; it is true only in save mode.
     */
    private boolean isEdit = false;
    private MyDatePicker datePicker;
    private TextView tvTitle;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_insulinpump_details);
        context = this;
        x.view().inject(this);
        // The caller must supply this extra with patientInHospital and patientNumber filled in,
        // because the title reads the name through them directly.
        selectInsulinP = (InsulinPumpApi_searchInsulinPumpByDateBean) getIntent().getSerializableExtra("insulinP");
        tv_top_title.setText("胰岛素泵-" + selectInsulinP.patientInHospital.patientNumber.name);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        initAvator();
        initListener();
        // Fills the fields from the record and sets the edit mode; initTextView then tags those
        // views and attaches long-press clearing.
        initDataView();
        initTextView();
    }

    /**
     * Each tag is "fieldKey#label". onClickTextView splits it on '#': the key picks the basal
     * dialog, the label text 时间 picks the time dialog, and the label becomes the dialog title.
     */
    private void initTextView() {
        listTexView.clear();
        setTag(basalrate1, "basalrate1#基础率-1");
        setTag(basalrate2, "basalrate2#基础率-2");
        setTag(basalrate3, "basalrate3#基础率-3");
        setTag(basalrate4, "basalrate4#基础率-4");
        setTag(basalrate5, "basalrate5#基础率-5");
        setTag(basalrate6, "basalrate6#基础率-6");
        setTag(basalrate7, "basalrate7#基础率-7");
        setTag(basalrate8, "basalrate8#基础率-8");
        setTag(highdosebeforemeal_zao, "highdosebeforemeal_zao#餐前大剂量-早");
        setTag(highdosebeforemeal_zhong, "highdosebeforemeal_zhong#餐前大剂量-中");
        setTag(highdosebeforemeal_wan, "highdosebeforemeal_wan#餐前大剂量-晚");
        setTag(a_shijian, "a_shijian#补充大剂量-a-时间");
        setTag(b_shijian, "b_shijian#补充大剂量-b-时间");
        setTag(c_shijian, "c_shijian#补充大剂量-c-时间");
        setTag(a_zhi, "a_zhi#补充大剂量-a-值");
        setTag(b_zhi, "b_zhi#补充大剂量-b-值");
        setTag(c_zhi, "c_zhi#补充大剂量-c-值");
    }

    /**
     * Registers the view for filterTextView. The long-press handler clears the text only in edit
     * mode, and it always returns true, so the long press is consumed either way.
     */
    private void setTag(final TextView view, String tag) {
        view.setTag(tag);
        listTexView.add(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isEdit) {
                    view.setText("");
                }
                return true;
            }
        });
    }

    /**
     * Does nothing outside edit mode. The dialog type is chosen from the tag: type 0 if the key
     * contains "basalrate", type 1 if the label contains 时间 (for example "a_shijian#补充大剂量-a-时间"),
     * and type 2 otherwise (for example "a_zhi").
     */
    public void onClickTextView(View view) {
        if (!isEdit) {
            return;
        }
        TextView v = (TextView) view;
        String[] tag = ((String) v.getTag()).split("#");
        int type = 2;
        if (tag[0].contains("basalrate")) {
            tag = ((String) v.getTag()).split("#");
            type = 0;
        } else if (tag[1].contains("时间")) {
            type = 1;
        }
        showDialog(v, tag[1], type);
    }

    /**
     * Returns the first registered view whose text is empty. If none is empty, it returns the
     * argument.
     */
    private TextView filterTextView(TextView view) {
        for (TextView textView : listTexView) {
            if (textView.getText().toString().equals("")) {
                return textView;
            }
        }
        return view;
    }

    private void initListener() {
        iv_photo.setOnClickListener(this);
        rl_menu.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        shiyongmoban.setOnClickListener(this);
        ydsb_ble.setOnClickListener(this);
    }

    /**
     * An unmatched record (isInsulinPum 0) opens directly in save mode with editing on. Otherwise
     * the button reads 编辑 (Edit), editing is off, and the basal rates are filled from the record;
     * in the first branch they are filled only by the template link.
     */
    private void initDataView() {
        ibtn_menu.setBackgroundResource(0);
        ibtn_menu.setImageResource(R.mipmap.icon_fh_jt);
        btn_right.setVisibility(View.VISIBLE);
        if (selectInsulinP.isInsulinPum == 0) {
            isShiYongMoBanVISIBLE();
        } else {
            btn_right.setText("编辑");
            isEdit = false;
            initBasalrate();
        }
        // Writes the 时间： label first, then appends the record date to it.
        tvDate.setText("时间：");
        tvDate.setText(tvDate.getText().toString() + StringUtils.getString(selectInsulinP.tvDate));
        xingming.setText(StringUtils.getString(selectInsulinP.patientInHospital.patientNumber.name));
        chuanghao.setText(StringUtils.getString(selectInsulinP.patientInHospital.bednumber));
        highdosebeforemeal_zao.setText(StringUtils.getString(selectInsulinP.beforeMorning));
        highdosebeforemeal_zhong.setText(StringUtils.getString(selectInsulinP.beforeNoon));
        highdosebeforemeal_wan.setText(StringUtils.getString(selectInsulinP.beforedinner));
        // A null supplement time shows as empty; otherwise MyTime.getSFTime formats its
        // millisecond value.
        a_shijian.setText(getTimeHM(selectInsulinP.supplementTime1));
        b_shijian.setText(getTimeHM(selectInsulinP.supplementTime2));
        c_shijian.setText(getTimeHM(selectInsulinP.supplementTime3));
        a_zhi.setText(StringUtils.getString(selectInsulinP.supplementValue1));
        b_zhi.setText(StringUtils.getString(selectInsulinP.supplementValue2));
        c_zhi.setText(StringUtils.getString(selectInsulinP.supplementValue3));
    }

    /**
     * Converts each stored baseRate string to display text through
     * InsulinPumpActivity.getStringasalrateB. The template link also calls this, to restore the
     * stored rates.
     */
    private void initBasalrate() {
        basalrate1.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate1));
        basalrate2.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate2));
        basalrate3.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate3));
        basalrate4.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate4));
        basalrate5.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate5));
        basalrate6.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate6));
        basalrate7.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate7));
        basalrate8.setText(InsulinPumpActivity.getStringasalrateB(selectInsulinP.baseRate8));
    }

    /**
     * Switches to save mode (保存) with editing enabled. The template link is shown only for an
     * unmatched record whose baseRate1 is non-null and non-empty.
     */
    private void isShiYongMoBanVISIBLE() {
        btn_right.setText("保存");
        isEdit = true;
        if (selectInsulinP.isInsulinPum == 0 &&
                selectInsulinP.baseRate1 != null && !selectInsulinP.baseRate1.equals("")) {
            shiyongmoban.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "" for a null time, so the view is cleared rather than showing a placeholder.
     */
    private String getTimeHM(Date t) {
        if (t == null) {
            return "";
        } else {
            return MyTime.getSFTime(t.getTime());
        }
    }

    private void initAvator() {
        iv_photo.setVisibility(View.INVISIBLE);
    }

    /**
     * One dialog layout holds three sections, and type shows exactly one of them: 0 is start hour,
     * end hour and rate; 1 is hour and minute; 2 is free text. Changes reach the TextView only
     * through the save button.
     */
    private void showDialog(final TextView v, String biaoti, final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(InsulinPumpDetailsActivity.this).create();
        final View dialogView = View.inflate(this, R.layout.dialog_insulinpump, null);
        LinearLayout jichulv = (LinearLayout) dialogView.findViewById(R.id.jichulv);
        LinearLayout edittext = (LinearLayout) dialogView.findViewById(R.id.edittext);
        LinearLayout edittext2 = (LinearLayout) dialogView.findViewById(R.id.edittext2);
        TextView biaotitext = (TextView) dialogView.findViewById(R.id.biaoti);
        final EditText edit1 = (EditText) dialogView.findViewById(R.id.edit1);
        final EditText edit2 = (EditText) dialogView.findViewById(R.id.edit2);
        final EditText edit3 = (EditText) dialogView.findViewById(R.id.edit3);
        final EditText edittextview = (EditText) dialogView.findViewById(R.id.edittextview);
        final EditText shi = (EditText) dialogView.findViewById(R.id.shi);
        final EditText fen = (EditText) dialogView.findViewById(R.id.fen);
        biaotitext.setText(biaoti);
        if (type == 0) {
            try {
                // Text such as "0时-3时/1.2u" becomes "0#3#1.2" after the replacements, then splits
                // into start hour, end hour and rate. Text with fewer than three parts throws
                // inside the try and is only logged, which can leave the fields partly filled.
                String str = v.getText().toString().replace("时-", "#").replace("时/", "#").replace("u", "");
                if (!str.equals("")) {
                    String[] sts = str.split("#");
                    edit1.setText(sts[0]);
                    edit2.setText(sts[1]);
                    edit3.setText(sts[2]);
                }
            } catch (Exception e) {
                LocalUtils.write(e);
            }
            jichulv.setVisibility(View.VISIBLE);
            edittext.setVisibility(View.GONE);
            edittext2.setVisibility(View.GONE);
        } else if (type == 1) {
            jichulv.setVisibility(View.GONE);
            edittext.setVisibility(View.GONE);
            edittext2.setVisibility(View.VISIBLE);
        } else {
            jichulv.setVisibility(View.GONE);
            edittext.setVisibility(View.VISIBLE);
            edittext2.setVisibility(View.GONE);
        }
        // setOnClickListener keeps only the last listener, so the anonymous listeners set just
        // below replace these.
        Button cancleBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        cancleBtn.setOnClickListener(this);
        Button saveBtn = (Button) dialogView.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (type == 0) {
                    v.setText(getInt(edit1) + "时-" + getInt(edit2) + "时/" + edit3.getText().toString() + "u");
                } else if (type == 1) {
                    // Zero-pads both parts: hour 7 and minute 5 give "07:05". saveData later
                    // appends ":00" to this.
                    v.setText(String.format("%02d:%02d", getInt(shi), getInt(fen)));
                } else {
                    v.setText(edittextview.getText().toString());
                }
                dialog.dismiss();
            }
        });
        // Start and end hours share the hour check, which allows up to 23 for shi and up to 24 for
        // the other fields; minutes are checked against 59.
        setOnEditListeningShi(shi);
        setOnEditListeningShi(edit1);
        setOnEditListeningShi(edit2);
        setOnEditListeningFen(fen);
        dialog.setView(dialogView);
        // Not cancelable, so only the two buttons close the dialog. The soft keyboard is forced
        // visible after show().
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Any parse failure, including empty text, yields 0: "" gives 0 and "12" gives 12.
     */
    private int getInt(TextView v) {
        int i = 0;
        try {
            i = Integer.parseInt(v.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Checks the input after every change and clears the field on a non-integer or an over-limit
     * value. Clearing fires this watcher again with "", and the early return on empty text stops
     * it from going further.
     */
    private void setOnEditListeningShi(final EditText ed) {
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.toString().equals("")) {
                    return;
                }
                try {
                    // A decimal like "3.5" fails parseInt, so it is cleared by the catch block
                    // below.
                    int posDot = Integer.parseInt(s.toString());
                    if (s.toString().contains(".")) {// 小数
                        ed.setText("");
                        ToastUtil.showToast("请输入0-23之间的整数");
                    } else if (posDot > (ed.getId() == R.id.shi ? 23 : 24)) {
                        ed.setText("");
                        ToastUtil.showToast("请输入0-23之间的整数");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ed.setText("");
                    ToastUtil.showToast("请输入0-23之间的整数");
                }
            }
        });
    }

    /**
     * The same clearing scheme as the hour check, with a limit of 59. For example, "60" is cleared
     * with a toast and "59" is kept.
     */
    private void setOnEditListeningFen(final EditText ed) {
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.toString().equals("")) {
                    return;
                }
                try {
                    int posDot = Integer.parseInt(s.toString());
                    if (s.toString().contains(".")) {// 小数
                        ed.setText("");
                        ToastUtil.showToast("请输入0-59之间的整数");
                    } else if (posDot > 59) {
                        ed.setText("");
                        ToastUtil.showToast("请输入0-59之间的整数");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ed.setText("");
                    ToastUtil.showToast("请输入0-59之间的整数");
                }
            }
        });
    }

    // 点击左右箭头，改变日期
    public String clickLeftMonth() {
        calendar.setTime(curDate);
        calendar.add(calendar.DATE, -1);
        curDate = calendar.getTime();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        calendar.setTime(curDate);
        calendar.add(calendar.DATE, 1);
        curDate = calendar.getTime();
        return getYearAndmonth();
    }

    /**
     * Reloads the fields from curDate and refreshes tvDate and mDate. The returned string takes
     * its month from MainActivity.monthText indexed by the zero-based month, and pads days below
     * 10 with a zero.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        updateDateDisplay();
        return mYear + "-" + MainActivity.monthText[mMonth] + "-"
                + (mDay < 10 ? "0" + mDay : mDay);
    }

    /**
     * Builds a zero-padded year-month-day string: mMonth 2 and mDay 5 give "-03-05". It then
     * copies the trimmed display into mDate.
     */
    private void updateDateDisplay() {
        String mMonthStr;
        String mDayStr;
        // 月
        if ((mMonth + 1) < 10) {
            mMonthStr = "0" + (mMonth + 1);
        } else {
            mMonthStr = String.valueOf(mMonth + 1);
        }
        // 日
        if ((mDay) < 10) {
            mDayStr = "0" + (mDay);
        } else {
            mDayStr = String.valueOf(mDay);
        }
        tvDate.setText(new StringBuffer().append(mYear).append("-")
                .append(mMonthStr).append("-").append(mDayStr));
        mDate = tvDate.getText().toString().trim();
    }

    /**
     * Resets the fields to today and refreshes the display.
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    /**
     * Same as setDateTime, but it leaves tvDate and mDate untouched.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Closes any picker that is still open before building a new one, so only one is shown at a
     * time. The title shows the one-based month.
     */
    private void showDatePicker() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText((mYear) + UIUtils.getString(R.string.year)
                + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay
                + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                // The picker's month is displayed without adding one, and the save handler
                // subtracts one from it, so the picker reports months one-based.
                int y = datePicker.getYear();
                int m = datePicker.getMonth();
                int d = datePicker.getDayOfMonth();

                tvTitle.setText((y) + UIUtils.getString(R.string.year) + m
                        + UIUtils.getString(R.string.month) + d
                        + UIUtils.getString(R.string.day));
            }
        });
        Button saveButton = (Button) view.findViewById(R.id.save_btn);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != datePicker) {
                    mYear = datePicker.getYear();
                    // Converts back to the zero-based month that updateDateDisplay expects.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // Syncs curDate to the picked day so the arrows continue from it, and only
                    // then fetches that day's data.
                    curDate.setTime(MyTime.getTime(mDate));
                    getSyncData();
                }
                mDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each arrow updates the date fields and then overwrites tvDate with the returned string
        // before fetching.
        switch (v.getId()) {
            case R.id.rl_date_left:
                tvDate.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.rl_date_right:
                tvDate.setText(clickRightMonth());
                getSyncData();
                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.btn_right:
                // The 保存 check must come first. In Edit mode the next check switches the text to
                // 保存, so with the order reversed a single click would switch modes and save at
                // once.
                if (btn_right.getText().toString().equals("保存")) {
                    saveData();
                }
                if (selectInsulinP != null) {
                    if (btn_right.getText().toString().equals("编辑")) {
                        isShiYongMoBanVISIBLE();
                    }
                }
                break;
            case R.id.shiyongmoban:
                initBasalrate();
                break;
            case R.id.rl_menu:
                finish();
                break;
            case R.id.iv_surgar_search:
                // Request code 400; onActivityResult reads the doctor and patient filters from the
                // result.
                Intent intent1 = new Intent(context, SearchActivity.class);
                intent1.putExtra("chatType", 1);
                startActivityForResult(intent1, 400);
                break;
            case R.id.ydsb_ble:
                // Request code 500; the device screen gets this record and returns hourly rates
                // and bolus values.
                Intent intent2 = new Intent(context, YDSBBleDataActivity.class);
                intent2.putExtra("insulinP", selectInsulinP);
                startActivityForResult(intent2, 500);
                break;
            case R.id.iv_photo:
                Intent it1 = new Intent();
                it1.setClass(InsulinPumpDetailsActivity.this, CenterActivity.class);
                InsulinPumpDetailsActivity.this.startActivity(it1);
                break;
        }
    }

    /**
     * Shows the progress bar and requests the ward data. The pump-record query is a separate
     * method.
     */
    private void getSyncData() {
        showProgressBar();
        insulinApi_searchInsulinAndBloodSugarByBranch();
    }

    /**
     * Queries pump records for mDate within the department and hospital from BaseApplication;
     * dealResult parses the reply and merges it.
     */
    private void getInsulinPumpApi_searchInsulinPumpByDate() {
        searchInsulinPumpByDateUrl = ReqUrl.insulinPumpApi_searchInsulinPumpByDate + "?searchDate="
                + mDate + "&ksid=" + BaseApplication.deptId + "&hospitalid=" + BaseApplication.hospitalid;
        LogUtil.e(searchInsulinPumpByDateUrl);
        sendGetData(searchInsulinPumpByDateUrl);
    }

    /**
     * The reply is parsed into listInsulinBeanData. Empty docName and patName leave both filters
     * blank.
     */
    private void insulinApi_searchInsulinAndBloodSugarByBranch() {
        getInsulinUrl = ReqUrl.ROOT_URL + "/Imgive/api/insulinApi_searchInsulinAndBloodSugarByBranch.action?ksid="
                + BaseApplication.deptId + "&searchDate=" + mDate + "&doctorStr=" + docName + "&patientStr=" + patName;
        LogUtil.e(getInsulinUrl);
        sendGetData(getInsulinUrl);
    }

    /**
     * Looks up a stored pump setup by patient uid. dealResult parses its semicolon-separated rates
     * and opens a new details screen.
     */
    private void insulinPumpApi_getInsulinPumpById(int patientid) {
        showProgressBar();
        getInsulinPumpById = ReqUrl.insulinPumpApi_getInsulinPumpById + "?patientid=" + patientid;
        LogUtil.e(getInsulinPumpById);
        sendGetData(getInsulinPumpById);
    }

    /**
     * Each supplement time is joined to the record date: date D and "07:05" give "D 07:05:00", and
     * an empty time sends an empty string. A non-empty id posts to the update URL, and anything
     * else posts to the edit URL.
     */
    private void saveData() {
        showProgressBar();
        String shijian1 = a_shijian.getText().toString().equals("") ? "" : selectInsulinP.tvDate + " " +
                a_shijian.getText().toString() + ":00";
        String shijian2 = b_shijian.getText().toString().equals("") ? "" : selectInsulinP.tvDate + " " +
                b_shijian.getText().toString() + ":00";
        String shijian3 = c_shijian.getText().toString().equals("") ? "" : selectInsulinP.tvDate + " " +
                c_shijian.getText().toString() + ":00";

        if (selectInsulinP.id != null && !selectInsulinP.id.equals("")) {
            editInsulinPump = ReqUrl.insulinPumpApi_updateInsulinPump;
        } else {
            editInsulinPump = ReqUrl.insulinPumpApi_editInsulinPump;
        }
        // The log line reads selectInsulinP.editDoctor.doctid, so editDoctor must be non-null
        // here, while the posted doctid comes from BaseApplication.useid.
        LogUtil.e(editInsulinPump + "?id=" + StringUtils.getString(selectInsulinP.id) + "&patientid=" + selectInsulinP.patientInHospital.patientNumber.uid + "&doctid=" +
                StringUtils.getString(selectInsulinP.editDoctor.doctid) + "&uhid=" + selectInsulinP.patientInHospital.patientNumber.uhid +
                "&baseRate1=" + basalrate1.getText().toString() + "&baseRate2=" + basalrate2.getText().toString() + "&baseRate3=" + basalrate3.getText().toString() +
                "&baseRate4=" + basalrate4.getText().toString() + "&baseRate5=" + basalrate5.getText().toString() + "&baseRate6=" + basalrate6.getText().toString() +
                "&baseRate7=" + basalrate7.getText().toString() + "&baseRate8=" + basalrate8.getText().toString() + "&beforeMorning=" + highdosebeforemeal_zao.getText().toString() +
                "&beforeNoon=" + highdosebeforemeal_zhong.getText().toString() + "&beforedinner=" + highdosebeforemeal_wan.getText().toString() + "&supplementTime1=" + shijian1 +
                "&supplementTime2=" + shijian2 + "&supplementTime3=" + shijian3 + "&supplementValue1=" + a_zhi.getText().toString() + "&supplementValue2=" + b_zhi.getText().toString() +
                "&supplementValue3=" + c_zhi.getText().toString());

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", StringUtils.getString(selectInsulinP.id));
        params.addBodyParameter("patientid", "" + selectInsulinP.patientInHospital.patientNumber.uid);
        params.addBodyParameter("doctid", StringUtils.getString(BaseApplication.useid));
        params.addBodyParameter("uhid", selectInsulinP.patientInHospital.patientNumber.uhid);
        // Strips the units from the display text: "0时-3时/1.2u" is sent as "0-3/1.2".
        params.addBodyParameter("baseRate1", basalrate1.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate2", basalrate2.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate3", basalrate3.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate4", basalrate4.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate5", basalrate5.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate6", basalrate6.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate7", basalrate7.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("baseRate8", basalrate8.getText().toString().replace("u", "").replace("时", ""));
        params.addBodyParameter("beforeMorning", highdosebeforemeal_zao.getText().toString());
        params.addBodyParameter("beforeNoon", highdosebeforemeal_zhong.getText().toString());
        params.addBodyParameter("beforedinner", highdosebeforemeal_wan.getText().toString());
        params.addBodyParameter("supplementTime1", shijian1);
        params.addBodyParameter("supplementTime2", shijian2);
        params.addBodyParameter("supplementTime3", shijian3);
        params.addBodyParameter("supplementValue1", a_zhi.getText().toString());
        params.addBodyParameter("supplementValue2", b_zhi.getText().toString());
        params.addBodyParameter("supplementValue3", c_zhi.getText().toString());
        // The record date combined with the current time as formatted by MyTime.getSFMTime.
        params.addBodyParameter("editTime", selectInsulinP.tvDate + " " +
                MyTime.getSFMTime(MyTime.getTime()));
        // dealResult recognises the reply by its URL matching editInsulinPump.
        sendPostData(editInsulinPump, params);
    }

    /**
     * Message codes for the handler. RefreshAdapter_Hint and SearchInsulinPumpByDate_Hint cause no
     * action in handleMessage.
     */
    private final int RefreshAdapter_Hint = 1001;
    private final int SearchInsulinPumpByDate_Hint = 1002;
    private final int SAVE_OK = 1003;
    private final int SAVE_NO = 1004;
    /**
     * Created without a Looper argument during activity construction, so it runs on the main
     * thread. Replies from dealResult post here before touching the UI.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RefreshAdapter_Hint:
                    break;
                case SearchInsulinPumpByDate_Hint:
                    break;
                case SAVE_OK:// 保存完成
                    dissmissProgressBar();
                    ToastUtil.showToast("保存成功");
                    // After a successful save, the details screen closes.
                    finish();
                    break;
                case SAVE_NO:// 保存完成但有问题
                    dissmissProgressBar();
                    // Shows the server's message, or an empty toast through StringUtils.getString
                    // if the message is null.
                    ToastUtil.showToast(StringUtils.getString((String) msg.obj));
                    break;
            }
        }
    };

    /**
     * Routes each reply by exact URL equality with the stored request strings; a reply that
     * matches none of them is ignored.
     */
    @Override
    public void dealResult(String requestTag, int status, String message,
                           String response, String url) {
        if (url.equals(searchInsulinPumpByDateUrl)) {
            // Dates in the reply are parsed with the pattern "MMM dd, yyyy h:mm:ss a".
            Gson gson = new GsonBuilder()
                    .setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            List<InsulinPumpApi_searchInsulinPumpByDateBean> tempListInsulinPump = new ArrayList<>();
            tempListInsulinPump = gson.fromJson(response,
                    new TypeToken<ArrayList<InsulinPumpApi_searchInsulinPumpByDateBean>>() {
                    }.getType());
            listInsulinPump.clear();
            // Gson gives null for an empty body, and in that case the list stays empty.
            if (tempListInsulinPump != null) {
                listInsulinPump.addAll(tempListInsulinPump);
            }
            // Merges with whatever ward data is currently held in listInsulinBeanData.
            parseData();
        } else if (url.equals(getInsulinUrl)) {
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            List<InsulinBeanData> tempListInsulinPump = new ArrayList<>();
            tempListInsulinPump = gson.fromJson(response, new TypeToken<ArrayList<InsulinBeanData>>() {
            }.getType());
            listInsulinBeanData.clear();
            if (tempListInsulinPump != null) {
                listInsulinBeanData.addAll(tempListInsulinPump);
            }
            handler.sendEmptyMessage(SearchInsulinPumpByDate_Hint);
        } else if (url.equals(getInsulinPumpById)) {
            dissmissProgressBar();
            InsulinPumpApi_searchInsulinPumpByDateBean sb = new InsulinPumpApi_searchInsulinPumpByDateBean();
            if (status == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "baseRates" is a semicolon-separated string. Fewer than eight parts leave
                    // the later slots null. More than eight parts raise an index exception, which
                    // the JSONException catch does not cover.
                    String baseRate = jsonObject.getString("baseRates");
                    String[] rates = baseRate.split(";");
                    String[] baseRates = new String[8];
                    for (int i = 0; i < rates.length; i++) {
                        baseRates[i] = rates[i];
                    }
                    sb.baseRate1 = baseRates[(0)];
                    sb.baseRate2 = baseRates[(1)];
                    sb.baseRate3 = baseRates[(2)];
                    sb.baseRate4 = baseRates[(3)];
                    sb.baseRate5 = baseRates[(4)];
                    sb.baseRate6 = baseRates[(5)];
                    sb.baseRate7 = baseRates[(6)];
                    sb.baseRate8 = baseRates[(7)];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On status 1 the new screen gets the parsed rates, even when JSON parsing failed
                // and the rates are empty. On any other status it is started without the extra.
                startActivitys(sb);
            } else {
                startActivitys(null);
            }
        } else if (url.equals(editInsulinPump)) {
            if (status == 1) {
                handler.sendEmptyMessage(SAVE_OK);
            } else {
                Message m = handler.obtainMessage();
                m.obj = message;
                m.what = SAVE_NO;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Wraps each ward row as an unmatched entry (0). The first pump record whose patient uid
     * matches sets the entry to 1 and copies its values through setInsulinPump. Pump records
     * without patientInHospital or patientNumber are skipped.
     */
    private void parseData() {
        listAdapter.clear();

        for (InsulinBeanData beanData : listInsulinBeanData) {
            InsulinPumpApi_searchInsulinPumpByDateBean sb = new InsulinPumpApi_searchInsulinPumpByDateBean(beanData);
            sb.isInsulinPum = 0;
            for (InsulinPumpApi_searchInsulinPumpByDateBean sbb : listInsulinPump) {
                if (sbb.patientInHospital != null && sbb.patientInHospital.patientNumber != null) {
                    if (beanData.uid == sbb.patientInHospital.patientNumber.uid) {
                        sb.isInsulinPum = 1;
                        sb.setInsulinPump(sbb);
                        break;
                    }
                }
            }
            listAdapter.add(sb);
        }

        // Compares bed numbers as integers, not as text. A bed that is null or non-numeric counts
        // as -1 and sorts first, so beds "12", "3" and "A" come out in the order A, 3, 12.
        Comparator comp = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                InsulinPumpApi_searchInsulinPumpByDateBean a = (InsulinPumpApi_searchInsulinPumpByDateBean) lhs;
                InsulinPumpApi_searchInsulinPumpByDateBean b = (InsulinPumpApi_searchInsulinPumpByDateBean) rhs;
                int bedA = -1;
                int bedB = -1;
                try {
                    bedA = Integer.parseInt(StringUtils.getString(a.patientInHospital.bednumber.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bedB = Integer.parseInt(StringUtils.getString(b.patientInHospital.bednumber.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bedA == bedB) {
                    return 0;
                } else if (bedA > bedB) {
                    return 1;
                }
                return -1;
            }
        };
        Collections.sort(listAdapter, comp);
        // Clears the search filters after each merge, so the next fetch is unfiltered unless a new
        // search sets them again.
        docName = "";
        patName = "";
        handler.sendEmptyMessage(RefreshAdapter_Hint);
    }

    private void dissmissProgressBar() {
        // Only hides the bar if it is actually shown.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared title popup when the screen pauses.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the doctor and patient filters, clears the ward data, and fetches again with
        // those filters.
        if (requestCode == 400 && data != null) {
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            listInsulinBeanData.clear();
            setAdapterOrNotify();
            getSyncData();
        } else if (requestCode == 500 && data != null) {
            // Expects a JiChuLv list under "list" and three bolus strings under "zao", "zhong" and
            // "wan".
            initJclAndDjl((List<JiChuLv>) data.getSerializableExtra("list"), data.getStringExtra("zao"),
                    data.getStringExtra("zhong"), data.getStringExtra("wan"));
        }
    }

    public void setAdapterOrNotify() {
    }

    /**
     * Works only with exactly 24 hourly readings; any other count, or null, leaves every field
     * untouched. Each group of three hours is averaged into one segment: 1.0, 1.1 and 1.3 sum to
     * 3.4, giving an average of about 1.133. Float.parseFloat throws on a non-numeric zhi, and
     * nothing here catches it.
     */
    private void initJclAndDjl(List<JiChuLv> list, String zao, String zhong, String wan) {
        if (list == null || list.size() != 24) {
            return;
        }
        List<String> segmentRates = new ArrayList<>();
        float sum = 0;
        for (int i = 1; i <= 24; i++) {
            sum += Float.parseFloat(list.get(i - 1).zhi);
            if (i % 3 == 0) {
                sum = sum / 3;
                // Passes the average to changeNumberTypeFLOOR with 1 as the second argument and
                // appends "u", matching the display form the basal dialog parses.
                segmentRates.add(StringUtils.changeNumberTypeFLOOR(sum, 1) + "u");
                sum = 0;
            }
        }
        if (segmentRates.size() == 8) {
            // The segment labels use the same "h时-h时/" form that showDialog and saveData split
            // apart.
            basalrate1.setText("0时-3时/" + segmentRates.get(0));
            basalrate2.setText("3时-6时/" + segmentRates.get(1));
            basalrate3.setText("6时-9时/" + segmentRates.get(2));
            basalrate4.setText("9时-12时/" + segmentRates.get(3));
            basalrate5.setText("12时-15时/" + segmentRates.get(4));
            basalrate6.setText("15时-18时/" + segmentRates.get(5));
            basalrate7.setText("18时-21时/" + segmentRates.get(6));
            basalrate8.setText("21时-24时/" + segmentRates.get(7));
        }

        // A null bolus string shows as empty.
        highdosebeforemeal_zao.setText(StringUtils.getString(zao));
        highdosebeforemeal_zhong.setText(StringUtils.getString(zhong));
        highdosebeforemeal_wan.setText(StringUtils.getString(wan));
    }

    /**
     * Opens another instance of this screen on top of the current one, with the given record as
     * "insulinP" when it is non-null.
     */
    private void startActivitys(InsulinPumpApi_searchInsulinPumpByDateBean sb) {
        Intent intent = new Intent(InsulinPumpDetailsActivity.this, InsulinPumpDetailsActivity.class);
        if (sb != null) {
            intent.putExtra("insulinP", sb);
        }
        startActivity(intent);
    }

    /**
     * Row view holder; xUtils injects its fields from an inflated adapter_insulinpump row.
     */
    private class Holder {

        public Holder(View convertView) {
            x.view().inject(this, convertView);
        }

        @ViewInject(R.id.num)
        TextView bednumber;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.basalrate1)
        TextView basalrate1;
        @ViewInject(R.id.basalrate2)
        TextView basalrate2;
        @ViewInject(R.id.basalrate3)
        TextView basalrate3;
        @ViewInject(R.id.basalrate4)
        TextView basalrate4;
        @ViewInject(R.id.basalrate5)
        TextView basalrate5;
        @ViewInject(R.id.basalrate6)
        TextView basalrate6;
        @ViewInject(R.id.basalrate7)
        TextView basalrate7;
        @ViewInject(R.id.basalrate8)
        TextView basalrate8;
        @ViewInject(R.id.zao)
        TextView zao;
        @ViewInject(R.id.zhong)
        TextView zhong;
        @ViewInject(R.id.wan)
        TextView wan;
        @ViewInject(R.id.supplement1)
        TextView supplement1;
        @ViewInject(R.id.supplement2)
        TextView supplement2;
        @ViewInject(R.id.supplement3)
        TextView supplement3;
    }

    /**
     * Shows listAdapter rows in the order parseData sorted them; item ids are row positions.
     */
    private class MListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAdapter.size();
        }

        @Override
        public Object getItem(int position) {
            return listAdapter.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder selectHolder;
            // Inflates a row and its holder only when there is no view to recycle; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_insulinpump, null);
                selectHolder = new Holder(convertView);
                convertView.setTag(selectHolder);
            } else {
                selectHolder = (Holder) convertView.getTag();
            }
            final InsulinPumpApi_searchInsulinPumpByDateBean bean = listAdapter
                    .get(position);
            selectHolder.name
                    .setText(StringUtils.getString(bean.patientInHospital.patientNumber.name));
            selectHolder.bednumber.setText(StringUtils
                    .getString(bean.patientInHospital.bednumber));

            selectHolder.basalrate1.setText(StringUtils.getString(bean.baseRate1));
            selectHolder.basalrate2.setText(StringUtils.getString(bean.baseRate2));
            selectHolder.basalrate3.setText(StringUtils.getString(bean.baseRate3));
            selectHolder.basalrate4.setText(StringUtils.getString(bean.baseRate4));
            selectHolder.basalrate5.setText(StringUtils.getString(bean.baseRate5));
            selectHolder.basalrate6.setText(StringUtils.getString(bean.baseRate6));
            selectHolder.basalrate7.setText(StringUtils.getString(bean.baseRate7));
            selectHolder.basalrate8.setText(StringUtils.getString(bean.baseRate8));
            selectHolder.zao.setText(StringUtils.getString(bean.beforeMorning));
            selectHolder.zhong.setText(StringUtils.getString(bean.beforeNoon));
            selectHolder.wan.setText(StringUtils.getString(bean.beforedinner));
            // These three are set once and then overwritten by the time checks below.
            selectHolder.supplement1.setText(StringUtils.getString(bean.beforedinner));
            selectHolder.supplement2.setText(StringUtils.getString(bean.beforedinner));
            selectHolder.supplement3.setText(StringUtils.getString(bean.beforedinner));
            // Shows "time(value)", with the time formatted by DateTimeUtils.formatTime; a null
            // time clears the cell.
            if (bean.supplementTime1 != null) {
                selectHolder.supplement1.setText(DateTimeUtils.formatTime(bean.supplementTime1.getTime()) +
                        "(" + StringUtils.getString(bean.supplementValue1) + ")");
            } else {
                selectHolder.supplement1.setText("");
            }
            if (bean.supplementTime2 != null) {
                selectHolder.supplement2.setText(DateTimeUtils.formatTime(bean.supplementTime2.getTime()) +
                        "(" + StringUtils.getString(bean.supplementValue2) + ")");
            } else {
                selectHolder.supplement2.setText("");
            }
            if (bean.supplementTime3 != null) {
                selectHolder.supplement3.setText(DateTimeUtils.formatTime(bean.supplementTime3.getTime()) +
                        "(" + StringUtils.getString(bean.supplementValue3) + ")");
            } else {
                selectHolder.supplement3.setText("");
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unmatched patient first fetches the stored setup by uid, and the reply
                    // opens the details screen. A matched patient opens the details screen
                    // directly with this entry.
                    if (bean.isInsulinPum == 0) {
                        insulinPumpApi_getInsulinPumpById(bean.patientInHospital.patientNumber.uid);
                    } else {
                        startActivitys(bean);
                    }
                }
            });
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

}
