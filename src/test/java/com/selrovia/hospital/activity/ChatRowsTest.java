package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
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

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** The chat's rows on a phone: voice messages from both sides, each row on its sender's side only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRowsTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void voiceMessagesShowOnTheirSendersSide() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        say("101", "王医生", 5); // 王医生's voice message to the nurse
        say(BaseApplication.useid, "李护士", 15); // the nurse's own answer, sent from her phone
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "张伟";
        patient.uid = 5001;
        patient.uhid = 7001;
        patient.gtid = 8801; // the follow-up conversation the messages belong to
        patient.doctid = BaseApplication.useid;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
                .putExtra("clickPatientBean", patient).putExtra("chatType", 3).putExtra("index", 1);
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.list_chat)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() >= 2;
            }
        });
        WardTestSupport.drawPhone(chat, "chat_voice_rows");

        int last = list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
        View row = list.getAdapter().getView(last - 1, null, list);
        assertEquals("in: voice, no own avatar", "true false", shown(row, R.id.rl_voice_incoming) + " " + shown(row, R.id.head_outgoing));
        row = list.getAdapter().getView(last, row, list); // the same row view, recycled for the nurse's message
        assertEquals("out: voice, no incoming avatar", "true false", shown(row, R.id.rl_voice_outgoing) + " " + shown(row, R.id.head_incoming));
    }

    /** A voice message of the doctor in the follow-up chat with 张伟, as the doctor's phone sends it. */
    private static void say(String doctid, String doctname, int seconds) throws Exception {
        WardTestSupport.post("http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=saveChatMsg", "file=" + URLEncoder.encode(
                "{\"doctid\":\"" + doctid + "\",\"doctname\":\"" + doctname + "\",\"type\":1,\"uid\":\"5001\",\"fromid\":8801,\"fromtype\":3,\"audioLength\":" + seconds
                        + ",\"message\":\"voice" + seconds + ".amr\"}", "UTF-8"));
    }

    /** Whether the row shows the view: it and its containers in the row are all visible. */
    private static boolean shown(View row, int id) {
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
