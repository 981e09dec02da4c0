/*
 * Opens the patient detail screen, PatientInfoActivity, on a 1080x1920 phone and checks its record
 * tabs by tapping them as a finger would. The first test seeds three consultations and three
 * follow-up visits for one stay. It then checks each tab's rows with assertRowsShowTheirFields and
 * follows the stay row's report button into AuditReportActivity. The second test requires every
 * listed box or value in the electronic record's form to carry a label, and each box also a hint.
 * The third saves an account phone and password, checks the stored phone by search, then saves
 * again to a local recorder server to read the raw request.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

import com.sun.net.httpserver.HttpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The patient screen's record tabs on a phone: 会诊记录, 随访记录 and the lab reports of a stay show every field of a row
 * within the tenth of the screen the code gives it; 住院记录's rows take at most a quarter of the screen and a finger on
 * 检查报告 opens the stay's reports; 电子档案's 历史记录 says what each box and value is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, whose tenth the code gives each row
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientRecordTabsTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void recordRowsShowEveryFieldAndTheStayOpensItsReports() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Three of each, so 会诊记录 and 随访记录 can each show the three rows required below.
        for (int i = 0; i < 3; i++) {
            WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_createConsultation.action",
                    "uhid=7001&doctid=201&ksid=21&reason=" + URLEncoder.encode("会诊" + i, "UTF-8") + "&chatroomId=-1");
            WardTestSupport.post(ReqUrl.patientVisitApi_createVisit, "doctid=101&pihid=7001");
        }
        final Activity info = open();

        ListView cons = rowsOf(info, R.id.rb_cons_record, "patient_cons_record"); // 会诊记录
        // 192 px is a tenth of the 1920 px screen height; at least three rows of exactly that
        // height must be fully on screen.
        assertRowsShowTheirFields(cons, 192, 3);
        ListView follow = rowsOf(info, R.id.rb_follow_record, "patient_follow_record"); // 随访记录
        assertRowsShowTheirFields(follow, 192, 3);

        ListView stays = rowsOf(info, R.id.rb_hospt_record, "patient_hospt_record"); // 住院记录
        // Skipping the header views gives the first stay row while the list is at its top.
        View stay = stays.getChildAt(stays.getHeaderViewsCount());
        // The cap of 480 px is a quarter of 1920; the row's own measured height then becomes the
        // height every stay row must match.
        assertTrue("a stay's row takes " + stay.getHeight() + " px", stay.getHeight() <= 480);
        assertRowsShowTheirFields(stays, stay.getHeight(), 1);
        WardTestSupport.tap(stay.findViewById(R.id.tv_deal)); // 检查报告
        // Robolectric records the started intent instead of launching it, so the report screen is
        // built from that same intent.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(AuditReportActivity.class.getName(), next.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(AuditReportActivity.class, next).setup().get();
        final ListView items = ((PullToRefreshListView) report.findViewById(R.id.listview)).getRefreshableView();
        // Waits for data rows beyond both headers and footers before drawing.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getAdapter() != null && items.getAdapter().getCount() > items.getHeaderViewsCount() + items.getFooterViewsCount();
            }
        });
        WardTestSupport.drawPhone(report, "patient_stay_reports");
        // Report rows also take 192 px, and at least two must be shown.
        assertRowsShowTheirFields(items, 192, 2);
    }

    @Test
    public void electronicRecordSaysWhatEachBoxAndValueIs() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final Activity info = open();
        tapTab(info, R.id.rb_elec_record); // 电子档案
        // The 电子档案 tab fills in its content later, so the 历史记录 button is waited for before it is
        // tapped.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.rb_doctor_order) != null;
            }
        });
        WardTestSupport.drawPhone(info, "patient_elec_record");
        WardTestSupport.tap(info.findViewById(R.id.rb_doctor_order)); // 历史记录
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.et_patientName) != null;
            }
        });
        WardTestSupport.drawPhone(info, "patient_elec_record");
        // Lookups go through the root view, so they reach the boxes whatever container holds them.
        View form = info.findViewById(R.id.ll_info_details).getRootView();
        List<String> mute = new ArrayList<>();
        for (int id : new int[] {R.id.et_patientName, R.id.et_height, R.id.et_weight, R.id.et_width1, R.id.et_width2, R.id.et_yb_num,
                R.id.et_home_tel, R.id.et_contact, R.id.et_contact_tel, R.id.et_phone, R.id.et_password, R.id.et_email}) {
            EditText box = (EditText) form.findViewById(id);
            // A box counts as unlabelled if it has no hint, an empty hint, or no plain TextView
            // label just before it in its parent.
            if (box.getHint() == null || box.getHint().length() == 0 || labelBefore(box).isEmpty()) {
                mute.add(info.getResources().getResourceEntryName(id));
            }
        }
        // Birthday and address are shown values rather than boxes, so only a label is required of
        // them.
        for (int id : new int[] {R.id.tv_birthday, R.id.tv_address}) {
            if (labelBefore(form.findViewById(id)).isEmpty()) {
                mute.add(info.getResources().getResourceEntryName(id));
            }
        }
        // Unlabelled names are collected first, so a single failure lists every one of them.
        assertTrue("boxes and values with no word: " + mute, mute.isEmpty());
        View name = form.findViewById(R.id.et_patientName);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // The name box must be shown and must end within 1920 px; for example, a box at 1700 that
        // is 150 px high ends at 1850 and passes.
        assertTrue("姓名 on screen at " + at[1], name.isShown() && at[1] + name.getHeight() <= 1920);

        View account = form.findViewById(R.id.ll_info_account);
        ((ScrollView) form.findViewById(R.id.ll_info_title).getParent().getParent()).scrollTo(0, account.getTop());
        WardTestSupport.drawPhone(info, "patient_elec_record_account");
        WardTestSupport.tap(account); // 账号信息 folds its part away
        // After the tap the section's details are GONE, so neither the phone box nor its save
        // button is shown.
        assertEquals(View.GONE, form.findViewById(R.id.ll_account_details).getVisibility());
        assertTrue(!form.findViewById(R.id.et_phone).isShown() && !form.findViewById(R.id.save_btn0).isShown());
    }

    @Test
    public void accountPhoneIsStoredAsTypedAndThePasswordGoesInTheBody() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The name ends in nanoTime modulo 1000, so the later search by name can find this
        // admission.
        String name = "号码" + System.nanoTime() % 1000;
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        // admit returns the new patient as JSON; only its uid is put on the bean the detail screen
        // is given.
        patient.uid = WardTestSupport.admit("bednumber=94&sex=1&age=60&name=" + URLEncoder.encode(name, "UTF-8")).getInt("uid");
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        tapTab(info, R.id.rb_elec_record); // 电子档案
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.rb_doctor_order) != null;
            }
        });
        WardTestSupport.tap(info.findViewById(R.id.rb_doctor_order)); // 历史记录
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.et_phone) != null;
            }
        });
        View form = info.findViewById(R.id.ll_info_account).getRootView();
        ((EditText) form.findViewById(R.id.et_phone)).setText("+8613912345678");
        ((EditText) form.findViewById(R.id.et_password)).setText("abc123");
        WardTestSupport.drawPhone(info, "patient_elec_record_account");
        // Brings the save button up into view before the finger taps it.
        WardTestSupport.scrollUpTo(form.findViewById(R.id.save_btn0), 200);
        WardTestSupport.drawPhone(info, "patient_elec_record_account");
        WardTestSupport.tap(form.findViewById(R.id.save_btn0));
        // The screen empties the password box once the save succeeds, which is what the wait below
        // watches for.
        final EditText password = (EditText) form.findViewById(R.id.et_password);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return password.length() == 0; // 修改成功 empties it
            }
        });
        // Searched by the unique name; the returned JSON text must hold the mobile exactly as
        // typed.
        String found = WardTestSupport.get(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_searchPatientsByNameOrPhone.action?searchName=" + URLEncoder.encode(name, "UTF-8"));
        assertTrue(found, found.contains("\"mobile\":\"+8613912345678\""));

        // A thread-safe list, because the recorder server's handler fills it while the test thread
        // later reads it.
        List<String> seen = new CopyOnWriteArrayList<>(); // saved again, to see the request as the server gets it
        HttpServer server = WardTestSupport.recorder(seen);
        String endpoint = ReqUrl.patientNumberApi_editPatientNumber;
        // The static endpoint points at the local recorder for this one save. The finally block
        // restores it and stops the server, so later tests reach the real endpoint even if the
        // wait fails.
        ReqUrl.patientNumberApi_editPatientNumber = "http://127.0.0.1:" + server.getAddress().getPort() + "/patientNumberApi_editPatientNumber.action";
        try {
            // Typed again because the first save emptied the box.
            password.setText("abc123");
            WardTestSupport.tap(form.findViewById(R.id.save_btn0));
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return password.length() == 0;
                }
            });
        } finally {
            ReqUrl.patientNumberApi_editPatientNumber = endpoint;
            server.stop(0);
        }
        // Exactly one request must arrive, and it must be a POST to the editing action. The space
        // right after .action shows the request line has no query string, so password=abc123 must
        // come from the body.
        assertTrue(seen.toString(), seen.size() == 1 && seen.get(0).startsWith("POST /patientNumberApi_editPatientNumber.action ")
                && seen.get(0).contains("password=abc123"));
    }

    private static Activity open() {
        // A fixed bean for stay 7001, the stay the first test seeds, with uid 5001 as its patient.
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "张伟";
        patient.uid = 5001;
        patient.uhid = 7001;
        Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        // Idles the main looper for 200 ms, so work the screen posts on opening has time to run.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return info;
    }

    /** Brings the tab into view on the sideways tab strip, as a finger's swipe does, and taps it. */
    private static void tapTab(Activity info, int tab) throws Exception {
        View button = info.findViewById(tab);
        // Drawn first, so the tab's getLeft holds a laid-out position.
        WardTestSupport.drawPhone(info, "patient_tabs");
        ((HorizontalScrollView) button.getParent().getParent()).scrollTo(Math.max(0, button.getLeft() - 200), 0);
        WardTestSupport.drawPhone(info, "patient_tabs");
        WardTestSupport.tap(button);
    }

    /** Opens the tab by finger and waits for its list's rows, laid out on the phone's screen. */
    private static ListView rowsOf(Activity info, int tab, String name) throws Exception {
        tapTab(info, tab);
        final Activity screen = info;
        // A one-element array lets the anonymous Callable hand the found list back.
        final ListView[] list = new ListView[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View pull = screen.findViewById(R.id.listview_hospt); // 住院记录's list, the others' are R.id.listview
                // Falls back to R.id.listview when the stay list is missing or hidden, as it is
                // for the other tabs.
                if (pull == null || !pull.isShown()) {
                    pull = screen.findViewById(R.id.listview);
                }
                if (!(pull instanceof PullToRefreshListView) || !pull.isShown()) {
                    return false;
                }
                list[0] = ((PullToRefreshListView) pull).getRefreshableView();
                // The wait ends only once the adapter holds data rows beyond its headers and
                // footers.
                return list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount();
            }
        });
        WardTestSupport.drawPhone(info, name);
        return list[0];
    }

    /** At least the given number of rows are on the screen, each as high as given, every field of it shown inside it. */
    private static void assertRowsShowTheirFields(ListView list, int height, int rows) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            // Headers, footers, rows without tv_hospital_name and rows that run past 1920 px are
            // skipped, not failed.
            if (!(row instanceof ViewGroup) || row.findViewById(R.id.tv_hospital_name) == null || at[1] + row.getHeight() > 1920) {
                continue;
            }
            // Every counted row must be exactly the given height.
            assertEquals("row height", height, row.getHeight());
            // Each field must have height and lie wholly between the row's top and bottom in
            // window coordinates; for example, a 192 px row at 400 allows fields from 400 to 592.
            for (View field : fields((ViewGroup) row, new ArrayList<View>())) {
                int[] f = new int[2];
                field.getLocationInWindow(f);
                assertTrue(field.getResources().getResourceEntryName(field.getId()) + " at " + (f[1] - at[1]) + ".." + (f[1] - at[1] + field.getHeight())
                        + " in a row of " + row.getHeight(), field.getHeight() > 0 && f[1] >= at[1] && f[1] + field.getHeight() <= at[1] + row.getHeight());
            }
            shown++;
        }
        // Fails if fewer than the required number of rows passed the checks above.
        assertTrue(shown + " rows on screen", shown >= rows);
    }

    private static List<View> fields(ViewGroup group, List<View> out) {
        // Depth-first: containers are descended, and only leaf TextViews with an id and nonempty
        // text are collected, so labels without ids are never checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                fields((ViewGroup) child, out);
            } else if (child instanceof TextView && child.getId() != View.NO_ID && ((TextView) child).getText().length() > 0) {
                out.add(child);
            }
        }
        return out;
    }

    /** The words of the TextView that stands just before the view in its row, if any. */
    private static String labelBefore(View view) {
        // The view must sit directly in a ViewGroup, because its parent is cast to one.
        ViewGroup row = (ViewGroup) view.getParent();
        int i = row.indexOfChild(view);
        View before = i > 0 ? row.getChildAt(i - 1) : null;
        // Only a plain TextView counts as a label; an EditText just before the box is another box
        // and yields an empty string, as does a box with nothing before it.
        return before instanceof TextView && !(before instanceof EditText) ? ((TextView) before).getText().toString().trim() : "";
    }
}
