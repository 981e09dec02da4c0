/*
 * Shows one patient's temperature readings in a pull-to-refresh list, newest first, and lets the
 * user delete a reading. getData posts the patient id from PatientInfoActivity.p_id to the
 * thermometer search endpoint, and a status code of 1 passes the data string to parseData.
 * parseData refills bloodSugarList, sorts it with sortXueTang and then creates or refreshes
 * DataListAdapter. A deletion runs a confirmation dialog, then a GET delete request, then a fresh
 * getData on success. Both requests share the progress bar and the list's refresh state, which
 * dismissProgressBar resets when a request ends or fails.
 */
package com.selrovia.hospital.fragment.temperature.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.PatientInfoActivity;
import com.selrovia.hospital.bean.TemperatureItemBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.ParseDataUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataListFragmentTW extends Fragment {

    private PullToRefreshListView sugardatalist_listview;
    /**
     * Holds the readings the adapter reads by position; it is cleared and refilled in place, so
     * the adapter always works on this same list object.
     */
    private List<TemperatureItemBean> bloodSugarList = new ArrayList<>();
    private ProgressBar sugardata_progressBar;
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated and the data
     * fetched only once per fragment instance.
     */
    private View view;
    private DataListAdapter adapter;
    /**
     * Optional receiver for row taps; while it is null, tapping a row does nothing.
     */
    private TemperatureListFragment temperatureListFragment;
    public void setTemperatureListFragment(TemperatureListFragment temperatureListFragment) {
        this.temperatureListFragment = temperatureListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, inflation, listener setup and the first fetch are skipped
        // and the current list and data are reused.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sugar_datalist_tw, container, false);
            sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
            //获取listview
            sugardatalist_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);

            //去掉上拉加载效果
            sugardatalist_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            sugardatalist_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));// 刷新时
            sugardatalist_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));// 下来达到一定距离时，显示的提示

            // Reload the list when pulled down
            sugardatalist_listview.setOnRefreshListener(refreshView -> getData());
            getData();//执行异步操作,,获得数据
        }
        // A reused view may still be attached to its previous parent; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    /**
     * Shows the progress bar before posting; the callback hides it again through
     * dismissProgressBar once the request finishes or fails.
     */
    public void getData() {
        sugardata_progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.thermometerApi_searchThermometerByDateAndUid;
        RequestParams params = new RequestParams("UTF-8");
        // Concatenating with an empty string turns the static patient id into the text body
        // parameter.
        params.addBodyParameter("uid", "" + PatientInfoActivity.p_id);
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    // The reply is read as result → data and result → status → code and msg; a
                    // missing key throws, the exception is only printed, and the list keeps its
                    // previous contents.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                    String data = jsonObject.getString("data");
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    // Code 1 means success; any other code shows the server's msg as a toast and
                    // leaves the list as it was.
                    if (code == 1) {
                        //获取成功
                        parseData(data);
                    } else {
                        ToastShow.toastShow(getContext(), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onError and onFinished can both run for one request; the visibility check in
                // dismissProgressBar makes the second call do nothing.
                dismissProgressBar();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressBar();
            }
        });
    }

    /**
     * Acts only while the bar is visible, so repeated calls are harmless; it also ends the
     * pull-to-refresh animation started by the user's pull.
     */
    private void dismissProgressBar() {
        if (sugardata_progressBar != null && sugardata_progressBar.getVisibility() == View.VISIBLE) {
            sugardata_progressBar.setVisibility(View.GONE);
            sugardatalist_listview.onRefreshComplete();//结束加载刷新
        }
    }
    /**
     * Orders readings by test time, latest first. Example: left at 10:00 and right at 09:00 give a
     * positive temp, so -1 is returned and 10:00 comes first.
     */
    Comparator sortXueTang = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                long left = ((TemperatureItemBean)lhs).getTesttime().getTime();
                long right = ((TemperatureItemBean)rhs).getTesttime().getTime();
                long temp = left - right;
                if (temp == 0) {
                    return 0;
                }
                return temp >= 0 ? -1 : 1;
            } catch (Exception e) {
                return 0;
            }
        }
    };
    /**
     * The list is cleared before adding, so each load replaces the previous results; a null parse
     * result leaves the list empty and the adapter shows no rows.
     */
    private void parseData(String data) {
        List<TemperatureItemBean> parse = ParseDataUtils.parse(data,TemperatureItemBean.class);
        bloodSugarList.clear();
        if (parse != null) {
            bloodSugarList.addAll(parse);
        }
        Collections.sort(bloodSugarList,sortXueTang);
        setAdapterOrNotify();
    }
    /**
     * The first call attaches the adapter to the inner ListView; later calls only notify it,
     * because it reads bloodSugarList directly.
     */
    private void setAdapterOrNotify() {
        if (adapter == null) {
            adapter = new DataListAdapter();
            sugardatalist_listview.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        sugardatalist_listview.onRefreshComplete();//结束刷新
    }
    private class DataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bloodSugarList.size();
        }

        @Override
        public Object getItem(int position) {
            return bloodSugarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not tied to a record and change after each
            // reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their Holder2 as the view tag, so the layout is inflated and
            // injected only for new rows.
            Holder2 holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),R.layout.item_data_tw,null);
                holder = new Holder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder2) convertView.getTag();
            }
            final TemperatureItemBean itemBean = bloodSugarList.get(position);
            if (itemBean != null) {
                // The extra value is formatted with changeNumberTypeFLOOR; when the result is
                // non-empty it becomes a new line "备注:<value>℃;", and the note text from beizhu
                // follows it.
                String value = itemBean.getXinvalue();
                value = StringUtils.changeNumberTypeFLOOR(StringUtils.getString(value));
                String beizhu = StringUtils.getString(itemBean.getBeizhu());
                if (!value.equals("")) {
                    value = "\n备注:" + value + "℃;";
                }
                // testType is a 1-based code: "1" selects MyConstant.testType[0]. The row reads:
                // type label, two spaces, the formatted value, " ℃", then the note part built
                // above.
                holder.tv_sugar_scope.setText(MyConstant.testType[Integer.parseInt(itemBean.getTestType()) - 1]
                        + "  " + StringUtils.changeNumberTypeFLOOR(itemBean.getValue()) + " ℃" + value + beizhu);
                if (itemBean.getTesttime() != null) {
                    holder.tv_test_time.setText(MyTime.getDateTime(itemBean.getTesttime()));
                } else {
                    holder.tv_test_time.setText("");
                }
                if (itemBean.getBztime() != null) {
                    holder.tv_bz_time.setText(MyTime.getDateTime(itemBean.getBztime()));
                } else {
                    holder.tv_bz_time.setText("");
                }
                if (itemBean.getDoctor() !=null) {
                    holder.tv_test_people.setText(itemBean.getDoctor().getDoctname());
                } else {
                    holder.tv_test_people.setText("");
                }
            } else {
                // A null item blanks every field, so a recycled row shows no text left over from
                // its previous item.
                holder.tv_sugar_scope.setText("");
                holder.tv_test_time.setText("");
                holder.tv_bz_time.setText("");
                holder.tv_test_people.setText("");
                holder.tv_test_wulijiangwen.setText("");
            }
            // Both listeners are set again on every bind, so a recycled row always acts on the
            // item it shows now and not on an earlier one.
            holder.item_caozuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBloodSugar(itemBean);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (temperatureListFragment != null)
                        temperatureListFragment.showWuLiJiangWenDialog(itemBean);
                }
            });
            // The background is reset to white on every bind, so a recycled row always gets the
            // same color.
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }
    private class Holder2 {
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;//测量值
        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time;//测量时间
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;//录入时间
        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;//录入姓名
        @ViewInject(R.id.tv_test_wulijiangwen)
        TextView tv_test_wulijiangwen;
        @ViewInject(R.id.item_caozuo)
        TextView item_caozuo;//item操作

        public Holder2(View convertView) {
            x.view().inject(this, convertView);
        }
    }
    /**
     * The negative button has no listener, so cancelling only closes the dialog; only the positive
     * button goes on to deleteTIWen.
     */
    private void deleteBloodSugar(final TemperatureItemBean bld) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示!").setMessage("是否删除?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTIWen(bld);
            }
        }).create().show();
    }
    /**
     * The record id is sent as a query parameter of a GET request to the delete action under
     * ReqUrl.ROOT_URL.
     */
    private void deleteTIWen(TemperatureItemBean bld) {
        long id = bld.getId();
        Log.d("", "删除体温记录的id：" + "=" + id);
        sugardata_progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.ROOT_URL + "/Imgive/api/thermometerApi_delete.action?id=" + id;
        com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.i("", "result=" + s);
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                    jsonObject.getString("data");
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");

                    // On success the list is emptied and the adapter notified right away, so the
                    // old rows disappear before getData reloads the remaining ones.
                    if (1 == code) {
                        ToastShow.toastShow(getContext(), "删除成功");
                        bloodSugarList.clear();
                        setAdapterOrNotify();
                        getData();//重新获取数据
                    } else {
                        ToastShow.toastShow(getContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The progress bar was shown at the start of the delete and is hidden here when
                // the request fails.
                dismissProgressBar();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Hides the bar when the delete request ends; when getData has just started a
                // reload, the bar is hidden here while that reload is still running.
                dismissProgressBar();
            }
        });
    }
}
