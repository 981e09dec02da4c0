/*
 * Opens PatientInfoActivity for a patient bean built in the test and passed under patient_key,
 * after nurse1 logs in before each test. One test posts four readings and counts the sugar-list
 * rows drawn within a 1920 px phone screen. Another opens the 住院记录 tab, checks the first stay, and
 * follows its 查看 link to the lab rows of AuditReportActivity. The third posts two readings and a
 * note, opens the statistics tab, and checks the average and in-range text. open waits for the
 * sugar tab to settle, and firstRow waits until a list holds a data row.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The patient screen: on a phone its sugar data list shows the readings; a stay in 住院记录 with its admission and its lab
 * reports; the sugar statistics of a day with a doctor's note.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientInfoActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each one opens its screens as this user.
        WardTestSupport.loginAs("nurse1", "123456");
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sugarDataListShowsTheReadingsOnAPhoneScreen() throws Exception {
        // Subtracting 86,400,000 ms gives yesterday's date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)); // not today's boards
        StringBuilder readings = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // i=1 gives 5.1 at 06:00 and i=4 gives 5.4 at 09:00; 5+i stays one digit, so the "0"
            // prefix yields a valid hour.
            readings.append(i > 1 ? "," : "").append("{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":2,\"bloodSugarValue\":\"5.").append(i)
                    .append("\",\"testtime\":\"").append(day).append(" 0").append(5 + i).append(":00:00\"}");
        }
        // All four readings go in one array in a single post.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + readings + "]", "UTF-8"));

        Activity info = open("张伟", 5001, 7001); // 血糖监测 → 数据列表
        ListView list = ((PullToRefreshListView) info.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
        // Waits for a data row before drawing; the returned row itself is unused.
        firstRow(list);
        WardTestSupport.drawPhone(info, "patient_sugar_list");
        // Counts laid-out children that are reading rows ending within the 1920 px height.
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int[] at = new int[2];
            // Window coordinates of the row's top edge.
            row.getLocationInWindow(at);
            // Header and footer views lack item_sugar_value, so only reading rows count.
            if (row.findViewById(R.id.item_sugar_value) != null && at[1] + row.getHeight() <= 1920) {
                shown++;
            }
        }
        // Four is the number posted; rows from earlier runs may add more.
        assertTrue(shown + " readings on screen", shown >= 4);
    }

    @Test
    public void stayShowsItsAdmissionAndItsLabReports() throws Exception {
        final Activity info = open("张伟", 5001, 7001);
        // performClick on the radio button switches tabs without drawing.
        info.findViewById(R.id.rb_hospt_record).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tab's fragment comes in
        // The first stay row, built from the adapter.
        View stay = firstRow(((PullToRefreshListView) info.findViewById(R.id.listview_hospt)).getRefreshableView());
        // Hospital and admission date are joined, so one failure shows both.
        assertEquals("示例人民医院 2026-12-10", text(stay, R.id.tv_hospital_name) + " " + text(stay, R.id.tv_admiss_date));

        stay.findViewById(R.id.tv_deal).performClick(); // 查看
        // The intent fired by 查看 builds the report screen.
        Activity report = Robolectric.buildActivity(AuditReportActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ListView items = ((PullToRefreshListView) report.findViewById(R.id.listview)).getRefreshableView();
        firstRow(items);
        List<String> shown = new ArrayList<>();
        for (int i = items.getHeaderViewsCount(); i < items.getAdapter().getCount() - items.getFooterViewsCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            // As the expected strings show, tv_hospital_name carries the date, tv_doctor the test
            // name, tv_follow_date the value and tv_follow_create the range.
            shown.add(text(row, R.id.tv_hospital_name) + " " + text(row, R.id.tv_doctor) + " " + text(row, R.id.tv_follow_date) + " " + text(row, R.id.tv_follow_create));
        }
        // Both reports of the stay must be listed; the list text is the failure message.
        assertTrue(shown.toString(), shown.contains("2026-12-11 糖化血红蛋白 7.9 4.0-6.0") && shown.contains("2026-12-10 空腹血糖 8.6 3.9-6.1"));
    }

    @Test
    public void statisticsOfADayWithANoteAverageItsReadings() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)); // the tab shows yesterday
        // Two readings, 5.0 with subtype 2 and 7.0 with subtype 3, so the day's mean is (5.0 +
        // 7.0) / 2 = 6.0.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"5004\",\"uhid\":\"7004\",\"subtype\":2,\"bloodSugarValue\":\"5.0\",\"testtime\":\""
                + day + " 07:00:00\"},{\"uid\":\"5004\",\"uhid\":\"7004\",\"subtype\":3,\"bloodSugarValue\":\"7.0\",\"testtime\":\"" + day + " 10:00:00\"}]", "UTF-8"));
        // A note for stay 7004 on the same day; testday carries the date alone and testtime the
        // date at midnight.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addPizhu, "file=" + URLEncoder.encode("[{\"uhid\":\"7004\",\"subtype\":4,\"pizhus\":\"午餐前复测\",\"testday\":\""
                + day + "\",\"testtime\":\"" + day + " 00:00:00\"}]", "UTF-8"));

        final Activity info = open("周敏", 5004, 7004);
        // Switches to the statistics tab; the wait below ends when its nodata view is gone.
        info.findViewById(R.id.rb_bloodglucose_statistics).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View nodata = info.findViewById(R.id.nodata);
                // Null until the tab's view is inflated, so the wait keeps polling.
                return nodata != null && nodata.getVisibility() == View.GONE;
            }
        });
        // Read from the decor view because the values sit in the tab's fragment; expects the 6.0
        // mean and every reading within range.
        assertEquals("平均血糖值：6.0mmol/L 100%在达标范围内", text(info.getWindow().getDecorView(), R.id.xtpjz) + " " + text(info.getWindow().getDecorView(), R.id.tir_db));
    }

    /**
     * Sets only the patient's name, uid and uhid; other fields keep their defaults.
     */
    private static Activity open(String name, int uid, int uhid) {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = name;
        patient.uid = uid;
        patient.uhid = uhid;
        // The bean goes in as an extra under patient_key.
        Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the sugar tab it opens on settles on its data list
        return info;
    }

    private static View firstRow(final ListView list) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts only items beyond the header and footer views.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The position right after the headers is the first data row; its view is built fresh from
        // the adapter.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static String text(View parent, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
