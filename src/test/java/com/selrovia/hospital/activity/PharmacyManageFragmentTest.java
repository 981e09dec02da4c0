package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The patient screen's 诊疗方案 tab on a phone: its boxes say what they take, and a finger that ticks 脑血栓, fills the
 * form and taps 保存 stores the plan on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PharmacyManageFragmentTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void aFingerSavesTheTreatmentPlan() throws Exception {
        final Activity info = planOfChenQiang();

        for (int id : new int[] {R.id.tnblx, R.id.shengao, R.id.tizhong, R.id.bmi, R.id.yaowei, R.id.tunwei, R.id.phone, R.id.chuyuanxiaojie, R.id.ylfan}) {
            CharSequence hint = ((EditText) info.findViewById(id)).getHint();
            assertTrue(info.getResources().getResourceEntryName(id) + " says what it takes", hint != null && hint.length() > 0);
        }
        View save = info.findViewById(R.id.save);
        View add = info.findViewById(R.id.tjzlfa);
        assertEquals("保存", ((TextView) save).getText().toString());
        assertInWindow(save);
        assertInWindow(add);

        String summary = "出院小结" + System.nanoTime();
        ((EditText) info.findViewById(R.id.shengao)).setText("170");
        ((EditText) info.findViewById(R.id.tizhong)).setText("65");
        ((EditText) info.findViewById(R.id.chuyuanxiaojie)).setText(summary);
        CheckBox naoxueshuan = (CheckBox) info.findViewById(R.id.check_nxs); // 脑血栓, where the form used to stop
        boolean before = naoxueshuan.isChecked();
        scrollTo(info, naoxueshuan);
        WardTestSupport.tap(naoxueshuan);
        assertEquals(!before, naoxueshuan.isChecked());
        String step = "复诊调整胰岛素" + System.nanoTime();
        WardTestSupport.tap(add); // 添加诊疗方案: a dialog takes the plan's step
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText planBox = (EditText) dialog.findViewById(R.id.ylfan);
        assertTrue(planBox.getHint() != null && planBox.getHint().length() > 0);
        planBox.setText(step);
        tapInDialog(dialog.findViewById(R.id.save_btn));
        assertTrue(((TextView) info.findViewById(R.id.ylfan)).getText().toString().contains(step));
        scrollTo(info, info.findViewById(R.id.listview_ylfa));
        WardTestSupport.drawPhone(info, "pharmacy_manage_bottom");
        assertInWindow(save);

        JSONObject plan = saved(save);
        assertEquals(summary, plan.getString("chuyuanxiaojie"));
        assertTrue(plan.getString("treatmentplan"), plan.getString("treatmentplan").contains(step));
        assertEquals("170 65 22.49 " + !before, plan.getString("height") + " " + plan.getString("weight") + " "
                + ((TextView) info.findViewById(R.id.bmi)).getText() + " " + plan.getString("naoxueshuan"));
    }

    @Test
    public void aSummaryWithAPlusIsStoredAsTyped() throws Exception {
        Activity info = planOfChenQiang();
        String summary = "胰岛素+二甲双胍 " + System.nanoTime();
        ((EditText) info.findViewById(R.id.chuyuanxiaojie)).setText(summary);
        View save = info.findViewById(R.id.save);
        scrollTo(info, info.findViewById(R.id.listview_ylfa));
        JSONObject plan = saved(save);
        assertEquals(summary, plan.getString("chuyuanxiaojie"));
    }

    /** nurse1 opens 陈强's details and taps his 诊疗方案 tab, as a finger does; returned once the plan's details have landed. */
    private static Activity planOfChenQiang() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "陈强";
        patient.uid = 5003;
        patient.uhid = 7003;
        patient.bednumber = "3";
        patient.inhosnumber = "ZY0003";
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        View tab = info.findViewById(R.id.rb_pharmacy_manage); // 诊疗方案, further along the tab strip
        WardTestSupport.drawPhone(info, "pharmacy_manage");
        ((HorizontalScrollView) tab.getParent().getParent()).scrollTo(tab.getLeft(), 0);
        WardTestSupport.drawPhone(info, "pharmacy_manage");
        WardTestSupport.tap(tab);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View form = info.findViewById(R.id.data_fragment); // the tab's own bar, not the screen's above it
                View progress = info.findViewById(R.id.listview_ylfa) == null ? null : form.findViewById(R.id.progressBar);
                return progress != null && progress.getVisibility() == View.GONE; // the plan's details have landed
            }
        });
        WardTestSupport.drawPhone(info, "pharmacy_manage");
        return info;
    }

    /** A finger on 保存; the plan as the server holds it once the save is told to have succeeded. */
    private static JSONObject saved(View save) throws Exception {
        ShadowToast.reset();
        WardTestSupport.tap(save);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject plan = new JSONObject(WardTestSupport.post(ReqUrl.treatmentPlanApi_details, "pihid=7003"))
                .getJSONObject("result").getJSONArray("data").getJSONObject(0);
        return plan;
    }

    /** Scrolls the form, as a finger's swipe does, until the view stands in the upper part of the screen. */
    private static void scrollTo(Activity info, View view) throws Exception {
        WardTestSupport.scrollUpTo(view, 300);
        WardTestSupport.drawPhone(info, "pharmacy_manage_scrolled");
    }

    /** A finger's tap on a control of a dialog, its window laid out within the phone's screen first. */
    private static void tapInDialog(View view) {
        WardTestSupport.layOutWindow(view);
        WardTestSupport.tap(view);
    }

    private static void assertInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " at " + at[1] + " height " + view.getHeight(), view.isShown() && view.getHeight() >= 96 && at[1] >= 0 && at[1] + view.getHeight() <= 1920);
    }
}
