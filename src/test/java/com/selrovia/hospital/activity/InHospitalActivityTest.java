/*
 * Tests admission, discharge and readmission through the ward screens. The first test admits a new
 * patient from PatientManageActivity through the search on AddPatientActivity and the form on
 * InHospitalActivity. It discharges the patient from the row's long-press menu through
 * OutHospitalActivity and admits them again from the search. It then checks the ward row and the
 * two stays shown on PatientInfoActivity. The second test accepts two referrals one after the
 * other and then replays the last admission form, expecting a refusal. Rows are found by the bound
 * PatientBean name (rowOf) or by the rendered tv_name (rowAt). Each form save is awaited before
 * the next step.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A patient not found by the search, admitted from patient management, shows in the ward list; once discharged, the
 * patient leaves it and can be admitted again: back in the ward as 科内住院, with both stays in 住院记录.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InHospitalActivityTest {

    /**
     * JUnit applies this rule around each test method; its behaviour comes from
     * WardTestSupport.screensFinish().
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void admittedPatientIsListedUntilDischargedAndAgainOnReadmission() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The controller is kept, not just the activity, so reload() can pause and resume this
        // same instance. The list reference stays valid across the reloads.
        ActivityController<PatientManageActivity> ward = Robolectric.buildActivity(PatientManageActivity.class).setup();
        final PatientManageActivity patients = ward.get();
        final ListView list = ((PullToRefreshListView) patients.findViewById(R.id.listview)).getRefreshableView();
        // The name ends in up to six nanoTime digits. name.substring(3) drops the three-character
        // prefix, so for example "新患者456789" gives the inpatient number "ZY456789".
        final String name = "新患者" + System.nanoTime() % 1000000;

        patients.findViewById(R.id.cb_add_patient).performClick(); // 入院管理
        Activity add = Robolectric.buildActivity(AddPatientActivity.class, shadowOf(patients).getNextStartedActivity()).setup().get();
        // No pickers are named here, so only the shown EditTexts must carry hints.
        saysWhatEachBoxTakes(add, "admit-search");
        type(add, R.id.et_pname_pid, name);
        // Searching for a name that has not been used yet returns nothing, and the poll below
        // waits for the dialog that follows.
        add.findViewById(R.id.btn_search).performClick(); // no such patient yet: the dialog offers to admit
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // 办理住院
        // The intent started by the dialog's confirm button, and recorded on the add screen,
        // builds the admission form.
        InHospitalActivity admit = Robolectric.buildActivity(InHospitalActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // The three named pickers are TextViews that may still be empty, so each must show either
        // text or a hint.
        saysWhatEachBoxTakes(admit, "admit-form", R.id.tv_inhospital_date, R.id.tv_inhospital_dept, R.id.tv_inhospital_doctor);
        type(admit, R.id.et_patient_name, name);
        // nanoTime % 90000000 is between 0 and 89999999. Adding 10000000 keeps it at eight digits,
        // so for example 0 gives "13710000000".
        type(admit, R.id.tv_phone, "137" + (System.nanoTime() % 90000000 + 10000000)); // found again by it
        type(admit, R.id.et_age, "56");
        type(admit, R.id.et_patient_no, "ZY" + name.substring(3));
        type(admit, R.id.et_bed_num, "88");
        pickFirstDoctor(admit, R.id.tv_inhospital_doctor);
        WardTestSupport.drawPhone(admit, "admit-form");
        WardTestSupport.tap(admit.findViewById(R.id.btn_right)); // 保存
        // awaitSaved waits for the form to finish and then requires the latest toast to read 保存成功.
        awaitSaved(admit);

        reload(ward);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(list, name) >= 0;
            }
        });
        // The position is looked up again after the poll because rowOf reads the current adapter.
        int row = rowOf(list, name);
        // The long-click listener is called directly with a freshly inflated row view, passing the
        // adapter position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        tapMenu("办理出院");
        // This is the intent started by the 办理出院 menu entry; the patient's name must come through
        // it into the discharge form.
        Intent discharge = shadowOf(patients).getNextStartedActivity();
        OutHospitalActivity out = Robolectric.buildActivity(OutHospitalActivity.class, discharge).setup().get();
        assertEquals(name, ((TextView) out.findViewById(R.id.tv_patient_name)).getText().toString());
        saysWhatEachBoxTakes(out, "discharge-form", R.id.tv_inhospital_date, R.id.tv_inhospital_dept, R.id.tv_follow_doctor);
        pickFirstDoctor(out, R.id.tv_follow_doctor); // 随访医师
        WardTestSupport.drawPhone(out, "discharge-form");
        WardTestSupport.tap(out.findViewById(R.id.btn_right)); // 保存
        awaitSaved(out);

        // After discharge, the poll waits for the spinner to stop instead of for a row, because
        // the row is expected to be gone.
        reload(ward);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patients.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        // Requiring at least one data row keeps an empty or failed load from passing the absence
        // check that follows.
        assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(-1, rowOf(list, name));

        // Found again by the search, the discharged patient can be admitted again (long press → 录入患者).
        patients.findViewById(R.id.cb_add_patient).performClick();
        add = Robolectric.buildActivity(AddPatientActivity.class, shadowOf(patients).getNextStartedActivity()).setup().get();
        type(add, R.id.et_pname_pid, name);
        add.findViewById(R.id.btn_search).performClick();
        // On the add screen the results sit in a plain ListView, read without pull-to-refresh
        // unwrapping.
        final ListView found = add.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter() != null && found.getAdapter().getCount() > 0;
            }
        });
        // The first result row is used. The name's random suffix is what makes it this patient's
        // row.
        found.getOnItemLongClickListener().onItemLongClick(found, found.getAdapter().getView(0, null, found), 0, 0);
        // The tv_inHospital entry in the popup that the long press opened starts a new admission
        // form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_inHospital).performClick();
        InHospitalActivity again = Robolectric.buildActivity(InHospitalActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // The second stay gets its own inpatient number, with a "B" suffix, and bed 89.
        type(again, R.id.et_patient_no, "ZY" + name.substring(3) + "B");
        type(again, R.id.et_bed_num, "89");
        pickFirstDoctor(again, R.id.tv_inhospital_doctor);
        again.findViewById(R.id.btn_right).performClick();
        awaitSaved(again);

        reload(ward);
        // Two polls follow: one for the row to appear and one for the spinner to stop. The status
        // is read only after both hold.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(list, name) >= 0;
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patients.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE; // the reload has landed
            }
        });
        // The first draw gives the list a size so setSelection can scroll it. The second draw lays
        // out the children at the new scroll position.
        WardTestSupport.drawPhone(patients, "ward-readmitted"); // laid out, the list can be scrolled to the row
        list.setSelection(rowOf(list, name));
        WardTestSupport.drawPhone(patients, "ward-readmitted");
        // The child index is the adapter position minus the first visible position.
        View shown = list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition());
        assertEquals("科内住院", ((TextView) shown.findViewById(R.id.tv_currStatus)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // the window lays itself out again at its own size: the row is tapped where it then is
        list.setSelection(rowOf(list, name));
        shadowOf(Looper.getMainLooper()).idle();
        WardTestSupport.tap(list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition())); // the patient screen
        Intent opened = shadowOf(patients).getNextStartedActivity();
        // Tapping the row must open the patient screen with the patient's name in the
        // "patientName" extra.
        assertEquals(name, opened.getStringExtra("patientName"));
        Activity info = Robolectric.buildActivity(PatientInfoActivity.class, opened).setup().get();
        WardTestSupport.drawPhone(info, "patient-info");
        WardTestSupport.tap(info.findViewById(R.id.rb_hospt_record)); // 住院记录
        final ListView stays = ((PullToRefreshListView) info.findViewById(R.id.listview_hospt)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits until at least one stay beyond the header rows is listed.
                return stays.getAdapter() != null && stays.getAdapter().getCount() > stays.getHeaderViewsCount();
            }
        });
        // Exactly two stays must be listed: the count minus headers minus footers.
        assertEquals(2, stays.getAdapter().getCount() - stays.getHeaderViewsCount() - stays.getFooterViewsCount());
        // In adapter order, the current stay comes first and the earlier, discharged one comes
        // second.
        View now = stays.getAdapter().getView(stays.getHeaderViewsCount(), null, stays), before = stays.getAdapter().getView(stays.getHeaderViewsCount() + 1, null, stays);
        // The current stay's dismiss date is empty, so the joined text reads "| 科内住院". The earlier
        // stay must have a non-empty date.
        assertEquals("| 科内住院", ((TextView) now.findViewById(R.id.tv_dismiss_date)).getText() + "| " + ((TextView) now.findViewById(R.id.tv_curr_status)).getText());
        assertTrue(((TextView) before.findViewById(R.id.tv_dismiss_date)).getText().length() > 0);
        WardTestSupport.drawPhone(info, "stays-readmitted");
    }

    @Test
    public void acceptedReferralsAreAdmittedHereOneAfterTheOtherAndAPatientInHospitalWithoutOneIsRefused() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String[] names = new String[2];
        JSONObject[] there = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            // Each name is "转入" plus the loop index plus up to five nanoTime digits.
            names[i] = "转入" + i + System.nanoTime() % 100000;
            // The patient is created directly on the server with ksid 21, hospitalId 2 and doctor
            // 301. The response's result.data holds the uhid and uid used below.
            there[i] = new JSONObject(WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_addPatientInHospital.action",
                    "ksid=21&hospitalId=2&doctid=301&bednumber=5&inhosnumber=ZX1&sex=1&age=61&name=" + URLEncoder.encode(names[i], "UTF-8")
                            + "&mobilePhone=136" + System.nanoTime() % 100000000)).getJSONObject("result").getJSONObject("data"); // at the partner hospital
            // The referral targets this ward's department at hospitalid 1, so it appears in this
            // ward's 转诊管理.
            WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action",
                    "uhid=" + there[i].getString("uhid") + "&doctid=301&ksid=" + BaseApplication.deptId + "&hospitalid=1"); // referred to this ward
        }
        // The form variable is kept outside the loop so the second patient's admission intent can
        // be replayed after the loop.
        Intent form = null;
        for (int i = 0; i < 2; i++) { // 转诊管理 opened once for each: the second time it lists the first as taken in
            final String name = names[i];
            final OutsideHospitalActivity referrals = Robolectric.buildActivity(OutsideHospitalActivity.class).setup().get();
            final ListView list = ((PullToRefreshListView) referrals.findViewById(R.id.listview)).getRefreshableView();
            // On the second pass, the first patient's row must already read 接受转诊.
            if (i == 1) {
                idleUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return rowAt(list, names[0]) >= 0;
                    }
                });
                assertEquals("接受转诊", rowText(list, rowAt(list, names[0]), R.id.tv_shift_status));
            }
            // A long press on his row and 接受 in its menu; tried again when the list, loading once more, closed the menu first.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The poll returns true only once a dialog is showing. Checking that first
                    // stops a later pass from long-pressing again after the accept has opened it.
                    if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                        return true;
                    }
                    int at = rowAt(list, name);
                    if (at < 0) {
                        return false;
                    }
                    // A row outside the visible range is scrolled to first. The next pass acts on
                    // it once it is laid out.
                    if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
                        list.setSelection(at); // scrolled to, once the window lays itself out
                        return false;
                    }
                    View shown = list.getChildAt(at - list.getFirstVisiblePosition());
                    // The child at that index may still show another patient if the adapter
                    // changed since the last layout.
                    if (!name.equals(((TextView) shown.findViewById(R.id.tv_name)).getText().toString())) {
                        return false; // his row is not laid out yet
                    }
                    WardTestSupport.longPress(shown);
                    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    if (menu != null && menu.isShowing()) {
                        // The popup's content is laid out before the tap so 接受 has a position to
                        // tap at.
                        WardTestSupport.layOutWindow(menu.getContentView());
                        WardTestSupport.tap(menu.getContentView().findViewById(R.id.tv_accept));
                    }
                    // The poll always returns false after tapping 接受, so the next pass sees the
                    // dialog through the check at the top.
                    return false;
                }
            });
            WardTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm)); // 接受 → 确定
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Peeking does not consume the started activity; getNextStartedActivity below
                    // then takes it.
                    return shadowOf(referrals).peekNextStartedActivity() != null;
                }
            });
            form = shadowOf(referrals).getNextStartedActivity();
            InHospitalActivity admit = Robolectric.buildActivity(InHospitalActivity.class, form).setup().get();
            // The admission form arrives prefilled with the referred patient's name.
            assertEquals(name, ((TextView) admit.findViewById(R.id.et_patient_name)).getText().toString());
            fillAndSave(admit);
            awaitSaved(admit);
        }

        final PatientManageActivity ward = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        final ListView patients = ((PullToRefreshListView) ward.findViewById(R.id.listview)).getRefreshableView();
        final String last = names[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits for the later of the two admitted patients to appear in the ward
                // list.
                return rowOf(patients, last) >= 0;
            }
        });
        // The server is queried for the first patient by the uid from his creation response.
        JSONObject now = new JSONObject(WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/patientNumberApi_getPatientInfo.action",
                "uid=" + there[0].getString("uid"))).getJSONObject("result").getJSONObject("data");
        // zystatus and ksid are joined into one string so a single assertEquals covers both.
        assertEquals("in hospital in this ward, not at the partner's", "1 " + BaseApplication.deptId, now.getString("zystatus") + " " + now.getString("ksid"));

        // Now in hospital here, with no referral accepted from this stay, he is not admitted again.
        fillAndSave(Robolectric.buildActivity(InHospitalActivity.class, form).setup().get());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该患者已在院".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The sending ward's 转出 lists both, by name.
        WardTestSupport.loginAs("doctor2", "654321");
        OutsideHospitalActivity sent = Robolectric.buildActivity(OutsideHospitalActivity.class).setup().get();
        // The screen is laid out on a phone before the tap so the 转出 button has a position on
        // screen.
        WardTestSupport.layOutPhone(sent);
        WardTestSupport.tap(sent.findViewById(R.id.rb_out_shift));
        final ListView out = ((PullToRefreshListView) sent.findViewById(R.id.listview)).getRefreshableView();
        final String first = names[0];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits until both names are listed, in any order.
                return rowAt(out, first) >= 0 && rowAt(out, last) >= 0;
            }
        });
    }

    /** The row of the referral list that shows the name, by the list's adapter; -1 when none does. */
    private static int rowAt(ListView list, String name) {
        // rowAt inflates each row and reads tv_name, whereas rowOf reads the PatientBean items.
        // The range skips both headers and footers.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (name.equals(rowText(list, i, R.id.tv_name))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflates a fresh row for the position and returns the text of one of its views.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Keeps an inpatient number the form already shows; otherwise it types "ZY" plus up to five
     * nanoTime digits. The bed is always 66. It does not wait for the save; callers follow it with
     * awaitSaved or a toast poll.
     */
    private static void fillAndSave(InHospitalActivity form) throws Exception {
        if (((TextView) form.findViewById(R.id.et_patient_no)).getText().length() == 0) {
            type(form, R.id.et_patient_no, "ZY" + System.nanoTime() % 100000);
        }
        type(form, R.id.et_bed_num, "66");
        pickFirstDoctor(form, R.id.tv_inhospital_doctor);
        WardTestSupport.tap(form.findViewById(R.id.btn_right)); // 保存
    }

    /**
     * Draws the screen on a phone: every box it shows says what it takes (a hint, or its text once filled), the pickers
     * named say it while still empty, and 保存 lies on the screen.
     */
    private static void saysWhatEachBoxTakes(Activity screen, String png, int... pickers) throws Exception {
        // Drawing first makes isShown and the on-screen positions reflect a laid-out phone.
        WardTestSupport.drawPhone(screen, png);
        List<EditText> boxes = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), boxes);
        // The assertion fails only when there are neither boxes nor pickers.
        assertTrue(png + " shows no box", !boxes.isEmpty() || pickers.length > 0);
        for (EditText box : boxes) {
            // getResourceEntryName throws Resources.NotFoundException for a box with no id.
            assertTrue(png + ": " + screen.getResources().getResourceEntryName(box.getId()) + " says nothing",
                    box.getHint() != null && box.getHint().length() > 0);
        }
        for (int id : pickers) {
            TextView picker = screen.findViewById(id);
            assertTrue(png + ": " + screen.getResources().getResourceEntryName(id) + " says nothing", picker.isShown()
                    && (picker.getText().length() > 0 || (picker.getHint() != null && picker.getHint().length() > 0)));
        }
        // The middle of 保存 must lie strictly inside the 1080x1920 phone.
        int[] save = WardTestSupport.middleOf(screen.findViewById(R.id.btn_right));
        assertTrue(png + ": 保存 off the screen", screen.findViewById(R.id.btn_right).isShown()
                && save[0] > 0 && save[0] < 1080 && save[1] > 0 && save[1] < 1920);
    }

    /**
     * A depth-first walk of the view tree. An EditText is collected only if shown, and the
     * children of a hidden group fail isShown and are skipped.
     */
    private static void collect(View view, List<EditText> boxes) {
        if (view instanceof EditText && view.isShown()) {
            boxes.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Opens the doctor picker behind the field and confirms its first doctor once the list has come. */
    private static void pickFirstDoctor(Activity screen, int field) throws Exception {
        screen.findViewById(field).performClick();
        // The field's click opens the picker as a dialog, so the latest dialog is taken to be the
        // picker.
        final Dialog picker = ShadowDialog.getLatestDialog();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits until the picker's own spinner is no longer visible, so its
                // doctor list has been loaded.
                return picker.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        picker.findViewById(R.id.confirm_btn).performClick();
        // After confirming, the field must show the chosen doctor's text.
        assertTrue(((TextView) screen.findViewById(field)).getText().length() > 0);
    }

    private static void awaitSaved(final Activity screen) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the form has called finish after its save.
                return screen.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back on the ward list, as when the user returns to it: it reloads its first page. */
    private static void reload(ActivityController<PatientManageActivity> ward) {
        // Pausing and then resuming the same controller runs onResume again. Idling runs what it
        // posted, but the reload may still be pending, so callers poll afterwards.
        ward.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowOf(ListView list, String name) {
        // rowOf casts every item to PatientBean, so another item type throws ClassCastException. A
        // null adapter gives -1.
        ListAdapter rows = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount() - list.getFooterViewsCount(); i++) {
            if (name.equals(((PatientBeanList.PatientBean) rows.getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The popup holds a GridView of entries, each inflated to read its tv_outHospital text. Every
     * matching entry is clicked, and the assertion only requires that at least one matched.
     */
    private static void tapMenu(String entry) {
        GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        boolean found = false;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView item = menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_outHospital);
            if (entry.equals(item.getText().toString())) {
                item.performClick();
                found = true;
            }
        }
        assertTrue(entry, found);
    }
}
