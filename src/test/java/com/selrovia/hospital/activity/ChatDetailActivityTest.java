package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.ConsRecordFragment;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The consultation/follow-up chat: a picture picked from the gallery (更多 → 图片) and a typed text (发送) are sent, stored and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatDetailActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void pictureAndTextAreSentAndShownInTheChat() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity chat = openFollowUpChat();

        // Opened with an empty input, the bar offers 更多, not 发送; the input says what it takes.
        WardTestSupport.drawPhone(chat, "chat-open");
        assertTrue(chat.findViewById(R.id.btn_more).isShown());
        assertFalse("发送 beside an empty input", chat.findViewById(R.id.btn_send).isShown());
        assertEquals("请输入消息", ((EditText) chat.findViewById(R.id.et_chat)).getHint().toString());

        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final int before = messages(2);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The server keeps one more picture message in the patient's conversation.
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return messages(2) == before + 1;
            }
        });

        // The server's reply lands on the main looper a little later and empties the input: let it land before typing.
        WardTestSupport.settle();

        // Its row in the conversation shows the picture, not a text.
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.list_chat)).getRefreshableView();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1 - list.getFooterViewsCount(), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content_outgoing).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.content_outgoing).getVisibility());

        // A typed text, sent with 发送, is stored too and shows as the last row.
        final int texts = messages(1);
        final EditText input = chat.findViewById(R.id.et_chat);
        input.setText("你好");
        WardTestSupport.drawPhone(chat, "chat-typed");
        WardTestSupport.tap(chat.findViewById(R.id.btn_send));
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return input.getText().length() == 0; // the input empties once the server took it
            }
        });
        assertEquals(texts + 1, messages(1));
        WardTestSupport.drawPhone(chat, "chat-sent");
        row = list.getAdapter().getView(list.getAdapter().getCount() - 1 - list.getFooterViewsCount(), null, list);
        assertEquals("你好", ((TextView) row.findViewById(R.id.content_outgoing)).getText().toString());
    }

    @Test
    public void aPictureSentLeavesThePickedFileAsItWas() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity chat = openFollowUpChat();
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] picked = Files.readAllBytes(picture.toPath());
        final int before = messages(2);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return messages(2) == before + 1;
            }
        });
        // The picture is scaled for sending into a copy; the user's own file is not written over.
        assertTrue(Arrays.equals(picked, Files.readAllBytes(picture.toPath())));
    }

    @Test
    public void fingerOnTheWordPatientDetailsOpensThePatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity chat = openFollowUpChat();
        View phone = WardTestSupport.layOutPhone(chat);
        WardTestSupport.drawWindow(phone, "chat-patient-details-word");
        TextView word = WardTestSupport.byText(phone, "患者详情");
        assertNotNull("患者详情 shown", word);
        View shape = chat.findViewById(R.id.iv_notify);
        assertTrue("the word on its shape", WardTestSupport.lies(word, shape));
        assertEquals("the bar leaves its title one line", 1, ((TextView) chat.findViewById(R.id.tv_title_name)).getLineCount());

        WardTestSupport.tap(word);
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(PatientInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("[5001] 张伟", details.getSerializableExtra("uidList") + " " + details.getStringExtra("patientName"));

        // The screen it starts opens on that patient; its tabs open, and its 返回 closes it, back to the chat.
        FragmentActivity info = Robolectric.buildActivity(PatientInfoActivity.class, details).setup().get();
        WardTestSupport.layOutPhone(info);
        assertEquals("张伟", ((TextView) info.findViewById(R.id.tv_title_name)).getText().toString());
        WardTestSupport.tap(info.findViewById(R.id.rb_cons_record));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.data_fragment) instanceof ConsRecordFragment);
        WardTestSupport.drawPhone(info, "chat-patient-details");
        WardTestSupport.tap(info.findViewById(R.id.rl_back));
        assertTrue(info.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aConsultationSentToTheDepartmentIsAcceptedOnOpening() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // A consultation another doctor sent to this department (会诊, chatType 2), with its group, opened from the list.
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "张伟";
        patient.uid = 5001;
        patient.uhid = 7001;
        patient.gtid = 8001;
        patient.groupid = "8002";
        patient.smalltype = 1;
        patient.rksid = BaseApplication.deptId;
        patient.setdoctid = "9999";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
                .putExtra("clickPatientBean", patient).putExtra("chatType", 2).putExtra("index", 1);
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        WardTestSupport.settle();

        // Accepted, the doctor may talk and end the consultation.
        TextView end = chat.findViewById(R.id.btn_right);
        assertTrue("结束会话 shown", end.isShown());
        assertEquals("结束会话", end.getText().toString());
        assertTrue(chat.findViewById(R.id.bar_bottom).isShown());
    }

    /** The chat with 张伟, opened as the follow-up list opens it (随访, chatType 3). */
    private static Activity openFollowUpChat() {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "张伟";
        patient.uid = 5001;
        patient.uhid = 7001;
        patient.doctid = BaseApplication.useid;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
                .putExtra("clickPatientBean", patient).putExtra("chatType", 3).putExtra("index", 1);
        return Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
    }

    /** How many messages of a type (1 the text 你好, 2 a picture with its file) the server holds in the nurse's follow-up conversation with the patient. */
    private static int messages(int fromtype) throws Exception {
        String url = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=getChatRecord&gtid=0&type=2&doctid="
                + BaseApplication.useid + "&status=3&page=1";
        int n = 0;
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            JSONArray messages = new JSONObject(sc.useDelimiter("\\A").next()).getJSONObject("result").getJSONArray("data");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.optInt("fromtype") == fromtype && (fromtype == 1 ? "你好".equals(m.optString("message")) : !m.optString("filePath").isEmpty()) && "5001".equals(m.optString("uid")) && BaseApplication.useid.equals(m.optString("doctid"))) {
                    n++;
                }
            }
        }
        return n;
    }
}
