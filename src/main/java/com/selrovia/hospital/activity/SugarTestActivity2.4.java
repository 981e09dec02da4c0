package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Screen for blood sugar records. It hosts the add/eat/appointment/annotation dialog, the
 * annotated-reading dialog and the date picker, and takes decoder callbacks from DecoderLibrary.
 */
public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack  {
	private AlertDialog addDialog,mDialog;
	public static final String TAG = SugarTestActivity2.class.getSimpleName();
	private TextView tvBloodType;
	private MyDatePicker datePicker;
	private TextView tvTitle;
	private Date curDate = new Date();
	private int mYear, mMonth, mDay;
	private boolean isXSJZH;
	private Handler handler;
	private Button saveBtn;
	private GridView addGrid;
	private String index, content;
	private TextView tvTimeName;
	private MyDialogTimePicker timePicker;
	private MyListView list;
	private Context context;
	private String mDate;
	private int descriptionType = 0;
	private int descriptionPiZhu = 0;
	private TextView etBloodSugar;
	private ListViewAdapter dialogAdapter;
	private ObservableScrollView scrollView;
	private int hasCommit;
	private List<String> yySubtypes;

	/**
	 * Builds and shows the per-patient dialog for one blood sugar subtype. Tab changes swap the
	 * list, grid and labels and set index.
	 */
	private void showAddSugarDialog(final int subTypeId, final XueTangJiLuBean mBean) {

		// Any earlier add dialog is closed and pending 5000 messages are dropped before a new one
		// opens.
		dialogDismiss(addDialog);
		handler.removeMessages(5000);
		// Reset so a selection from a previous dialog does not carry into this one.
		descriptionType = 0;
		addDialog =	new AlertDialog.Builder(context).create();

		View view = View.inflate(context, R.layout.dialog_blood_sugar_add, null);

		view.setBackgroundColor(Color.TRANSPARENT);
		final LinearLayout ll_surgar_status = (LinearLayout) view.findViewById(R.id.ll_surgar_status);
		final TextView xt_xtz = (TextView) view.findViewById(R.id.xt_xtz);
		final Spinner spinner = (Spinner)  view.findViewById(R.id.et_description);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				descriptionType = NativeMethodUtils.getStateSelect(xt_xtz,i);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		String[] description = getResources().getStringArray(R.array.description);
		spinner.setAdapter(new SpinnerAdapterMe(this,description));
		RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_title);
		tvBloodType = (TextView) view.findViewById(R.id.tv_blood_type);
		tvBloodType.setText(BaseApplication.getSubTypeName(subTypeId) + "血糖:");
		timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
		list = (MyListView) view.findViewById(R.id.listView);
		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		// The scrollbar stays hidden until the first scroll happens.
		scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				scrollView.setVerticalScrollBarEnabled(true);
			}
		});
		// While a finger is on the list, the outer scroll view may not intercept, so the list
		// scrolls by itself. Returning false lets the list still handle the event.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		final LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
		tvTimeName = (TextView) view.findViewById(R.id.tv_time_name);
		etBloodSugar = (EditText) view.findViewById(R.id.et_blood_sugar);
		String sexColorStr;
		String sexStr;
		// Only "2" gets the female colour and symbol. Any other value is shown as male.
		if (mBean.sex.equals("2")) {
			sexColorStr = "#F14794";
			sexStr = "♀";
		} else {
			sexColorStr = "#467AB8";
			sexStr = "♂";
		}
		String InnberNum = StringUtils.getString(mBean.inhosnumber);
		// When isXSJZH is set, the HIS patient id replaces the inpatient number in the header.
		if (isXSJZH) {
			InnberNum = StringUtils.getString(mBean.patientHISId);
		}
		String content = mBean.bednumber + "床  " + mBean.name + "  <font color='" + sexColorStr + "'>" + sexStr + StringUtils.getString(mBean.age) + "</font>  " + InnberNum;
		((TextView) view.findViewById(R.id.tv_bed_num)).setText(Html.fromHtml(content));
		saveBtn = (Button) view.findViewById(R.id.save_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		// The order tab and its divider are hidden, and the annotation tab and its divider are
		// shown.
		View yyShow = view.findViewById(R.id.rb_order_yy);
		yyShow.setVisibility(View.GONE);
		View line = view.findViewById(R.id.view1);
		line.setVisibility(View.GONE);
		View view3 = view.findViewById(R.id.rb_order_pizhu);
		view3.setVisibility(View.VISIBLE);
		line = view.findViewById(R.id.view2);
		line.setVisibility(View.VISIBLE);
		addGrid = (GridView) view.findViewById(R.id.grid);
		addGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addGrid.setNumColumns(2);
		saveBtn.setClickable(true);
		saveBtn.setFocusable(true);
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// index records the active tab: 1 add, 2 appointment, 3 eat time, 4 order, 5 annotation.
		// Every tab branch below must set it.
		index = "1";
		// The tab is checked before the change listener is attached, so this check does not fire
		// it. The add tab is therefore filled explicitly on the next line.
		group.check(R.id.rb_surgar_add);
		xianshiXueTangTianJia(addLayout, subTypeId, mBean);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
				// The status row is visible only on the add tab.
				if (checkedId == R.id.rb_surgar_add){
					ll_surgar_status.setVisibility(View.VISIBLE);
				}else {
					ll_surgar_status.setVisibility(View.GONE);
				}
				switch (checkedId) {
					case R.id.rb_surgar_add:
						xianshiXueTangTianJia(addLayout, subTypeId, mBean);
						break;
					case R.id.rb_surgar_eat:
						scrollView.setVisibility(View.VISIBLE);
						addLayout.setVisibility(View.INVISIBLE);
						list.setVisibility(View.VISIBLE);
						addGrid.setVisibility(View.GONE);
						tvTimeName.setText(UIUtils.getString(R.string.eatTime));
						tvBloodType.setVisibility(View.VISIBLE);
						tvBloodType.setText("已标时间:");
						index = "3";
						dialogAdapter = null;
						dialogAdapter = new ListViewAdapter(mBean.chifan);
						list.setAdapter(dialogAdapter);
						break;
					case R.id.rb_surgar_yj:
						scrollView.setVisibility(View.VISIBLE);
						addLayout.setVisibility(View.INVISIBLE);
						list.setVisibility(View.VISIBLE);
						tvTimeName.setText(UIUtils.getString(R.string.AppointmentTime));
						tvBloodType.setVisibility(View.VISIBLE);
						tvBloodType.setText(UIUtils.getString(R.string.AppointmentSettle));
						addGrid.setVisibility(View.GONE);
						index = "2";
						dialogAdapter = null;
						// Per-subtype maps on the bean are keyed by subTypeId as a string, e.g. 3
						// becomes "3".
						dialogAdapter = new ListViewAdapter(mBean.yuyue.get(subTypeId + ""));
						list.setAdapter(dialogAdapter);
						break;
					case R.id.rb_order_yy:
						scrollView.setVisibility(View.GONE);
						addGrid.setVisibility(View.VISIBLE);
						// The list is reused across tab switches and cleared each time. Blank
						// entries from the comma split are skipped, so "1,,3" yields ["1","3"].
						if (yySubtypes == null) {
							yySubtypes = new ArrayList<>();
						}
						else yySubtypes.clear();
						if (mBean.yizhu != null) {
							if (!StringUtils.getString(mBean.yizhu.content).equals("")) {
								String[] subtypes = mBean.yizhu.content.split(",");
								for (String str : subtypes) {
									if (!StringUtils.getString(str).equals("")) yySubtypes.add(str);
								}
							}
						}
						LogUtil.i(TAG, "------yySubtypes:"+yySubtypes.size());
						// The old adapter is detached before the new one is attached.
						addGrid.setAdapter(null);
						addGrid.setAdapter(new MyGridViewAdapter2(BaseApplication.subTypeList));
						index = "4";
						break;
					case R.id.rb_order_pizhu:
						scrollView.setVisibility(View.GONE);
						addGrid.setVisibility(View.VISIBLE);
						index = "5";
						addGrid.setAdapter(new MyGridViewAdapter3(mBean));
						break;
				}
			}
		});
		addDialog.setView(view);
		addDialog.show();
		//设置宽高必须在show方法后
		addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), -2);
	}

	/**
	 * Dialog that records an annotated reading for the test date of bean, at the hour and minute
	 * picked here.
	 */
	private void showAddPiZhiXueTangDialog(final BloodSugarBean bean) {
		final AlertDialog addDialogPZ =	new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_pizhu_xuetang, null);
		Button saveButton = (Button) view.findViewById(R.id.save_btn);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		final EditText et_blood_sugar = (EditText) view.findViewById(R.id.et_blood_sugar);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
		tv_date.setText(MyTime.getDate(bean.testtime));
		descriptionPiZhu = 0;
		String sexColorStr;
		String sexStr;
		if (bean.sex.equals("2")) {
			sexColorStr = "#F14794";
			sexStr = "♀";
		} else {
			sexColorStr = "#467AB8";
			sexStr = "♂";
		}
		String content = bean.bednumber + "床  " + bean.name +
				"  <font color='" + sexColorStr + "'>" + sexStr + StringUtils.getString(bean.age) + "</font>  " + StringUtils.getString(bean.inhosnumber);
		((TextView) view.findViewById(R.id.tv_bed_num)).setText(Html.fromHtml(content));
		final TextView xt_xtz = (TextView) view.findViewById(R.id.xt_xtz);
		final Spinner spinner = (Spinner)  view.findViewById(R.id.et_description);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				descriptionPiZhu = NativeMethodUtils.getStateSelect(xt_xtz,i);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		String[] description = getResources().getStringArray(R.array.description);
		spinner.setAdapter(new SpinnerAdapterMe(this,description));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the text does not parse, the value stays 0.0f and still goes through the
				// isAddSugar check.
				float sugerValue = 0.0f;
				String bloodsugarStr = et_blood_sugar.getText().toString().trim();
				try {
					sugerValue = Float.parseFloat(bloodsugarStr);
				}catch (Exception e){
					e.printStackTrace();
				}

				// On a rejected value the field is cleared and the dialog stays open for another
				// try.
				if (NativeMethodUtils.isAddSugar(sugerValue,descriptionPiZhu)){
					Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
					et_blood_sugar.setText("");
					return;
				}
				int hour = 0;
				int minute = 0;
				// Without a picker the time defaults to 00:00.
				if (timePicker != null) {
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				}
				// The dialog is closed before the save is started.
				dialogDismiss(addDialogPZ);
				saveDataPiZhu(hour, minute, sugerValue, bean);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialogPZ.dismiss();
			}
		});

		addDialogPZ.setView(view);
		addDialogPZ.show();
	}

	/**
	 * Switches the dialog to the add tab, showing the existing readings for subTypeId.
	 */
	private void xianshiXueTangTianJia(LinearLayout addLayout, int subTypeId, XueTangJiLuBean mBean) {
		scrollView.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.VISIBLE);
		list.setVisibility(View.VISIBLE);
		tvBloodType.setVisibility(View.VISIBLE);
		tvBloodType.setText(BaseApplication.getSubTypeName(subTypeId) + "血糖:");
		addGrid.setVisibility(View.GONE);
		tvTimeName.setText(UIUtils.getString(R.string.MonitorTime));
		index = "1";
		dialogAdapter = null;
		dialogAdapter = new ListViewAdapter(mBean.xuetang.get(subTypeId + ""));
		list.setAdapter(dialogAdapter);
	}

	/**
	 * Deletes an eat-time mark. When online it asks the server and removes the cached entry only
	 * after success. When offline it removes only marks that were never submitted.
	 */
	private void delEatMarkTime(final List<BloodSugarBean> listBl, final BloodSugarBean paramBloodSugarBean, final ListViewAdapter paramListViewAdapter) {
		final String delMarkEatUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_deleteEatTime.action?uhid=" + paramBloodSugarBean.uhid;
		LogUtil.i("", "url=" + delMarkEatUrl);
		if (WifiUtils.isNetConnected(context)) {
			showDialog(true);
			ConnectionUtils connectionUtils = new ConnectionUtils();
			connectionUtils.sendGetRequest(delMarkEatUrl, new Callback.CommonCallback<String>() {
				public void onCancelled(Callback.CancelledException paramAnonymousCancelledException) {}

				public void onError(Throwable paramAnonymousThrowable, boolean paramAnonymousBoolean) {
					LogUtil.d("delEatMarkTime()_onFailure:", StringUtils.getString(paramAnonymousThrowable.getMessage()));
					LocalUtils.write(paramAnonymousThrowable);
				}

				public void onFinished() {}

				public void onSuccess(String result) {
					LocalUtils.write("SugarTestActivity2.class", "url--" + delMarkEatUrl + "\n" + "result--" + result);
					try {
						LogUtil.i("", "result=" + result);
						JSONObject localJSONObject = new JSONObject(result);
						// Only status code 1 removes the cached entry. Other codes leave the list
						// as it is.
						if (1 == localJSONObject.getJSONObject("result").getJSONObject("status").getInt("code")) {
							delCacheData(listBl, paramBloodSugarBean, paramListViewAdapter);
						}
					} catch (JSONException e) {
						// A malformed response is reported to the handler as 300.
						handler.sendEmptyMessage(300);
						LocalUtils.write(e);
						e.printStackTrace();
					}
				}
			});
			// Returning here keeps the offline branch from running after an online request.
			return;
		}
		hasCommit--;
		// 离线状态下，未提交，直接删除，已提交，不能删除
		if (paramBloodSugarBean.eatmarkcommit != 0) {
			handler.sendEmptyMessage(1400);
		} else {
				delCacheData(listBl, paramBloodSugarBean, paramListViewAdapter);
		}
	}

	private void showDatePicker() {
		// A date dialog that is still open is closed first, so only one exists at a time.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_date_picker, null);
		datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// mMonth is zero-based like java.util.Calendar, so the title adds 1. For example, mMonth 0
		// is shown as month 1.
		tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
		datePicker.setCurDate(mYear, mMonth, mDay);
		datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// This shows the picker's own one-based month directly, so no +1 is added here.
				tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
			}
		});

		final Button button = (Button) view.findViewById(R.id.save_btn);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (datePicker != null) {
					// Paging restarts at one before data for the new date is loaded.
					setPageNumOne();
					mYear = datePicker.getYear();
					mMonth = datePicker.getMonth() - 1;
					mDay = datePicker.getDayOfMonth();
					updateDateDisplay();
					curDate.setTime(MyTime.getTime(mDate));
					getSyncData();
				}
				mDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				mDialog.dismiss();
			}
		});

		view.setBackgroundColor(Color.WHITE);
		// Zero spacing lets the white layout fill the dialog.
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}
}
