/*
 * Two phone-sized checks of the follow-up management screen, rendered with native graphics at
 * xxhdpi. The first test logs in and creates four visits on the server, then opens the screen and
 * waits until the list holds at least four data rows. It draws the screen, checks that the top bar
 * sits on one line, and checks that a row is short enough for four to fit. The second test taps
 * the 菜单 word over the menu icon and expects the title popup to be showing.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.concurrent.Callable;

/** 随访管理 on a phone: its title on one bar, and the visits under way as short rows, several on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void visitsUnderWayShowSeveralRowsOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Creates one visit per patient id, each carrying BaseApplication.useid as doctid; loginAs
        // runs first, so the posts go out under the logged-in account.
        for (String uhid : new String[] {"7001", "7002", "7003", "7004"}) {
            WardTestSupport.post(ReqUrl.patientVisitApi_createVisit, "doctid=" + BaseApplication.useid + "&pihid=" + uhid);
        }
        final FollowManageActivity follow = Robolectric.buildActivity(FollowManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) follow.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The ListView's adapter count includes the pull-to-refresh header and footer
                // views, so these are subtracted: one header, four visits and one footer give 6 -
                // 1 - 1 = 4. The progress bar must be GONE, not merely invisible.
                return follow.findViewById(R.id.progressBar).getVisibility() == View.GONE && list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 4;
            }
        });
        WardTestSupport.drawPhone(follow, "follow_manage");
        // Reuses PressureulcerassessmentActivityTest's one-line check for the menu, title, photo
        // and home views of the top bar.
        PressureulcerassessmentActivityTest.assertOneLine(follow.findViewById(R.id.rl_menu), follow.findViewById(R.id.tv_top_title),
                follow.findViewById(R.id.iv_photo), follow.findViewById(R.id.rl_home));

        // Children before getHeaderViewsCount are header views, so this is the first data row
        // while the list sits at its top.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // Uses integer division. A 1700 px list with 400 px rows fits 4 and passes; with 480 px
        // rows it fits 3 and fails, even though a 480 px row is allowed on its own.
        assertTrue(row.getHeight() + " px a row", row.getHeight() <= 480 && list.getHeight() / row.getHeight() >= 4);
        TextView name = row.findViewById(R.id.tv_patient_name), date = row.findViewById(R.id.tv_follow_btime);
        assertTrue("patient and start day readable", name.getText().length() > 0 && date.getText().length() > 0);
        // Compares the second coordinate of middleOf for the name and gender views, so both must
        // sit at the same height.
        assertEquals("name and gender side by side", WardTestSupport.middleOf(name)[1], WardTestSupport.middleOf(row.findViewById(R.id.tv_gender))[1]);
    }

    @Test
    public void fingerOnTheWordMenuOverTheShapeOpensTheMenu() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        FollowManageActivity follow = Robolectric.buildActivity(FollowManageActivity.class).setup().get();
        View phone = WardTestSupport.layOutPhone(follow);
        WardTestSupport.drawWindow(phone, "follow_manage-menu-word");
        View shape = follow.findViewById(R.id.ibtn_menu);
        ViewGroup bar = (ViewGroup) shape.getParent();
        TextView word = (TextView) bar.getChildAt(bar.indexOfChild(shape) + 1); // not the 菜单 of rl_menu before it
        assertEquals("菜单", word.getText().toString());
        assertTrue(word.isShown());
        assertTrue("the word on its shape", WardTestSupport.lies(word, shape));

        WardTestSupport.tap(word);
        // The popup is read from the application's shadow, as the latest popup window shown
        // anywhere in the app.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the menu drops down", menu instanceof MtitlePopupWindow && menu.isShowing());
    }
}
