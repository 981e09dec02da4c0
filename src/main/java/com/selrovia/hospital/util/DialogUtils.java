/*
 * Builds and shows modal AlertDialogs from inflated layouts, and for the pickers hands the chosen
 * value back through an OnBackInterface callback. Each picker method seeds its date picker from
 * the current date and keeps a title TextView in step with each selection. On save it formats the
 * value as text, calls the callback and then dismisses. The date-only method rebuilds its result
 * from the title text, while the date-time method reads the pickers directly. A third method shows
 * two text fields with a single close button.
 */
package com.selrovia.hospital.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyTimePicker;

import java.util.Calendar;

public class DialogUtils {

    /**
     * 显示日期控件dialog
     */
    public static void showDatePicker(Context context, final OnBackInterface onBackInterface) {
        //访问当前date
        int year = DateTimeUtils.getYear();
        // The month from DateTimeUtils is shown as-is in the title but given to the picker minus
        // one, the same zero-based form that showDatePickerNYRSF passes straight from
        // Calendar.MONTH.
        int month = DateTimeUtils.getMonth();
        int day_OfMonth = DateTimeUtils.getDay();
        final AlertDialog mDialog = new AlertDialog.Builder(context).create();
        View containview = View.inflate(context, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) containview.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) containview.findViewById(R.id.tv_title);
        // Zero-padding month and day, here and in the listener, keeps the title in the fixed
        // pattern Y 年 MM 月 DD 日 that the save handler parses.
        tvTitle.setText(year + " 年 " + String.format("%02d", month) + " 月 " + String.format("%02d", day_OfMonth) + " 日");
        datePicker.setCurDate(year, month -1, day_OfMonth);
        // Each selection rewrites the title, so the title holds the last picked date when save is
        // pressed; getMonth is printed without the minus-one adjustment used when seeding.
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day_OfMonth = datePicker.getDayOfMonth();
                tvTitle.setText(year + " 年 " + String.format("%02d", month) + " 月 " + String.format("%02d", day_OfMonth) + " 日");
            }
        });
        Button save_btn = (Button) containview.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) containview.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes from the title text, not the picker: swapping the separators
                // turns Y 年 MM 月 DD 日 into Y-MM-DD, so any change to the title format changes the
                // returned string.
                String time = tvTitle.getText().toString();
                // The callback is called without a null check, so callers of this method must pass
                // one.
                onBackInterface.onBackData(time.replace(" 年 ", "-").replace(" 月 ", "-").replace(" 日", ""));
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        containview.setBackgroundColor(Color.WHITE);
        // The four zeros put no spacing around the custom view, so the inflated layout sits
        // against the dialog edges.
        mDialog.setView(containview, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * 显示日期时间控件dialog
     */
    public static void showDatePickerNYRSF(Context context, final OnBackInterface onBackInterface) {
        //访问当前date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the title adds one while setCurDate takes the raw
        // value.
        int month = calendar.get(Calendar.MONTH);
        int day_OfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        final AlertDialog mDialog = new AlertDialog.Builder(context).create();
        View containview = View.inflate(context, R.layout.dialog_date_time_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) containview.findViewById(R.id.datepicker);
        final MyTimePicker timePicker = (MyTimePicker) containview.findViewById(R.id.timepicker);
        final TextView tvTitle = (TextView) containview.findViewById(R.id.tv_title);
        // The year, month and day suffixes come from string resources rather than the literal
        // characters used in showDatePicker, and month and day are not zero-padded here.
        tvTitle.setText(year + UIUtils.getString(R.string.year) + (month + 1) + UIUtils.getString(R.string.month) + day_OfMonth + UIUtils.getString(R.string.day));
        datePicker.setCurDate(year, month, day_OfMonth);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day_OfMonth = datePicker.getDayOfMonth();
                tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day_OfMonth + UIUtils.getString(R.string.day));
            }
        });
        Button save_btn = (Button) containview.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) containview.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datePicker != null) {
                    // The result is built from the pickers, not the title, as Y-MM-DD HH:mm with
                    // two-digit fields; for example, hour 9 and minute 5 give 09:05.
                    String time = datePicker.getYear() + "-" + String.format("%02d", datePicker.getMonth()) + "-" + String.format("%02d", datePicker.getDayOfMonth()) + " " + String.format("%02d", timePicker.getCurrentHour()) + ":" + String.format("%02d", timePicker.getCurrentMinute());
                    if (onBackInterface != null) {
                        onBackInterface.onBackData(time);
                    }
                }
                // The dialog is dismissed whether or not a callback was given.
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        containview.setBackgroundColor(Color.WHITE);
        mDialog.setView(containview, 0, 0, 0, 0);
        mDialog.show();
    }


    /**
     * Shows the reason and result strings in one dialog whose only way out is the cancel button.
     */
    public static void showDianLiangDialog(Context mContext,String reason, String result) {
        AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        View view = View.inflate(mContext, R.layout.dialog_huizhen_view, null);
        TextView yuanyin =(TextView)view.findViewById(R.id.yuanyin);
        TextView jieguo =(TextView)view.findViewById(R.id.jieguo);
        yuanyin.setText(reason);
        jieguo.setText(result);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        // The label set in code replaces any text the layout gives the button.
        cancel_btn.setText("取消");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.setView(view);
        // Because the dialog is not cancelable, neither the back key nor a touch outside closes
        // it; only the button does.
        mDialog.setCancelable(false);
        mDialog.show();
        // The soft-input mode is set on the window after show() and asks for the keyboard to be
        // shown whenever this dialog window gets focus.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
