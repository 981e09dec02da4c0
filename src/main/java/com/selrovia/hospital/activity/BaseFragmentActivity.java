/*
 * Refreshes shared data and functions from LocalUtils each time a fragment-based screen resumes.
 */
package com.selrovia.hospital.activity;

import android.support.v4.app.FragmentActivity;

import com.selrovia.hospital.util.LocalUtils;

public class BaseFragmentActivity extends FragmentActivity{
	@Override
	public void onResume() {
		super.onResume();
		LocalUtils.resumeInitData(this);
		LocalUtils.resumeinitFuncs(this);
	}
}
