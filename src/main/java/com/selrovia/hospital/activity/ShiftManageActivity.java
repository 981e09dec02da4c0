/*
 * Records nursing shift handovers and shows the department's handover records for a chosen time
 * range. Two text fields hold the start and end times as "yyyy-MM-dd HH:mm" strings. Picking a
 * time in the dialog rewrites one field and then fetches the records in that range into dataList,
 * which backs the list adapter. The shift button builds a new record and sends it with the
 * inherited sendGetData; dealResult handles only the reply whose URL matches the one saved for
 * that request. Every status from either path goes through a Handler that hides the progress bar
 * and shows a toast. On a successful save the end time is stored under "shiftdate", and the next
 * onCreate uses it as the start time.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.ShiftBeanList;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker1;
import com.selrovia.hospital.picker.MyTimePicker1;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 交班管理
 */
public class ShiftManageActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set to this activity in onCreate and used for toasts, dialogs and row inflation.
     */
    private Context context;
    /**
     * At most one picker dialog is kept here, because showDatePicker dismisses any dialog still
     * showing before it builds a new one.
     */
    private AlertDialog mDialog;
    private MyDatePicker1 datePicker;
    private MyTimePicker1 timePicker;
    private TextView tvTitle;
	/**
	 * Working date and time fields: mMonth is 0-based like Calendar, the rest are as displayed.
	 * The save button writes them, and showDatePicker and updateDateDisplay read them.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
    private MyAdapter adapter;
    /**
     * Shared with MyAdapter, whose getView reads this list directly. parseJson and dealResult
     * replace its contents instead of appending.
     */
    private List<ShiftBeanList.ShiftBean> dataList;
    private int pageNum;
    private boolean addMore;
    /**
     * Built by saveShiftData and added as the only row by dealResult once the server accepts it.
     */
    private ShiftBeanList.ShiftBean addShiftBean;
    /**
     * dealResult compares each reply's URL against this to pick out the save reply.
     */
    private String saveShiftDataUrl;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.tv_bdate)
    private TextView tvBdate;
    @ViewInject(R.id.tv_edate)
    private TextView tvEdate;
    @ViewInject(R.id.btn_shift)
    private Button btnShift;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * Captured once in onCreate and never refreshed, so each picker opens at the activity's
     * creation time, not at the current time.
     */
    private Calendar c;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.btn_login_out)
    private Button btnLoginOut;
    /**
     * Runs on the thread that constructs the activity, the main thread, so the toasts and view
     * changes are allowed. Every message hides the progress bar first. Codes: 200 save accepted,
     * 300 unparsable reply, 400 request failed, 500 no network, 600 save rejected, 700 no records,
     * 800 fetch rejected.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 200:
                    Toast.makeText(context,"交班记录成功",Toast.LENGTH_SHORT).show();
                    // The saved end time is read back in onCreate as the next start time.
                    SharedPreferencesUtils.saveString(context,"shiftdate",tvEdate.getText().toString().trim());
                    break;
                case 300:
                    Toast.makeText(context,"获取数据格式有误",Toast.LENGTH_SHORT).show();
                    break;

                case 400:
                    Toast.makeText(context,"网络请求失败，请检查网络",Toast.LENGTH_SHORT).show();
                    break;

                case 500:
                    Toast.makeText(context,"没有可用的网络，请在网络正常的情况下重试",Toast.LENGTH_SHORT).show();
                    break;

                case 600:
                    Toast.makeText(context,"交班记录添加失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;

                case 700:
                    Toast.makeText(context,"当前没有更多内容了",Toast.LENGTH_SHORT).show();
                    break;

                case 800:
                    Toast.makeText(context,"获取交班记录失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_shift_manage);
        // Must run after setContentView and before any @ViewInject field is used; until then those
        // fields are null.
        x.view().inject(this);
        context = this;
        tv_top_title.setText("交班管理");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tvBdate.setOnClickListener(this);
        tvEdate.setOnClickListener(this);
        btnShift.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        c = Calendar.getInstance();
		// Both fields start at the same current time. The start field is then overwritten if an
		// earlier handover saved an end time.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH); 
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
        updateDateDisplay(1);
        updateDateDisplay(2);
        initAvator();
        // the previous shift's end time becomes this shift's start time
        String shiftDate = SharedPreferencesUtils.getString(context,"shiftdate","");
        if(!TextUtils.isEmpty(shiftDate)){
            tvBdate.setText(shiftDate);
        }
        // Created last in onCreate. Nothing fills it until the user picks a time or saves, so it
        // is non-null by then.
        dataList = new ArrayList<ShiftBeanList.ShiftBean>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the drop-down menu so it does not stay attached while the screen is in the
        // background.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }


    private void initAvator(){
        // Role "1" gets the nurse placeholder as the background. A non-empty imagUrl is then
        // loaded into the same view by the inherited imageLoader.
        if("1".equals(BaseApplication.roled)){
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }

        if(!TextUtils.isEmpty(BaseApplication.imagUrl)){
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;

            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;

            case R.id.tv_bdate:
				// Resets from c instead of parsing the field's current text, so reopening the
				// picker does not start at the previously chosen time.
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH); 
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
				showDatePicker(1);
                break;

            case R.id.tv_edate:
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);
                showDatePicker(2);
                break;

            case R.id.btn_shift:
                String beginTime = tvBdate.getText().toString().trim();
                String endTime = tvEdate.getText().toString().trim();
                // Both fields must be non-empty, and the start must not be later than the end;
                // equal times pass. Only then is a record saved.
                if(!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
                    if(MyTime.getTimeByStr(beginTime) > MyTime.getTimeByStr(endTime)){
                        Toast.makeText(context,"交班时间不能晚于接班时间",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    saveShiftData(beginTime,endTime);
                }else{
                    Toast.makeText(context,"接班或交班时间不能为空",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_login_out:
                // Logout closes every activity AppManager tracks, clears chatMap, opens
                // SplashActivity and finishes this screen.
                AppManager.getInstance().killAllActivity();
                BaseApplication.chatMap.clear();
                startActivity(new Intent(context,SplashActivity.class));
                finish();
                BaseApplication.serviceFlag = true;
                break;
        }
    }

    /**
     * Sends the department id and both range bounds in seconds (milliseconds divided by 1000, e.g.
     * 3,600,000 becomes 3600), after the same checks as the shift button.
     */
    private void getShiftData(){
        String beginTime = tvBdate.getText().toString().trim();
        String endTime = tvEdate.getText().toString().trim();
        if(!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
            if(MyTime.getTimeByStr(beginTime) > MyTime.getTimeByStr(endTime)){
                Toast.makeText(context,"交班时间不能晚于接班时间",Toast.LENGTH_SHORT).show();
                return;
            }

            if(WifiUtils.isNetConnected(context)){
                progressBar.setVisibility(View.VISIBLE);
                String url = "http://api.hospital.example/index.php?app=c&checkcode=ylt" + "&method=getShiftWorkRecord&ksid=" + BaseApplication.deptId + "&time01=" + MyTime.getTimeByStr(beginTime) / 1000 + "&time02=" + MyTime.getTimeByStr(endTime) / 1000;
                LogUtil.i("url="+url);
                new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String arg0) {
                        try {
                            // Expected reply: a top-level "result" that holds "status" (with
                            // "code") and "data". Code 1 is success, an empty "data" string means
                            // no records, and any other code means failure.
                            JSONObject jsonObject = new JSONObject(arg0);
                            String result = jsonObject.getString("result");
                            JSONObject statusObj = new JSONObject(result);
                            JSONObject status = new JSONObject(statusObj.getString("status"));
                            int code = status.getInt("code");
                            String data = new JSONObject(result).getString("data");
                            if (1 == code) {
                                if("".equals(data)){
                                    handler.sendEmptyMessage(700);
                                }else{
                                    // The whole "result" text, not just "data", is handed to Gson,
                                    // which maps it onto ShiftBeanList.
                                    parseJson(result);
                                }
                                return;
                            } else {
                                handler.sendEmptyMessage(800);
                            }
                        } catch (Exception e) {
                            // Also catches exceptions thrown inside parseJson, such as a Gson
                            // mapping failure, so those show the format-error toast too.
                            handler.sendEmptyMessage(300);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        // Any transport error gets one generic toast. onCancelled and onFinished
                        // take no action.
                        handler.sendEmptyMessage(400);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {}

                    @Override
                    public void onFinished() {}
                });
            }else{
                handler.sendEmptyMessage(500);
            }
        }else{
            Toast.makeText(context,"接班或交班时间不能为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from onSuccess. It hides the progress bar itself because no Handler message is
     * sent on this path.
     */
    private void parseJson(String result){
        ShiftBeanList shiftBeanList = new Gson().fromJson(result, ShiftBeanList.class);
        progressBar.setVisibility(View.GONE);
        // A null or empty data list leaves the rows already shown in place and reports "no more
        // content" (700).
        if(shiftBeanList.data != null && shiftBeanList.data.size()>0){
            dataList.clear();
            dataList.addAll(shiftBeanList.data);
            setAdapterOrNotify();
        }else{
            handler.sendEmptyMessage(700);
        }
    }

    /**
     * Creates the adapter on first use with dataList. Later calls only notify, because the rows
     * read the same list instance.
     */
    private void setAdapterOrNotify(){
        if(adapter == null){
            adapter = new MyAdapter(dataList);
            listview.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * type 1 edits the start field and type 2 the end field; the value is passed unchanged to
     * updateDateDisplay on save.
     */
    private void showDatePicker(final int type){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View contentView = View.inflate(context, R.layout.dialog_datetime_picker, null);
        datePicker = (MyDatePicker1)contentView.findViewById(R.id.datepicker);
        timePicker = (MyTimePicker1)contentView.findViewById(R.id.timepicker);
        tvTitle = (TextView)contentView.findViewById(R.id.tv_title);
        // Title preview from the working fields, padded to two digits. Example: mMonth 2, mDay 5,
        // mHour 9, mMinute 7 gives "-03-05 09:07" after the year.
        StringBuilder sbDate = new StringBuilder();
        sbDate.append(mYear).append("-");
        if(mMonth+1 < 10){
            sbDate.append("0"+(mMonth+1));
        }else{
            sbDate.append(mMonth+1);
        }
        sbDate.append("-");
        if(mDay < 10){
            sbDate.append("0"+mDay);
        }else{
            sbDate.append(mDay);
        }
        sbDate.append(" ");
        if(mHour < 10){
            sbDate.append("0"+mHour);
        }else{
            sbDate.append(mHour);
        }
        sbDate.append(":");
        if(mMinute < 10){
            sbDate.append("0"+mMinute);
        }else{
            sbDate.append(mMinute);
        }
        tvTitle.setText(sbDate.toString());
        // Updates the title live while scrolling. The month is appended as returned, without +1,
        // because picker months already run from 1. The time-picker listener below repeats this
        // format, so a format change must be made in both.
        datePicker.setOnSelectingListener(new MyDatePicker1.OnSelectingListener() {
            public void selected(boolean selected) {
                int year = datePicker.getYear();  
                int month = datePicker.getMonth();  
                int dayOfMouth = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                StringBuilder sb = new StringBuilder();
                sb.append(year).append("-");
                if(month < 10){
                    sb.append("0"+month);
                }else{
                    sb.append(month);
                }
                sb.append("-");
                if(dayOfMouth < 10){
                    sb.append("0"+dayOfMouth);
                }else{
                    sb.append(dayOfMouth);
                }
                sb.append(" ");
                if(hour < 10){
                    sb.append("0"+hour);
                }else{
                    sb.append(hour);
                }
                sb.append(":");
                if(minute < 10){
                    sb.append("0"+minute);
                }else{
                    sb.append(minute);
                }
                tvTitle.setText(sb.toString());
            }
        });
        timePicker.setOnSelectingListener(new MyTimePicker1.OnSelectingListener() {
            public void selected(boolean selected) {
                int year = datePicker.getYear();  
                int month = datePicker.getMonth();  
                int dayOfMouth = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                StringBuilder sb = new StringBuilder();
                sb.append(year).append("-");
                if(month < 10){
                    sb.append("0"+month);
                }else{
                    sb.append(month);
                }
                sb.append("-");
                if(dayOfMouth < 10){
                    sb.append("0"+dayOfMouth);
                }else{
                    sb.append(dayOfMouth);
                }
                sb.append(" ");
                if(hour < 10){
                    sb.append("0"+hour);
                }else{
                    sb.append(hour);
                }
                sb.append(":");
                if(minute < 10){
                    sb.append("0"+minute);
                }else{
                    sb.append(minute);
                }
                tvTitle.setText(sb.toString());
            }
        });
        Button saveButton = (Button) contentView.findViewById(R.id.save_btn);
        Button cancleButton = (Button) contentView.findViewById(R.id.cancel_btn);
        // Copies the pickers into the working fields, rewrites the chosen text field, then checks
        // the range and fetches. This check returns early, so a reversed range shows one toast
        // instead of two.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(datePicker != null && timePicker != null){
                    mYear = datePicker.getYear();
					// picker months are 1-based, Calendar months 0-based
					mMonth = datePicker.getMonth()-1;
					mDay = datePicker.getDayOfMonth();
					mHour = timePicker.getCurrentHour();
					mMinute = timePicker.getCurrentMinute();
                    updateDateDisplay(type);
                }
                // Dismisses even if the pickers were not found, so the dialog never stays open
                // after save.
                mDialog.dismiss();
                String beginTime = tvBdate.getText().toString().trim();
                String endTime = tvEdate.getText().toString().trim();
                if(MyTime.getTimeByStr(beginTime) > MyTime.getTimeByStr(endTime)){
                    Toast.makeText(context,"交班时间不能晚于接班时间",Toast.LENGTH_SHORT).show();
                    return;
                }

                getShiftData();
            }
        });
        
        // Cancel leaves both text fields unchanged. Only the working fields stay reset from c.
        cancleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        contentView.setBackgroundColor(Color.WHITE);
        // Zero spacing lets the white picker layout fill the dialog edge to edge.
        mDialog.setView(contentView, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * Writes "yyyy-MM-dd HH:mm" with zero padding and adds 1 to the 0-based mMonth. The save and
     * fetch paths parse this text with MyTime.getTimeByStr. Types other than 1 and 2 format the
     * string but write nothing.
     */
    private void updateDateDisplay(int type){
        StringBuilder sbDate = new StringBuilder();
        sbDate.append(mYear).append("-");
        if(mMonth+1 < 10){
            sbDate.append("0"+(mMonth+1));
        }else{
            sbDate.append(mMonth+1);
        }
        sbDate.append("-");
        if(mDay < 10){
            sbDate.append("0"+mDay);
        }else{
            sbDate.append(mDay);
        }
        sbDate.append(" ");
        if(mHour < 10){
            sbDate.append("0"+mHour);
        }else{
            sbDate.append(mHour);
        }
        sbDate.append(":");
        if(mMinute < 10){
            sbDate.append("0"+mMinute);
        }else{
            sbDate.append(mMinute);
        }
        if(type == 1){
            tvBdate.setText(sbDate.toString());
        }else if(type == 2){
            tvEdate.setText(sbDate.toString());
        }
    }

    /**
     * Only hospital, department, dmid and the two times in seconds go into the request URL.
     * addtime and personid stay on the local record that dealResult shows.
     */
    private void saveShiftData(String beginTime, String endTime){
        ShiftBeanList shiftBeanList = new ShiftBeanList();
        addShiftBean = shiftBeanList.new ShiftBean();
        addShiftBean.hospitalid = BaseApplication.hospitalid;
        addShiftBean.ksid = BaseApplication.deptId;
        addShiftBean.personid = BaseApplication.dmid;
        addShiftBean.addtime = MyTime.getTime();
        addShiftBean.time01 = MyTime.getTimeByStr(beginTime)/1000;
        addShiftBean.time02 = MyTime.getTimeByStr(endTime)/1000;
        addShiftBean.hospitalid = BaseApplication.hospitalid;
        progressBar.setVisibility(View.VISIBLE);
        // Kept in a field so dealResult can recognise this request's reply among others it
        // receives.
        saveShiftDataUrl = "http://api.hospital.example/index.php?app=c&checkcode=ylt" + "&method=addShiftWorkRecord&hospitalid=" + BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId + "&id=" + BaseApplication.dmid + "&time01=" + addShiftBean.time01 + "&time02=" + addShiftBean.time02;
        sendGetData(saveShiftDataUrl);
    }

    /**
     * Ignores replies for other URLs. On code 1, "data" is read as the record's bloodnum. Example:
     * "12" shows one row with 12. A non-numeric "data" sets bloodnum to 0 and leaves the list
     * unchanged, because parseInt throws before clear runs.
     */
    @Override
    public void dealResult(String action, int code, String message, String data,String stringUrl) {
        super.dealResult(action, code, message, data,stringUrl);
        if(!saveShiftDataUrl.equals(stringUrl)){
            return;
        }
        if(1 == code) {
            handler.sendEmptyMessage(200);
            try{
                addShiftBean.bloodnum = Integer.parseInt(data);
                dataList.clear();
                dataList.add(addShiftBean);
                setAdapterOrNotify();
            }catch (Exception e){
                addShiftBean.bloodnum = 0;
            }
        }else{
            handler.sendEmptyMessage(600);
        }
    }

    @Override
    public void dismissProgressBar() {
        // Also hides this screen's own progress bar, in addition to whatever the base class hides.
        super.dismissProgressBar();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reuses convertView and keeps the ViewHolder in its tag, so each row view is inflated and
     * injected only once.
     */
    private class MyAdapter extends ListViewBaseAdapter{

        public MyAdapter(List list) {
            super(list);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_shift_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Times are stored in seconds. Values under 1000 are treated as unset and shown blank;
            // others are multiplied by 1000L into milliseconds, and the long literal keeps the
            // product from overflowing int.
            if(dataList.get(position).time01 < 1000){
                holder.tv_bdate.setText("");
            }else{

                holder.tv_bdate.setText(MyTime.getDateTimeHour(dataList.get(position).time01 * 1000l));
            }
            if(dataList.get(position).time02 <1000){
                holder.tv_edate.setText("");
            }else{
                holder.tv_edate.setText(MyTime.getDateTimeHour(dataList.get(position).time02 * 1000l));
            }

            holder.tv_sugar_num.setText(dataList.get(position).bloodnum+"");
            // Row height comes from DensityUtil.setMHeight and is reset on every bind, including
            // reused views.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.setMHeight(ShiftManageActivity.this)));
            return convertView;
        }

    }

    /**
     * Its fields are filled by xUtils injection from the inflated row view in the constructor.
     */
    class ViewHolder{
        @ViewInject(R.id.tv_bdate)
        TextView tv_bdate;
        @ViewInject(R.id.tv_edate)
        TextView tv_edate;
        @ViewInject(R.id.tv_sugar_num)
        TextView tv_sugar_num;

        public ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }
}
