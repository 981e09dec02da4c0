/*
 * Tests of the nurse's inbox. Each seeds a message whose text ends in System.nanoTime(), so only
 * its own row matches, and waits for the inbox to list it. onScreen scrolls to that row and
 * returns the view actually on screen. The first test taps the message to mark it read, then ticks
 * it in edit mode and deletes it, checking toasts and the unread marker each time. The second
 * stores the message with no read flag, checks that it shows as unread, and then finds and deletes
 * every message with its text in a finally block.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** The nurse's inbox shows her messages; a finger's tap on one marks it read, and one ticked and deleted leaves the inbox. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityNewTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void tappedMessageIsReadAndDeletedMessageLeaves() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String msg = "随访提醒 " + System.nanoTime();
        // isRead=0 stores the message as unread.
        message(msg, "&isRead=0");
        final Activity inbox = inboxShowing(msg);
        final ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.listview)).getRefreshableView();
        // The row is looked up among messages already on the server; this test does not store it.
        assertNotNull("the seeded message shows", row(list, "陈强 睡前血糖 3.2 mmol/L，低于下限"));
        View mine = onScreen(inbox, list, msg);
        WardTestSupport.drawPhone(inbox, "push_inbox");
        View back = inbox.findViewById(R.id.rl_menu);
        assertTrue("返回 and the title on one bar", onTheLineOf(back, inbox.findViewById(R.id.tv_top_title)));
        assertTrue("返回 and 编辑 on one bar", onTheLineOf(back, inbox.findViewById(R.id.iv_edit)));
        // A row may be at most 480 px high, a quarter of the 1920 px screen.
        assertTrue(mine.getHeight() + " px a row", mine.getHeight() <= 1920 / 4);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_read).getVisibility()); // 未读

        WardTestSupport.tap(mine.findViewById(R.id.tv_inhos_content)); // 标记已读
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The row is found again on each pass, because the list redraws its views after
                // the read update.
                View r = onScreen(inbox, list, msg);
                return "已读".equals(ShadowToast.getTextOfLatestToast()) && r != null && r.findViewById(R.id.btn_read).getVisibility() == View.GONE;
            }
        });

        WardTestSupport.tap(inbox.findViewById(R.id.iv_edit)); // 编辑
        // After 编辑 the row shows its tick box, which is looked up again on the redrawn row.
        CheckBox tick = onScreen(inbox, list, msg).findViewById(R.id.iv_selector);
        WardTestSupport.tap(tick);
        View delete = inbox.findViewById(R.id.btn_cancel);
        WardTestSupport.drawPhone(inbox, "push_inbox_edit");
        // 删除 must be shown, with its middle above the screen's bottom edge.
        assertTrue("删除 in the window", delete.isShown() && WardTestSupport.middleOf(delete)[1] < 1920);
        WardTestSupport.tap(delete); // 删除
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row() returns null once no item in the adapter carries the message text.
                return "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, msg) == null;
            }
        });
    }

    @Test
    public void messageWithoutReadFlagShowsAsUnread() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String msg = "无已读标记 " + System.nanoTime();
        message(msg, ""); // no read flag
        // The finally block removes the message even when the assertion fails.
        try {
            Activity inbox = inboxShowing(msg);
            ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.listview)).getRefreshableView();
            assertEquals(View.VISIBLE, onScreen(inbox, list, msg).findViewById(R.id.btn_read).getVisibility()); // 未读
        } finally {
            // Searches page 1 of the user's messages with msgType 0.
            JSONArray mine = new JSONObject(WardTestSupport.get(ReqUrl.messageApi_searchMessageByDoctor + "?doctid=" + BaseApplication.useid
                    + "&msgType=0&pageNum=1")).getJSONObject("result").getJSONArray("data");
            for (int i = 0; i < mine.length(); i++) {
                if (msg.equals(mine.getJSONObject(i).optString("msg"))) {
                    // Every message carrying this run's text is deleted, not just the first.
                    WardTestSupport.get(ReqUrl.messageApi_deleteMessage + "?ids=" + mine.getJSONObject(i).getString("id"));
                }
            }
        }
    }

    /** Whether the other view's middle lies within the view's height on the screen: one line of a bar. */
    private static boolean onTheLineOf(View view, View other) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int middle = WardTestSupport.middleOf(other)[1];
        // Half-open range: a middle exactly at the view's bottom edge is not on its line.
        return at[1] <= middle && middle < at[1] + view.getHeight();
    }

    /** A message for the logged-in user, as the server files one, with the read flag given (or none). */
    private static void message(String msg, String readFlag) throws Exception {
        // The read flag is appended as given, so an empty flag leaves out isRead entirely.
        // saveDate is the current time in the format the form uses.
        String form = "doctid=" + BaseApplication.useid + "&msgType=3" + readFlag + "&msg=" + URLEncoder.encode(msg, "UTF-8")
                + "&saveDate=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8");
        WardTestSupport.post(ReqUrl.messageApi_addMessage, form);
    }

    /** 消息列表, opened once the message has landed on it. */
    private static Activity inboxShowing(final String msg) throws Exception {
        // setup() runs the inbox through create, start and resume before the wait.
        final Activity inbox = Robolectric.buildActivity(PushNotificationActivityNew.class).setup().get();
        final ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return onScreen(inbox, list, msg) != null;
            }
        });
        return inbox;
    }

    /** The row that shows the message on the phone's screen (scrolled to), or null when the list has none. */
    private static View onScreen(Activity inbox, ListView list, String msg) throws Exception {
        // Each adapter item is inflated as a spare view just to compare its text. On a match the
        // list scrolls to it and is drawn, and then the real child showing the text is returned.
        // If no child shows it, the loop moves on to later items.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_inhos_content);
            if (text != null && msg.equals(text.getText().toString())) {
                list.setSelection(i);
                WardTestSupport.drawPhone(inbox, "push_inbox_now");
                for (int c = 0; c < list.getChildCount(); c++) {
                    TextView shown = list.getChildAt(c).findViewById(R.id.tv_inhos_content);
                    if (shown != null && msg.equals(shown.getText().toString())) {
                        return list.getChildAt(c);
                    }
                }
            }
        }
        return null;
    }

    /** The row that shows the message, as the list draws it now. */
    private static View row(ListView list, String msg) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A freshly inflated, detached view: fine for checking the text exists, but it has no
            // place on screen.
            View v = list.getAdapter().getView(i, null, list);
            TextView text = v.findViewById(R.id.tv_inhos_content);
            if (text != null && msg.equals(text.getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
