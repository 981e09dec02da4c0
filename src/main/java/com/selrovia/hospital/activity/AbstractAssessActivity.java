/*
 * Base activity for a screen with a header grid of titles above a pull-to-refresh body grid.
 * onCreate sets the layout and injects the annotated views through xUtils. It then runs the
 * initView2 hook, builds both adapters in initTitle, registers click listeners and finally calls
 * getData. Both adapters forward every callback to overridable hook methods, and the title list
 * sets the column count of both grids. Subclasses supply the help text and title, and override the
 * list and holder hooks to fill the grids.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class AbstractAssessActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    @ViewInject(R.id.iv_help)
    private CheckBox iv_help;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.title_recyclerview)
    private RecyclerView title_recyclerview;
    @ViewInject(R.id.refresh_recyclerview)
    private PulltoRefreshRecyclerView refresh_recyclerview;
    private MyTitleRecyclerView myTitleRecyclerView;
    private MyRefreshRecyclerView myRefreshRecyclerView;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;
    @ViewInject(R.id.progressBar)
    public ProgressBar progressBar;

    private List<String> titleArray;

    /**
     * Key of the intent extra that reveals the help icon. Only its presence is checked; its value
     * is never read.
     */
    public static final String VISIBLE = "VISIBLE";

    public CheckBox getIv_help() {
        return iv_help;
    }

    public CheckBox getIv_surgar_search() {
        return iv_surgar_search;
    }

    public void setIv_surgar_search(CheckBox iv_surgar_search) {
        this.iv_surgar_search = iv_surgar_search;
    }

    public MyTitleRecyclerView getMyTitleRecyclerView() {
        return myTitleRecyclerView;
    }

    public MyRefreshRecyclerView getMyRefreshRecyclerView() {
        return myRefreshRecyclerView;
    }

    public PulltoRefreshRecyclerView getRefresh_recyclerview() {
        return refresh_recyclerview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_assess);
        // Injection has to run before the init steps below, since they use the annotated fields.
        // getData runs last, after both adapters exist.
        x.view().inject(this);
        initView2();
        initTitle();
        initOnListener();
        getData();
    }

    protected void initView2() {

    }

    protected void initTitle() {
        tv_title_name.setText(getTitles());
        btn_right.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // The help icon is made visible only when an intent exists and carries the VISIBLE extra;
        // otherwise it keeps its layout visibility.
        if (!(intent == null || !intent.hasExtra(VISIBLE))) {
            iv_help.setVisibility(View.VISIBLE);
        }
        setAdapter(title_recyclerview, refresh_recyclerview);
    }

    public void setAdapter(RecyclerView title_recyclerview, PulltoRefreshRecyclerView refresh_recyclerview) {
        //title
        myTitleRecyclerView = new MyTitleRecyclerView();
        // The span count equals the number of titles, so each title takes one column. getTitleList
        // must therefore return a non-empty list by this point, because GridLayoutManager rejects
        // a span count below 1.
        title_recyclerview.setLayoutManager(new GridLayoutManager(this, getTitleList().size()));
        title_recyclerview.setAdapter(myTitleRecyclerView);
        //body
        refresh_recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        refresh_recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onRefreshRecyclerView(refreshView);
            }
        });
        myRefreshRecyclerView = new MyRefreshRecyclerView();
        // The body uses the same span count, so its items wrap into rows as wide as the header.
        // For example, 3 titles and 7 items give rows of 3, 3 and 1.
        refresh_recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, getTitleList().size()));
        refresh_recyclerview.getRefreshableView().setAdapter(myRefreshRecyclerView);
    }

    public void getData() {
    }

    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        // These ids match the three views registered in initOnListener.
        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_help:
                showHelpDialog();
                break;
            case R.id.iv_surgar_search:
                jumpSearchActivity();
                break;
        }

    }

    public void jumpSearchActivity() {
    }

    private void initOnListener() {
        rl_back.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }

    private void showHelpDialog() {
        AlertDialog mHelpDialog = new AlertDialog
                .Builder(this).setTitle("帮助")
                .setCancelable(false)
                .setMessage(getHelpStr())
                .setPositiveButton("确定", null)
                .create();
        // A tap outside dismisses the dialog, and the positive button with a null listener only
        // closes it.
        mHelpDialog.setCanceledOnTouchOutside(true);
        mHelpDialog.show();
    }

    /**
     * get help string
     */
    abstract String getHelpStr();

    /**
     * title text
     */
    abstract String getTitles();

    /**
     * Returns null by default. setAdapter calls size on this result and titleGetItemCount reads
     * it, so subclasses must override it.
     */
    public List<String> getTitleList() {
        return null;
    }


    //==============================================================================================
    class MyTitleRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            return titleCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            titleBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return titleGetItemCount();
        }
    }

    /**
     * Body adapter; it hands every callback to the refresh hooks of the activity.
     */
    class MyRefreshRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            return refreshCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            refreshBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return refreshGetItemCount();
        }
    }

    /**
     * Holder shared by both grids. It looks up the relative, txt_1 and txt_2 views in the item
     * view, and a field stays null when the item layout lacks that id.
     */
    class HolderView extends RecyclerView.ViewHolder {

        RelativeLayout relative;
        TextView txt_1, txt_2;

        public HolderView(View itemView) {
            super(itemView);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative);
            txt_1 = (TextView) itemView.findViewById(R.id.txt_1);
            txt_2 = (TextView) itemView.findViewById(R.id.txt_2);
        }
    }

    /**
     * Returns null by default, so a subclass whose title count is above zero has to override it to
     * return a real holder.
     */
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void titleBindViewHolder(HolderView holder, int position) {

    }

    public void refreshBindViewHolder(HolderView holder, int position) {

    }

    /**
     * The header count follows the title list, and a null list yields zero cells.
     */
    public int titleGetItemCount() {
        if (getTitleList() != null) {
            return getTitleList().size();
        }
        return 0;
    }

    public List getRefreshList() {

        return null;
    }

    /**
     * A null body list yields zero rows, so the body stays empty until getRefreshList is
     * overridden.
     */
    public int refreshGetItemCount() {
        if (getRefreshList() != null) {
            return getRefreshList().size();
        }
        return 0;
    }
}
