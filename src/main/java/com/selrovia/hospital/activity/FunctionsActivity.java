/*
 * Lets the user choose up to eight shortcut menu entries by dragging items between two grids: the
 * selected list (myFuns, seeded from BaseApplication.getMyFuns) and the available list (allFuns,
 * filled from a server request). Each drag moves the FunctionBean between the two lists, refreshes
 * both adapters and sets moveFlag. Saving sends the selected menu ids as a comma-joined query
 * parameter. dealResult works out which request a response belongs to by comparing its back value
 * with the stored request URLs, then posts a message code to handler, which shows a toast, stores
 * myFuns in preferences and finishes, or forces a fresh login. Tapping any grid item opens the
 * page mapped to its menuid, and leaving with unsaved moves asks for confirmation first.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.FunctionBean;
import com.selrovia.hospital.bean.FunctionBeanList;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.DragGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 菜单功能页
 */
public class FunctionsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity itself, set in onCreate, and is used for toasts, inflating rows,
     * preferences and starting other activities.
     */
    private Context context;
    /**
     * 返回
     */
    @ViewInject(R.id.ibtn_back)
    private ImageView ibtn_back;
    /**
     * 返回
     */
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    /**
     * 首页
     */
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    /**
     * 返回
     */
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    /**
     * 标题
     */
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    /**
     * 首页
     */
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    /**
     * 保存
     */
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    /**
     * Decoded only when the first-run overlay is shown; onDestroy recycles it.
     */
    private Bitmap mBgBitmap;
    /**
     * Shows myFuns through SelectedListAdapter; its change callback moves the item at the given
     * position out of myFuns and into allFuns.
     */
    @ViewInject(R.id.dragGridView1)
    private DragGridView dragGridView1;
    /**
     * Shows allFuns through AllListAdapter; its change callback moves an item into myFuns unless
     * eight are already selected.
     */
    @ViewInject(R.id.dragGridView2)
    private DragGridView dragGridView2;
    /**
     * Shown in place of dragGridView1 whenever myFuns is empty, and hidden otherwise.
     */
    @ViewInject(R.id.ll_notify)
    private LinearLayout llNotify;
    /**
     * Set to true by either grid's change callback and cleared only when a save succeeds (message
     * 200); the back button, the back views and the back key all check it to decide whether to
     * show the save prompt.
     */
    private boolean moveFlag;
    @ViewInject(R.id.iv_result)
    private ImageView ivResult;
    /**
     * Read from the "isFunsFirst" preference: 0 shows the hint overlay and 1 hides it, while any
     * other value leaves the overlay as the layout defines it. Tapping the overlay stores 1.
     */
    private int isFirst;
    private SelectedListAdapter selectedListAdapter;
    private AllListAdapter allListAdapter;
    /**
     * Changed only in place (clear, addAll, add, remove) because AllListAdapter was built with
     * this same list object and its getView indexes allFuns by position.
     */
    public List<FunctionBean> allFuns;
    /**
     * A fresh ArrayList, so adding to it or removing from it leaves the application's list
     * unchanged; it is written to the "functionBean" preference only after a successful save.
     */
    public List<FunctionBean> myFuns;
    /**
     * Also used as a routing key: dealResult compares each response's back value with this string.
     */
    private String getAllFuncUrl;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private FunctionBeanList functionBeanList;
    @ViewInject(R.id.tv_default)
    private TextView tvDefault;
    /**
     * URL of the reset request with the fixed menustr value A; dealResult also uses it as a
     * routing key.
     */
    private String saveDecaultUrl;
    
    /**
     * Built by saveFuncData from the current myFuns order and kept so that dealResult can match
     * the save response.
     */
    private String funcUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_function);
        // Injection must run after setContentView and before any @ViewInject field is touched;
        // otherwise those fields are still null.
        x.view().inject(this);
        context = this;
        tv_title_name.setText("更多菜单");

        btn_right.setText("保存");
        ibtn_back.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        tvDefault.setOnClickListener(this);

        // The home shortcut appears only when both application flags equal 1 and roled is not "1";
        // in any other case rl_home gets no listener, so onClick never receives R.id.rl_home.
        if (1 == BaseApplication.isHasSugarManage && 1 == BaseApplication.isSugarManageDept && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        dragGridView1.setDownFlag(true);
        dragGridView2.setUpFlag(true);


        // The preference defaults to 0 when it was never written, so the overlay appears on first
        // use.
        isFirst = SharedPreferencesUtils.getInt(context, "isFunsFirst", 0);
        if (isFirst == 0) {
            ivResult.setVisibility(View.VISIBLE);
            // The bitmap is kept in a field so that onDestroy can recycle it once the overlay is
            // no longer needed.
            mBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_ts_caidan);
            @SuppressWarnings("deprecation")
            BitmapDrawable drawable = new BitmapDrawable(mBgBitmap);
            ivResult.setBackgroundDrawable(drawable);
            ivResult.setOnClickListener(this);
        } else if (isFirst == 1) {
            ivResult.setVisibility(View.GONE);
        }
        allFuns = new ArrayList<>();

        myFuns = new ArrayList<>();
        myFuns.clear();
        // Copies the application's current shortcuts before initDate, because the item click
        // listeners and the later adapter binding read myFuns.
        myFuns.addAll(BaseApplication.getMyFuns());

        initDate();
    }

    /**
     * 方法 说明 :根据后台返回的id跳转activity
     */
    private void funClick(int menuid) {
        // Maps a server menuid to a page. 0 reopens this screen; 9, 11, 17 and 18 deliberately do
        // nothing; any unlisted id, for example 10, 12, 13 or 16, shows the "in development"
        // toast. Every page is opened through switchActivity.
        switch (menuid) {
            case 0:
                switchActivity(FunctionsActivity.class);
                break;
            case 1:
                switchActivity(SugarTestActivity2.class);
                break;
            case 2:
                switchActivity(MainActivity.class);
                break;
            case 3:
                switchActivity(PatientManageActivity.class);
                break;
            case 4:
                switchActivity(CenterActivity.class);
                break;
            case 5:
                switchActivity(ConsManageActivity.class);
                break;
            case 6:
                switchActivity(OutsideHospitalActivity.class);
                break;
            case 7:
                switchActivity(WarningManageActivity.class);
                break;
            case 8:
                switchActivity(FollowManageActivity.class);
                break;
            case 9:
            case 11:
            case 17:
            case 18:
                break;
            case 14:
                //消息提醒
                switchActivity(NotifactionActivity.class);
                break;
            case 15:
                //健康教育
                switchActivity(NewEducationActivity.class);
                break;
            case 19:
                switchActivity(ShiftManageActivity.class);
                break;
            case 20:
                switchActivity(InsulinManager.class);
                break;
            default:
                ToastShow.toastShow(context, "此功能正在开发中,敬请期待......");
                break;
        }
    }

    private void initDate() {
        // The progress bar stays visible until setAdapterOrNotify hides it after the menu response
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        // The request carries the doctor id and role id; the exact string is stored because
        // dealResult matches on it.
        getAllFuncUrl = "http://hospital-api.example/index.php?app=c&checkcode=CHECKCODE_PLACEHOLDER&method=getDoctorAllMenus&dmid="
                + BaseApplication.dmid + "&roleid=" + BaseApplication.roled;
        sendGetData(getAllFuncUrl);

        dragGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to myFuns in its current order, so items already dragged are
                // resolved to whatever now sits at that index.
                funClick(myFuns.get(position).menuid);
            }
        });

        dragGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup against allFuns, read at tap time rather than when the listener is
                // set.
                funClick(allFuns.get(position).menuid);
            }
        });
        
        LogUtil.i("myFuns:" + myFuns.size());
    }

    /**
     * Gson maps the whole response body onto FunctionBeanList; a null result or null data skips
     * the filter and falls through to the failure toast.
     */
    private void parseJson(String result) {
        Gson gson = new Gson();
        functionBeanList = gson.fromJson(result, FunctionBeanList.class);

        // When BaseApplication.ispg is "0", every entry with menuid 17 is dropped before anything
        // is shown.
        if ("0".equals(BaseApplication.ispg) && functionBeanList != null && functionBeanList.data != null) {
            // Entries are removed through the Iterator because removing inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<FunctionBean> iterator = functionBeanList.data.iterator();
            while (iterator.hasNext()) {
                FunctionBean functionBean = iterator.next();
                if (functionBean.menuid == 17) {
                    iterator.remove();
                }
            }
        }

        // Only a non-empty list replaces allFuns; an empty or missing list leaves both lists as
        // they were and shows a toast.
        if (functionBeanList != null && functionBeanList.data != null && functionBeanList.data.size() > 0) {
            allFuns.clear();
            allFuns.addAll(functionBeanList.data);

            // Binds both grids on the first load and only refreshes them on later loads.
            setAdapterOrNotify();
        } else {
            Toast.makeText(context, "数据获取失败，请重新登陆后获取……", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 方法 说明 :把常用功能信息保存到本地
     */
    private void rememberLoginInfo() {
        // Serializes the whole myFuns list, in its current order, as a JSON array under
        // "functionBean"; the only caller is the success branch of the handler.
        Gson gson = new Gson();
        SharedPreferencesUtils.saveString(context, "functionBean", gson.toJson(myFuns));
    }

    /**
     * 保存功能设置
     */
    private void saveFuncData() {
        // Joins the menu ids in the order shown. For example, ids 3, 1, 8 build "3,1,8," and the
        // trailing comma is cut to give "3,1,8".
        String str = "";
        for (int i = 0; i < myFuns.size(); i++) {
            str += myFuns.get(i).menuid + ",";
        }
        // With no shortcuts selected, str is "" and lastIndexOf returns -1, so nothing is cut and
        // menustr is sent empty.
        if (str.lastIndexOf(",") > 0) {
            str = str.substring(0, str.length() - 1);
        }

        // Stored in funcUrl before sending, so that dealResult can tell this response apart from
        // the others.
        funcUrl = "http://hospital-api.example/index.php?app=c&checkcode=CHECKCODE_PLACEHOLDER&method=saveDoctorMenus&dmid="
                + BaseApplication.dmid + "&menustr=" + str;
        sendGetData(funcUrl);
    }

    /**
     * The what codes are set only by dealResult: 200 means save succeeded, 500 means save or reset
     * failed, 600 means the menu load failed and 700 means the reset succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    moveFlag = false;
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    // Preferences are written before finish so that the stored shortcuts match
                    // what the server accepted.
                    rememberLoginInfo();
                    FunctionsActivity.this.finish();
                    break;
                case 500:
                    Toast.makeText(context, "保存失败，请稍后重试……", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    Toast.makeText(context, "获取数据失败，请稍后重试……", Toast.LENGTH_SHORT).show();
                    break;
                case 700:
                    Toast.makeText(context, "保存成功,请重新登录", Toast.LENGTH_SHORT).show();
                    // Every tracked activity is closed and the chat cache is cleared before
                    // LoginActivity starts, so nothing from the old session stays on the back
                    // stack.
                    AppManager.getInstance().killAllActivity();
                    BaseApplication.chatMap.clear();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    BaseApplication.serviceFlag = true;
                    break;
            }
        }
    };


    /**
     * 方法 说明 :设置或刷新两个菜单列表
     */
    private void setAdapterOrNotify() {
        // Adapters are created on the first call and only notified afterwards, because they keep
        // the list objects they were built with.
        if (selectedListAdapter == null) {
            selectedListAdapter = new SelectedListAdapter(myFuns);
            dragGridView1.setAdapter(selectedListAdapter);
        } else {
            selectedListAdapter.notifyDataSetChanged();
        }
        if (myFuns.size() == 0) {
            dragGridView1.setVisibility(View.GONE);
            llNotify.setVisibility(View.VISIBLE);
        } else {
            dragGridView1.setVisibility(View.VISIBLE);
            llNotify.setVisibility(View.GONE);
        }

        if (allListAdapter == null) {
            allListAdapter = new AllListAdapter(allFuns);
            dragGridView2.setAdapter(allListAdapter);
        } else {
            allListAdapter.notifyDataSetChanged();
        }

        // The change listeners are set again on each call, replacing the earlier ones; position is
        // an index into myFuns, and the moved item goes to the end of allFuns.
        dragGridView1.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int position) {
                FunctionBean fun = myFuns.get(position);
                myFuns.remove(position);
                allFuns.add(fun);
                selectedListAdapter.notifyDataSetChanged();
                if (myFuns.size() == 0) {
                    dragGridView1.setVisibility(View.GONE);
                    llNotify.setVisibility(View.VISIBLE);
                } else {
                    dragGridView1.setVisibility(View.VISIBLE);
                    llNotify.setVisibility(View.GONE);
                }
                allListAdapter.notifyDataSetChanged();
                moveFlag = true;
            }
        });

        dragGridView2.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int position) {
                // The limit is checked before anything moves. With eight shortcuts already
                // selected, the drag is refused with a toast and moveFlag stays as it was.
                if (myFuns.size() >= 8) {
                    Toast.makeText(context, "最多只能设置8个常用菜单选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The item is appended, so it becomes the last id in the saved menustr order.
                FunctionBean fun = allFuns.get(position);
                allFuns.remove(position);
                myFuns.add(fun);
                selectedListAdapter.notifyDataSetChanged();
                if (myFuns.size() == 0) {
                    dragGridView1.setVisibility(View.GONE);
                    llNotify.setVisibility(View.VISIBLE);
                } else {
                    dragGridView1.setVisibility(View.VISIBLE);
                    llNotify.setVisibility(View.GONE);
                }
                allListAdapter.notifyDataSetChanged();
                moveFlag = true;
            }
        });
        // Reached only on a successful load path, which is where the spinner started by initDate
        // is hidden.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 方法 说明 :菜单已修改时询问是否保存
     */
    private void showConfirmDialog() {
        // The dialog cannot be dismissed by touching outside it, so the user has to choose save or
        // discard.
        final DeleteDialog dialog = new DeleteDialog(this);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Button confirmButton = (Button) dialog.findViewById(R.id.dialog_confirm);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        content.setText("已经修改了常用菜单，是否保存？");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays open after the dialog closes; it finishes only when the save
                // response reaches handler code 200.
                saveFuncData();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Discards the edits held only in this screen's list; preferences and the
                // application's list are not written.
                myFuns.clear();
                FunctionsActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Binds rows from myFuns by position, using the view-holder pattern.
     */
    private class SelectedListAdapter extends ListViewBaseAdapter {
        public SelectedListAdapter(List<FunctionBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder2 holder2;
            // Inflates and injects a row only when there is no recycled view; a reused row gets
            // its Holder2 back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_func2, null);
                holder2 = new Holder2(convertView);
                convertView.setTag(holder2);
            } else {
                holder2 = (Holder2) convertView.getTag();
            }
            holder2.rl_allmenu.setVisibility(View.VISIBLE);
            // Icons are chosen by menuid 1 to 20, and any other id falls back to the menuid 1
            // icon. Each bind decodes a new bitmap through getBitmapFromRes.
            if (myFuns.get(position).menuid == 1) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjc));
            } else if (myFuns.get(position).menuid == 2) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjl));
            } else if (myFuns.get(position).menuid == 3) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hzgl));
            } else if (myFuns.get(position).menuid == 4) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_geren));
            } else if (myFuns.get(position).menuid == 5) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_huizhen));
            } else if (myFuns.get(position).menuid == 6) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_zz));
            } else if (myFuns.get(position).menuid == 7) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_yujing));
            } else if (myFuns.get(position).menuid == 8) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_suifang));
            } else if (myFuns.get(position).menuid == 9) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyjc_down));
            } else if (myFuns.get(position).menuid == 10) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hba1c_down));
            } else if (myFuns.get(position).menuid == 11) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyjl_down));
            } else if (myFuns.get(position).menuid == 12) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hba1cjl_down));
            } else if (myFuns.get(position).menuid == 13) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyyj_down));
            } else if (myFuns.get(position).menuid == 14) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtyj));
            } else if (myFuns.get(position).menuid == 15) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_jy));
            } else if (myFuns.get(position).menuid == 16) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xuexi_down));
            } else if (myFuns.get(position).menuid == 17) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_pinggu_up));
            } else if (myFuns.get(position).menuid == 18) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_zhikong));
            } else if (myFuns.get(position).menuid == 19) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_jiaoban));
            } else if (myFuns.get(position).menuid == 20) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_nyds));
            } else {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjc));
            }
            holder2.item_text.setText(myFuns.get(position).menuname);
            return convertView;
        }
    }

    /**
     * Same row binding as SelectedListAdapter, but it reads allFuns; the two icon tables must stay
     * identical so a dragged item keeps its icon.
     */
    private class AllListAdapter extends ListViewBaseAdapter {
        public AllListAdapter(List<FunctionBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder2 holder2;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_func2, null);
                holder2 = new Holder2(convertView);
                convertView.setTag(holder2);
            } else {
                holder2 = (Holder2) convertView.getTag();
            }
            int menuid = allFuns.get(position).menuid;
            holder2.rl_allmenu.setVisibility(View.VISIBLE);
            if (menuid == 1) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjc));
            } else if (menuid == 2) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjl));
            } else if (menuid == 3) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hzgl));
            } else if (menuid == 4) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_geren));
            } else if (menuid == 5) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_huizhen));
            } else if (menuid == 6) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_zz));
            } else if (menuid == 7) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_yujing));
            } else if (menuid == 8) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_suifang));
            } else if (menuid == 9) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyjc_down));
            } else if (menuid == 10) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hba1c_down));
            } else if (menuid == 11) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyjl_down));
            } else if (menuid == 12) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_hba1cjl_down));
            } else if (menuid == 13) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xyyj_down));
            } else if (menuid == 14) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtyj));
            } else if (menuid == 15) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_jy));
            } else if (menuid == 16) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xuexi_down));
            } else if (menuid == 17) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_pinggu_up));
            } else if (menuid == 18) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_zhikong));
            } else if (menuid == 19) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_jiaoban));
            } else if (menuid == 20) {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_nyds));
            } else {
                holder2.item_image.setImageBitmap(getBitmapFromRes(R.mipmap.icon_func_xtjc));
            }
            holder2.item_text.setText(allFuns.get(position).menuname);
            return convertView;
        }
    }

    /**
     * Row view holder: xUtils fills the three fields from the inflated row by id.
     */
    class Holder2 {
        @ViewInject(R.id.item_image)
        ImageView item_image;
        @ViewInject(R.id.item_text)
        TextView item_text;
        @ViewInject(R.id.rl_allmenu)
        RelativeLayout rl_allmenu;

        public Holder2(View view) {
            // Injects from the given row view rather than the activity, so each holder points to
            // its own row.
            x.view().inject(this, view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks for null because the overlay bitmap is decoded only on first use, and checks
        // isRecycled so it is never recycled twice.
        if (null != mBgBitmap && !mBgBitmap.isRecycled()) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

    }

    /**
     * Decodes a resource straight from its stream using RGB_565, which uses two bytes per pixel
     * instead of the four used by ARGB_8888. It returns whatever decodeStream returns, which is
     * null when the data cannot be decoded.
     */
    public Bitmap getBitmapFromRes(int res) {
        InputStream stream = getResources().openRawResource(res);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;  //同时设置才会有效
        options.inInputShareable = true; //当系统内存不够时候图片自动被回收
        Bitmap source;
        try {
            source = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Routes taps by view id; rl_home and iv_result reach here only when onCreate registered a
        // listener for them.
        switch (v.getId()) {
            case R.id.btn_right:
                saveFuncData();
                break;
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                // With unsaved moves the prompt is shown; otherwise the activity closes without
                // writing anything.
                if (moveFlag) {
                    showConfirmDialog();
                } else {
                    FunctionsActivity.this.finish();
                }
                break;
            case R.id.iv_result:
                // Stores 1 so that later visits skip the overlay.
                SharedPreferencesUtils.saveInt(context, "isFunsFirst", 1);
                ivResult.setVisibility(View.GONE);
                break;
            case R.id.rl_home:
                intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            // Sends the reset request; on success the handler (700) ends the session and opens the
            // login page.
            case R.id.tv_default:
                saveDecaultUrl = "http://hospital-api.example/index.php?app=c&checkcode=CHECKCODE_PLACEHOLDER&method=saveDoctorMenus&dmid="
                        + BaseApplication.dmid + "&menustr=A";
                sendGetData(saveDecaultUrl);
                break;
        }
    }

    /**
     * Works out the request from the back value, which is compared with each stored URL;
     * statusCode 1 means success for all three requests. A null funcUrl or saveDecaultUrl simply
     * never matches.
     */
    @Override
    public void dealResult(String result, int statusCode, String message,
                           String dateStr, String back) {
        super.dealResult(result, statusCode, message, dateStr, back);
        if (back.equals(funcUrl)) {
            if (1 != statusCode) {
                handler.sendEmptyMessage(500);
                return;
            }
            handler.sendEmptyMessage(200);
        } else if (back.equals(getAllFuncUrl)) {
            if (1 != statusCode) {
                handler.sendEmptyMessage(600);
                return;
            }
            // When dateStr is empty the body is not parsed and the grids are bound with the
            // current lists, so allFuns stays empty on the first load.
            if (!TextUtils.isEmpty(dateStr)) {
                parseJson(result);
                return;
            }
            setAdapterOrNotify();
        } else if (back.equals(saveDecaultUrl)) {
            if (1 == statusCode) {
                handler.sendEmptyMessage(700);
                return;
            }
            // A failed reset reuses the save-failed message.
            handler.sendEmptyMessage(500);
        }

    }

    /**
     * 方法 说明 :以新任务启动指定页面
     */
    private void switchActivity(Class Cls) {
        // This activity stays open behind the new page, since nothing here finishes it.
        Intent intent = new Intent();
        intent.setClass(context, Cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; all other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (moveFlag) {
            showConfirmDialog();
        } else {
            FunctionsActivity.this.finish();
        }

        // Returning true consumes the back key, so the default finish does not run and the save
        // prompt gets a chance to appear.
        return true;
    }
}
