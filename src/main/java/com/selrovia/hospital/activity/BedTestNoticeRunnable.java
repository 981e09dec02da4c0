/*
 * Shows a toast on the given VirtualRoomActivity warning that the patient in the given bed is
 * being measured, with the bed number and name. Both values are captured at construction and read
 * only when run executes.
 */
package com.selrovia.hospital.activity;

import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

class BedTestNoticeRunnable implements Runnable {

    private final VirtualRoomActivity activity;
    private final PatientBeanList.PatientBean patient;

    BedTestNoticeRunnable(VirtualRoomActivity activityParam,
                          PatientBeanList.PatientBean patientParam) {
        activity = activityParam;
        patient = patientParam;
    }

    @Override
    public void run() {

        ToastUtil.showToast(activity,
                "请注意正在测" + StringUtils.getString(patient.bednumber) + "床" + StringUtils.getString(patient.name), 0);

    }

}
