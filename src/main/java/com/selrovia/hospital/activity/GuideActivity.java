/*
 * Shows a first-run guide made of three full-screen images in a ViewPager, with a button that
 * appears only on the last page. Pressing the button stores isFirstRunning as false in shared
 * preferences, opens LoginActivity and closes the guide. The pager adapter hands out ImageViews
 * that are built once in onCreate, rather than creating pages on demand.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.button)
    private Button button;
    private Context context;
    private int[] imageIds;
    private List<ImageView> imageList;
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        context=this;
        x.view().inject(this);
        imageIds = new int[]{R.mipmap.img_yindao1_mobile, R.mipmap.img_yindao2_mobile,
                R.mipmap.img_yindao3_mobile};
        button.setOnClickListener(this);
        imageList = new ArrayList<>();
        // 初始化引导页面的图片，并将图片添加到ImageView中
        for (int i = 0; i < imageIds.length; i++) {
            ImageView imageView = new ImageView(GuideActivity.this);
            imageView.setBackgroundResource(imageIds[i]);// 设置ImageView背景
            imageList.add(imageView);
        }
        adapter = new MyAdapter();
        view_pager.setAdapter(adapter);


        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With three images, only page index 2 shows the button. Before any page is
                // selected, the button's state comes from the layout.
                if(position ==imageList.size()-1){
                    button.setVisibility(View.VISIBLE);
                }else {
                    button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // The flag is saved before login starts, so it is stored even though this activity
        // finishes right after.
        SharedPreferencesUtils.saveBoolean(context,"isFirstRunning",false);
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 自定义的ViewPager的适配器
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so a reference comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view to the container. destroyItem removes it again, so the same
            // view can be re-added later without already having a parent.
            View view = imageList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the activity's default
        // key handling, including back-key tracking, is skipped.
        return false;
    }
}
