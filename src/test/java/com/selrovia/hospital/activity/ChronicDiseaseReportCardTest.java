/*
 * Drives a chronic-disease patient's info screen as a logged-in nurse and waits for its loads,
 * then checks the layout of the visit tab and of the report-card tab. On the card tab, boxes walks
 * the scroll view's tree to collect the fillable fields, and each one must carry a hint. The save
 * button must also fit within a 1920-pixel-tall screen. The test then types a name, picks a sex,
 * saves and waits for the success toast. Finally it reads the server's card list for the patient's
 * uhid and looks for the new card there.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A chronic-disease patient's 就诊记录 on a phone: its 就诊检查 list fills the tab, and on 报卡记录 every box says what it
 * takes and a finger saves the card with 保存.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChronicDiseaseReportCardTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void reportCardSaysWhatEachBoxTakesAndAFingerSavesIt() throws Exception {
        // Logging in comes before the activity is built, so its setup already runs as this user.
        WardTestSupport.loginAs("nurse1", "123456");
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uid = 5003;
        patient.uhid = 7003;
        patient.name = "陈强";
        final ChronicDiseasePatientInfoActivity info = Robolectric.buildActivity(ChronicDiseasePatientInfoActivity.class,
                new Intent().putExtra("patient_key", patient).putExtra("zhenduantype", "6")).setup().get(); // 肺结核
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // radio_jzjl is checked first, so the progress-bar lookup runs only once the tab
                // layout is present.
                return info.findViewById(R.id.radio_jzjl) != null && info.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(info, "chronic_jiuzhen");
        View list = info.findViewById(R.id.layout_jiuzhenjiancha);
        // More than 800 pixels is this test's bar for the list filling the tab, and the message
        // carries the measured height.
        assertTrue("就诊检查's list fills the tab: " + list.getHeight(), list.isShown() && list.getHeight() > 800);
        assertEquals("就诊检查 报卡记录", text(info, R.id.radio_jzjl1) + " " + text(info, R.id.radio_jzjl2));

        WardTestSupport.tap(info.findViewById(R.id.radio_jzjl2)); // 报卡记录
        // Switching tabs starts a new load, so the wait for the hidden progress bar is repeated
        // before drawing.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(info, "chronic_report_card");
        // list is still the visit tab's view, and the tab switch is expected to hide it.
        assertEquals(View.GONE, list.getVisibility());
        List<String> mute = new ArrayList<>();
        // Any field without a hint is recorded by its resource entry name, so one failure lists
        // all of them.
        for (View box : boxes((ViewGroup) info.findViewById(R.id.scroll_view), new ArrayList<View>())) {
            CharSequence hint = ((TextView) box).getHint();
            if (hint == null || hint.length() == 0) {
                mute.add(info.getResources().getResourceEntryName(box.getId()));
            }
        }
        assertTrue("boxes with no hint: " + mute, mute.isEmpty());
        View save = info.findViewById(R.id.tianjia_baocun);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertEquals("保存", text(info, R.id.tianjia_baocun));
        // The button's top in the window plus its height must not pass 1920, so it lies within the
        // screen where it first appears.
        assertTrue("保存 at " + at[1], save.isShown() && at[1] + save.getHeight() <= 1920);

        // The nanoTime suffix keeps the name apart from cards saved by earlier runs, so finding it
        // proves this save.
        String name = "陈强" + System.nanoTime() % 100000;
        ((EditText) info.findViewById(R.id.xingming)).setText(name);
        WardTestSupport.tap(info.findViewById(R.id.radio_1)); // 女
        // Clearing earlier toasts keeps an old success toast from ending the wait below.
        ShadowToast.reset();
        WardTestSupport.tap(save);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The card list arrives as a JSON string under result.data, so it is parsed a second time.
        String cards = new org.json.JSONObject(WardTestSupport.post(ReqUrl.reportCardApi_getReportCard, "uhid=7003")).getJSONObject("result").getString("data");
        JSONArray all = new JSONArray(cards);
        boolean found = false;
        for (int i = 0; i < all.length(); i++) {
            // A card matches only if both the typed name and sex "2" (the value expected after
            // tapping radio_1) agree. |= keeps found true once any card has matched.
            found |= name.equals(all.getJSONObject(i).optString("name")) && "2".equals(all.getJSONObject(i).optString("sex"));
        }
        assertTrue(cards, found);
    }

    /** The boxes a user fills or picks on the card: its EditTexts and the date fields' TextViews with an id. */
    private static List<View> boxes(ViewGroup group, List<View> out) {
        // Recurses depth-first into every ViewGroup and appends to the shared out list, which is
        // also returned. CompoundButtons are skipped, and so are views without an id, whose entry
        // name could not be looked up.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                boxes((ViewGroup) child, out);
            } else if (child instanceof TextView && !(child instanceof android.widget.CompoundButton) && child.getId() != View.NO_ID) {
                out.add(child);
            }
        }
        return out;
    }

    private static String text(ChronicDiseasePatientInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
