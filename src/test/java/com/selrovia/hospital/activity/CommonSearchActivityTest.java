/*
 * Opens the pressure-ulcer ward list with pingguType 3 as a logged-in nurse, taps its search icon,
 * and builds the search screen from the intent the ward started for a result. It checks that the
 * search bar's three controls share one line, and checks the labels and hints of the patient and
 * admission-time fields. It then types a name and taps 确定, and hands the search's result code and
 * intent back to the ward by hand through receiveResult. The ward must then reload to exactly one
 * patient, who has that name.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.YaChuangPingGuBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * The ward list's 搜索 on a phone: 返回, 搜索 and 确定 on one bar; each field beside its label, saying what it takes; a name
 * typed and 确定 leave only that patient listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonSearchActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void wardListSearchedByNameShowsThatPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final PressureulcerassessmentActivity ward = Robolectric.buildActivity(PressureulcerassessmentActivity.class,
                new Intent().putExtra("pingguType", 3)).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // More than one row is required, so that the final single row shows the search
                // really narrowed the list.
                return ward.progressBar.getVisibility() == View.GONE && ward.getRefreshList().size() > 1;
            }
        });
        WardTestSupport.drawPhone(ward, "pressure_ulcer_ward");
        assertFalse("帮助 shows only when the screen is opened asking for it", ward.getIv_help().isShown());
        WardTestSupport.tap(ward.getIv_surgar_search()); // 搜索
        // The recorded intent is used twice: it builds the search screen, and it is passed back
        // with the result.
        ShadowActivity.IntentForResult asked = shadowOf(ward).getNextStartedActivityForResult();

        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, asked.intent).setup().get();
        WardTestSupport.drawPhone(search, "common_search");
        PressureulcerassessmentActivityTest.assertOneLine(search.findViewById(R.id.rl_back), search.findViewById(R.id.tv_title_name),
                search.findViewById(R.id.btn_right));
        assertEquals("确定", ((TextView) search.findViewById(R.id.btn_right)).getText().toString());
        RecyclerView fields = search.findViewById(R.id.recyclerview);
        // Adapter positions 0 and 2 are taken as the patient field and the admission-time field,
        // and their view holders must already be bound after setup.
        View patient = fields.findViewHolderForAdapterPosition(0).itemView, time = fields.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("患者", ((TextView) patient.findViewById(R.id.tv_doctor)).getText().toString());
        EditText name = patient.findViewById(R.id.et_doc_name);
        assertEquals("请输入患者姓名或手机号", name.getHint().toString());
        // The vertical middles of label and field must differ by less than half the field's height
        // to count as one row.
        assertTrue("label and field side by side",
                Math.abs(WardTestSupport.middleOf(patient.findViewById(R.id.tv_doctor))[1] - WardTestSupport.middleOf(name)[1]) < name.getHeight() / 2);
        TextView day = time.findViewById(R.id.tv_doc_name); // 住院时间: a day picked, not typed
        assertTrue(day.isShown() && "点击选择时间".equals(day.getHint().toString()));

        name.setText("张伟");
        WardTestSupport.tap(search.findViewById(R.id.btn_right)); // 确定
        // Finishing the search screen does not hand its result to the ward here, so the next line
        // passes the result code and intent over explicitly.
        assertTrue(search.isFinishing());
        shadowOf(ward).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for both a hidden progress bar and exactly one row keeps the list from
                // being read mid-reload.
                return ward.progressBar.getVisibility() == View.GONE && ward.getRefreshList().size() == 1;
            }
        });
        assertEquals("张伟", ((YaChuangPingGuBean) ward.getRefreshList().get(0)).getName());
    }
}
