package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** A temperature stored on the server by another device shows in the patient's cell of the ward round when it opens. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTestActivityTest {

    @Test
    public void temperatureStoredOnTheServerShowsInThePatientsCell() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Date now = new Date();
        final String value = "36." + now.getTime() / 1000 % 10;
        WardTestSupport.post(ReqUrl.thermometerApi_add, "uid=5001&uhid=7001&ksid=11&hospitalid=1&doctid=209&testType=1&valuetype=1&uploadtype=1&value=" + value
                + "&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + "&testdate=" + new SimpleDateFormat("yyyy-MM-dd").format(now));

        final TemperatureTestActivity round = Robolectric.buildActivity(TemperatureTestActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        final String[] shown = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 4000);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if ("张伟".equals(text(grid.getChildAt(i), R.id.tv_patientName))) {
                        shown[0] = text(grid.getChildAt(i), R.id.tv_content);
                    }
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && shown[0] != null;
            }
        });
        assertTrue(shown[0], shown[0].contains(value));
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
