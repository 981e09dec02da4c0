/*
 * Supplies the content for the AbstractAssessActivity base screen for a pressure ulcer management
 * record. The help text gives the scoring scale. The title cells show each MyConstant.testType
 * entry once in white on grey. The body cells show each entry twice in black on white. A
 * pull-to-refresh only ends the refresh indicator.
 */
package com.selrovia.hospital.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrovia.hospital.R;
import com.selrovia.hospital.constant.MyConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 压疮管理实施纪录
 */
public class PressureulcermanagementActivity extends AbstractAssessActivity {
    @Override
    String getTitles() {
        return "压疮管理实施记录";
    }

    @Override
    public List<String> getTitleList() {
        List<String> titleList = new ArrayList<>();
        for (String item : MyConstant.testType) {
            titleList.add(item);
        }
        return titleList;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    String getHelpStr() {
        // Scale shown to the user: scores range from 6 to 23; 18 or more is no risk, 13 to 18 is
        // at risk, below 13 is high risk.
        return "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.";
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        // Each title cell shows the testType entry at its position.
        holder.txt_1.setText(MyConstant.testType[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);
    }

    @Override
    public List getRefreshList() {
        // Each entry appears twice, so the body holds 2n items for n titles; only its size matters
        // here, since refreshBindViewHolder reads testType directly.
        List<String> refreshList = new ArrayList<>();
        for (String item : MyConstant.testType) {
            refreshList.add(item);
            refreshList.add(item);
        }
        return refreshList;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        if (getRefresh_recyclerview().isHeaderShown()) {

        } else {

        }
        // Ends the refresh indicator right away without reloading anything.
        getRefresh_recyclerview().onRefreshComplete();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Integer halving maps each pair of body positions to one entry, matching the doubled
        // order of getRefreshList: positions 0 and 1 show testType[0], and 4 and 5 show
        // testType[2]. Both visibilities are set on every bind because holders are recycled.
        holder.txt_2.setText(MyConstant.testType[position / 2]);
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }

}
