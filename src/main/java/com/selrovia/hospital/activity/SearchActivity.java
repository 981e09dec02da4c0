/*
 * Collects search filters for several list screens and returns them to the calling screen as
 * result extras. onCreate injects the views, wires the confirm button, then reads the extras self,
 * chatType, control and sugar to decide which filter rows are visible. btn_rightOnclick reads the
 * same fields in the same priority to choose which extras to return with result code 100. Date
 * rows open a picker dialog whose save writes shared year/month/day fields, which
 * updateDateDisplay formats back into the rows. Department names come from sendGetData, then pass
 * through dealResult and parseJson into lists that the handler turns into a popup.
 */
package com.selrovia.hospital.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDatePicker.OnSelectingListener;
import com.selrovia.hospital.picker.MyDoctorPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.ibtn_back)
	private ImageView ibtn_back;// 返回按钮
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;// 返回按钮布局
	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回标题
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;// 标题
	@ViewInject(R.id.ll_search)
	private LinearLayout ll_search;// 搜索布局
	@ViewInject(R.id.btn_right)
	private Button btn_right;// 确认按钮
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;// 首页按钮布局
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;// 首页图标
	@ViewInject(R.id.vv1)
	private View vv1;
	@ViewInject(R.id.ll_doctor)
	private LinearLayout ll_doctor;// 医生姓名布局
	@ViewInject(R.id.tv_doctor)
	private TextView tv_doctor;// 医生姓名标签
	@ViewInject(R.id.et_doc_name)
	private TextView et_doc_name;// 医生姓名
	@ViewInject(R.id.ll_bed)
	private LinearLayout ll_bed;// 床号布局
	@ViewInject(R.id.et_bed)
	private EditText et_bed;// 床号
	@ViewInject(R.id.ll_patient)
	private LinearLayout ll_patient;// 患者姓名布局
	@ViewInject(R.id.tv_patient)
	private TextView tv_patient;// 患者姓名标签
	@ViewInject(R.id.et_patient_name)
	private TextView et_patient_name;// 患者名字
	@ViewInject(R.id.ll_testor)
	private LinearLayout ll_testor;// 测试互动筛选布局
	@ViewInject(R.id.rg_testor)
	private RadioGroup rgTestor;// 测试互动筛选
	@ViewInject(R.id.rb_mine)
	private RadioButton rbMine;
	@ViewInject(R.id.pbtn_selector)
	private PopupButton pbtn_selector;// 下拉框选择科室
	// 执行表
	@ViewInject(R.id.ll_date)
	private LinearLayout ll_date;// 起止时间
	@ViewInject(R.id.ll_dept)
	private LinearLayout ll_dept;// 科室
	@ViewInject(R.id.ll_inhospital)
	private LinearLayout ll_inhospital;//住院号布局

	@ViewInject(R.id.ll_zhuanzhen)
	private LinearLayout ll_zhuanzhen;//转诊单

	@ViewInject(R.id.tv_bdate)
	private TextView tv_bdate;// 起始时间
	@ViewInject(R.id.tv_edate)
	private TextView tv_edate;// 结束时间
	@ViewInject(R.id.et_patient_inhospital)
	private EditText et_patient_inhospital;// 住院号
	@ViewInject(R.id.radio_shift_patient)
	private RadioGroup radio_shift_patient;// 转诊单状态
	// 老人档案
	@ViewInject(R.id.huanzhechuanghao)
	private TextView huanzhechuanghao;// 患者床号或乡镇

	@ViewInject(R.id.ll_xtck)
	private LinearLayout ll_xtck;// 血糖查看

	@ViewInject(R.id.jkda_xtz)
	private EditText jkda_xtz;// 血糖值
	@ViewInject(R.id.jkda_sjd)
	private Spinner jkda_sjd;// 血糖时间

	@ViewInject(R.id.jkda_dxy)
	private Spinner jkda_dxy;// 低血糖

	@ViewInject(R.id.ll_xyck)
	private LinearLayout ll_xyck;// 血压查看

	// 血压
	@ViewInject(R.id.xy_gy)
	private Spinner xy_gy;// 高血压
	@ViewInject(R.id.xy_dy)
	private Spinner xy_dy;// 低血压
	@ViewInject(R.id.xy_gy_edit)
	private EditText xy_gy_edit;// 高血压值
	@ViewInject(R.id.xy_dy_edit)
	private EditText xy_dy_edit;// 低血压值
	// 考核表
	@ViewInject(R.id.ll_ks)
	private LinearLayout ll_ks;// 科室
	@ViewInject(R.id.ll_time)
	private LinearLayout ll_time;// 时间
	@ViewInject(R.id.ll_assess_time)
	private LinearLayout ll_assess_time;// 考核时间
	@ViewInject(R.id.tv_assess_time)
	private TextView tv_assess_time;// 考核时间
	@ViewInject(R.id.ll_assess_person)
	private LinearLayout ll_assess_person;// 考核人
	@ViewInject(R.id.et_assess_person)
	private EditText et_assess_person;// 考核人
	@ViewInject(R.id.ll_qualified)
	private LinearLayout ll_qualified;// 是否合格
	@ViewInject(R.id.tv_ksname)
	private TextView tv_ksname;// 科室名称
	@ViewInject(R.id.tv_ldate)
	private TextView tv_ldate;// 起始时间
	@ViewInject(R.id.tv_rdate)
	private TextView tv_rdate;// 结束时间
	@ViewInject(R.id.radio_qualified)
	private RadioGroup radio_qualified;// 合格状态
	/**
	 * Department ids kept index-aligned with dataListDep; parseJson puts "0" at index 0 to match
	 * the "所有科室" entry, so position i in the picker maps to KsIdList.get(i).
	 */
	private List<String> KsIdList = new ArrayList<>();// 科室ID列表
	/**
	 * Returned as "ksid" by the assessment form; onCreate fills it from BaseApplication.deptId
	 * when control is 1.
	 */
	private String controlKsId = "";// 科室id
	// 入院时间
	@ViewInject(R.id.tv_hospital_time)
	private TextView tv_hospital_time;// 入院时间
	@ViewInject(R.id.ll_inHospital_time)
	private LinearLayout ll_inHospital_time;// 入院时间与正常项布局

	@ViewInject(R.id.shaixuan)
	private TextView shaixuan;// 筛选
	@ViewInject(R.id.rg_yuyue_paixu)
	private RadioGroup rg_yuyue_paixu;// 添加科室排序规则

	@ViewInject(R.id.ll_yuyue_paixu)
	private LinearLayout ll_yuyue_paixu;

	// 日期选择
	private MyDatePicker datePicker;
	private TextView tvTitle;
	private AlertDialog mDialog;
	private Context context;
	/**
	 * End date as year, zero-based month and day; tv_edate, tv_rdate and tv_hospital_time all
	 * share these through picker position 2.
	 */
	private int mYear1, mMonth1, mDay1;
	/**
	 * Start date for picker position 1, initialised one week before today so the start picker
	 * opens there.
	 */
	private int mYear2, mMonth2, mDay2;
	/**
	 * Assessment date for picker position 3, initialised to today.
	 */
	private int mYear3, mMonth3, mDay3;
	private Calendar c1;// 日历,系统当前时间
	private Calendar c2;// 日历,一周前
	private Calendar c3;// 日历
	/**
	 * From the "self" extra; values 1 and 2 take precedence over every other extra in both
	 * onCreate and btn_rightOnclick.
	 */
	private int self;
	/**
	 * From the "chatType" extra, default 0; -1, 0, 1, 3, 4 and 6 each select a different set of
	 * rows and result extras.
	 */
	private int coming;// 互动消息

	// 控制分区
	private int control;// 控制考核表
	/**
	 * From the "sugar" extra; when it is 1, chatType 3 skips the date-range form and returns only
	 * the doctor and patient names.
	 */
	private int sugar;// 控制血糖

	private String getDeptUrl;
	private LayoutInflater inflater;
	/**
	 * Popup entries for the department row; index 0 is a prompt line, so choosing it sets deptName
	 * to that prompt text.
	 */
	private List<String> dataList = new ArrayList<String>();
	/**
	 * Empty until a popup entry is picked, and returned as "dept_name" when chatType is 4.
	 */
	private String deptName = "";
	private ProgressBar progressBar;// 获取网络数据的滚动条
	private MyDoctorPicker myDoctorPicker;
	private AlertDialog tempDialog;// 临时弹框
	/**
	 * Names shown in MyDoctorPicker; showPopupWindow2 replaces the list and parseJson refills it.
	 */
	private List<String> dataListDep;// 科室列表

	private void dialogDimiss(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Does nothing for a null dialog or one that is not showing, so callers need not check first.
	 */
	private void dialogDismiss(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard from the focused view; with nothing focused there is no window
	 * token, so the call is skipped.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(SearchActivity.INPUT_METHOD_SERVICE);
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Must run after view injection because it clears tv_bdate and tv_edate; blank date rows later
	 * mean no date filter in btn_rightOnclick.
	 */
	private void initDate() {
		c1 = Calendar.getInstance();
		c2 = Calendar.getInstance();
		//  结束时间
		mYear1 = c1.get(Calendar.YEAR); // 获取当前年份
		mMonth1 = c1.get(Calendar.MONTH);// 获取当前月份
		mDay1 = c1.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		//  评估时间
		mYear3 = c1.get(Calendar.YEAR); // 获取当前年份
		mMonth3 = c1.get(Calendar.MONTH);// 获取当前月份
		mDay3 = c1.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码


		// Calendar.add rolls month and year as needed, so the 3rd of a month becomes the 24th to
		// 27th of the previous month depending on its length.
		c2.add(Calendar.DAY_OF_MONTH, -7);
		tv_edate.setText("");

		// 获取往前一周日期
		mYear2 = c2.get(Calendar.YEAR); // 获取最近一周的年份
		mMonth2 = c2.get(Calendar.MONTH);// 获取最近一周的月份
		mDay2 = c2.get(Calendar.DAY_OF_MONTH);// 获取最近一周月份的日期号码
		tv_bdate.setText("");
	}

	/**
	 * 选择日期
	 *
	 * @param position 1表示起始日期,2表示结束日期,3表示考核时间
	 */
	private void showDatePicker(final int position) {

		/** 当Dialog已经存在时,先销毁 */
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Each call builds a new dialog and view and replaces mDialog, so only the latest picker
		// is referenced.
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		mDialog = build.create();
		final View view = View.inflate(context, R.layout.dialog_date_picker, null);

		datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);

		// The picker is seeded with the stored zero-based month while the title adds one for
		// display, so month index 2 shows as 3 月.
		if (position == 1) {
			datePicker.setCurDate(mYear2, mMonth2, mDay2);
			tvTitle.setText(mYear2 + " 年 " + (mMonth2 + 1) + " 月 " + mDay2 + " 日");
		} else if (position == 3) {
			datePicker.setCurDate(mYear3, mMonth3, mDay3);
			tvTitle.setText(mYear3 + " 年 " + (mMonth3 + 1) + " 月 " + mDay3 + " 日");
		} else if (position == 2) {
			datePicker.setCurDate(mYear1, mMonth1, mDay1);
			tvTitle.setText(mYear1 + " 年 " + (mMonth1 + 1) + " 月 " + mDay1 + " 日");
		}

		datePicker.setOnSelectingListener(new OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				// The live title shows getMonth() unchanged, and save subtracts one from it, so
				// the picker's month is treated as one-based.
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int dayOfMonth = datePicker.getDayOfMonth();
				tvTitle.setText(year + " 年 " + month + " 月 " + dayOfMonth + " 日");
			}
		});

		Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (datePicker != null) {
					if (position == 1) {
						mYear2 = datePicker.getYear();
						// Converts back to the zero-based month kept in the fields, so
						// updateDateDisplay's +1 gives the calendar month again.
						mMonth2 = datePicker.getMonth() - 1;
						mDay2 = datePicker.getDayOfMonth();
					} else if (position == 2) {
						mYear1 = datePicker.getYear();
						mMonth1 = datePicker.getMonth() - 1;
						mDay1 = datePicker.getDayOfMonth();
					} else if (position == 3) {
						mYear3 = datePicker.getYear();
						mMonth3 = datePicker.getMonth() - 1;
						mDay3 = datePicker.getDayOfMonth();
					}

					// Writes the chosen date into every row linked to this position before the
					// dialog closes.
					updateDateDisplay(position);
				}
				mDialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		view.setBackgroundColor(Color.WHITE);
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}

	private void showPopupWindow2() {
		// 科室列表
		dialogDismiss(tempDialog);
		tempDialog = new AlertDialog.Builder(context).create();
		@SuppressLint("InflateParams")
		final View view = View.inflate(context, R.layout.item_popup2, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		myDoctorPicker = (MyDoctorPicker) view.findViewById(R.id.doctorPicker);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		// Both buttons route to this activity's onClick, where cancel_btn closes tempDialog.
		confirm_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		tv_title.setText("请选择科室");
		progressBar.setVisibility(View.VISIBLE);
		dataListDep = new ArrayList<>();
		KsIdList = new ArrayList<>();
		// The query carries the hospital id from BaseApplication; the reply comes back through
		// dealResult.
		getDeptUrl = ReqUrl.ROOT_URL + "/Imgive/api/branchApi_searchBranch.action?hospitalid=" + BaseApplication.hospitalid;

		sendGetData(getDeptUrl);
		view.setBackgroundColor(Color.WHITE);
		tempDialog.setView(view, 0, 0, 0, 0);
		tempDialog.show();
	}

	/**
	 * Formats the stored date as yyyy-MM-dd, padding month and day below 10, so month index 8 and
	 * day 4 end in "-09-04". Position 1 fills both start rows, 3 the assessment row, and 2 both
	 * end rows plus the admission row, so picking an admission date also fills the end dates.
	 */
	private void updateDateDisplay(int position) {

		if (position == 1) {
			String mDateTime = "";
			mDateTime = mYear2 + "-";
			if ((mMonth2 + 1) < 10) {
				mDateTime = mDateTime + "0" + (mMonth2 + 1) + "-";
			} else {
				mDateTime = mDateTime + (mMonth2 + 1) + "-";
			}
			if (mDay2 < 10) {
				mDateTime = mDateTime + "0" + mDay2;
			} else {
				mDateTime = mDateTime + mDay2;
			}
			tv_bdate.setText(mDateTime);
			tv_ldate.setText(mDateTime);
		} else if (position == 3) {
			String mDateTime = "";
			mDateTime = mYear3 + "-";
			if ((mMonth3 + 1) < 10) {
				mDateTime = mDateTime + "0" + (mMonth3 + 1) + "-";
			} else {
				mDateTime = mDateTime + (mMonth3 + 1) + "-";
			}
			if (mDay3 < 10) {
				mDateTime = mDateTime + "0" + mDay3;
			} else {
				mDateTime = mDateTime + mDay3;
			}
			tv_assess_time.setText(mDateTime);
		} else if (position == 2) {
			String mDateTime = "";
			mDateTime = mYear1 + "-";
			if ((mMonth1 + 1) < 10) {
				mDateTime = mDateTime + "0" + (mMonth1 + 1) + "-";
			} else {
				mDateTime = mDateTime + (mMonth1 + 1) + "-";
			}
			if (mDay1 < 10) {
				mDateTime = mDateTime + "0" + mDay1;
			} else {
				mDateTime = mDateTime + mDay1;
			}

			tv_edate.setText(mDateTime);
			tv_rdate.setText(mDateTime);
			tv_hospital_time.setText(mDateTime);
		}
	}

	@Override
	public void dealResult(String result, int statusCode, String reason, String err_code, String token) {
		super.dealResult(result, statusCode, reason, err_code, token);
		// Status 1 is success; anything else shows the retry toast through message 600. On success
		// a null or empty err_code shows "no more content" (1300) without parsing; otherwise the
		// body is parsed and message 200 builds the popup.
		if (1 != statusCode) {
			handler.sendEmptyMessage(600);//获取数据失败，请稍后重试
		} else {
			if (err_code == null || "".equals(err_code)) {
				// 没有更多内容了
				handler.sendEmptyMessage(1300);
			} else {
				parseJson(result);
				handler.sendEmptyMessage(200);
			}
		}
	}

	private void parseJson(String result) {
		// 科室列表弹框未打开时这些控件尚未创建
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (dataListDep == null) {
			dataListDep = new ArrayList<>();
		}
		Gson gson = new Gson();
		DeptBeanList deptBeanList = gson.fromJson(result, DeptBeanList.class);
		dataList.clear();
		dataListDep.clear();
		KsIdList.clear();
		// Index 0 of each list is a fixed first entry, so with departments A (id 5) and B (id 7)
		// the lists become [prompt, A, B], [所有科室, A, B] and ["0", "5", "7"].
		dataList.add("请选择患者所在的科室");
		dataListDep.add("所有科室");
		KsIdList.add("0");
		// A reply with null or empty data leaves only those first entries.
		if (deptBeanList.data != null && deptBeanList.data.size() > 0) {
			for (int i = 0; i < deptBeanList.data.size(); i++) {
				dataList.add(deptBeanList.data.get(i).ksname);
				dataListDep.add(deptBeanList.data.get(i).ksname);
				KsIdList.add(deptBeanList.data.get(i).ksid);
			}
		}
		if (myDoctorPicker != null) {
			myDoctorPicker.setData(dataListDep);
		}
	}


	/**
	 * Created on the activity's main thread, so messages posted from dealResult are handled there;
	 * 200 rebuilds the popup of pbtn_selector from dataList, 600 and 1300 only show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 200:// 科室
					final View view = inflater.inflate(R.layout.popup, null);
					ListView lv = (ListView) view.findViewById(R.id.lv);
					final PopupAdapter popupAdapter = new PopupAdapter(context,//
							R.layout.popup_item, dataList, //
							R.drawable.selector_pop_select,//
							R.drawable.selector_pop_press);
					lv.setAdapter(popupAdapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Marks the tapped row so the adapter draws it with the pressed
							// drawable, then shows the name on the button and stores it in
							// deptName.
							popupAdapter.setPressPostion(position);
							popupAdapter.notifyDataSetChanged();
							pbtn_selector.setText(dataList.get(position));
							deptName = dataList.get(position);
							pbtn_selector.hidePopup();
						}
					});
					pbtn_selector.setPopupView(view);
					break;
				case 600:
					Toast.makeText(context, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				case 1300:
					Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 当点击“确认”按钮时，按当前页面类型收集筛选条件并返回结果
	 */
	private void btn_rightOnclick() {
		// Every input is read up front though each branch uses only some of them; branches follow
		// the same priority as onCreate: self 1, self 2, archive (chatType -1), assessment
		// (control 1), then the remaining chatType cases.
		String doc_name = et_doc_name.getText().toString().trim();
		String patient_name = et_patient_name.getText().toString().trim();
		String bed = et_bed.getText().toString().trim();

		String inhospitalNum = et_patient_inhospital.getText().toString().trim();//住院号
		// 入院时间
		String hos_time = tv_hospital_time.getText().toString().trim();
		// 考核时间
		String assess_time = tv_assess_time.getText().toString().trim();
		// 考核评估人
		String as_name = et_assess_person.getText().toString().trim();

		// A blank date becomes the sentinel "0" and is returned as 0; any other date goes through
		// MyTime.getTime and is divided by 1000, so the extras carry seconds rather than
		// milliseconds.
		if (TextUtils.isEmpty(hos_time)) {
			hos_time = "0";
		}
		if (TextUtils.isEmpty(assess_time)) {
			assess_time = "0";
		}
		long hos_temp = 0;
		long as_temp = 0;
		if (!hos_time.equals("0")) {
			hos_temp = MyTime.getTime(hos_time) / 1000;
		}
		if (!assess_time.equals("0")) {
			as_temp = MyTime.getTime(assess_time) / 1000;
		}
		Intent intentt = new Intent();

		if (self == 1) {
			if (TextUtils.isEmpty(patient_name)) {
				patient_name = "";
			}
			intentt.putExtra("pat_name", patient_name);
			if (TextUtils.isEmpty(bed)) {
				bed = "";
			}
			intentt.putExtra("pat_bed", bed);
			intentt.putExtra("hos_time", hos_temp);
			intentt.putExtra("as_time", as_temp);
			if (TextUtils.isEmpty(as_name)) {
				as_name = "";
			}
			intentt.putExtra("as_erson", as_name);
		} else if (self == 2) {
			if (TextUtils.isEmpty(patient_name)) {
				patient_name = "";
			}
			intentt.putExtra("pat_name", patient_name);
			if (TextUtils.isEmpty(bed)) {
				bed = "";
			}
			intentt.putExtra("pat_bed", bed);
			intentt.putExtra("hos_time", hos_temp);
		} else {
			// onCreate relabels the doctor, patient and bed fields for this form, so their text is
			// returned under archive keys; control -1 adds the blood-sugar filters and -2 the
			// blood-pressure ones.
			if (coming == -1) { // 老人档案
				String danganNum = et_doc_name.getText().toString().trim();
				String xingming = et_patient_name.getText().toString().trim();
				String huanzhechuanghao = et_bed.getText().toString().trim();
				intentt.putExtra("danganhao", danganNum);
				intentt.putExtra("xingming", xingming);
				intentt.putExtra("xiangzhen", huanzhechuanghao);
				// 血糖
				if (control == -1) {
					String jkda_xtz = this.jkda_xtz.getText().toString().trim();
					// Spinner selections are cast to String, so the spinners must hold string
					// entries.
					String jkda_sjd = (String) this.jkda_sjd.getSelectedItem();// 血糖时间段
					String jkda_dxy = (String) this.jkda_dxy.getSelectedItem();// 低血糖值
					intentt.putExtra("sjd", jkda_sjd);
					intentt.putExtra("dxy", jkda_dxy);
					intentt.putExtra("xtz", jkda_xtz);
				}
				// 血压
				else if (control == -2) {

					String xy_gy_left = (String) this.xy_gy.getSelectedItem();
					String xy_dy_left = (String) this.xy_dy.getSelectedItem();
					String xy_gy_right = this.xy_gy_edit.getText().toString().trim();
					String xy_dy_right = this.xy_dy_edit.getText().toString().trim();

					intentt.putExtra("low", xy_dy_left);
					intentt.putExtra("lpressValue", xy_dy_right);

					intentt.putExtra("height", xy_gy_left);
					intentt.putExtra("hpressValue", xy_gy_right);
				}

			}
			// 考核表
			else if (control == 1) {
				String ks_name = tv_ksname.getText().toString().trim();// 科室名
				String ldate = tv_ldate.getText().toString().trim();
				String rdate = tv_rdate.getText().toString().trim();
				// Dates are compared only when both are set; a start later than the end shows a
				// toast and returns without a result, leaving the screen open.
				if (!TextUtils.isEmpty(ldate) && !TextUtils.isEmpty(rdate)) {
					if ((MyTime.getTime(ldate) - MyTime.getTime(rdate)) > 0) {// 比较时间大小
						Toast.makeText(this, "起始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// All maps to "3", qualified to "0" and not qualified to "1"; with no button
				// checked an empty string is returned.
				String qualified = "";// 合格状态
				if (radio_qualified.getCheckedRadioButtonId() == R.id.rb_all1) {
					qualified = "3";
				} else if (radio_qualified.getCheckedRadioButtonId() == R.id.rb_ok1) {
					qualified = "0";
				} else if (radio_qualified.getCheckedRadioButtonId() == R.id.rb_no1) {
					qualified = "1";
				}
				intentt.putExtra("start_date", ldate);
				intentt.putExtra("end_date", rdate);
				intentt.putExtra("qualified", qualified);

				intentt.putExtra("ksname", ks_name);
				intentt.putExtra("ksid", controlKsId);
			} else {
				if (coming == 0) {// 互动
					// Mine gives 1, excluding patients 2 and all 3; any other or no selection also
					// gives 2.
					int testor_id = 1;
					if (rgTestor.getCheckedRadioButtonId() == R.id.rb_mine) {
						testor_id = 1;
					} else if (rgTestor.getCheckedRadioButtonId() == R.id.rb_uncontain_patient) {
						testor_id = 2;
					} else if (rgTestor.getCheckedRadioButtonId() == R.id.rb_all) {
						testor_id = 3;
					} else {
						testor_id = 2;
					}
					if (TextUtils.isEmpty(bed)) {
						bed = "";
					}
					intentt.putExtra("pat_bed", bed);
					intentt.putExtra("testorId", testor_id);
				} else if (6 == coming) {
					if (TextUtils.isEmpty(bed)) {
						bed = "";
					}
					intentt.putExtra("pat_bed", bed);
					intentt.putExtra("testorId", 1);
				} else if (coming == 3 & sugar != 1) {
					// 起始日期
					String bdate = tv_bdate.getText().toString().trim();
					// 结束日期
					String edate = tv_edate.getText().toString().trim();

					// 状态
					String shift = "";
					// Status is "1" or "0" from the two buttons and stays empty when neither is
					// checked.
					if (radio_shift_patient.getCheckedRadioButtonId() == R.id.rb_ok) {
						shift = "1";
					} else if (radio_shift_patient.getCheckedRadioButtonId() == R.id.rb_no) {
						shift = "0";
					}
					// Two set dates must be in order; exactly one set shows the discharge-date
					// toast and returns; both blank passes with no date range.
					if (!TextUtils.isEmpty(bdate) && !TextUtils.isEmpty(edate)) {
						if ((MyTime.getTime(bdate) - MyTime.getTime(edate)) > 0) {// 比较时间大小
							Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
							return;
						}
					} else if ((!TextUtils.isEmpty(bdate) && TextUtils.isEmpty(edate)) || (TextUtils.isEmpty(bdate) && !TextUtils.isEmpty(edate))) {
						Toast.makeText(this, "请输入出院日期", Toast.LENGTH_SHORT).show();
						return;
					}
					intentt.putExtra("b_date", bdate);
					intentt.putExtra("e_date", edate);
					intentt.putExtra("zhuyuanhao", inhospitalNum);
					intentt.putExtra("shift", shift);
				} else if (coming == 4) {
					intentt.putExtra("dept_name", deptName);
				} else if (coming == 1) {
					if (TextUtils.isEmpty(bed)) {
						bed = "";
					}
					intentt.putExtra("pat_bed", bed);
				}
				// Every chatType case reaching here also returns doc_name and pat_name, even
				// chatType 4 whose rows are hidden; doc_name then holds the role name set in
				// onCreate.
				if (TextUtils.isEmpty(doc_name)) {
					doc_name = "";
				}
				intentt.putExtra("doc_name", doc_name);
				if (TextUtils.isEmpty(patient_name)) {
					patient_name = "";
				}
				intentt.putExtra("pat_name", patient_name);
			}
		}
		// Result code 100 marks a filter result; the "加载全部患者" button in initShaiXuanBtn returns
		// 101 with no data instead.
		setResult(100, intentt);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// One listener for the back controls, the date rows, the search background and the
		// department dialog's cancel button; the date picker's own buttons have separate
		// listeners.
		switch (v.getId()) {
			// 点击空白处，隐藏键盘
			case R.id.ll_search:
				hideKeyboard();
				break;
			case R.id.rl_home:
				intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			// 返回按钮
			case R.id.ibtn_back:
			case R.id.rl_back:
			case R.id.tv_back:
				finish();
				break;
			// 起始时间
			case R.id.tv_bdate:
				showDatePicker(1);
				break;
			// 结束时间
			case R.id.tv_edate:
				showDatePicker(2);
				break;
			// 入院时间
			case R.id.tv_hospital_time:
				// Admission time uses position 2, so it shares the end-date fields with tv_edate
				// and tv_rdate.
				showDatePicker(2);
				break;
			// 考核时间
			case R.id.tv_assess_time:
				showDatePicker(3);
				break;
			// 起始时间
			case R.id.tv_ldate:
				showDatePicker(1);
				break;
			// 结束时间
			case R.id.tv_rdate:
				showDatePicker(2);
				break;
			case R.id.cancel_btn:
				// Closes whichever dialog is showing; dialogDismiss ignores null or hidden ones.
				dialogDismiss(tempDialog);
				dialogDismiss(mDialog);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.patient_search);
		// Injection must come before any view is used; initShaiXuanBtn and initDate below depend
		// on it.
		x.view().inject(this); // 注入view和事件
		context = this;
		inflater = LayoutInflater.from(this);
		tv_title_name.setText("搜索");
		initShaiXuanBtn();
		initDate();
		// 根据intent的值来判断
		Intent intent = getIntent();
		// Absent extras read as 0, which selects the chatType 0 rows unless self or control picks
		// another form.
		coming = intent.getIntExtra("chatType", 0);
		sugar = intent.getIntExtra("sugar", 0);
		self = intent.getIntExtra("self", 0);
		// 考核表
		control = getIntent().getIntExtra("control", 0);

		// Pre-fills the doctor field with the role name; the archive branch clears it because that
		// field holds the file number there.
		et_doc_name.setText(StringUtils.getString(BaseApplication.rolename));
		if (self == 1) {
			ll_doctor.setVisibility(View.GONE);
			ll_patient.setVisibility(View.VISIBLE);
			ll_bed.setVisibility(View.VISIBLE);
			ll_inHospital_time.setVisibility(View.VISIBLE);
			ll_assess_time.setVisibility(View.VISIBLE);
			ll_assess_person.setVisibility(View.VISIBLE);

			ll_date.setVisibility(View.GONE);
			vv1.setVisibility(View.INVISIBLE);
		} else if (self == 2) {
			ll_doctor.setVisibility(View.GONE);
			ll_patient.setVisibility(View.VISIBLE);
			ll_bed.setVisibility(View.VISIBLE);
			ll_inHospital_time.setVisibility(View.VISIBLE);
			ll_assess_time.setVisibility(View.GONE);
			ll_assess_person.setVisibility(View.GONE);

			ll_date.setVisibility(View.GONE);
			vv1.setVisibility(View.INVISIBLE);
		} else if (control == 1) {
			ll_doctor.setVisibility(View.GONE);
			ll_patient.setVisibility(View.GONE);
			ll_bed.setVisibility(View.GONE);
			ll_date.setVisibility(View.GONE);
			ll_ks.setVisibility(View.VISIBLE);
			ll_time.setVisibility(View.VISIBLE);
			ll_qualified.setVisibility(View.VISIBLE);
			tv_ldate.setOnClickListener(this);
			tv_rdate.setOnClickListener(this);
			tv_ksname.setText(BaseApplication.department);
			controlKsId = BaseApplication.deptId;

			tv_ldate.setText("");
			tv_rdate.setText("");
		} else if (coming == -1) {
			tv_doctor.setText("档案号");
			tv_patient.setText("姓名");
			huanzhechuanghao.setText("乡镇");

			et_doc_name.setText("");
			et_doc_name.setHint("请输入患者档案号");
			et_patient_name.setHint("请输入患者姓名");
			et_bed.setHint("请输入乡镇");
			et_bed.setInputType(InputType.TYPE_CLASS_TEXT);

			ll_date.setVisibility(View.GONE);
			ll_testor.setVisibility(View.GONE);

			if (control == -1) {
				ll_xtck.setVisibility(View.VISIBLE);
			}

			if (control == -2) {
				ll_xyck.setVisibility(View.VISIBLE);
			}
		} else if (coming == 0) {
			et_doc_name.setHint("请输入医生姓名");
			et_patient_name.setHint("请输入患者姓名");
			ll_bed.setVisibility(View.VISIBLE);
			ll_date.setVisibility(View.GONE);
			ll_zhuanzhen.setVisibility(View.GONE);
			ll_testor.setVisibility(View.VISIBLE);
		} else if (6 == coming) {
			ll_bed.setVisibility(View.VISIBLE);
			ll_date.setVisibility(View.GONE);
			ll_zhuanzhen.setVisibility(View.GONE);
			ll_testor.setVisibility(View.GONE);
		} else {
			ll_date.setVisibility(View.GONE);
			ll_zhuanzhen.setVisibility(View.GONE);
			// The bed row stays visible only when the caller passes a "showBad" extra; the key's
			// presence counts, not its value.
			if (getIntent() == null || !getIntent().hasExtra("showBad")) {
				ll_bed.setVisibility(View.GONE);
			}
			ll_testor.setVisibility(View.GONE);
			if (coming == 3 & sugar != 1) {
				ll_date.setVisibility(View.VISIBLE);
				ll_zhuanzhen.setVisibility(View.VISIBLE);
				// The admission-number row is shown only when "showInHospital" is absent.
				if (getIntent() == null || !getIntent().hasExtra("showInHospital")) {
					ll_inhospital.setVisibility(View.VISIBLE);
				}
			} else if (coming == 4) {
				ll_doctor.setVisibility(View.GONE);
				ll_patient.setVisibility(View.GONE);
				ll_dept.setVisibility(View.VISIBLE);

				String url = "http://dept.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=getDepartment&hospitalid="//
						+ BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId;
				// The department list for chatType 4 is requested at once; its reply fills
				// dataList and message 200 attaches the popup.
				sendGetData(url);
			}
		}
		if(getIntent() != null && getIntent().hasExtra("nolook")) {
			// INVISIBLE hides the tester group but keeps its space in the layout.
			rgTestor.setVisibility(View.INVISIBLE);
		}
		ibtn_back.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		tv_bdate.setOnClickListener(this);
		tv_edate.setOnClickListener(this);

		tv_hospital_time.setOnClickListener(this);

		tv_assess_time.setOnClickListener(this);

		ll_search.setOnClickListener(this);
		// With both sugar-management flags at 1 and roled not "1", the home icon is hidden and the
		// home row gets its click listener; otherwise the row is not wired here.
		if ((BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1) && !"1".equals(BaseApplication.roled)) {
			iv_home.setVisibility(View.GONE);
			rl_home.setOnClickListener(this);
		}
		if("0".equals(BaseApplication.roled)){// 隐藏“我的”选项
			rbMine.setVisibility(View.GONE);
		}
	}

	private void initShaiXuanBtn() {
		// With a "threeactivity" extra the right button returns result 101 with no data and the
		// separate filter text gives the normal result; otherwise the right button confirms.
		if (getIntent() != null && getIntent().hasExtra("threeactivity")) {
			btn_right.setText("加载全部患者  ");
			btn_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setResult(101);
					finish();
				}
			});
			shaixuan.setVisibility(View.VISIBLE);
			shaixuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					btn_rightOnclick();
				}
			});
		} else {
			btn_right.setText("确定");
			btn_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					btn_rightOnclick();
				}
			});
		}
		if (getIntent() != null && getIntent().hasExtra("yuyuepaixu")) {
			ll_yuyue_paixu.setVisibility(View.VISIBLE);
			// The stored choice is checked before the listener is attached, so this initial check
			// does not write back; later changes save 0 for time and 1 for bed number under
			// "yuyuepaixu".
			if(SharedPreferencesUtils.getInt(this,"yuyuepaixu",0) == 0){
				rg_yuyue_paixu.check(R.id.rb_shijian);
			} else {
				rg_yuyue_paixu.check(R.id.rb_chuanghao);
			}
			rg_yuyue_paixu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int i) {
					if(i == R.id.rb_shijian){
						SharedPreferencesUtils.saveInt(SearchActivity.this,"yuyuepaixu",0);
					}else if(i == R.id.rb_chuanghao){
						SharedPreferencesUtils.saveInt(SearchActivity.this,"yuyuepaixu",1);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets the default cancelled result;
		// returning false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
