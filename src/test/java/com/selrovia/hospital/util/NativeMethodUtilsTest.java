/*
 * Checks the glucose rules of NativeMethodUtils with hand-built inputs. It covers which time slot
 * a moment falls in, how a reading or status code is rendered, and when a zero reading is refused.
 * It also covers how a scanned wristband string is matched to a patient, which screen a paired
 * device type opens, and which doctor's orders are in force on a day. The slot test overwrites the
 * static BaseApplication.subTypeList, so it builds its own list first and does not rely on what
 * earlier tests left there. The device test needs a real Activity, built through Robolectric.
 */
package com.selrovia.hospital.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddKangTaiMBBXYYActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarPD5000BleActivity;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The glucose rules of NativeMethodUtils the measuring screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NativeMethodUtilsTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /** A slot from h1:00 to h2:00 local time, as the login reply's slots arrive (Dates read by hour and minute). */
    private static SubTypeBean slot(int h1, int h2, int subtype) {
        SubTypeBean b = new SubTypeBean();
        b.time1 = at(h1);
        b.time2 = at(h2);
        b.subtype = subtype;
        return b;
    }

    private static Date at(int hour) {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the millisecond field at the current value, so each Date carries a
        // stray millisecond; that does not matter, since slots are read by hour and minute only.
        c.set(2024, Calendar.MARCH, 1, hour, 0, 0);
        return c.getTime();
    }

    @Test
    public void slotThatCrossesMidnightIsChosenOnBothSidesOfMidnight() {
        // A fresh list replaces whatever another test left in the shared static field, so only
        // these two slots can decide the results.
        BaseApplication.subTypeList = new ArrayList<>();
        BaseApplication.subTypeList.add(slot(6, 9, 2));
        // An end hour below the start hour marks a slot across midnight: 23:00 lies after its
        // start and 1:30 before its end, and both must give subtype 1, while 3:00 lies in neither
        // slot.
        BaseApplication.subTypeList.add(slot(22, 2, 1));
        assertEquals(1, NativeMethodUtils.getSubType(23, 0));
        assertEquals(1, NativeMethodUtils.getSubType(1, 30));
        // outside every slot: the first slot
        assertEquals(2, NativeMethodUtils.getSubType(3, 0));
    }

    @Test
    public void glucoseShowsHiAboveAndLowBelowTheMeterRangeWithoutUnit() {
        // The upper bound sits between 33.3 and 33.4: 33.3 is still shown as a number with its
        // unit and 33.4 becomes Hi; at the low end 0.5 is still a number and 0.4 becomes Low.
        assertEquals("Hi", NativeMethodUtils.getBloodSugarStringValue("33.4", NativeMethodUtils.HaveUnit));
        assertEquals("33.3mmol/L", NativeMethodUtils.getBloodSugarStringValue("33.3", NativeMethodUtils.HaveUnit));
        assertEquals("0.5", NativeMethodUtils.getBloodSugarStringValue("0.5", NativeMethodUtils.NoUnit));
        assertEquals("Low", NativeMethodUtils.getBloodSugarStringValue("0.4", NativeMethodUtils.HaveUnit));
        // code 8 (ketone) shows its value after the label, code 3 (refused) the label alone
        assertEquals("Ket-1.2", NativeMethodUtils.getBloodSugarStringValue(8, "1.2", NativeMethodUtils.NoUnit));
        assertEquals("拒测", NativeMethodUtils.getBloodSugarStringValue(3, "", NativeMethodUtils.NoUnit));
    }

    @Test
    public void zeroIsRefusedOnlyForCodesThatCarryAReading() {
        // A true result means the entry is refused. A zero reading under code 0 or 8 is refused, a
        // nonzero reading under code 0 passes, and code 3 passes with zero because it carries no
        // reading.
        assertTrue(NativeMethodUtils.isAddSugar(0f, 0));
        assertTrue(NativeMethodUtils.isAddSugar(0f, 8));
        assertFalse(NativeMethodUtils.isAddSugar(5.6f, 0));
        assertFalse(NativeMethodUtils.isAddSugar(0f, 3));
    }

    @Test
    public void scannedWristbandMatchesThroughPrefixSuffixAndZeroPadding() {
        // Three wristband settings: a flag left at "false", then the prefix and suffix around the
        // scan. The text between P and # must equal 1234 exactly, so P1235# is rejected.
        String[] card = {"false", "P", "#"};
        assertTrue(NativeMethodUtils.matchPatient("P1234#", "1234", "ZY77", card, 0, "0", "12"));
        assertFalse(NativeMethodUtils.matchPatient("P1235#", "1234", "ZY77", card, 0, "0", "12"));
        String[] plain = {"false", "", ""};
        // With an empty prefix and suffix, the 8 and "0" arguments let the zero-padded scan
        // 00001234 match the id 1234.
        assertTrue(NativeMethodUtils.matchPatient("00001234", "1234", "ZY77", plain, 8, "0", "12"));
    }

    @Test
    public void pairedDeviceNameChoosesTheMeasuringScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BlueDeviceBean device = new BlueDeviceBean();

        // The device type string alone picks the screen and its extra; a type matched by no rule
        // gives null rather than a default screen, so callers must check for it.
        device.devicetype = "MIN-0042";
        Intent sugar = NativeMethodUtils.jumpBluetoothActivity(activity, device, 1);
        assertEquals(AddSugarPD5000BleActivity.class.getName(), sugar.getComponent().getClassName());
        assertEquals("DM5279", sugar.getStringExtra("new"));

        device.devicetype = "BP88A";
        assertEquals(AddKangTaiMBBXYYActivity.class.getName(),
                NativeMethodUtils.jumpBluetoothActivity(activity, device, 2).getComponent().getClassName());

        device.devicetype = "UNKNOWN CUFF";
        assertNull(NativeMethodUtils.jumpBluetoothActivity(activity, device, 2));
    }

    /**
     * Builds one order as JSON in the text form the Gson pattern below parses; a null stop leaves
     * stoptime out, so the order has no end.
     */
    private static String sign(String uhid, String from, String stop, String content) {
        return "{\"signDate\":\"" + from + ", 2024 8:00:00 AM\","
                + (stop == null ? "" : "\"stoptime\":\"" + stop + ", 2024 6:00:00 PM\",")
                + "\"content\":\"" + content + "\",\"patientInHospital\":{\"uhid\":\"" + uhid + "\"}}";
    }

    @Test
    public void ordersInForceOnTheDayAreJoinedPerPatient() {
        String json = "[" + sign("1", "Mar 1", null, "A,B") + "," + sign("1", "Mar 6", null, "Z") + ","
                + sign("2", "Mar 1", "Mar 3", "C") + "," + sign("3", "Mar 1", "Mar 5", "D") + "]";
        List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> orders = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
                .create().fromJson(json, new TypeToken<List<BloodSugarApi_searchDoctorSignByBranchAndDateBean>>() {
                }.getType());

        // Keyed by uhid. Each patient's in-force contents come back with a comma after every item,
        // so "A,B" yields "A," and "B,". Patient 1's second order starts after the day and is left
        // out. Patient 2's order stopped before the day, so the key stays but its content is
        // empty. Patient 3's order stops on the day itself and still counts.
        Map<String, BloodSugarApi_searchDoctorSignByBranchAndDateBean> byPatient =
                NativeMethodUtils.filterSignDate(RuntimeEnvironment.getApplication(), "2024-03-05", orders);
        String open = byPatient.get("1").content;
        // contains rather than equals, so the order in which A and B are joined is not fixed by
        // this test.
        assertTrue(open, open.contains("A,") && open.contains("B,") && !open.contains("Z"));
        // stopped before the day: none; stopping on the day: still in force
        assertEquals("", byPatient.get("2").content);
        assertEquals("D,", byPatient.get("3").content);
    }
}
