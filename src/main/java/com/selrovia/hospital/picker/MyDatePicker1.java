/*
 * Year, month and day wheel selector built from ScrollerNumberPicker children of the date_picker1
 * layout, with years 1900 to 2049 and unpadded day strings. The constructors fill the lists, and
 * onFinishInflate binds them, starts on today and attaches listeners. A stop on the year or month
 * wheel swaps in the day list for that month's length and keeps or clamps the day. Each settled
 * wheel sends a message that makes the handler call OnSelectingListener. Touch interception asks
 * the parent not to take gestures, so the wheels can scroll inside a scrolling container.
 */
package com.selrovia.hospital.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.selrovia.hospital.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDatePicker1 extends LinearLayout {
    private static final int REFRESH_VIEW = 0x001;
    /**
     * day_list holds 1 to 31, day_list1 1 to 30, day_list2 1 to 29 and day_list3 1 to 28; the
     * shared prefixes let an index from one list name the same day in a longer one.
     */
    private ArrayList<String> day_list = new ArrayList<>();
    private ArrayList<String> day_list1 = new ArrayList<>();
    private ArrayList<String> day_list2 = new ArrayList<>();
    private ArrayList<String> day_list3 = new ArrayList<>();
    private OnSelectingListener onSelectingListener;
    /**
     * Calls selected(true) from the message queue, after the sending endSelect has returned; with
     * no listener set it does nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_VIEW:
                    if (onSelectingListener != null)
                        onSelectingListener.selected(true);
                    break;
                default:
                    break;
            }
        }

    };
    private ScrollerNumberPicker yearPicker;
    private ScrollerNumberPicker monthPicker;
    private ScrollerNumberPicker dayPicker;
    private ArrayList<String> month_list = new ArrayList<>();
    private Context context;
    private ArrayList<String> year_list = new ArrayList<>();
    private int mYear;
    /**
     * Last id seen by the month, day and year wheels in that order, -1 until the first stop. A
     * stop at the stored id skips the refresh but still posts the callback.
     */
    private int temCityIndex = -1;
    private int tempCounyIndex = -1;
    private int tempProvinceIndex = -1;
    private Message message;

    /**
     * The lists are filled before inflation so onFinishInflate can hand them straight to the
     * wheels.
     */
    public MyDatePicker1(Context context) {
        super(context);
        this.context = context;
        getaddressinfo();
    }

    public MyDatePicker1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getaddressinfo();
    }

    /**
     * 得到 年 月 日
     */
    private void getaddressinfo() {
        // 150 years, 1900 through 2049.
        for (int Year = 0; Year < 150; Year++) {
            year_list.add((1900 + Year) + "");
        }
        for (int month = 1; month <= 12; month++) {
            month_list.add(month + "");
        }
        // Days are stored without padding ("1" to "31"), so lookups use String.valueOf(day).
        for (int day = 1; day <= 28; day++) {
            day_list.add(String.valueOf(day));
            day_list1.add(String.valueOf(day));
            day_list2.add(String.valueOf(day));
            day_list3.add(String.valueOf(day));
        }
        // Appends 29 to three lists, 30 to two and 31 to one, giving sizes 31, 30, 29 and 28.
        day_list.add("29");
        day_list1.add("29");
        day_list2.add("29");
        day_list.add("30");
        day_list1.add("30");
        day_list.add("31");
    }

    /**
     * 获取天
     */
    public int getDayOfMonth() {
        if (!"".equals(dayPicker.getSelectedText()))
            return Integer.valueOf(dayPicker.getSelectedText());
        return 1;
    }

    /**
     * 获取 月
     */
    public int getMonth() {
        if (!"".equals(monthPicker.getSelectedText())) {
            return Integer.valueOf(monthPicker.getSelectedText());
        }
        return 0;
    }

    /**
     * 获取 年
     */
    public int getYear() {
        if (!"".equals(yearPicker.getSelectedText())) {
            return Integer.valueOf(yearPicker.getSelectedText());
        }
        return mYear;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.date_picker1, this);
        yearPicker = (ScrollerNumberPicker) findViewById(R.id.year);
        monthPicker = (ScrollerNumberPicker) findViewById(R.id.month);
        dayPicker = (ScrollerNumberPicker) findViewById(R.id.day);

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        // Zero-based, so it gets +1 before the month_list lookup.
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期

        // 设置数据
        yearPicker.setData(year_list);
        yearPicker.setDefault(year_list.indexOf(mYear + ""));
        monthPicker.setData(month_list);
        monthPicker.setDefault(month_list.indexOf(mMonth + 1 + ""));
        dayPicker.setData(day_list);
        // day_list is the 31-entry list, so today's day always has an index whatever the month.
        dayPicker.setDefault(day_list.indexOf(String.valueOf(mDay)));

        // 设置监听
        yearPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // Empty text means nothing is selected: no refresh and no callback.
                if (!text.equals("") && text != null) {
                    if (tempProvinceIndex != id) {
                        // selectDay holds the month wheel's text and selectMonth the day wheel's
                        // text.
                        String selectDay = monthPicker.getSelectedText();
                        if (selectDay == null || selectDay.equals("")) {
                            return;
                        }
                        String selectMonth = dayPicker.getSelectedText();
                        if (selectMonth == null || selectMonth.equals(""))
                            return;
                        int year = Integer.valueOf(text);
                        int month = Integer.valueOf(selectDay);
                        int day = Integer.valueOf(selectMonth);
                        // In 31-day months the day keeps its index. Shorter months clamp to their
                        // last entry when the day is too large: 31 under April selects index 29
                        // (day 30), 30 in a non-leap February selects index 27 (day 28).
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                                || month == 10 || month == 12) {
                            dayPicker.setData(day_list);
                            dayPicker.setDefault(day_list.indexOf(selectMonth));
                        } else if (month == 2) {
                            // Gregorian leap rule: 2000 gets 29 days, 1900 gets 28.
                            if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
                                dayPicker.setData(day_list2);
                                if (day > 29) {
                                    dayPicker.setDefault(day_list2.size() - 1);
                                } else {
                                    dayPicker.setDefault(day_list2.indexOf(selectMonth));
                                }
                            } else {
                                dayPicker.setData(day_list3);
                                if (day > 28) {
                                    dayPicker.setDefault(day_list3.size() - 1);
                                } else {
                                    dayPicker.setDefault(day_list3.indexOf(selectMonth));
                                }
                            }

                        } else {
                            dayPicker.setData(day_list1);
                            if (day > 30) {
                                dayPicker.setDefault(day_list1.size() - 1);
                            } else {
                                dayPicker.setDefault(day_list1.indexOf(selectMonth));
                            }

                        }

                        // Clamps the year wheel to its last index if the reported id is past the
                        // list size.
                        int yearIndexTemp = Integer.valueOf(yearPicker.getListSize());
                        if (id > yearIndexTemp) {
                            yearPicker.setDefault(yearIndexTemp - 1);
                        }

                    }
                    // Records the id so a repeat stop at the same position skips the refresh; the
                    // callback is still sent.
                    tempProvinceIndex = id;
                    // Queued, so the listener runs after this handler returns.
                    handler.sendEmptyMessage(REFRESH_VIEW);
                }
            }
        });

        // Mirrors the year listener, with the month from the stopped wheel and the year from
        // yearPicker; afterwards the month wheel is clamped to its list size.
        monthPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                if (!text.equals("") && text != null) {
                    if (temCityIndex != id) {
                        String selectDay = yearPicker.getSelectedText();
                        if (selectDay == null || selectDay.equals("")) {
                            return;
                        }
                        String selectMonth = dayPicker.getSelectedText();
                        if (selectMonth == null || selectMonth.equals(""))
                            return;
                        int year = Integer.valueOf(selectDay);
                        int month = Integer.valueOf(text);
                        int day = Integer.valueOf(selectMonth);
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                                || month == 10 || month == 12) {
                            dayPicker.setData(day_list);
                            dayPicker.setDefault(day_list.indexOf(selectMonth));
                        } else if (month == 2) {
                            if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
                                dayPicker.setData(day_list2);
                                if (day > 29) {
                                    dayPicker.setDefault(day_list2.size() - 1);
                                } else {
                                    dayPicker.setDefault(day_list2.indexOf(selectMonth));
                                }
                            } else {
                                dayPicker.setData(day_list3);
                                if (day > 28) {
                                    dayPicker.setDefault(day_list3.size() - 1);
                                } else {
                                    dayPicker.setDefault(day_list3.indexOf(selectMonth));
                                }
                            }

                        } else {
                            dayPicker.setData(day_list1);
                            if (day > 30) {
                                dayPicker.setDefault(day_list1.size() - 1);
                            } else {
                                dayPicker.setDefault(day_list1.indexOf(selectMonth));
                            }

                        }

                        int mouthIndexTemp = Integer.valueOf(monthPicker.getListSize());
                        if (id > mouthIndexTemp) {
                            monthPicker.setDefault(mouthIndexTemp - 1);
                        }

                    }
                    temCityIndex = id;
                    handler.sendEmptyMessage(REFRESH_VIEW);
                }
            }
        });

        // Checks that year and month have text and clamps the day wheel if id is past its size;
        // the day list itself is not replaced.
        dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if (!text.equals("") && text != null) {
                    if (tempCounyIndex != id) {
                        String selectDay = yearPicker.getSelectedText();
                        if (selectDay == null || selectDay.equals(""))
                            return;
                        String selectMonth = monthPicker.getSelectedText();
                        if (selectMonth == null || selectMonth.equals(""))
                            return;

                        int dayIndexTemp = Integer.valueOf(dayPicker.getListSize());
                        if (id > dayIndexTemp) {
                            dayPicker.setDefault(dayIndexTemp - 1);
                        }
                    }
                    tempCounyIndex = id;
                    handler.sendEmptyMessage(REFRESH_VIEW);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent vp = getParent();
                if (vp != null) {
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return false;
    }

    /**
     * 设置日期
     */
    public void setCurrDate(int id, int day, int text) {
        yearPicker.setDefault(year_list.indexOf(id + ""));
        monthPicker.setDefault(month_list.indexOf(day + 1 + ""));
        dayPicker.setDefault(day_list.indexOf(text + ""));
    }

    /**
     * 设置监听
     */
    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    /**
     * Receives selected(true) after any wheel settles on non-empty text.
     */
    public interface OnSelectingListener {
        public void selected(boolean selected);
    }
}
