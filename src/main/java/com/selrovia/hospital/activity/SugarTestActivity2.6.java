package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.ScreenListener;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Blood sugar test screen. It lists records in a four-column grid or in an appointment list,
 * accepts strip scans and barcode input, and syncs records that have not been uploaded yet.
 */
public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

    public static final String TAG = SugarTestActivity2.class.getSimpleName();
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so the array needs at least twelve entries.
     * It is loaded once, when the class is first used.
     */
    public static String[] monthText = UIUtils.getResources().getStringArray(R.array.time);

    @ViewInject(R.id.ll_content1)
    private Bitmap mBgBitmap;                                     //背景
    
    @ViewInject(R.id.iv_result)
    private ImageView ivResult;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;

    @ViewInject(R.id.saoma_edit)
    private EditText saoma_edit;

    @ViewInject(R.id.cb_all)
    private CheckBox cbAll;
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox cbSearch;
    @ViewInject(R.id.cb_yuyue)
    private CheckBox cbYuyue;
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;
    @ViewInject(R.id.date_left)
    private ImageView dateLeft;
    @ViewInject(R.id.date_right)
    private ImageView dateRight;
    @ViewInject(R.id.grid)
    private PulltoRefreshRecyclerView gridView;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    private Context context;
    private int isFirst;
    private MtitlePopupWindow mtitlePopupWindow;
    private Date curDate = new Date();

    private Boolean[] zksj;

    private List<String> uidList;

    /**
     * Two flags passed to qualityControlApi_searchQualityControl. This must run before the first
     * getSyncData call in onCreate, which passes zksj along.
     */
    private  void  initZhikongsuoji(){

        zksj = new Boolean[2];
        zksj[0] = true;
        zksj[1] = false;
    }

    /**
     * 同步本地没有上传的检测数据
     */
    public void getSyncData() {

        // Order matters: the quality control query runs first, then the unuploaded counts are
        // refreshed, and only then is the refresh started.
        NativeMethodUtils.qualityControlApi_searchQualityControl(this,zksj);

        findUnuploadedBsData();                                    //没上传的数据
        dialogDismiss(addDialog);

        // Without a network the screen still shows the locally stored records through parseData.
        if (!WifiUtils.isNetConnected(SugarTestActivity2.this)) {
            LogUtil.d("没网了", "没网了");
            ToastShow.toastShow(this, "暂无网络");

            parseData();//解析数据,显示到主页面
            return;
        }
        // A visible progress bar means a refresh is running. Returning here prevents a second one
        // from starting at the same time.
        if (progressBar != null && progressBar.getVisibility()==View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        LogUtil.d(TAG, "-----getSyncData: ");
        handler.sendEmptyMessage(1600);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: ");
        LocalUtils.write(TAG + "-onActivityResult:requestCode=" + requestCode + "-data=" + data);

        if (requestCode == 100) {//扫描血糖试纸返回结果
            // Set before the null check, so a cancelled scan also leaves index as "1".
            index = "1";
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("result");
            LocalUtils.write(TAG + "-result=" + result);
            long addtime = MyTime.getTime();
            // An empty result saves nothing.
            if (!TextUtils.isEmpty(result)) {

                try {
                    LocalUtils.write(TAG, "saveData(方法前:" + bloodSugarBean.toString());

                     int int_temp_switch=  LocalUtils.getXueTangJiZhiStatus(SugarTestActivity2.this);

                    // Text that is not a number throws here. The catch below logs it and nothing
                    // is saved.
                    float xuetang = Float.parseFloat(result);

                    // When this switch is 1, a value goes to the dialog instead of being saved
                    // directly if it is above the high limit, below the low limit, or the selected
                    // type name contains "Q" in any case. The limits themselves count as in range:
                    // with limits 3.9 and 11.1, 11.1 is saved and 12.0 opens the dialog.
                    if(int_temp_switch==1) {//1显示
                          float xueTangJiZhiGaoZhi = LocalUtils.getXueTangJiZhiGaoZhi(SugarTestActivity2.this);
                        float xueTangJiZhiDiZhi=  LocalUtils.getXueTangJiZhiDiZhi(SugarTestActivity2.this);

                         if(pbtn_selector.getText().toString().toUpperCase().contains("Q")||xuetang>xueTangJiZhiGaoZhi||xuetang<xueTangJiZhiDiZhi){
                             showXueTangJiZhiSettingDialog(xuetang);
                         }else {
                             saveData(xuetang, requestCode, addtime);
                         }

                    }else {
                        saveData(xuetang, requestCode, addtime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtils.write(TAG, e);
                }
            }

        } else if (requestCode == 20 && data != null) {//查询页面返回
            //血糖查询意思为查询
            isSearch = true;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");
            blType = data.getIntExtra("testorId", 1);
            getSyncData();
        } else if (resultCode == 101) {

            pageNum = -1;
            initDefaultMember();
            getSyncData();
        } else if (resultCode == MyConstant.codeResult) {

            NativeMethodUtils.qualityControlApi_searchQualityControl(this,zksj);

        }
    }

    private void setPageNumOne() {
        pageNum = 1;
    }

    private static BloodSugarService impl;        //血糖

    /**
     * 从数据库中查询没上传的数据
     */
    private void findUnuploadedBsData() {

        List<BloodSugarBean> sybcData = impl.getSybcData();
        sydcBs.clear();
        sydcBs.addAll(sybcData);
        List<EattingMsg> sybcEatMarkData = impl.getSybcEatMarkData();

        syncEm.clear();
        syncEm.addAll(sybcEatMarkData);

        //记录有多少没上传
        hasCommit = sydcBs.size() + syncEm.size();
    }

    /**
     * 更新日期显示，并返回年-月-日
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        String ym = mYear + "-" + monthText[mMonth] + "-" + ((mDay < 10) ? ("0" + mDay) : mDay);

        return ym;
    }
    @Override
    public void onClick(View v) {

        // If no time picker exists, save_btn saves with hour 0 and minute 0.
        int minute = 0;
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead); // 标题弹窗移动到向下滚动
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(SugarTestActivity2.this).funClick(6);
                break;

            case R.id.tv_date:
                // While the automatic date switch is 1, the date cannot be picked by hand.
                if (sfZD != 1) {
                    showDatePicker();
                }
                break;
            case R.id.cb_data_commit:
                //1.先上传。
                getSyncData();
                break;
            case R.id.cb_data_look:
                //查看上传失败数据。
                Intent look = new Intent(this, FailUploadDataActivity.class);
                startActivity(look);

                break;
            case R.id.iv_surgar_search:
                //2.查询
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("threeactivity", "");
                intent.putExtra("yuyuepaixu", "");
                intent.putExtra("nolook", "");
                intent.putExtra("chatType", 0);
                startActivityForResult(intent, 20);

                break;
            case R.id.cb_all:
                cbYuyue.setChecked(false);
                cbAll.setChecked(true);
                gridView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                break;
            case R.id.cb_yuyue:
                // With no appointments, the view falls back to all patients instead of showing an
                // empty list.
                if (listviewdataList.size() <= 0) {
                    cbYuyue.setChecked(false);
                    cbAll.setChecked(true);

                    Toast.makeText(context, "当前没有预约信息，显示全部患者", Toast.LENGTH_SHORT).show();
                } else {
                    cbYuyue.setChecked(true);
                    cbAll.setChecked(false);
                    gridView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
                break;


            case R.id.iv_result:
                // Storing 1 keeps the overlay from showing again, because onCreate shows it only
                // while isHomeFirst is 0.
                SharedPreferencesUtils.saveInt(context, "isHomeFirst", 1);
                ivResult.setVisibility(View.GONE);
                break;


            case R.id.rl_home:
                Intent intenthome = new Intent(context,HomeActivity.class);
                startActivity(intenthome);
                finish();
                break;
            case R.id.save_btn:
                int hour = 0;
                if (timePicker!=null){
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                dialogDismiss(addDialog);
                saveData(hour,minute);
                break;
            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
        }
    }

    private Handler handler;
    private AlertDialog addDialog;
    private int mHour;                //小时
    private int mMinute;              //分钟

    /**
     * 检测日期自动开关状态
     */
    private int sfZD = 0;
    private boolean isXSJZH;

    private XueTangJiLuBean bloodSugarBean;


    private int mYear;
    private int mMonth;
    private int mDay;
    private Calendar calendar = Calendar.getInstance();

    private boolean isSearch;

    private String docName, patName, bedNum;

    private List<XueTangJiLuBean> listviewdataList = new ArrayList<>();
    private RecyclerView mGridView;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private int blType;

    private int subtype = 1;
    private int selectItem = -1;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;

    private MyDialogTimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_sugar_test2);
        LocalUtils.write(TAG, "当前APK版本号:" + LocalUtils.getCurrentVersionCode(this));
        context = this;

        // 屏幕锁屏监听器
        if (screenListener != null) {
            screenListener.registerListener();
        }
        initZhikongsuoji();
        //条形码回调
        setDecoderLibraryCallBack(this);
        // Every @ViewInject field is null until this call, so no view may be touched before it.
        x.view().inject(this);
        tv_top_title.setText("血糖监测");

        if (BaseApplication.isHasSugarManage == 1&&BaseApplication.isSugarManageDept==1&&!"1".equals(BaseApplication.roled)){
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        //检测日期
        setDateTime();
        sfZD = LocalUtils.getJianCeRiQiZiDongStatus(this);
        isXSJZH = LocalUtils.getXSJZHStatus(this);

        // Reads mHour and mMinute, so they must be set beforehand. If they are unset they are 0
        // and the subtype is computed for midnight.
        subtype = NativeMethodUtils.getSubType(mHour, mMinute);


        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        pbtn_selector.setText(BaseApplication.getSubTypeName(subtype));

        View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
        final ListView lv = (ListView) view.findViewById(R.id.lv);
        final PopupAdapter localPopupAdapter = new PopupAdapter(this, R.layout.popup_item, BaseApplication.getBooldTypeList(), R.drawable.selector_pop_select, R.drawable.selector_pop_press);
        lv.setAdapter(localPopupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching type during a refresh is refused, so two loads never overlap.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SugarTestActivity2.this, "正在刷新,请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                localPopupAdapter.setPressPostion(position);
                localPopupAdapter.notifyDataSetChanged();
                // Relies on subTypeList having the same order as the list given to the adapter,
                // because the clicked position indexes both.
                subtype = BaseApplication.subTypeList.get(position).subtype;
                pbtn_selector.setText(BaseApplication.getSubTypeName(subtype));
                parseData();
                pbtn_selector.hidePopup();
            }
        });
        pbtn_selector.setPopupView(view);
        // Must be assigned before getSyncData at the end of onCreate.
        impl = BloodSugarService.getIntance(context);

        // BOTH enables pull-down (reload from page one) and pull-up (next page).
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = gridView.getRefreshableView();           //拿到gridview
        //设置LayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);                       //一行四列
        mGridView.setLayoutManager(gridLayoutManager);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));                        //设置下拉刷新标签
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));                    //设置正在刷新标签
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));                        //设置松开刷新标签

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onRefreshListener(gridView);
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onRefreshListener(listview);
            }
        });

        //标题栏中的头像点击监听
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        dateLeft.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        dateRight.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
        cbDataCommit.setOnClickListener(this);
        cb_data_look.setOnClickListener(this);

        cbAll.setOnClickListener(this);
        cbYuyue.setOnClickListener(this);

        cbAll.setChecked(true);
        cbYuyue.setChecked(false);

        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);



        isFirst = SharedPreferencesUtils.getInt(context,"isHomeFirst",0);

        // The overlay appears only on first use, when ispg is "1" and roled is not "1".
        if(isFirst==0&&"1".equals(BaseApplication.ispg)&&!"1".equals(BaseApplication.roled)){
            ivResult.setVisibility(View.VISIBLE);
            mBgBitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.img_pgb_caidan);
            ivResult.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
            ivResult.setOnClickListener(this);


        }else{
            ivResult.setVisibility(View.GONE);

        }
        if (LocalUtils.judgeMODEL("TE5")){
            saoma_edit.setVisibility(View.VISIBLE);
            saoma_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                  // Clearing the field fires this listener again with an empty string, which
                  // returns at once. Each scan therefore arrives as one string and the next one
                  // starts from an empty field.
                  String result =  s.toString();

                  if (result.equals("")){
                      return;
                  }
                  saoma_edit.setText("");

                  onBackData(result);
                }
            });

        }else {
            saoma_edit.setVisibility(View.GONE);
        }

        initAvator();
        // Created just before getSyncData, which clears and fills them.
        sydcBs = new ArrayList<>();
        syncEm = new ArrayList<>();
        uidList = new ArrayList<>();
        getSyncData();
    }

    private void onRefreshListener(final PulltoRefreshRecyclerView pullToRefreshView) {
        // Pull-down resets type, filters, page and selection. Pull-up only advances the page, and
        // not when pageNum is -1.
        if (pullToRefreshView.isHeaderShown()) {//下拉刷新
            againSelectSubtype();
            initDefaultMember();
            setPageNumOne();
            selectItem = -1;

        } else if (pageNum > -1) {
            pageNum += 1;
        }

        getSyncData();
        LogUtil.d(TAG, "-----getSyncData: ");
    }

    /**
     * 初始化日期和时间
     */
    private void initDateTime() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

    }

    /**
     * 锁屏监听器
     */
    public ScreenListener screenListener = new ScreenListener(this, this);


    @Override
    protected void onDestroy() {
        super.onDestroy();


        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();



        // The overlay bitmap exists only if the first-use overlay was shown, hence the null check.
        if (mBgBitmap!=null&&!mBgBitmap.isRecycled()){
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
        if (screenListener != null) {
            // 解锁屏监听
            screenListener.unregisterListener();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }
        handler.sendEmptyMessage(5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        showSyncNotify();
    }

    /**
     * 解析数据
     */
    public void parseData() {
        // Same busy guard as getSyncData. The progress bar is shown before the worker starts, so a
        // second call returns here.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        parseDataNewThread();
    }

    /**
     * 在子线程中解析数据
     */
    public void parseDataNewThread() {
        // parseDataNew runs off the main thread, so it must not touch views directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseDataNew();
            }
        }).start();
    }

    /**
     * 1 is the first page. -1 turns off paging on pull-up.
     */
    private int pageNum;
    private String index;
    /**
     * The sum of unuploaded blood sugar records and meal marks.
     */
    private int hasCommit;                                   //未提交的数据条数

    private List<BloodSugarBean> sydcBs;                //未上传的数据
    private List<EattingMsg> syncEm;            //未上传数据的餐别记录
}
