/*
 * Shows a doctor's follow-up list in three tabs beside a ReturnVisitFragment detail pane.
 * getDataReturnVisitApi_getReturnVisit posts the doctor id, and on a success code parseData stores
 * the Gson-built bean; each finished request posts REFINISH to handler, whose setAdapterOrNotify
 * refills deallBeanList from the bean's list chosen by TYPE. The radio group sets TYPE and also
 * posts REFINISH, so switching tabs reuses the last bean without a new request. Tapping a row
 * passes its DealBean to the fragment, and the fragment's back callback, like pull-to-refresh,
 * starts a fresh request.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.returnVisitApi_getReturnVisit;
import com.selrovia.hospital.fragment.ReturnVisitFragment;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 随访
 */
public class ReturnVisitActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.ibtn_menu)
    private ImageButton ibtn_menu;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.recyclerview)
    private PulltoRefreshRecyclerView pullRecyclerview;
    /**
     * Inner RecyclerView taken from the pull-to-refresh wrapper in initView; the layout manager
     * and adapter are set on it, not on the wrapper.
     */
    private RecyclerView recyclerview;

    @ViewInject(R.id.main_radio)
    private RadioGroup mainRadio;
    /**
     * Last parsed server response; it stays null until a request succeeds, and while null
     * setAdapterOrNotify shows an empty list.
     */
    private returnVisitApi_getReturnVisit searchInsulinPumpByDateBean;
    /**
     * Rows for the current tab only; it is refilled in place each time because the adapter reads
     * it directly.
     */
    private List<returnVisitApi_getReturnVisit.DealBean> deallBeanList = new ArrayList<>();
    //列表类型：0未处理，1已完成，2处理中
    private int TYPE = 0;
    /**
     * The only message what value that handler acts on.
     */
    private final int REFINISH = 0;
    private MyMsgAdapter myMsgAdapter;
    private ReturnVisitFragment returnVisitFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returnvisit);
        // Injection must come before initView and initOnListener, since the @ViewInject fields are
        // null until then.
        x.view().inject(this);
        initView();
        initOnListener();

        // The fragment is created once and kept, so row clicks and isVisibilety can drive it; its
        // back callback reloads the list and returns null as its result.
        returnVisitFragment = new ReturnVisitFragment();
        returnVisitFragment.setOnBackInterface(new OnBackInterface() {
            @Override
            public Object onBackData(Object object) {
                getDataReturnVisitApi_getReturnVisit();
                return null;
            }
        });
        replaceFragment(returnVisitFragment);


        getDataReturnVisitApi_getReturnVisit();

    }

    protected void initView() {
        ibtn_menu.setBackgroundResource(R.mipmap.icon_fh_jt);
        tv_top_title.setText("复诊列表");

        // Checked before initOnListener attaches the change listener, so no callback fires here
        // and TYPE keeps its starting 0, which matches this button.
        mainRadio.check(R.id.weichuli);

        pullRecyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDataReturnVisitApi_getReturnVisit();
            }
        });
        recyclerview = pullRecyclerview.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
    }

    private void setAdapterOrNotify() {
        // Clearing first means a null bean leaves the tab empty rather than showing the previous
        // tab's rows.
        deallBeanList.clear();
        if (searchInsulinPumpByDateBean == null) {
            if (myMsgAdapter != null) myMsgAdapter.notifyDataSetChanged();
            return;
        }
        // TYPE 0 maps to getNodeal, 2 to getDealling and 1 to getDeal; any other value leaves the
        // list empty.
        if (TYPE == 0) {
            deallBeanList.addAll(searchInsulinPumpByDateBean.getNodeal());
        } else if (TYPE == 2) {
            deallBeanList.addAll(searchInsulinPumpByDateBean.getDealling());
        } else if (TYPE == 1) {
            deallBeanList.addAll(searchInsulinPumpByDateBean.getDeal());
        }
        // The adapter is built on the first call that has data; later calls only notify it.
        if (myMsgAdapter == null) {
            myMsgAdapter = new MyMsgAdapter();
            recyclerview.setAdapter(myMsgAdapter);
        } else {
            myMsgAdapter.notifyDataSetChanged();
        }
        // Stops the pull-to-refresh indicator once rows are in place.
        pullRecyclerview.onRefreshComplete();
    }

    class MyMsgAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            view = LayoutInflater.from(ReturnVisitActivity.this).inflate(R.layout.suifang_msg_layout, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Rows are shown in reverse: with 3 items, position 0 binds index 2 and position 2
            // binds index 0, so the last entry from the server appears at the top.
            final returnVisitApi_getReturnVisit.DealBean dealBean = deallBeanList.get(deallBeanList.size() - 1 - position);
            // Each row shows the patient name, a line break, then addtime formatted by
            // MyTime.getDate2.
            holder.msg.setText(dealBean.getPantientname() + "\n" + MyTime.getDate2(dealBean.getAddtime()));
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isVisibilety runs before setDealBean, so the chart area matches the current
                    // tab when the fragment loads the chosen record with getData.
                    if (returnVisitFragment != null) {
                        isVisibilety();
                        returnVisitFragment.setDealBean(dealBean);
                        returnVisitFragment.getData("");
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return deallBeanList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView msg;

        public MyViewHolder(View view) {
            super(view);
            msg = (TextView) view.findViewById(R.id.msg);
        }
    }


    private void initOnListener() {
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        // Only updates TYPE and redraws from the cached bean; no network call is made. An id
        // outside the three cases keeps the previous TYPE.
        mainRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.weichuli:
                        TYPE = 0;
                        break;
                    case R.id.chulizhong:
                        TYPE = 2;
                        break;
                    case R.id.yiwancheng:
                        TYPE = 1;
                        break;
                }
                isVisibilety();
                handler.sendEmptyMessage(REFINISH);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                finish();
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
        }
    }


    /**
     * 获取复诊列表
     */
    public void getDataReturnVisitApi_getReturnVisit() {
        // Without a connection no request is sent and only a toast is shown; the list keeps what
        // it already held.
        if (WifiUtils.isNetConnected(BaseApplication.getAppContext())) {

            String url = ReqUrl.returnVisitApi_getReturnVisit;

            RequestParams params = new RequestParams("UTF-8");
            // The doctor id from BaseApplication is the only body parameter.
            params.addBodyParameter("doctid", BaseApplication.dmid);

            new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        LogUtil.d("result----------" + result);
                        // The payload is nested: the top object's result field is itself a JSON
                        // string, and inside it status is again a string holding code and msg, so
                        // each level is parsed separately.
                        JSONObject json = new JSONObject(result);
                        result = json.getString("result");
                        json = new JSONObject(result);
                        int code = new JSONObject(json.getString("status")).getInt("code");
                        String msg = new JSONObject(json.getString("status")).getString("msg");
                        // Only code 1 counts as success; any other code shows the server's msg.
                        if (1 == code) {
                            parseData(result);
                        } else {
                            ToastShow.toastShow(ReturnVisitActivity.this, StringUtils.getString(msg));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                    // Runs after success, error or cancel, so the list is redrawn from the current
                    // bean in every case, including after parseData has already posted REFINISH.
                    handler.sendEmptyMessage(REFINISH);
                }
            });

        } else {
            ToastShow.toastShow(this, StringUtils.getString("暂无网络"));
        }
        // Called right after the request is queued, as well as in setAdapterOrNotify.
        pullRecyclerview.onRefreshComplete();
    }

    /**
     * Created with the activity on the main thread, so setAdapterOrNotify runs on the thread that
     * owns the views even when posted from callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case REFINISH:
                    setAdapterOrNotify();
                    break;
            }
        }
    };

    private void parseData(String result) {
        // The date format tells Gson how to read date strings in the bean; result here is the
        // inner result object, whose data field holds the payload.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        try {
            JSONObject json = new JSONObject(result);
            result = json.getString("data");
            searchInsulinPumpByDateBean = gson.fromJson(result, returnVisitApi_getReturnVisit.class);
            // A null bean posts nothing here; onFinished still triggers a redraw.
            if (searchInsulinPumpByDateBean == null) return;
            handler.sendEmptyMessage(REFINISH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void isVisibilety(){
        // The completed tab, TYPE 1, hides the fragment's chart area; the other two tabs show it.
        if (TYPE==1) {
            returnVisitFragment.setVisibilityChartRelative(View.GONE);
        }else
        returnVisitFragment.setVisibilityChartRelative(View.VISIBLE);
    }
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Places the fragment in the R.id.fragment container, replacing anything already there.
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }


}
