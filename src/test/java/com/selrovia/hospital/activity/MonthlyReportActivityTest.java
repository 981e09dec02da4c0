package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/** The older monthly report (动态监测's 报表) shows the share of each age group among the patients measured this month. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportActivityTest {

    @Test
    public void ageGroupsOfThePatientsMeasuredThisMonth() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":2,"
                + "\"bloodSugarValue\":\"6.1\",\"testtime\":\"" + time + "\",\"addsf\":2}]", "UTF-8")); // 张伟, 56: the 40-69 group

        final Activity report = Robolectric.buildActivity(MonthlyReportActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && text(report, R.id.xtzclrs).length() > 0;
            }
        });
        String[] ages = {text(report, R.id.ldsj), text(report, R.id.esdsj), text(report, R.id.ssdlj), text(report, R.id.dyq)};
        double sum = 0;
        for (String age : ages) {
            assertTrue(Arrays.toString(ages), age.endsWith("%"));
            sum += Double.parseDouble(age.substring(0, age.length() - 1));
        }
        assertTrue(Arrays.toString(ages), Double.parseDouble(ages[2].replace("%", "")) > 0 && sum <= 100.01);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
