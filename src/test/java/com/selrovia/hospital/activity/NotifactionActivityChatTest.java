/*
 * Posts a fresh glucose reading for patient 5002 and waits for its alert in NotifactionActivity.
 * It then goes through the row's long-press menu to the chat that menu starts, checking that the
 * intent carries that patient with uhid equal to zyid. Next it posts a text from that patient and
 * one into another stay's conversation, opens ChatDetailActivity, and picks a generated PNG
 * through the picture button. The main looper is advanced until the list shows the patient's text
 * and an uploaded picture URL. Rows are checked for incoming and outgoing layouts, and the served
 * picture's length is compared with the newest .jpg in the cache.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.ChatMsg;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 对他说 on a glucose alert opens the chat of the alert's own patient, kept under the patient's stay: it holds the
 * patient's messages and no other patient's, and a picture the user sends there comes back, once the list reloads, as
 * the user's and served.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // legacy graphics: the picture sent is decoded, which native graphics can't do here
public class NotifactionActivityChatTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void chatFromAnAlertIsWithItsPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // A per-run value from 30.0 to 39.0: nanoTime % 900 gives 0..899 and /100 gives 0..8.99,
        // e.g. 437 gives 34.37, formatted "34.4".
        final String value = String.format("%.1f", 30 + (System.nanoTime() % 900) / 100.0);
        // The current time in testtime's format, in the default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Form-encoded body: file= followed by the URL-encoded JSON array of readings.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"5002\",\"uhid\":\"7002\",\"subtype\":2,\"bloodSugarValue\":\""
                + value + "\",\"testtime\":\"" + time + "\",\"addsf\":2}]", "UTF-8")); // 刘芳, not the ward's first bed

        // Final so the anonymous Callables below can use it.
        final Activity alerts = Robolectric.buildActivity(NotifactionActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) alerts.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the adapter holds a row with this run's value.
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, value) >= 0;
            }
        });
        int row = rowWith(list, value);
        // Calls the long-click listener directly, which brings up the row's popup menu.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        // Robolectric keeps the latest PopupWindow the application showed; its tv_chat entry leads
        // to the chat.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_chat).performClick();
        // Waits until an intent has been recorded; peek leaves it in place for the next line to
        // take.
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alerts).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(alerts).getNextStartedActivity();
        // The patient travels as a Serializable extra under clickPatientBean.
        PatientBeanList.PatientBean patient = (PatientBeanList.PatientBean) chat.getSerializableExtra("clickPatientBean");
        // One string compares class, uid and name together, so a failure shows all three.
        assertEquals(ChatDetailActivity.class.getName() + " 5002 刘芳", chat.getComponent().getClassName() + " " + patient.uid + " " + patient.name);
        // The chat is keyed on the stay, so zyid must match the patient's uhid.
        assertEquals(patient.uhid, patient.zyid);

        // nanoTime suffixes keep these texts distinct from messages left on the server by earlier
        // runs.
        final String hers = "刘芳的消息" + System.nanoTime(), other = "张伟的消息" + System.nanoTime();
        say(patient.zyid, "5002", "刘芳", hers);
        // Goes to stay 7001, another patient's conversation, which must not show up in this chat.
        say(7001, "5001", "张伟", other); // in his own conversation
        // Built after both messages are posted, so its first load can already include them.
        Activity talk = Robolectric.buildActivity(ChatDetailActivity.class, chat).setup().get();
        // Opens the more panel, then its picture button, which starts an activity for result to
        // pick an image.
        tap(talk, R.id.btn_more);
        tap(talk, R.id.btn_picture);
        // A unique file in the app's cache dir, so runs don't reuse one another's picture.
        final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60x40 ARGB bitmap written as PNG; the quality argument has no effect for PNG.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pending picker request with RESULT_OK and a file Uri, the way a gallery
        // returns a chosen image.
        shadowOf(talk).receiveResult(shadowOf(talk).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        final ListView rows = ((PullToRefreshListView) talk.findViewById(R.id.list_chat)).getRefreshableView();
        // The activity's own message list, read through reflection.
        final List<ChatMsg> shown = messages(talk);
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the chat reloads its list every 15 s
                // fromtype 1 marks the patient's text and 2 a picture, whose message holds its URL
                // once uploaded.
                return indexOf(shown, hers, 1) >= 0 && indexOf(shown, "http", 2) >= 0;
            }
        });
        // The other stay's message must not appear.
        assertEquals(-1, indexOf(shown, other, 1));
        // The adapter position is the header count plus the index in dataList; the patient's text
        // uses the incoming layout.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(rows.getHeaderViewsCount() + indexOf(shown, hers, 1), null, rows).findViewById(R.id.rl_incoming).getVisibility());
        // The picture the user sent uses the outgoing layout.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(rows.getHeaderViewsCount() + indexOf(shown, "http", 2), null, rows).findViewById(R.id.rl_outgoing).getVisibility());
        File sent = null; // the scaled copy the chat sends; the picked picture itself stays as it is
        // External cache when the activity has one, otherwise internal cache.
        File sentDir = talk.getExternalCacheDir() != null ? talk.getExternalCacheDir() : talk.getCacheDir();
        for (File f : sentDir.listFiles()) {
            // Keeps the newest .jpg by modification time as the copy this send produced.
            if (f.getName().endsWith(".jpg") && (sent == null || f.lastModified() > sent.lastModified())) {
                sent = f;
            }
        }
        // Compares the sent file's size with the Content-Length that the picture URL reports.
        assertEquals(sent.length(), new URL(shown.get(indexOf(shown, "http", 2)).message).openConnection().getContentLengthLong());
    }

    /** A patient's text message in the conversation of a stay, as the patient's app sends it. */
    private static void say(int zyid, String uid, String name, String text) throws Exception {
        // Posts to saveChatMsg with fromtype 1 and type 0; fromid carries the stay id the message
        // belongs to.
        WardTestSupport.post("http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=saveChatMsg", "file=" + URLEncoder.encode("{\"fromid\":" + zyid
                + ",\"uid\":\"" + uid + "\",\"name\":\"" + name + "\",\"type\":0,\"fromtype\":1,\"status\":\"1\",\"message\":\"" + text + "\"}", "UTF-8"));
    }

    /** A finger's tap on a view of the screen as the phone shows it. */
    private static void tap(Activity screen, int id) throws Exception {
        // Lays the screen out at phone size before each tap, so the view's position is current.
        WardTestSupport.drawPhone(screen, "chat");
        WardTestSupport.tap(screen.findViewById(id));
    }

    /** The messages the chat screen lists. */
    @SuppressWarnings("unchecked")
    private static List<ChatMsg> messages(Activity chat) throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lifts the access
        // check.
        Field list = ChatDetailActivity.class.getDeclaredField("dataList");
        list.setAccessible(true);
        // The cast is unchecked, hence the annotation.
        return (List<ChatMsg>) list.get(chat);
    }

    /** Where the list holds a message of this kind (1 text, 2 picture) whose text contains this, or -1. */
    private static int indexOf(List<ChatMsg> messages, String text, int fromtype) {
        for (int i = 0; i < messages.size(); i++) {
            // String.valueOf turns a null message into "null" instead of throwing.
            if (messages.get(i).fromtype == fromtype && String.valueOf(messages.get(i).message).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static int rowWith(ListView list, String value) {
        ListAdapter rows = list.getAdapter();
        // Starts past the header rows and gives -1 while the adapter is null.
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
            // Items are SugarWarnBean; the value string must match exactly as formatted above.
            if (rows.getItem(i) != null && value.equals(((SugarWarnList.SugarWarnBean) rows.getItem(i)).value)) {
                return i;
            }
        }
        return -1;
    }
}
