/*
 * Collects doctor, patient and bed search terms and returns them to the caller with result code
 * 20. When the screen is started with the threeactivity extra, the right button instead returns
 * code 101 with no data, and the filter text triggers the search return.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.StringUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BloodPressureSearchActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ibtn_back)
	private ImageView ibtn_back;
	/**标题的文字*/
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(value = R.id.btn_right)
	private Button btn_right;
	@ViewInject(value = R.id.et_bed)
	private EditText et_bed;

	@ViewInject(value = R.id.et_doc_name)
	private TextView et_doc_name;
	@ViewInject(value = R.id.et_patient_name)
	private TextView et_patient_name;
	@ViewInject(R.id.shaixuan)
	private TextView shaixuan;

	private Context context;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.bloodpressure_search);
		// Injection must follow setContentView; the annotated fields stay null until it runs.
		x.view().inject(this);
		context=this;
		inflater=LayoutInflater.from(this);
		tv_title_name.setText("搜索");
		initShaiXuanBtn();
		// The doctor field starts with the role name held by the application.
		et_doc_name.setText(StringUtils.getString(BaseApplication.rolename));
		ibtn_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	private void initShaiXuanBtn() {

		if(getIntent() != null && getIntent().hasExtra("threeactivity"))
		{
			btn_right.setText("加载全部患者  ");
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BloodPressureSearchActivity.this.setResult(101);
					BloodPressureSearchActivity.this.finish();
				}
			});
			shaixuan.setVisibility(View.VISIBLE);
			shaixuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_rightOnclick();
				}
			});
		}
		else
		{
			btn_right.setText("确定");
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_rightOnclick();
				}
			});
		}
	}

	private void btn_rightOnclick() {
		// Values are trimmed, so empty or blank fields come back as empty strings.
		String doc_name = et_doc_name.getText().toString().trim();
		String patientname = et_patient_name.getText().toString().trim();
		String bed = et_bed.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("doc_name", doc_name);
		intent.putExtra("pat_name", patientname);
		intent.putExtra("pat_bed", bed);
		BloodPressureSearchActivity.this.setResult(20, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setting a result, so the caller receives RESULT_CANCELED.
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.ll_search:
				hideKeyboard();
				break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard from the focused view unless the window's soft input mode equals
		// SOFT_INPUT_STATE_HIDDEN; with no focused view, nothing happens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		int softInputMode = getWindow().getAttributes().softInputMode;
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				View view = getCurrentFocus();
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
