/*
 * Shows test-strip batch numbers fetched from the server in a filterable grid and starts a
 * control-solution measurement for the chosen batch. The list request fills listTPTemp with the
 * full list, and each edit of the search box rebuilds listTP, which the adapter reads directly.
 * Tapping a batch requests its details. The answer opens a dialog where a control level (1, 2 or
 * 3) is picked before ControlSugarActivity is launched with that level and the batch bean. An
 * extra last grid cell opens the same dialog with no batch, and a codeResult coming back from the
 * measurement screen is passed on to this screen's caller.
 */
package com.selrovia.hospital.activity.controler;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.bean.TestBatchNumberApi_getTestBatchNumberBean;
import com.selrovia.hospital.bean.TestPaperBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择试纸批号
 */
public class ControlManageTestPaperActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.et_doc_name)
	private EditText et_doc_name;
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	/**
	 * Each holds the full URL of the last request of its kind; dealResult compares the response
	 * flag against these strings to tell which request answered.
	 */
	private String testBatchNumberApi_getTestBatchNumberList, testBatchNumberApi_getTestBatchNumber;
	private MyGridViewAdapter gridViewAdapter;
	/**
	 * Rows the grid currently shows, read directly by the adapter; filterData clears and refills
	 * this same list object, so the adapter never needs replacing.
	 */
	private List<TestPaperBean> listTP = new ArrayList<TestPaperBean>();
	/**
	 * Unfiltered result of the last successful list request; it stays null until then, so typing
	 * in the search box changes nothing before the first load.
	 */
	private List<TestPaperBean> listTPTemp;
	/**
	 * -1 means no level chosen yet; the dialog's radio group sets 1, 2 or 3.
	 */
	private int qualityLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_control_testpaper);
		// xUtils fills every @ViewInject field here, so no view field may be touched before this
		// call.
		x.view().inject(this);
		tv_title_name.setText("选择试纸");
		btn_right.setVisibility(View.INVISIBLE);
		// Replaced by initListener, which sets this activity as the listener for the same view;
		// both paths just finish.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initListener();
		getTestBatchNumberApi_getTestBatchNumberList();
	}

	// 获取试纸批号列表
	private void getTestBatchNumberApi_getTestBatchNumberList() {
		isShowProgress(true);
		testBatchNumberApi_getTestBatchNumberList = ReqUrl.testBatchNumberApi_getTestBatchNumberList;
		sendGetData(testBatchNumberApi_getTestBatchNumberList);
	}

	// 根据试纸批号获取试纸信息
	private void getTestBatchNumberApi_getTestBatchNumber(String testBatchNumber) {
		isShowProgress(true);
		// The batch number is appended as given, e.g. "A123" yields "...?testBatchNumber=A123".
		testBatchNumberApi_getTestBatchNumber = ReqUrl.testBatchNumberApi_getTestBatchNumber + "?" + "testBatchNumber="
				+ testBatchNumber;
		sendGetData(testBatchNumberApi_getTestBatchNumber);
	}

	@Override
	public void dealResult(String key, int resultCode, String msg, String info, String flag) {
		// The pattern lets Gson parse date fields written like "Jan 05, 2020 3:04:05 PM".
		Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
		if (flag.equals(testBatchNumberApi_getTestBatchNumberList)) {
			listTP.clear();
			// A non-zero resultCode is handled as success; on zero only msg is toasted, and listTP
			// stays cleared, so the grid shows just the extra cell.
			if (resultCode != 0) {
				List<TestPaperBean> listTemp = gson.fromJson(info, new TypeToken<ArrayList<TestPaperBean>>() {
				}.getType());
				// The filter source is the parsed list itself, while listTP receives copies of its
				// references.
				listTPTemp = listTemp;
				if(listTemp!=null)
					listTP.addAll(listTemp);
			} else {
				ToastUtil.showToast(msg);
			}
			// Runs on failure too, so the grid always reflects the cleared or refilled list.
			setAdapterOrNotify();
		} else if (flag.equals(testBatchNumberApi_getTestBatchNumber)) {
			if (resultCode != 0) {
				TestBatchNumberApi_getTestBatchNumberBean testBatchNumberBean = gson.fromJson(info,
						TestBatchNumberApi_getTestBatchNumberBean.class);
				if (testBatchNumberBean != null) {
					showBluetoothAddDialog(testBatchNumberBean);
				}
			} else {
				ToastUtil.showToast(msg);
			}
		}

		// Hidden for every response, including one whose flag matches neither URL.
		isShowProgress(false);
	}

	private void initListener() {
		rl_back.setOnClickListener(this);
		et_doc_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					LogUtil.d("afterTextChanged", s.toString());
					filterData(s.toString());
				}
			}
		});
	}

	// 过滤试纸批号包含str字符串的数据
	private void filterData(String str) {
		if (listTPTemp != null && listTPTemp.size() > 0) {
			listTP.clear();
			for (TestPaperBean tpBean : listTPTemp) {
				// An empty filter keeps every row; otherwise matching is a case-sensitive
				// substring test, e.g. "12" keeps "A123" and drops "B45". Rows with a null batch
				// number survive only an empty filter.
				if (str.length() == 0 || (tpBean.testBatchNumber != null && tpBean.testBatchNumber.contains(str))) {
					listTP.add(tpBean);
				}
			}
			setAdapterOrNotify();
		}
	}

	/**
	 * The adapter is created on the first data load, and later calls only notify it of changes.
	 */
	private void setAdapterOrNotify() {
		if (gridViewAdapter == null) {
			gridViewAdapter = new MyGridViewAdapter();
			gridview.setAdapter(gridViewAdapter);

		} else {
			gridViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void isShowProgress(boolean isShow) {
		if (isShow)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	// 选择质控液级别后进入质控测量
	private void showBluetoothAddDialog(final TestBatchNumberApi_getTestBatchNumberBean testBatchNumberBean) {
		// Reset on every dialog so a level picked in an earlier dialog does not carry over.
		qualityLevel = -1;
		final AlertDialog dialog = new AlertDialog.Builder(ControlManageTestPaperActivity.this).create();
		View view = View.inflate(ControlManageTestPaperActivity.this, R.layout.dialog_testpaper, null);
		Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);

		RadioGroup radio_title = (RadioGroup) view.findViewById(R.id.radio_title);
		radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.gao:
					qualityLevel = 1;
					break;
				case R.id.zhong:
					qualityLevel = 2;
					break;
				case R.id.di:
					qualityLevel = 3;
					break;
				default:
					break;
				}

			}
		});
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qualityLevel == -1) {
					ToastUtil.showToast("请选择质控液级别");
				} else {
					Intent intent = new Intent();
					intent.setClass(ControlManageTestPaperActivity.this, ControlSugarActivity.class);
					intent.putExtra("index", 1);
					// The level travels as a String, e.g. 2 becomes "2".
					intent.putExtra("qualityLevel", qualityLevel + "");
					if (testBatchNumberBean != null) {
						intent.putExtra("tb", testBatchNumberBean);
					}
					// When this screen was started with the zhikong extra, the extra is forwarded
					// and this screen stays open. Otherwise it is finished while the measurement
					// screen starts.
					if (getIntent() != null && getIntent().hasExtra(MyConstant.zhikong)) {
						intent.putExtra(MyConstant.zhikong, "");
					} else {
						finish();
					}
					startActivityForResult(intent, MyConstant.codeResult);
					dialog.dismiss();
				}
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The grid has one more cell than listTP: with 3 batches, positions 0 to 2 are batches and
	 * position 3 is the "其他批次" cell.
	 */
	private class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listTP.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; the Holder stored in
				// the tag avoids repeated view lookups.
				convertView = View.inflate(ControlManageTestPaperActivity.this, R.layout.item_control_testpaper, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The extra last cell opens the dialog directly with a null bean, skipping the detail
			// request.
			if (position == listTP.size()) {
				holder.testpaper.setText("其他批次");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showBluetoothAddDialog(null);
					}
				});
			} else {

				holder.testpaper.setText(StringUtils.getString(listTP.get(position).testBatchNumber));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads listTP when the click happens, using the position this row was
						// bound with.
						getTestBatchNumberApi_getTestBatchNumber(listTP.get(position).testBatchNumber);
					}
				});
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the measurement screen's codeResult back to this screen's caller and closes, so
		// the whole chain unwinds together.
		if (resultCode == MyConstant.codeResult) {
			setResult(MyConstant.codeResult);
			finish();
		}
	}

	/**
	 * Row view holder; its constructor injects testpaper from the inflated row view.
	 */
	class Holder {
		@ViewInject(R.id.testpaper)
		TextView testpaper;

		public Holder(View convertView) {
			x.view().inject(this, convertView);
		}
	}

}
