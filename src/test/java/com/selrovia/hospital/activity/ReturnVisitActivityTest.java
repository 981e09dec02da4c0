/*
 * Drives the return-visit screen end to end under Robolectric. It logs in as a nurse, seeds an
 * in-progress visit through the server, then opens the list and checks that its title bar holds
 * its controls in one line. It opens the visit from the 处理中 tab, ends it through the ＋ popup and
 * its confirm dialog, and looks for it again under 已完成. The visit is posted before the activity is
 * built, so the list it loads on start can include it. firstRow serves both tab lookups and polls
 * until a matching row has been laid out.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A return visit in progress, ended from its chat (＋ → 结束复诊), moves to the 已完成 tab. */
@RunWith(RobolectricTestRunner.class)
public class ReturnVisitActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void endedReturnVisitMovesToDone() throws Exception {
        // Login comes before the post, whose doctid is read from BaseApplication.useid at the
        // moment the query string is built.
        WardTestSupport.loginAs("nurse1", "123456");
        // A return visit of 刘芳 in progress (state 1) with the nurse, as the patient's side opens one.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/returnVisitApi_addReturnVisit.action",
                "uhid=7002&patientid=5002&doctid=" + BaseApplication.useid + "&state=1&addtime=2026-12-17+09:00:00");
        // Built only after the post, so the load the screen starts with already has the new visit
        // on the server.
        ReturnVisitActivity visits = Robolectric.buildActivity(ReturnVisitActivity.class).setup().get();
        WardTestSupport.drawPhone(visits, "return_visit");
        PressureulcerassessmentActivityTest.assertOneLine(visits.findViewById(R.id.rl_menu), visits.findViewById(R.id.tv_top_title),
                visits.findViewById(R.id.iv_photo)); // 返回, 复诊列表 and the avatar on one bar
        final RecyclerView list = ((PulltoRefreshRecyclerView) visits.findViewById(R.id.recyclerview)).getRefreshableView();
        // Switch tabs first; firstRow then polls until the reload shows a row for the name.
        visits.findViewById(R.id.chulizhong).performClick(); // 处理中
        firstRow(list, "刘芳").performClick(); // the visit of 刘芳

        // Each click creates the window the next step reads through getLatest*, so the order ＋,
        // popup item, dialog button cannot change.
        visits.findViewById(R.id.jiahao).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_btn).performClick(); // 是否结束复诊？
        // Waits for any toast at all, then asserts its exact text, so a wrong message fails with
        // that message shown rather than as a timeout.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("结束复诊成功", ShadowToast.getTextOfLatestToast());

        visits.findViewById(R.id.yiwancheng).performClick(); // 已完成
        // The wait is the check here: the row has to appear under 已完成, and the returned view is
        // not needed.
        firstRow(list, "刘芳");
    }

    /** Waits for a row of the tab that starts with the patient's name. */
    private static View firstRow(final RecyclerView list, final String name) throws Exception {
        // A one-element array lets the anonymous Callable hand the found view back out.
        final View[] row = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Measures and lays out the list at 400x2000 on every poll, so rows bound since
                // the last poll exist as children to read.
                list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 400, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView msg = list.getChildAt(i).findViewById(R.id.msg);
                    // Matches on a prefix, so text after the name in the message is allowed; if
                    // several rows match, the last child checked wins.
                    if (msg.getText().toString().startsWith(name)) {
                        // Keeps the msg TextView rather than the whole row, and that is the view
                        // the caller clicks to open the visit.
                        row[0] = msg;
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }
}
