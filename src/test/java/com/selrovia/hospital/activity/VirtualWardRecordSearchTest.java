/*
 * Seeds the server with two virtual ward stays, one ended and one still open, then runs a search
 * by transfer-out time from the records screen and checks the list that reloads. The search screen
 * is built from the intent the records screen started for a result. Its result is handed back with
 * receiveResult, and a pause and resume then make the records reload. The open stay is removed at
 * the end, so later runs start from the same server state.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 虚拟病房 查询记录: a search by 转出时间 comes back to the records, which list the stays that ended that day, with their 转出时间. */
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VirtualWardRecordSearchTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void searchByTransferOutTimeListsTheRecord() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        WardTestSupport.post(ReqUrl.virtualWordApi_shiftToFictitiousbranch, "uhid=7002&ksid=11"); // 刘芳 in and out, from another device
        WardTestSupport.post(ReqUrl.virtualWordApi_removeFictitious, "uhid=7002");
        WardTestSupport.post(ReqUrl.virtualWordApi_shiftToFictitiousbranch, "uhid=7001&ksid=11"); // 张伟 in, not out
        // The screen is kept as a controller so it can be paused and resumed once the search
        // result is in.
        ActivityController<VirtualRoomRecordActivity> records = Robolectric.buildActivity(VirtualRoomRecordActivity.class).setup();

        records.get().findViewById(R.id.cb_search).performClick();
        // The request intent is needed twice: once to build the search screen and once to hand its
        // result back.
        ShadowActivity.IntentForResult asked = shadowOf(records.get()).getNextStartedActivityForResult();
        SearchActivityKs search = Robolectric.buildActivity(SearchActivityKs.class, asked.intent).setup().get();
        Spinner time = search.findViewById(R.id.time_sprinner);
        // Item 1 of the time spinner is the transfer-out entry, as the next assertion confirms.
        time.setSelection(1);
        assertEquals("转出时间", time.getSelectedItem().toString());
        search.findViewById(R.id.shaixuan).performClick(); // 筛选
        ShadowActivity done = shadowOf(search);
        // This choice returns cry=2 in the result; 0 is only the default used if the extra is
        // missing.
        assertEquals(2, done.getResultIntent().getIntExtra("cry", 0));

        shadowOf(records.get()).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
        records.pause().resume(); // back on the records, which reload with the search
        final RecyclerView list = ((PulltoRefreshRecyclerView) records.get().findViewById(R.id.listview)).getRefreshableView();
        // Times are compared by their yyyy-MM-dd prefix, so a stay that ended at any hour today
        // still matches.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        idleUntil(new Callable<Boolean>() { // 刘芳 listed, and only stays that ended today
            public Boolean call() {
                // The RecyclerView is laid out on every poll, because its children exist only
                // after layout.
                WardTestSupport.layOut(list);
                boolean found = false;
                for (int i = 0; i < list.getChildCount(); i++) {
                    found |= "刘芳".equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
                    // Any shown row whose transfer-out time is not today fails the poll, so the
                    // wait ends only when every visible row ended today and the ended stay is
                    // among them.
                    if (!((TextView) list.getChildAt(i).findViewById(R.id.zhuanchushijian)).getText().toString().startsWith(today)) {
                        return false;
                    }
                }
                return found;
            }
        });
        WardTestSupport.drawPhone(records.get(), "virtual-ward-records-out-today");
        int shown = 0; // each record a short row of its fields side by side, several to the screen
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row must have some height and be at most 480 px tall.
            assertTrue(row.getHeight() + " px a row", row.getHeight() > 0 && row.getHeight() <= 480);
            // Only rows whose bottom edge lies within the list count as shown.
            shown += row.getBottom() <= list.getHeight() ? 1 : 0;
        }
        // At least three rows, or every item if there are fewer than three; for example, two
        // records need both shown.
        assertTrue(shown + " rows shown", shown >= Math.min(3, list.getAdapter().getItemCount()));
        WardTestSupport.post(ReqUrl.virtualWordApi_removeFictitious, "uhid=7001");
    }
}
