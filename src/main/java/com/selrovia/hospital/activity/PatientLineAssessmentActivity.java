/*
 * Supplies the content for the AbstractAssessActivity base screen titled as a tube assessment
 * form, with an empty help text. The title cells show each MyConstant.testType entry once in white
 * on grey. The body cells show each entry twice in order in black on white. A pull-to-refresh only
 * ends the refresh indicator.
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

public class PatientLineAssessmentActivity extends AbstractAssessActivity {

    @Override
    String getTitles() {
        return "管路评估表";
    }

    @Override
    public List<String> getTitleList() {
        // Builds a new copy of testType on each call; titleBindViewHolder calls this for every
        // cell it binds.
        List<String> titleList = new ArrayList<>();
        for (String item : MyConstant.testType) {
            titleList.add(item);
        }
        return titleList;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied.
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    String getHelpStr() {
        return "";
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        // Each title cell shows the title list entry at its position.
        holder.txt_1.setText(getTitleList().get(position));
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);
    }

    @Override
    public List getRefreshList() {
        // Adds each entry twice, e.g. testType {"A","B"} gives A, A, B, B, so the body has twice
        // as many cells as there are titles.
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
        // Ends the refresh indicator right away; no data is reloaded.
        getRefresh_recyclerview().onRefreshComplete();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Reads the cell text from a freshly built doubled list; with the example above, position
        // 3 shows "B". Both views' visibility is set on every bind because recycled holders keep
        // their previous state.
        holder.txt_2.setText((String) getRefreshList().get(position));
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }

}
