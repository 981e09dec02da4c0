/*
 * Drives the patient screen's sugar-monitoring tab at phone density with native graphics against a
 * live server, using patients admitted for each run. The first test reads the warning-limit panel
 * for a seeded patient and for a fresh one. It changes the fresh patient's first limit and reopens
 * the screen to see it kept. It then goes to the record tab's personal-info form and saves a phone
 * number, checked through the server. The second test stores readings on two days, edits each
 * day's plan in the grid view and compares the server's joined plan string. Both tests discharge
 * their patient at the end.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The patient screen's 血糖监测 tab on a phone: 设置预警 shows the patient's four warning limits, each box saying which;
 * a newly admitted patient is judged by 3.9-7.0 before meals, which its readings' range shows, and a limit saved there
 * is what the panel shows on its next open. 电子档案 opens on a worded sub-tab; its 个人信息 says what each value is and saves
 * a phone number typed there. In the data list's grid (切换视图), the 诊疗方案 typed for one day and then another are both
 * stored, as typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SugarDataFragmentNewTest {

    /**
     * The shared rule from WardTestSupport that winds down the screens each test opens.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void warningLimitsShowAndASavedOneShowsOnTheNextOpen() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity zhang = open("张伟", 5001, 7001);
        openLimits(zhang, "warning-limits-zhangwei");
        assertEquals("7.0 4.4 10.0 4.4", limits(zhang)); // 餐前上限, 餐前下限, 餐后上限, 餐后下限
        // The hints are read in the same box order that limits() uses, so each hint names the
        // value at the same position in the string above.
        assertEquals("餐前上限 餐前下限 餐后上限 餐后下限", hint(zhang, R.id.pre_meal_less) + " " + hint(zhang, R.id.pre_meal_more) + " "
                + hint(zhang, R.id.after_dinner_less) + " " + hint(zhang, R.id.lasttime_after_more));

        String api = ReqUrl.ROOT_URL + "/Imgive/api/";
        // admit returns the stay's JSON with uid and uhid. The name suffix, nanoTime % 1000, is 0
        // to 999, and the 预警 prefix is what the personal-info check later compares.
        JSONObject stay = WardTestSupport.admit("bednumber=92&sex=2&age=60&name=预警" + System.nanoTime() % 1000);
        int uid = stay.getInt("uid"), uhid = stay.getInt("uhid");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The reading is posted as a URL-encoded JSON array under "file". Its testtime is now, so
        // it falls inside the new stay.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"" + uid + "\",\"uhid\":\"" + uhid
                + "\",\"subtype\":2,\"bloodSugarValue\":\"6.5\",\"testtime\":\"" + now + "\",\"addsf\":2}]", "UTF-8")); // 早餐前

        Activity fresh = open("预警", uid, uhid);
        final ListView readings = ((PullToRefreshListView) fresh.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counting past the header and footer rows means at least one real reading row has
                // been loaded.
                return readings.getAdapter() != null && readings.getAdapter().getCount() > readings.getHeaderViewsCount() + readings.getFooterViewsCount();
            }
        });
        WardTestSupport.drawPhone(fresh, "warning-limits-new-patient-readings");
        // The first real row sits just after the header rows, and its range column holds the fresh
        // patient's before-meal band.
        assertEquals("3.9-7.0", text(readings.getAdapter().getView(readings.getHeaderViewsCount(), null, readings), R.id.item_range_value));

        openLimits(fresh, "warning-limits-new-patient");
        // The fresh patient's lower limits are 3.9, where the seeded patient's are 4.4; the upper
        // limits of 7.0 and 10.0 match.
        assertEquals("7.0 3.9 10.0 3.9", limits(fresh));
        ((EditText) fresh.findViewById(R.id.pre_meal_less)).setText("8.0"); // typed over
        WardTestSupport.drawPhone(fresh, "warning-limits-new-patient");
        WardTestSupport.tap(fresh.findViewById(R.id.save_btn)); // 保存数据
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "设置成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A newly built activity loads the limits from the server again, so 8.0 here comes from
        // the save, not from leftover view state.
        Activity again = open("预警", uid, uhid);
        openLimits(again, "warning-limits-saved");
        assertEquals("8.0 3.9 10.0 3.9", limits(again));

        android.view.View tab = again.findViewById(R.id.rb_elec_record); // 电子档案, further along the tab bar
        // The immediate scroll brings the tab inside the visible bar so that tap() reaches it.
        tab.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tab.getWidth(), tab.getHeight()), true); // swiped into sight
        WardTestSupport.drawPhone(again, "elec-record");
        WardTestSupport.tap(tab);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        WardTestSupport.drawPhone(again, "elec-record");
        // The sub-tab bar is found from the parent of pd_elec_record, which keeps the lookup
        // inside the record page's own bar.
        RadioButton first = (RadioButton) ((android.view.View) again.findViewById(R.id.pd_elec_record).getParent()).findViewById(R.id.rb_data_list);
        assertTrue("电子档案 opens on its first sub-tab, worded", first.isChecked() && first.isShown() && !first.getText().toString().isEmpty());

        // 个人信息: each value stands after its word, and a phone number typed there and saved by a finger is the patient's
        WardTestSupport.tap(((android.view.View) first.getParent()).findViewById(R.id.rb_elec_record));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        EditText phone = (EditText) again.findViewById(R.id.lianxidianhua);
        // Each field sits in a row whose first child is its label, and the form is the parent of
        // those rows.
        android.view.ViewGroup form = (android.view.ViewGroup) phone.getParent().getParent();
        for (int id : new int[] {R.id.huanzhexingming, R.id.xxzz, R.id.sfzxx, R.id.jjlxr, R.id.nianling, R.id.chuanghao, R.id.zysj, R.id.lianxidianhua}) {
            android.view.ViewGroup line = (android.view.ViewGroup) form.findViewById(id).getParent();
            // Each label ends in a full-width colon, the same one count() in the statistics test
            // strips at.
            assertTrue("a word before " + id, ((TextView) line.getChildAt(0)).getText().toString().endsWith("："));
        }
        // Only the first two characters are compared because the name carries a varying numeric
        // suffix.
        assertEquals("预警", text(form, R.id.huanzhexingming).substring(0, 2));
        // The nanoTime suffix varies between runs, so finding it on the server below shows that
        // this run's save landed.
        String mobile = "137" + System.nanoTime() % 100000000;
        phone.setText(mobile);
        WardTestSupport.drawPhone(again, "personal-info");
        WardTestSupport.tap(form.findViewById(R.id.save_btn));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server's patient info is fetched by uh_id and must contain the number typed here.
        assertTrue(WardTestSupport.post(ReqUrl.patientNumberApi_getPatientInfo, "uh_id=" + uhid).contains(mobile));
        // The first ten characters of now are its yyyy-MM-dd date, used as the discharge day.
        WardTestSupport.post(api + "doctorApi_editPatientOutHospital.action", "uhid=" + uhid + "&outhostime=" + now.substring(0, 10)); // discharged again
    }

    @Test
    public void plansOfTwoDaysEditedInTheGridAreBothStoredWhole() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        JSONObject stay = WardTestSupport.admit("bednumber=93&sex=1&age=50&name=方案" + System.nanoTime() % 1000);
        int uid = stay.getInt("uid"), uhid = stay.getInt("uhid");
        StringBuilder readings = new StringBuilder();
        // Runs for daysAgo 1 and 2, yesterday and the day before, so the grid has two separate
        // days each with a plan line. A comma goes before every object but the first.
        for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L));
            readings.append(daysAgo > 1 ? "," : "").append("{\"uid\":\"").append(uid).append("\",\"uhid\":\"").append(uhid)
                    .append("\",\"subtype\":2,\"bloodSugarValue\":\"6.5\",\"testtime\":\"").append(day).append(" 07:30:00\",\"addsf\":2}");
        }
        // Both readings go in one post as a two-element JSON array.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + readings + "]", "UTF-8"));

        Activity info = open("方案", uid, uhid);
        WardTestSupport.tap(info.findViewById(R.id.btn_state)); // 切换视图: the grid, a plan line under each day
        // Each call returns "date##plan" for the row it edited.
        String first = editPlan(info, 0, "二甲双胍");
        String second = editPlan(info, 1, "胰岛素&口服药"); // the other day's, the screen not reloaded
        // Plans are looked up by pihid set to the stay's uhid, and the first data entry holds the
        // stay's plan.
        JSONObject plan = new JSONObject(WardTestSupport.post(ReqUrl.treatmentPlanApi_details, "pihid=" + uhid))
                .getJSONObject("result").getJSONArray("data").getJSONObject(0);
        // The server keeps both days' entries, first then second, joined by "||". The & in the
        // second plan has to come back unchanged.
        assertEquals(first + "||" + second, plan.getString("treatmentplan"));
        // Discharges the patient admitted for this test, dated today.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPatientOutHospital.action", "uhid=" + uhid + "&outhostime="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // discharged again
    }

    /** A finger on the n-th day's plan line of the grid, the plan typed and saved; gives back the entry, "date##plan". */
    private static String editPlan(final Activity info, final int n, String text) throws Exception {
        // The grid, a RecyclerView, only has children after a layout pass, hence the re-layout on
        // every poll below.
        final RecyclerView grid = ((PulltoRefreshRecyclerView) info.findViewById(R.id.grid)).getRefreshableView();
        final List<View> lines = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOutPhone(info);
                lines.clear();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // Only cells whose beizhu_item is visible count as plan lines; n indexes those
                    // in child order.
                    if (grid.getChildAt(i).findViewById(R.id.beizhu_item).getVisibility() == View.VISIBLE) {
                        lines.add(grid.getChildAt(i).findViewById(R.id.item_nr));
                    }
                }
                // Keeps polling until the n-th plan line exists, with n counted from zero.
                return lines.size() > n;
            }
        });
        WardTestSupport.tap(lines.get(n));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ylfan)).setText(text);
        // Clears toasts so the success toast from the earlier day's save cannot end this wait
        // early.
        ShadowToast.reset();
        // The dialog is laid out first so that tap() has on-screen bounds to hit.
        WardTestSupport.layOutDialog(dialog);
        WardTestSupport.tap(dialog.findViewById(R.id.save_btn));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "方案调整成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The date is read from the dialog's own window, after the save, to build the entry in the
        // server's "date##plan" form.
        return text(dialog.getWindow().getDecorView(), R.id.tv_date) + "##" + text;
    }

    /** Taps 设置预警 as a finger does and waits for its four boxes to be filled from the server. */
    private static void openLimits(final Activity info, String name) throws Exception {
        // Draws before tapping so the button has laid-out bounds; the name labels the drawing.
        WardTestSupport.drawPhone(info, name);
        WardTestSupport.tap(info.findViewById(R.id.btn_yujing));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The last box is taken as the sign that the server's values have filled all four
                // boxes.
                return !text(info.getWindow().getDecorView(), R.id.lasttime_after_more).isEmpty();
            }
        });
        WardTestSupport.drawPhone(info, name);
        assertTrue("the boxes are on screen", info.findViewById(R.id.pre_meal_less).isShown());
    }

    private static String limits(Activity info) {
        // Values are joined by single spaces in the order 餐前上限, 餐前下限, 餐后上限, 餐后下限.
        return text(info.getWindow().getDecorView(), R.id.pre_meal_less) + " " + text(info.getWindow().getDecorView(), R.id.pre_meal_more) + " "
                + text(info.getWindow().getDecorView(), R.id.after_dinner_less) + " " + text(info.getWindow().getDecorView(), R.id.lasttime_after_more);
    }

    private static Activity open(String name, int uid, int uhid) {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = name;
        patient.uid = uid;
        patient.uhid = uhid;
        // Opens the screen as the ward list does, with the patient as the "patient_key" extra;
        // only name, uid and uhid are set.
        Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the sugar tab it opens on settles on its data list
        return info;
    }

    private static String hint(Activity info, int id) {
        // String.valueOf turns a missing hint into "null", so an unset hint fails the comparison
        // instead of throwing.
        return String.valueOf(((TextView) info.findViewById(id)).getHint());
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
