/*
 * Lets the user fill in a list of search fields passed in as JSON, and returns the filled-in list
 * as JSON. The list backs a one-column RecyclerView in which each row shows a label plus an
 * EditText, or, for type 2, a TextView that opens a date-picker dialog. Text watchers copy every
 * edit back into the row's bean, so the shared list always holds the current values. The confirm
 * button serializes that list into the result Intent under the same key with result code 200, and
 * also stores 200 under "pinggu" in SharedPreferences.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: CommonSearchActivity
 * @Description: 搜索界面
 */
public class CommonSearchActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    /**
     * Key for both the incoming JSON extra and the returned one.
     */
    public final static String jsonSearch = "jsonSearch";
    /**
     * Shared by the adapter, by the watchers that write into its beans and by the confirm button
     * that serializes it.
     */
    private List<SearchBean> listS = new ArrayList<SearchBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search);
        x.view().inject(this);
        initTitle();
        setDateTime();
        initAdapter();
    }

    protected void initTitle() {
        tv_title_name.setText("搜索");
        btn_right.setText("确定");
        btn_right.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    private void initAdapter() {
        // Cleared so the list holds only what this Intent carries; without the extra, or with JSON
        // that parses to null, no rows are shown.
        listS.clear();
        if (getIntent() != null && getIntent().hasExtra(jsonSearch)) {
            String json = getIntent().getStringExtra(jsonSearch);
            Type listType = new TypeToken<ArrayList<SearchBean>>() {
            }.getType();
            List<SearchBean> ls = new Gson().fromJson(json, listType);
            if (ls != null) {
                listS.addAll(ls);
            }
        }
        MyTitleRecyclerView myRecyclerView = new MyTitleRecyclerView();
        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerview.setAdapter(myRecyclerView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                Intent intent = new Intent();
                // The watchers have already stored every edit in listS, so its JSON is the answer;
                // setResult comes before finish so the caller receives it.
                intent.putExtra(jsonSearch, new Gson().toJson(listS));
                SharedPreferencesUtils.setParam(this, "pinggu", 200);
                setResult(200, intent);
                finish();
                break;

            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The date is captured once in onCreate, and every picker starts from it rather than from the
     * row's current value.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mDate;

    /**
     * @Title: setDateTime
     * @Description: 获取到当前系统时间
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        mMonth = c.get(Calendar.MONTH);// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    }

    private void showDatePicker(final TextView txt) {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(CommonSearchActivity.this, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Calendar.MONTH counts from 0, hence the +1 in this first title.
        tvTitle.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日");
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int y = datePicker.getYear();
                int mo = datePicker.getMonth();
                int d = datePicker.getDayOfMonth();
                tvTitle.setText(y + "年" + mo + "月" + d + "日");
            }
        });

        Button take_photo_btn = (Button) view.findViewById(R.id.save_btn);
        Button pick_photo_btn = (Button) view.findViewById(R.id.cancel_btn);
        take_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting txt's text fires the watcher from addTextChangedListener, and that
                // watcher is what stores the date in the row's bean.
                txt.setText(tvTitle.getText().toString());
                mDialog.dismiss();
            }
        });
        pick_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }


    /**
     * Rows are recycled, so the watcher from an earlier binding, kept in the view's tag, is
     * removed first; otherwise this row's text would overwrite the old row's bean. The text is set
     * before the new watcher is attached, so binding itself writes nothing back, and a null value
     * shows as empty.
     */
    private void addTextChangedListener(final SearchBean searchBean, final TextView txt) {
        if (txt.getTag() instanceof TextWatcher) {
            txt.removeTextChangedListener((TextWatcher) txt.getTag());
        }
        txt.setText(searchBean.value);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Turns the picker's year and month markers into dashes and drops the day marker,
                // so Y年M月D日 becomes Y-M-D; typed text is only trimmed.
                searchBean.value = txt.getText().toString().replace("年", "-")
                        .replace("月", "-")
                        .replace("日", "").trim();
            }
        };
        // The tag holds the watcher so the next binding of this view can find it and remove it.
        txt.setTag(watcher);
        txt.addTextChangedListener(watcher);
    }

    public static class SearchBean {
        public String name;
        public String hintName;
        public String value;
        /**
         * Only 2 is tested: it selects the date TextView, and any other value gets the EditText.
         */
        public int type;//1 edit 2 textview

        public SearchBean(String name, String hintName, int type) {
            this.name = name;
            this.hintName = hintName;
            this.type = type;
        }
    }

    class MyTitleRecyclerView extends RecyclerView.Adapter<HolderView> {
        @Override
        public HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(CommonSearchActivity.this, R.layout.adapter_search_textview, null);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(final HolderView holder, int i) {
            final SearchBean searchBean = listS.get(i);
            holder.tv_doctor.setText(searchBean.name);
            holder.et_doc_name.setHint(searchBean.hintName);
            holder.tv_doc_name.setHint(searchBean.hintName);
            // A recycled holder may have shown the other row type, so both views' visibility and
            // the TextView's click listener are reset on every bind; the empty listener replaces a
            // date-picker listener left over from a type-2 row.
            if (searchBean.type == 2) {
                holder.et_doc_name.setVisibility(View.GONE);
                holder.tv_doc_name.setVisibility(View.VISIBLE);
                holder.tv_doc_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker(holder.tv_doc_name);
                    }
                });
            } else {
                holder.et_doc_name.setVisibility(View.VISIBLE);
                holder.tv_doc_name.setVisibility(View.GONE);
                holder.tv_doc_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // Both views get a watcher tied to the same bean and start with the same value; only
            // the visible one can be edited.
            addTextChangedListener(searchBean, holder.et_doc_name);
            addTextChangedListener(searchBean, holder.tv_doc_name);
        }

        @Override
        public int getItemCount() {
            return listS.size();
        }
    }

    /**
     * Holds one row's label and its two alternative value views; each bind decides which of the
     * two is visible.
     */
    class HolderView extends RecyclerView.ViewHolder {

        TextView tv_doctor;
        EditText et_doc_name;
        TextView tv_doc_name;

        public HolderView(View itemView) {
            super(itemView);
            tv_doctor = (TextView) itemView.findViewById(R.id.tv_doctor);
            et_doc_name = (EditText) itemView.findViewById(R.id.et_doc_name);
            tv_doc_name = (TextView) itemView.findViewById(R.id.tv_doc_name);
        }

    }
}
