/*
 * Builds a follow-up screen inside initView. It injects the header, radio group and
 * pull-to-refresh list, then wires the menu, avatar and home buttons. The list is filled by an
 * adapter that reports a fixed count of five and inflates the item layout for each row, without
 * setting any of the row's text fields. The home shortcut appears only when both sugar-management
 * flags are 1 and roled is not "1".
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.MyBaseAdapter;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FollowUpActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rb_show_radio)
    private RadioGroup rbShowRadio;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private EditText ed_liyou;
    private Context context;
    private ListView mListView;
    private MtitlePopupWindow mtitlePopupWindow;
    private PopupWindow popupWindow;
    private static final int HINT_DATA = 1;
    private int pageNum = 1;
    private String sptype = "5";
    private String sptext;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
               default:
                    break;

            }
        }
    };

    @Override
    protected void initView() {
        // Adds this activity to the shared AppManager list before its layout is set.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_followup);
        // Injection has to follow setContentView, because the annotated views are looked up in the
        // layout that was just set.
        x.view().inject(this);
        context = this;
        tv_top_title.setText("随访管理");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        rbShowRadio.setOnCheckedChangeListener(this);

        if((BaseApplication.isHasSugarManage==1)&&(BaseApplication.isSugarManageDept==1)&&!"1".equals(BaseApplication.roled)) {//如果既有app服务，该医生所属科室也为app服务科室
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }

        // This call comes after the listener is attached, so onCheckedChanged is called if it
        // changes the selection.
        rbShowRadio.check(R.id.rb_in_shift);// 默认选中项

        //创建选项菜单
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);

        // BOTH enables pulling from the header and from the footer. The three labels below change
        // only the footer's texts.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false,true).setReleaseLabel("放开刷新...");

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        initAvator();
        // Returning false leaves the long press unconsumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                                          View view, int position, long id) {
                return false;
            }
        });
        mListView.setAdapter(new MyAdapter(this));
        getData();
    }

    private void initAvator() {
        // Role "1" gets the nurse_image default avatar. A non-empty imagUrl then loads the remote
        // picture into the same view.
        if("1".equals(BaseApplication.roled))
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        if(!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home:
                Intent it1 = new Intent(context, HomeActivity.class);
                startActivity(it1);
                // Finishing after starting HomeActivity means that pressing back on the home
                // screen does not return here.
                finish();
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;

        }
    }

    private void getData() {}
    /**
     * listview适配器
     */
    class MyAdapter extends MyBaseAdapter {
        private Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count is fixed and does not depend on any data, so the list always has five
            // rows.
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given. Otherwise it inflates
                // item_followup_list with no parent.
                convertView = convertView==null?View.inflate(context, R.layout.item_followup_list, null):convertView;

            return convertView;
        }
        class ViewHolder{
            TextView tv_name;
            TextView tv_gender;
            TextView tv_age;
            TextView tv_inHospital;
            TextView tv_inTime;
            TextView tv_state;
            TextView tv_reason;
            TextView tv_opeating;
            TextView tv_opeatingTime;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

}
