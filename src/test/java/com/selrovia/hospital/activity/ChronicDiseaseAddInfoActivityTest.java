package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.chronicdisease.CloseExposureFragment;
import com.selrovia.hospital.fragment.chronicdisease.InterventionRecordFragment;
import com.selrovia.hospital.fragment.chronicdisease.PsychosisPatientInfoFragment;
import com.selrovia.hospital.fragment.chronicdisease.ScreeningForRecordFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A screening record filled in for a tuberculosis patient of the chronic-disease list shows as the first row of the patient's screening tab. */
@RunWith(RobolectricTestRunner.class)
public class ChronicDiseaseAddInfoActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screeningRecordAddedShowsInThePatientsScreeningTab() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        ChronicDiseaseManagementActivity chronic = Robolectric.buildActivity(ChronicDiseaseManagementActivity.class).setup().get();
        final RecyclerView patients = ((PulltoRefreshRecyclerView) chronic.findViewById(R.id.recyclerview)).getRefreshableView();
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(patients);
                for (int i = 0; patients.getAdapter() != null && i < patients.getAdapter().getItemCount(); i++) {
                    if ("陈强".equals(text(patients.findViewHolderForAdapterPosition(i).itemView, R.id.tv_1))) {
                        row[0] = i; // the seeded tuberculosis patient
                    }
                }
                return row[0] >= 0;
            }
        });
        patients.findViewHolderForAdapterPosition(row[0]).itemView.findViewById(R.id.layout_1).performClick();
        ActivityController<ChronicDiseasePatientInfoActivity> info = Robolectric.buildActivity(ChronicDiseasePatientInfoActivity.class,
                shadowOf(chronic).getNextStartedActivity()).setup();
        info.get().findViewById(R.id.rb_fjh2).performClick(); // 筛查记录
        final FragmentManager tabs = info.get().getSupportFragmentManager();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.findFragmentById(R.id.fragment) instanceof ScreeningForRecordFragment;
            }
        });
        final View tab = tabs.findFragmentById(R.id.fragment).getView();
        final RecyclerView records = ((PulltoRefreshRecyclerView) tab.findViewById(R.id.refresh_recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tab.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        String temperature = "37." + (records.getAdapter() == null ? 1 : records.getAdapter().getItemCount() / 7 % 10);

        tab.findViewById(R.id.tianjia_baocun).performClick(); // 添加
        final ChronicDiseaseAddInfoActivity add = Robolectric.buildActivity(ChronicDiseaseAddInfoActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup().get();
        RecyclerView form = ((PulltoRefreshRecyclerView) add.findViewById(R.id.refresh_recyclerview2)).getRefreshableView();
        WardTestSupport.layOut(form);
        List<String> typed = new ArrayList<>();
        String[] answers = {temperature, "无", "有", "否", "无", "有"}; // 体温 乏力 盗汗 咳嗽两周 咳血 肺部阴影
        for (int i = 0; i < answers.length; i++) {
            EditText field = form.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_edit);
            assertEquals("请输入", field.getHint().toString()); // an empty field says it takes input
            field.setText(answers[i]);
            typed.add(answers[i]);
        }
        WardTestSupport.drawPhone(add, "chronic_add_form");
        assertWordsRightOver(add.findViewById(R.id.refresh_recyclerview1), form, R.id.item_edit); // each box right under its word
        add.findViewById(R.id.btn_right).performClick(); // 保存
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        info.pause().resume(); // back on the tab, which reloads
        final List<String> first = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                first.clear();
                WardTestSupport.layOut(records);
                for (int i = 1; records.getAdapter() != null && i < 7 && i < records.getAdapter().getItemCount(); i++) {
                    first.add(text(records.findViewHolderForAdapterPosition(i).itemView, R.id.tv_2));
                }
                return first.equals(typed);
            }
        });

        // On a phone, the seven columns are named over the records, and no cell of a record holds an input box.
        records.requestLayout(); // laid out on a tall screen above
        WardTestSupport.drawPhone(info.get(), "chronic_screening_records");
        String[] words = {"日期", "体温", "乏力", "盗汗", "咳嗽咳痰\n两周以上", "咳血", "肺部阴影"};
        for (int i = 0; i < words.length; i++) {
            TextView word = WardTestSupport.byText(tab, words[i]);
            View cell = records.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(words[i] + " shown over its column", word.isShown() && WardTestSupport.bottom(word) <= WardTestSupport.top(cell)
                    && Math.abs(left(word) - left(cell)) <= 1);
        }
        assertNoBoxShown(records);

        WardTestSupport.post(ReqUrl.tuberculosisApi_insertCloseContact, "uhid=7003&uid=5003&name=" + URLEncoder.encode("陈红", "UTF-8")
                + "&guanxi=" + URLEncoder.encode("女儿", "UTF-8") + "&tiwen=36.6");
        View contactTab = info.get().findViewById(R.id.rb_fjh5); // 密切接触, at the end of the scrolled tab row
        ((View) contactTab.getParent().getParent()).scrollTo(contactTab.getLeft(), 0);
        WardTestSupport.layOutPhone(info.get());
        WardTestSupport.tap(contactTab);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.findFragmentById(R.id.fragment) instanceof CloseExposureFragment;
            }
        });
        final RecyclerView contacts = ((PulltoRefreshRecyclerView) tabs.findFragmentById(R.id.fragment).getView().findViewById(R.id.refresh_recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOutPhone(info.get());
                return contacts.getChildCount() > 0 && "陈红".equals(text(contacts.findViewHolderForAdapterPosition(0).itemView, R.id.tv_2));
            }
        });
        WardTestSupport.drawPhone(info.get(), "chronic_close_contacts");
        assertNoBoxShown(contacts);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void psychosisTabsNameTheirColumnsRightOverTheRecords() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        WardTestSupport.post(ReqUrl.severeMentalIllnessApi_insertBasicInformation, "uhid=7002&uid=5002&time=2026-12-16+09:00:00&tizhong=58");
        WardTestSupport.post(ReqUrl.severeMentalIllnessApi_insertInterventionRecord, "uhid=7002&uid=5002&time=2026-12-16+09:00:00&yaowuganyu="
                + URLEncoder.encode("奥氮平", "UTF-8"));
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uhid = 7002;
        patient.name = "患者";
        final ChronicDiseasePatientInfoActivity info = Robolectric.buildActivity(ChronicDiseasePatientInfoActivity.class,
                new Intent().putExtra("patient_key", patient).putExtra("zhenduantype", "7")).setup().get(); // 重症精神病: 基础信息 first
        final FragmentManager tabs = info.getSupportFragmentManager();
        Class<?>[] shown = {PsychosisPatientInfoFragment.class, InterventionRecordFragment.class};
        for (int t = 0; t < shown.length; t++) {
            if (t == 1) {
                WardTestSupport.layOutPhone(info);
                WardTestSupport.tap(info.findViewById(R.id.rb_zzjsb2)); // 干预记录
            }
            final Class<?> fragment = shown[t];
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    if (!fragment.isInstance(tabs.findFragmentById(R.id.fragment))) {
                        return false;
                    }
                    WardTestSupport.layOutPhone(info);
                    return ((PulltoRefreshRecyclerView) tabs.findFragmentById(R.id.fragment).getView().findViewById(R.id.refresh_recyclerview))
                            .getRefreshableView().getChildCount() > 0;
                }
            });
            View tab = tabs.findFragmentById(R.id.fragment).getView();
            WardTestSupport.drawPhone(info, t == 0 ? "psychosis_basic_info" : "psychosis_interventions");
            assertWordsRightOver(tab.findViewById(R.id.refresh_recyclerview1),
                    ((PulltoRefreshRecyclerView) tab.findViewById(R.id.refresh_recyclerview)).getRefreshableView(), R.id.tv_2);
        }
    }

    /** Each column word of the header grid stands over the first row's cell of its column, and that row starts right under the longest word. */
    private static void assertWordsRightOver(View header, RecyclerView rows, int cellId) {
        RecyclerView words = ((PulltoRefreshRecyclerView) header).getRefreshableView();
        int columns = words.getAdapter().getItemCount(), wordsEnd = 0;
        for (int i = 0; i < columns; i++) {
            wordsEnd = Math.max(wordsEnd, WardTestSupport.bottom(words.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_1)));
        }
        for (int i = 0; i < columns; i++) {
            TextView word = words.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_1);
            View cell = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(cellId);
            int gap = WardTestSupport.top(cell) - wordsEnd;
            assertTrue(word.getText() + " right over its cell, gap " + gap, word.isShown() && cell.isShown() && gap >= 0 && gap < 50);
        }
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static void assertNoBoxShown(RecyclerView records) {
        for (int i = 0; i < records.getChildCount(); i++) {
            assertFalse("an input box in cell " + i, records.getChildAt(i).findViewById(R.id.item_edit).isShown());
        }
    }


    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
