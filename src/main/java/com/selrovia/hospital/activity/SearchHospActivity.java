/*
 * Lets the user pick hospitals to follow from a searchable, letter-indexed list and saves that
 * choice to the server. getHospData requests the list, and dealResult turns a successful reply
 * into SortBeans that carry a first-letter key. It then posts result codes to handler, which
 * builds the adapter or shows a toast on the main thread. Taps toggle beans in selectedHospID,
 * which getView also reads to colour rows. btn_right sends the selected ids, and a successful save
 * copies them into BaseApplication.myHosp and closes the screen. sourceDateList and adapter stay
 * null until the first fetch succeeds.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.HospitalBean;
import com.selrovia.hospital.bean.HospitalBeanList;
import com.selrovia.hospital.bean.PinyinComparator;
import com.selrovia.hospital.bean.SortBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharacterParser;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.view.ClearEditText;
import com.selrovia.hospital.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHospActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag prefix used for the two request URLs logged below.
     */
    String TAG = LogUtil.getLogTag(SearchHospActivity.class);

    @ViewInject(R.id.ibtn_back)
    private ImageView ibtn_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;

    @ViewInject(R.id.et_search)
    private ClearEditText et_search;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.sidrbar)
    private SideBarView sidrbar;
    @ViewInject(R.id.tv_notify)
    private TextView tv_notify;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private Context context;
    private CharacterParser characterParser;
    private List<SortBean> sourceDateList;
    private PinyinComparator pinyinComparator;
    private SortAdapter adapter;

    /**
     * Beans the user has tapped, in tap order. Entries are the same instances held by the
     * adapter's list, so indexOf and remove find them while that list is in use.
     */
    private List<SortBean> selectedHospID;
    /**
     * Kept so dealResult can tell which request a reply belongs to by comparing URLs.
     */
    private String getHospUrl;
    private String saveHospUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_hosp);
        x.view().inject(this);
        context = this;
        tv_title_name.setText("添加医院");
        ibtn_back.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        rl_home.setOnClickListener(this);

        sidrbar.setTextView(tv_notify);
        selectedHospID = new ArrayList<SortBean>();
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 设置右侧SideBar触摸监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // The touched letter's char code is matched against each row's sort letter.
                    // For example, touching "B" scrolls to the first row whose letter is B, and -1
                    // (no such row) leaves the list where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listview.setSelection(position);
                    }
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap toggles membership. The tapped view is recoloured at once, and
                    // getView applies the same colour when the row is rebound later.
                    ViewHolder viewHolder= (ViewHolder) view.getTag();
                    SortBean sortBean=(SortBean) adapter.getItem(position);
                if (selectedHospID.indexOf(sortBean)==-1){
                    selectedHospID.add(sortBean);
                    view.setBackgroundColor(getResources().getColor(R.color.sort_selected));
                }else{
                    selectedHospID.remove(sortBean);
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        // The fetch is asynchronous; its reply arrives through dealResult.
        getHospData();

        // 根据输入框输入值的改变来过滤搜索
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Maps each HospitalBean to a SortBean with the same name and id and an uppercase section
     * letter taken from the pinyin of the name. A pinyin starting with "beijing" gives "B"; one
     * starting with any character outside A to Z gives "#".
     */
    private List<SortBean> filledData(List<HospitalBean> data) {
        List<SortBean> mSortList = new ArrayList<SortBean>();

        for (int i = 0; i < data.size(); i++) {
            SortBean sortBean = new SortBean();
            HospitalBean hospitalBean = data.get(i);
            sortBean.setName(hospitalBean.hospitalname);
            sortBean.setId(hospitalBean.hospitalid);
            String pinyin = characterParser.getSelling(hospitalBean.hospitalname);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortBean.setSortLetters(String.valueOf(pinyin.toUpperCase().charAt(0)));
            } else {
                sortBean.setSortLetters("#");
            }


            mSortList.add(sortBean);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Typing before the hospital list has arrived does nothing.
        if (sourceDateList == null) {
            return;
        }

        List<SortBean> filterDateList = new ArrayList<SortBean>();
        if (TextUtils.isEmpty(filterStr)) {
            // Reuses the source list itself rather than a copy, so the sort below reorders
            // sourceDateList in place.
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            for (SortBean sortBean : sourceDateList) {
                String name = sortBean.getName();
                // A hospital matches if its name contains the typed text or its pinyin starts with
                // it. Typing "bei" keeps names whose pinyin begins with "bei".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortBean);
                }
            }
        }

        // 根据a-z进行排序
        if (pinyinComparator == null) {
            pinyinComparator = new PinyinComparator();
        }
        // Sorting keeps rows of one letter next to each other, which getPositionForSection relies
        // on to place section headers and side-bar jumps.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    //获取医院信息
    private void getHospData() {
        progressBar.setVisibility(View.VISIBLE);

        getHospUrl = ReqUrl.ROOT_URL + "/Imgive/api/hospitalApi_focusEnableList.action";
        LogUtil.i(TAG + "--getHospUrl--", getHospUrl);
        sendGetData(getHospUrl);
    }

    /**
     * Created with no Looper argument during activity construction, so it binds to the main
     * thread's Looper and these UI updates run there. Each case first hides the spinner shown by
     * getHospData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 200://获取医院信息成功
                    setAdapterOrNotify();
                    break;
                case 600://当前没有更多医院信息
                    Toast.makeText(context, "当前没有更多医院信息", Toast.LENGTH_SHORT).show();
                    break;
                case 700://获取医院信息失败
                    Toast.makeText(context, "获取医院信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 800://关注医院保存成功
                    // Replaces the app-wide followed list with the current selection, then closes
                    // the screen.
                    BaseApplication.myHosp.clear();
                    for (int i=0;i<selectedHospID.size();i++){
                        BaseApplication.myHosp.add(new HospitalBean(selectedHospID.get(i).getId(), selectedHospID.get(i).getName()));
                    }
                    finish();
                    break;
                case 900://关注医院保存失败
                    Toast.makeText(context, "关注医院保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * First point at which adapter exists; sourceDateList was set in dealResult before code 200
     * was posted.
     */
    private void setAdapterOrNotify() {
            // 根据a-z进行排序源数据
            Collections.sort(sourceDateList, pinyinComparator);
            adapter = new SortAdapter(this, sourceDateList);
            listview.setAdapter(adapter);
    }
    /**
     * Routes a reply by its URL. A code of 1 means the request succeeded; an empty or absent data
     * list is reported as 600 rather than as a failure.
     */
    @Override
    public void dealResult(String result, int code, String u_name, String pwd, String
            url) {
        super.dealResult(result, code, u_name, pwd, url);
        if (url.equals(getHospUrl)) {
            if (1 == code) {
                HospitalBeanList hospitalBeanList = new Gson().fromJson(result, HospitalBeanList.class);
                if (hospitalBeanList.data != null && hospitalBeanList.data.size() > 0) {
                    sourceDateList = filledData(hospitalBeanList.data);
                    handler.sendEmptyMessage(200);
                } else {
                    handler.sendEmptyMessage(600);
                }
            } else {
                handler.sendEmptyMessage(700);
            }
        } else if (url.equals(saveHospUrl)) {
            if (1 == code) {
                handler.sendEmptyMessage(800);
            } else {
                handler.sendEmptyMessage(900);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
            // All three back views simply close the screen; home opens HomeActivity and then
            // closes this one.
            switch (v.getId()) {
                case R.id.ibtn_back:
                case R.id.rl_back:
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.rl_home:
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                    break;

                case R.id.btn_right:
                    // Joins the selected ids with commas and drops the trailing one. Ids 3 and 7
                    // give "3,7," and then "3,7"; with nothing selected the string stays empty.
                    String hospIDstr="";
                    for (int i=0;i<selectedHospID.size();i++){
                        hospIDstr+=selectedHospID.get(i).getId()+",";
                    }
                    if (hospIDstr.length()>0){
                        hospIDstr=hospIDstr.substring(0,hospIDstr.length()-1);

                    }
                    // Stored in the field before sending so dealResult can match the reply to this
                    // save.
                    saveHospUrl=ReqUrl.ROOT_URL+"/Imgive/api/articalApi_focusHospital.action"+"?"+"dmid="+BaseApplication.dmid+"&"+"focusHosps="+hospIDstr;

                    LogUtil.i(TAG+"-----saveHospUrl----",saveHospUrl);
                    sendGetData(saveHospUrl);
                    break;
            }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * ListView Adapter
     */
    class SortAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Replaced wholesale by updateListView; filterData may pass sourceDateList itself here.
         */
        private List<SortBean> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<SortBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        public void updateListView(List<SortBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is filtered or
            // re-sorted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views keep their ViewHolder in the view tag, so the findViewById
            // lookups run only when a row is first inflated.
            ViewHolder viewHolder = null;
            SortBean sortBean = list.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
                viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //根据当前位置获取分类的首字母的char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText(sortBean.getSortLetters());
            } else {
                viewHolder.tvTitle.setVisibility(View.GONE);
            }

            viewHolder.tvItemName.setText(this.list.get(position).getName());

            // Recomputed on every bind because a recycled view may still carry another row's
            // colour.
            if (selectedHospID.indexOf(sortBean)==-1){
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                convertView.setBackgroundColor(getResources().getColor(R.color.sort_selected));
            }

            return convertView;

        }


        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the char code of the row's sort letter, so "B" gives 66.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan from the top that returns the first row whose upper-cased letter
            // matches, or -1 if none does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 提取英文的首字母，非英文字母用#代替
         */
        private String getAlpha(String str) {
            // Trims the text and upper-cases its first character; " abc" gives "A" and "3x" gives
            // "#".
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Caches a row's name and header views; it is stored as the row view's tag.
     */
    class ViewHolder {
        TextView tvItemName;
        TextView tvTitle;
    }

}
