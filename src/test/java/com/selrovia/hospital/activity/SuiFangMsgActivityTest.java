/*
 * Opens the follow-up message picker for a patient built in the test, then checks that back, title
 * and home share one bar and that the title reads 发起随访. It taps the first message, waits for the
 * picker to finish, and reads the intent it started. That intent must target ChatNewActivity and
 * carry the first SUIFANG_MSG entry as msgStr. The one-line check reuses
 * PressureulcerassessmentActivityTest.assertOneLine.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.constant.MyConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** 发起随访 on a phone: 返回, the title and 首页 on one bar; a finger on a message starts the visit and opens its chat with that message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuiFangMsgActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerOnAMessageStartsTheVisitAndOpensItsChat() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "刘芳";
        // The ids are fixed values; this test makes no admit call.
        patient.uid = 5002;
        patient.uhid = 7002;
        final SuiFangMsgActivity pick = Robolectric.buildActivity(SuiFangMsgActivity.class,
                new Intent().putExtra(SuiFangMsgActivity.SUIFANG_MSG, patient)).setup().get();
        WardTestSupport.drawPhone(pick, "suifang_msg");
        PressureulcerassessmentActivityTest.assertOneLine(pick.findViewById(R.id.rl_back), pick.findViewById(R.id.tv_title_name),
                pick.findViewById(R.id.rl_home));
        assertEquals("发起随访", ((TextView) pick.findViewById(R.id.tv_title_name)).getText().toString());

        RecyclerView messages = pick.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null for an unlaid row, so the setup and draw
        // above must come first.
        WardTestSupport.tap(messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The picker finishes itself after starting the chat, so the started intent is
                // read only once isFinishing is true.
                return pick.isFinishing();
            }
        });
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        // The tapped row is at position 0, so the extra must equal entry 0 of SUIFANG_MSG.
        assertEquals(MyConstant.SUIFANG_MSG[0], chat.getStringExtra("msgStr"));
    }
}
