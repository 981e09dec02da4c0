/*
 * Builds two-digit hour and minute lists, binds them to two wheels placed side by side, and moves
 * the wheels to the current hour and minute. Both wheels share one select listener. When a wheel
 * stops, that listener posts a message to handler, and handleMessage then calls the registered
 * OnSelectingListener, so the callback runs later on the handler's thread instead of inside the
 * wheel's own call. The chosen time is read back by parsing the selected texts.
 */
package com.selrovia.hospital.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Two-wheel hour/minute picker ("00".."23" and "00".."59"), built in code and opened at the
 * current time. Each time a wheel settles the listener is queued with true.
 */
public class MyTimePicker extends LinearLayout {
    private static final int REFRESH_VIEW = 0x001;

    private ScrollerNumberPicker hourPicker;
    private ScrollerNumberPicker minutePicker;
    private ArrayList<String> hour_list = new ArrayList<>();
    private ArrayList<String> minute_list = new ArrayList<>();

    private OnSelectingListener onSelectingListener;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view, normally the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener may be unset; the message then does nothing.
            if (msg.what == REFRESH_VIEW && onSelectingListener != null) {
                onSelectingListener.selected(true);
            }
        }
    };

    public MyTimePicker(Context context) {
        super(context);
        init(context);
    }

    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 24; i++) {
            // Pads values below 10 with a leading 0, e.g. 7 gives "07", so each row's index equals
            // its value.
            hour_list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        for (int i = 0; i < 60; i++) {
            minute_list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        hourPicker = new ScrollerNumberPicker(context);
        minutePicker = new ScrollerNumberPicker(context);
        addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        hourPicker.setData(hour_list);
        minutePicker.setData(minute_list);
        Calendar c = Calendar.getInstance();
        // Relies on index equal to value: hour 14 selects row 14, whose text is "14".
        setCurrDate(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

        ScrollerNumberPicker.OnSelectListener listener = new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                handler.sendEmptyMessage(REFRESH_VIEW);
            }

            @Override
            public void selecting(int id, String text) {
            }
        };
        hourPicker.setOnSelectListener(listener);
        minutePicker.setOnSelectListener(listener);
    }

    /**
     * 设置时间
     */
    public void setCurrDate(int hour, int minute) {
        // hour and minute are used as row indices and passed to setDefault unchecked, so they
        // should lie in 0-23 and 0-59.
        hourPicker.setDefault(hour);
        minutePicker.setDefault(minute);
    }

    public int getCurrentHour() {
        // Integer.valueOf parses the padded text, e.g. "07" gives 7.
        return Integer.valueOf(hourPicker.getSelectedText());
    }

    public int getCurrentMinute() {
        return Integer.valueOf(minutePicker.getSelectedText());
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    /**
     * Called with true each time a wheel settles.
     */
    public interface OnSelectingListener {
        public void selected(boolean selected);
    }
}
