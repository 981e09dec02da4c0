package com.selrovia.hospital.activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.MyListView;
import com.selrovia.hospital.view.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack{
    private MyListView list;
    private List<XueTangJiLuBean> dataListNew = new ArrayList<>(); //显示的数据源
    private List<XueTangJiLuBean> listviewdataList = new ArrayList<>(); //显示的数据源

    private Context context;
    private XueTangJiLuBean bloodSugarBean;

    /**
     * This is the signal level from 0 to 4, with 4 the strongest. Only MyPhoneStateListener writes
     * it.
     */
    private int singleStrengState;
    private TelephonyManager Tel;
    private String pizhusSplit;
    Comparator sortXueTangAddTime;

    class ViewHolder4{
        @ViewInject(R.id.tv_record_time) TextView tv;
        @ViewInject(R.id.remove_image) ImageView remove_image;
        public ViewHolder4(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder3{
        @ViewInject(R.id.tv_date) TextView tv_date;
        @ViewInject(R.id.shiduan) TextView shiduan;
        @ViewInject(R.id.add_xuetang) TextView add_xuetang;
        @ViewInject(R.id.listView_pizhu) MyListView listView_pizhu;
        public ViewHolder3(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder2{
        @ViewInject(R.id.cb_subtype_title) CheckBox cb_subtype_title;
        public ViewHolder2(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder{
        @ViewInject(R.id.remove_image) ImageView removeImage;
        @ViewInject(R.id.tv_record_time) TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value) TextView tvRecordValue;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }


    private List<String> yySubtypes;
    private int subtype = 1;

    private String index;
    private class ListViewAdapter extends ListViewBaseAdapter {
        public ListViewAdapter(List list) {
            // getView reads the activity's index field each time it binds, not the value given to
            // the constructor. Changing the field changes how rows render on their next bind.
            super(list,index);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_blood_sugar_record, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // index picks the data source. For "1" (readings) and "2" (appointments) the list is
            // looked up under the current subtype. For "3" the meal reminders are not keyed by
            // subtype. Position i must be valid in the list for the chosen source.
            if ("1".equals(index)){
                //血糖时间
                viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.xuetang.get("" + subtype).get(i).testtime));
                viewHolder.tvRecordValue.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean.xuetang.get("" + subtype).get(i),1));
            }else if ("2".equals(index)){
                //预约血糖时间
                viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.yuyue.get("" + subtype).get(i).yytime));
                viewHolder.tvRecordValue.setText("");
            }else if ("3".equals(index)){
                //提醒吃饭时间，离线且未提交时显示加上115分钟后的时间
                if (!WifiUtils.isNetConnected(SugarTestActivity2.this)&&bloodSugarBean.chifan.get(i).eatmarkcommit ==0){
                    // When offline and not yet committed, the shown time is moved forward by 115
                    // minutes, which is 115*60*1000L = 6,900,000 ms. The L suffix makes the
                    // multiplication run in long before the result is added to remindertime.
                    viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.chifan.get(i).remindertime+115*60*1000L));
                }else {
                    viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.chifan.get(i).remindertime));
                }
                viewHolder.tvRecordValue.setText("");
            }
            // The listener captures this row's position at bind time, and the delete dialog acts
            // on that position.
            viewHolder.removeImage.setOnClickListener(view1 -> showDelDialog(i, ListViewAdapter.this));
            return view;
        }


    }

    private class MyPhoneStateListener extends PhoneStateListener {

        /*
         * 信号强度改变时调用
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int signalMum = 0;//信号强度值
            String signalInfo = signalStrength.toString();
            String[] params = signalInfo.split(" ");
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tm.getNetworkType();
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && params.length >= 9) {
                // On LTE the level is read from the ninth space-separated token of
                // SignalStrength.toString(), so this depends on that string's token order. A
                // non-numeric token throws NumberFormatException. For example, a token of 20 gives
                // 20*2-113 = -73, which lands in state 4.
                signalMum =  Integer.parseInt(params[8])*2-113;
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-95){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (signalStrength.isGsm()) {
                // The GSM ASU value 99 is kept unconverted rather than turned into dBm. Other
                // values convert as asu*2-113, so 15 gives -83, which is state 3.
                if (signalStrength.getGsmSignalStrength() != 99)
                    signalMum =  signalStrength.getGsmSignalStrength() * 2 - 113;
                else
                    signalMum =  signalStrength.getGsmSignalStrength();
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-90){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (WifiUtils.getMark(Tel) == 0) {
                // This branch rates the raw ASU value, not dBm. 16 and up gives 4, 8–15 gives 3,
                // 4–7 gives 2 and 0–3 gives 1. Negative values and anything of 99 or more give 0.
                signalMum =  signalStrength.getGsmSignalStrength();
                if (signalMum<0||signalMum>=99)
                {
                    singleStrengState =0;
                }else if (signalMum>=16){
                    singleStrengState =4;
                }else if (signalMum>=8){
                    singleStrengState =3;
                }else if (signalMum>=4){
                    singleStrengState =2;
                }else {
                    singleStrengState =1;
                }
            } else if (WifiUtils.getMark(Tel) == 1) {
                signalMum =  signalStrength.getCdmaDbm();
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-90){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (WifiUtils.getMark(Tel) == 2) {
                signalMum =  signalStrength.getEvdoDbm();
                // EVDO uses higher cut-offs than the CDMA branch: -65/-75/-80/-95 instead of
                // -75/-85/-90/-100.
                if (signalMum>=-65){
                    singleStrengState =4;
                }else if (signalMum>=-75){
                    singleStrengState =3;
                }else if (signalMum>=-80){
                    singleStrengState =2;
                }else if (signalMum>=-95){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            }
        }
    }

    //按第一条预约或提醒吃饭的时分排序
    class MyComparator implements Comparator {
        int TYPE;

        MyComparator(int TYPE) {
            this.TYPE = TYPE;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int o=0;
            XueTangJiLuBean b1 = (XueTangJiLuBean) o1;
            XueTangJiLuBean b2 = (XueTangJiLuBean) o2;
            boolean yy = false;
            boolean chifan = false;
            boolean yy2 = false;
            boolean chifan2 = false;
            yy = (b1.yuyue!=null&&b1.yuyue.get(subtype + "") != null && b1.yuyue.get(subtype + "").size() > 0);
            chifan = (b1.chifan != null && b1.chifan.size() > 0);

            yy2 = (b2.yuyue!=null&&b2.yuyue.get(subtype + "") != null && b2.yuyue.get(subtype + "").size() > 0);
            chifan2 = (b2.chifan != null && b2.chifan.size() > 0);

            long y1 = 0;
            if (yy){
                y1 = DateTimeUtils.getHourAndMinute(b1.yuyue.get(subtype + "").get(0).yytime);
            }
            long y2 = 0;
            if (yy2){
                y2 = DateTimeUtils.getHourAndMinute(b2.yuyue.get(subtype + "").get(0).yytime);
            }
            long c1 = 0;
            if (chifan){
                c1 = DateTimeUtils.getHourAndMinute(b1.chifan.get(0).remindertime);
            }
            long c2 = 0;
            if (chifan2){
                c2 = DateTimeUtils.getHourAndMinute(b2.chifan.get(0).remindertime);
            }
            if (TYPE == 1) {
                //预约
                o = (int)y1 - (int)y2;
                // Both long values are narrowed to int before subtracting, and the result is
                // reduced to -1 or 1. Equal values fall through to 0.
                if (o != 0) return o > 0 ? 1 : -1;
            } else if (TYPE == 2) {
                //吃饭
                o = (int)c1 -(int)c2;
                if (o != 0) return o > 0 ? 1 : -1;
            }
            return 0;
        }

    }

    private class Holder2{
        @ViewInject(R.id.tv_left) TextView tv_sugar_data;
        @ViewInject(R.id.gang) TextView tv_sugar_gang;
        @ViewInject(R.id.tv_height) TextView tv_sugar_height;
        @ViewInject(R.id.tv_bed_num) TextView tv_bed_num;
        @ViewInject(R.id.tv_patient) TextView tv_patient;
        @ViewInject(R.id.tv_test_people) TextView tv_test_people;
        @ViewInject(R.id.tv_test_time) TextView tv_test_time;
        @ViewInject(R.id.tv_doctor) TextView tv_doctor;
        @ViewInject(R.id.tv_mark) TextView tv_mark;
        @ViewInject(R.id.tv_low) TextView tv_sugar_low;
        @ViewInject(R.id.tv_sugar_scope) TextView tv_sugar_scope;
        public Holder2(View view) {
            x.view().inject(this, view);
        }
    }

    private class MyGridViewAdapter2 extends ListViewBaseAdapter {
        public MyGridViewAdapter2(List list) {
            super(list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder2 viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_dialog_yy,null);
                viewHolder = new ViewHolder2(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) view.getTag();
            }
            viewHolder.cb_subtype_title.setText(BaseApplication.subTypeList.get(i).title);
            String subtypeKey = BaseApplication.subTypeList.get(i).subtype+"";
            // yySubtypes holds subtype keys in string form, the same form built for subtypeKey.
            // Checking a box adds the key, and unchecking removes one occurrence of it.
            if (yySubtypes.contains(subtypeKey)){
                viewHolder.cb_subtype_title.setChecked(true);
                viewHolder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.white));
            }else {
                viewHolder.cb_subtype_title.setChecked(false);
                viewHolder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.hui1));
            }
            viewHolder.cb_subtype_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        yySubtypes.add(subtypeKey);
                        buttonView.setTextColor(UIUtils.getColor(R.color.white));
                    }else {
                        yySubtypes.remove(subtypeKey);
                        buttonView.setTextColor(UIUtils.getColor(R.color.hui1));
                    }
                }
            });

            return view;
        }
    }
    private class MyGridViewAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(context, R.layout.item_gridview_patient2, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            // Both grids share the item layout and itemView. They differ only in the source list
            // and the last argument, which is 1 here and 2 in MListViewAdapter.
            itemView(dataListNew,i, holder, 1);
        }


        @Override
        public int getItemCount() {
            return dataListNew.size();
        }
    }

    private class MListViewAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(context, R.layout.item_gridview_patient2, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            itemView(listviewdataList,i, holder, 2);
        }


        @Override
        public int getItemCount() {
            return listviewdataList.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_clock) ImageView clock;
        @ViewInject(R.id.tv_clock) TextView tv_clock;
        @ViewInject(R.id.tv_age) TextView tvAge;
        @ViewInject(R.id.tv_content) TextView tvContent;

        @ViewInject(R.id.tv_benNum) MyTextView tvBenNum;

        @ViewInject(R.id.iv_doctor) ImageView doctor;
        @ViewInject(R.id.iv_eat) ImageView iv_eat;
        @ViewInject(R.id.tv_mark_eat) TextView tvMarkEat;
        @ViewInject(R.id.linearlayout) LinearLayout linearlayout;
        @ViewInject(R.id.tv_patientNum) TextView tvPatientNum;
        @ViewInject(R.id.tv_patientName) TextView tvPatientName;
        @ViewInject(R.id.pizhu) TextView pizhu;
        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class MyGridViewAdapterPiZhu extends BaseAdapter{
        MyGridViewAdapter3 myGridViewAdapter3;
        BloodSugarBean bloodSugarBean;
        String [] pizhuItems;
        public MyGridViewAdapterPiZhu(MyGridViewAdapter3 myGridViewAdapter3, BloodSugarBean bloodSugarBean) {
            this.myGridViewAdapter3 = myGridViewAdapter3;
            this.bloodSugarBean = bloodSugarBean;
            if (bloodSugarBean != null) {
                // This explicit empty check is needed because splitting an empty string yields one
                // empty element, which would show as a blank row.
                if (StringUtils.getString(bloodSugarBean.pizhus).equals("")) {
                    pizhuItems = new String[]{};
                } else {
                    // split treats pizhusSplit as a regular expression. The delete handler below
                    // rebuilds the string with "||", so pizhusSplit has to match that separator.
                    pizhuItems = StringUtils.getString(bloodSugarBean.pizhus).split(pizhusSplit);
                }
                notifyDataSetChanged();
            }
        }
        public void update(){
            if (bloodSugarBean != null) {
                if (StringUtils.getString(bloodSugarBean.pizhus).equals("")){
                    pizhuItems = new String[]{};
                    // Once the last note is gone, the whole date and period row is removed from
                    // the parent adapter, not just emptied.
                    myGridViewAdapter3.update(bloodSugarBean);
                }else{
                    pizhuItems = StringUtils.getString(bloodSugarBean.pizhus).split(pizhusSplit);
                }
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return pizhuItems.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder4 viewHolder4 = null;
            if (view == null){
                view = View.inflate(context,R.layout.item_pizhu_neirong,null);
                viewHolder4 = new ViewHolder4(view);
                view.setTag(viewHolder4);
            }else {
                viewHolder4 = (ViewHolder4) view.getTag();
            }
            final String item = pizhuItems[position];//游泳||跑步
            viewHolder4.tv.setText(item);
            viewHolder4.remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pizhuStr = "";
                    // This rebuilds the note string without the clicked item. For example,
                    // ["a","b","c"] with position 0 gives "b||c". With only one item the result
                    // stays "", which update() treats as no notes.
                    if (pizhuItems.length>1){
                        for (int i = 0; i < pizhuItems.length; i++) {
                            if (i != position){
                                if (i == pizhuItems.length-1){
                                    pizhuStr = pizhuStr+pizhuItems[i];
                                }else{
                                    pizhuStr = pizhuStr+pizhuItems[i]+ "||";
                                }
                            }
                        }
                    }
                    showDelPiZhuDialog(bloodSugarBean, MyGridViewAdapterPiZhu.this, pizhuStr);
                }
            });
            return view;
        }
    }
    private class MyGridViewAdapter3 extends BaseAdapter{
        List<BloodSugarBean>list;
        public MyGridViewAdapter3(XueTangJiLuBean xueTangJiLuBean){
            list = new ArrayList<>();
            list.clear();
            if (BaseApplication.subTypeList != null) {
                for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                    // xueTangJiLuBean.pizhu and xueTangJiLuBean.xuetang must be non-null, because
                    // both are dereferenced for every subtype. Rows are built only for subtypes in
                    // BaseApplication.subTypeList, and none are built when that list is null.
                    BloodSugarBean pizhus2 = xueTangJiLuBean.pizhu.get(subTypeBean.subtype + "");
                    //有血糖时，批注的添加时间晚于排序后第一条血糖才显示
                    List<BloodSugarBean> bloodSugarBeans2 = xueTangJiLuBean.xuetang.get(subTypeBean.subtype + "");
                    if ((pizhus2 != null && !StringUtils.getString(pizhus2.pizhus).equals("")) ){
                          if (bloodSugarBeans2!=null&&bloodSugarBeans2.size()>0){
                              // The readings are sorted in a copy so the bean's own reading list
                              // keeps its order.
                              List<BloodSugarBean> bloodSugarBeans = new ArrayList<>();
                              bloodSugarBeans.addAll(bloodSugarBeans2);
                              Collections.sort(bloodSugarBeans, sortXueTangAddTime);
                              // The comparison is strict, so a note whose addtime equals that of
                              // the first sorted reading is hidden.
                              if (pizhus2.addtime > bloodSugarBeans.get(0).addtime) {
                                  list.add(pizhus2);
                              }
                          }else {
                              list.add(pizhus2);
                          }
                    }
                }
            }
        }
        private void update(BloodSugarBean bloodSugarBean){
            // Removal matches the same bean object that getView passed to this row's note adapter.
            list.remove(bloodSugarBean);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder3 viewHolder3 = null;
            if (view == null){
                view = View.inflate(context,R.layout.item_pizhu,null);
                viewHolder3 = new ViewHolder3(view);
                view.setTag(viewHolder3);
            }else {
                viewHolder3 = (ViewHolder3) view.getTag();
            }
            BloodSugarBean bb = list.get(position);
            String xuetangTime = StringUtils.getString(bb.testday);
            viewHolder3.tv_date.setText(xuetangTime);
            String yyTimeSubType = BaseApplication.getSubTypeName(bb.subtype);
            viewHolder3.shiduan.setText(yyTimeSubType);
            // A new note adapter is built on every bind, so the note list always reflects the
            // bean's current pizhus string.
            MyGridViewAdapterPiZhu myGridViewAdapterPiZhu = new MyGridViewAdapterPiZhu(this , bb);
            viewHolder3.listView_pizhu.setAdapter(myGridViewAdapterPiZhu);
            viewHolder3.add_xuetang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddPiZhiXueTangDialog(bb);
                }
            });
            return view;
        }
    }
}
