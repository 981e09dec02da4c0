/*
 * Hosts three blood pressure child fragments (a data list, a trend view and statistics) and swaps
 * them into data_fragment as the radio group selection changes. A checkbox stores "ischeck" as "1"
 * or "0" in shared preferences and then asks the child for the selected tab to reload through
 * getSugarData. The inflated root view is cached and reused across onCreateView calls. The handler
 * exposed by getHandler switches the display back to the list tab when it receives any message.
 */
package com.selrovia.hospital.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selrovia.hospital.R;
import com.selrovia.hospital.fragment.bloodpressure.fragment.PressureDataListFragment;
import com.selrovia.hospital.fragment.bloodpressure.fragment.PressureDyamicsFragment;
import com.selrovia.hospital.fragment.bloodpressure.fragment.PressureStatisticsDataFragment;
import com.selrovia.hospital.util.SharedPreferencesUtils;

public class BloodPressureFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "BloodPressureFragment";
    private View view;
    private LinearLayout feishezhiyujing;
    private RadioGroup mainRadio;
    private PressureDataListFragment bloodPressureListFragment;
    private PressureDyamicsFragment pressureDyamicsFragment;
    private PressureStatisticsDataFragment pressureStatisticsDataFragment;
    private CheckBox checkbox;

    /**
     * Any message posted to this handler, whatever its what value, selects the list tab.
     */
    public Handler getHandler() {
        return handler;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // If the list tab is already checked, RadioGroup.check does not fire onCheckedChanged.
            // The explicit replace below therefore still puts the list fragment back on screen
            // when it exists.
            mainRadio.check(R.id.rb_data_list);
            if (bloodPressureListFragment != null)
                replaceFragment(bloodPressureListFragment);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once per fragment instance; later calls return the same view.
        if (view == null) {
            initView();
        } else {

            // The cached view may still be attached to its old container, and adding a view that
            // already has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.sugardata_main, null);
        feishezhiyujing = (LinearLayout) view.findViewById(R.id.feishezhiyujing);
        mainRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        feishezhiyujing.setVisibility(View.VISIBLE);
        mainRadio.setOnCheckedChangeListener(this);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Stored before the reload below, so the child reloads after the new value is
                    // saved.
                    SharedPreferencesUtils.saveString(getActivity(), "ischeck", "1");
                } else {
                    SharedPreferencesUtils.saveString(getActivity(), "ischeck", "0");
                }

                // Only the child for the checked tab reloads; if no tab is checked or that child
                // has not been created yet, nothing happens.
                switch (mainRadio.getCheckedRadioButtonId()) {
                    case R.id.rb_data_list:
                        if (bloodPressureListFragment != null) {
                            bloodPressureListFragment.getSugarData();
                        }

                        break;

                    case R.id.rb_bloodglucose_tendency:
                        if (pressureDyamicsFragment != null) {
                            pressureDyamicsFragment.getSugarData();
                        }

                        break;
                    case R.id.rb_bloodglucose_statistics:
                        if (pressureStatisticsDataFragment != null) {
                            pressureStatisticsDataFragment.getSugarData();
                        }

                        break;

                }

            }
        });
        // Resets the stored flag each time the view is inflated, which happens once per fragment
        // instance because the view is cached.
        SharedPreferencesUtils.saveString(getActivity(), "ischeck", "0");

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_data_list:
                if (bloodPressureListFragment == null) {
                    bloodPressureListFragment = new PressureDataListFragment();
                }
                replaceFragment(bloodPressureListFragment);

                break;

            case R.id.rb_bloodglucose_tendency:
                if (pressureDyamicsFragment == null) {
                    pressureDyamicsFragment = new PressureDyamicsFragment();
                }
                replaceFragment(pressureDyamicsFragment);
                break;

            case R.id.rb_bloodglucose_statistics:
                if (pressureStatisticsDataFragment == null) {
                    pressureStatisticsDataFragment = new PressureStatisticsDataFragment();
                }
                replaceFragment(pressureStatisticsDataFragment);

                break;

        }
    }

    private void replaceFragment(Fragment fragment) {
        // The child fragment manager ties the shown child to this fragment's lifecycle. commit is
        // asynchronous and throws IllegalStateException if called after state has been saved.
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.replace(R.id.data_fragment, fragment);
        ft.commit();
    }
}
