/*
 * Shows a three-column grid of health assessment entries taken from
 * MyConstant.healthAssessmentItemTwoArray and opens PressureulcerassessmentActivity for the one
 * tapped. onCreate injects the annotated views with xUtils, wires the header clicks and attaches
 * the inner adapter. In each array row, column 1 is the label that the adapter binds, and column 0
 * is a number that jumpActivity parses into the "pingguType" extra. The header menu and the avatar
 * both use the popup window supplied by BaseApplication.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.view.CircularImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HealthAssessActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_msg)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_top_title)
  TextView  tv_top_title;
    @ViewInject(R.id.rel_head)
   private RelativeLayout relHead;
    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;
    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerview;

    private MtitlePopupWindow mtitlePopupWindow;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthassess);
        // Injection must follow setContentView so the @ViewInject fields can be found in the
        // inflated layout; the listener calls below rely on those fields being set.
        x.view().inject(this);
        context=this;
        btn_right.setVisibility(View.GONE);
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        relHead.setOnClickListener(this);
        // The popup is fetched once here for the menu click, while the avatar click asks
        // BaseApplication for it again each time.
        mtitlePopupWindow=BaseApplication.getMtitlePopupWindowInstance(this);
        tv_top_title.setText("健康评估");
        initAvator();
        GridLayoutManager  staggeredGridLayoutManager = new GridLayoutManager(this,3);
        recyclerview.setLayoutManager(staggeredGridLayoutManager);
        recyclerview.setAdapter(new MyBaseAdapter());
    }
    private void initAvator() {

        // Role "1" gets the nurse picture as background; if imagUrl is non-empty, the loaded image
        // is shown over that background.
        if("1".equals(BaseApplication.roled)){
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }

        if(!TextUtils.isEmpty(BaseApplication.imagUrl)){
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(),animateFirstListener);

        }
    }

    @Override
    public void onClick(View view) {
        // Only the avatar and menu ids are handled, so a click on relHead, which also uses this
        // listener, does nothing.
        switch (view.getId()){
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
        }
    }
    class MyBaseAdapter extends RecyclerView.Adapter<HolderView>{

        @Override
        public HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(HealthAssessActivity.this, R.layout.adapter_healthassessment_item, null);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(HolderView holderView, final int position) {
                holderView.item_rb.setText(MyConstant.healthAssessmentItemTwoArray[position][1]);
            // Odd positions are checked and even ones unchecked, e.g. position 3 checked, position
            // 2 not; both branches are needed because a recycled holder keeps its previous checked
            // state.
            if(position%2!=0){
                holderView.item_rb.setChecked(true);
            }else{
                holderView.item_rb.setChecked(false);
            }
            // The listener captures the position from bind time and passes it to jumpActivity.
            holderView.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpActivity(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is the number of rows in the same array that onBindViewHolder and
            // jumpActivity index, so every position maps to a valid row.
            return MyConstant.healthAssessmentItemTwoArray.length;
        }
    }

    private void jumpActivity(int position) {
           Intent  intent=new Intent();
           intent.setClass(HealthAssessActivity.this,PressureulcerassessmentActivity.class);
        // Column 0 must hold an integer string, otherwise parseInt throws NumberFormatException
        // and the tap crashes.
        int pingguType = Integer.parseInt(MyConstant.healthAssessmentItemTwoArray[position][0]);
        intent.putExtra("pingguType",pingguType);
          // Types 1, 3, 4, 7 and 8 add an empty "VISIBLE" extra; any other type leaves the key
          // absent, so the two groups differ only in whether the key exists.
          switch (pingguType){
              case 1:
                  intent.putExtra("VISIBLE","");
                  break;
              case 3:
                  intent.putExtra("VISIBLE","");
                  break;
            case 4:
                  intent.putExtra("VISIBLE","");
                  break;
            case 7:
                  intent.putExtra("VISIBLE","");
                  break;
              case 8:
                  intent.putExtra("VISIBLE","");
                  break;
          }
            startActivitIntent(intent);
    }

    private void startActivitIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Holds the row's radio button and text view, found once at creation, so binding does not
     * search the view again.
     */
    class HolderView extends RecyclerView.ViewHolder{
        RadioButton item_rb;

        TextView item;
        public HolderView(View view) {
            super(view);
            item_rb=(RadioButton)view.findViewById(R.id.item_rb);
            item=(TextView)view.findViewById(R.id.item);
        }
    }

}
