/*
 * Builds a three-wheel year, month and day selector from ScrollerNumberPicker children inflated
 * from a layout, with year strings 1920 to 2070, month strings 1 to 12 and zero-padded day
 * strings. The constructors fill the lists, and onFinishInflate hands them to the wheels, starts
 * on today's date and attaches listeners. When the year or month wheel stops, the day wheel gets
 * the 28-, 29-, 30- or 31-entry list for that month and year, and its selection is kept or
 * clamped. Each settled wheel posts a message whose handler calls the registered
 * OnSelectingListener.
 */
package com.selrovia.hospital.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selrovia.hospital.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDatePicker extends LinearLayout {
    /**
     * Message code the handler reacts to; any other code is ignored.
     */
    private static final int REFRESH_VIEW = 0x001;
    /**
     * Four day lists built once and shared. Each shorter list is a prefix of day_list31, so an
     * index in one names the same day in any longer list.
     */
    private ArrayList<String> day_list31 = new ArrayList<>();
    private ArrayList<String> day_list30 = new ArrayList<>();
    private ArrayList<String> day_list29 = new ArrayList<>();
    private ArrayList<String> day_list28 = new ArrayList<>();

    /**
     * Last value recorded by each wheel's endSelect handler, -1 before any stop; a stop whose id
     * differs from the recorded value triggers the day-list refresh.
     */
    private int tempYear = -1;
    private int tempMonth = -1;
    private int tempDay = -1;


    private OnSelectingListener onSelectingListener;
    /**
     * Delivers selected(true) through the message queue, so the listener runs after the current
     * endSelect has returned; with no listener set the message is dropped.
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
     * The lists are filled before inflation so they are ready when onFinishInflate hands them to
     * the wheels.
     */
    public MyDatePicker(Context context) {
        super(context);
        this.context = context;
        getAddressInfo();
    }

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getAddressInfo();
    }

    /**
     * 得到 年 月 日
     */
    private void getAddressInfo() {
        // 151 entries: 1920 + 0 through 1920 + 150, that is 1920 to 2070 inclusive.
        for (int Year = 0; Year < 151; Year++) {
            year_list.add((1920 + Year) + "");
        }
        for (int month = 1; month < 13; month++) {
            month_list.add(month + "");
        }
        // Days 1 to 9 get a leading zero ("01" to "09") so wheel text matches lookups such as
        // indexOf("0" + day).
        for (int day = 1; day <= 28; day++) {
            String s = day < 10 ? "0" + day : String.valueOf(day);
            day_list31.add(s);
            day_list30.add(s);
            day_list29.add(s);
            day_list28.add(s);
        }
        // Days past 28 go only to the lists long enough to hold them: 29 to three lists, 30 to two
        // and 31 to one, giving sizes 31, 30, 29 and 28.
        day_list31.add("29");
        day_list30.add("29");
        day_list29.add("29");
        day_list31.add("30");
        day_list30.add("30");
        day_list31.add("31");
    }

    /**
     * 获取天
     */
    public int getDayOfMonth() {
        try {
            return !"".equals(dayPicker.getSelectedText()) ? Integer.valueOf(dayPicker.getSelectedText()) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取 月
     */
    public int getMonth() {
        try {
            return !"".equals(monthPicker.getSelectedText()) ? Integer.valueOf(monthPicker.getSelectedText()) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取 年
     */
    public int getYear() {
        try {
            return !"".equals(yearPicker.getSelectedText()) ? Integer.valueOf(yearPicker.getSelectedText()) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.date_picker, this);
        yearPicker = (ScrollerNumberPicker) findViewById(R.id.year);
        monthPicker = (ScrollerNumberPicker) findViewById(R.id.month);
        dayPicker = (ScrollerNumberPicker) findViewById(R.id.day);

        // Calendar.MONTH is zero-based, so it gets +1 before matching the 1-based month_list.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // 设置数据
        yearPicker.setData(year_list);
        // indexOf returns -1 when the current year lies outside 1920 to 2070.
        yearPicker.setDefault(year_list.indexOf(mYear + ""));
        monthPicker.setData(month_list);
        monthPicker.setDefault(month_list.indexOf(mMonth + 1 + ""));
        dayPicker.setData(dayListFor(mYear, mMonth + 1));
        // A day_list31 index fits the shorter list too because all lists share their prefix; on
        // the 5th this looks up "05" and gets index 4.
        dayPicker.setDefault(mDay < 10 ? day_list31.indexOf("0" + mDay) : day_list31.indexOf(mDay + ""));

        // 设置监听
        yearPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                // Empty text means the wheel stopped on nothing, so no update and no callback.
                if ((text != null) && !text.equals("")) {

                    if (tempYear != id) {
                        String monthText = monthPicker.getSelectedText();
                        // Returns without posting the callback while another wheel has no text.
                        if (monthText == null || monthText.equals(""))
                            return;
                        String dayText = dayPicker.getSelectedText();
                        if (dayText == null || dayText.equals(""))
                            return;
                        int year = Integer.valueOf(text);
                        int month = Integer.valueOf(monthText);
                        int day = Integer.valueOf(dayText);

                        // Picks the day list for the chosen month. February follows the Gregorian
                        // leap rule, so 2000 gets 29 days and 1900 gets 28.
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                            dayPicker.setData(day_list31);
                        } else if (month == 2) {
                            if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
                                dayPicker.setData(day_list29);
                            } else {
                                dayPicker.setData(day_list28);
                            }
                        } else {
                            dayPicker.setData(day_list30);
                        }

                        // Keeps the same day where it exists, otherwise clamps to the last day: 31
                        // March switched to April gives dayCount 30, so index 29, day 30.
                        int dayCount = dayPicker.getListSize();
                        if (day > dayCount) {
                            dayPicker.setDefault(dayCount - 1);
                        } else {
                            dayPicker.setDefault(day - 1);
                        }

                    }
                    // Stores id - 1, and the next stop compares its id against this value.
                    tempYear = id - 1;
                    // A zero delay still queues the message, so the listener runs after this
                    // handler returns.
                    handler.sendEmptyMessageDelayed(REFRESH_VIEW, 0);
                }
            }
        });

        // Same refresh as the year wheel, but the month comes from the stopped wheel's text and
        // the year from yearPicker.
        monthPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if ((text != null) && !text.equals("")) {

                    if (tempMonth != id) {
                        String yearText = yearPicker.getSelectedText();
                        if (yearText == null || yearText.equals(""))
                            return;
                        String dayText = dayPicker.getSelectedText();
                        if (dayText == null || dayText.equals("")) {
                            return;
                        }
                        int year = Integer.valueOf(yearText);
                        int month = Integer.valueOf(text);
                        int day = Integer.valueOf(dayText);
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                            dayPicker.setData(day_list31);
                        } else if (month == 2) {
                            if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
                                dayPicker.setData(day_list29);
                            } else {
                                dayPicker.setData(day_list28);
                            }
                        } else {
                            dayPicker.setData(day_list30);
                        }

                        int dayCount = dayPicker.getListSize();
                        if (day > dayCount) {
                            dayPicker.setDefault(dayCount - 1);
                        } else {
                            dayPicker.setDefault(day - 1);
                        }

                    }
                    tempMonth = id - 1;
                    handler.sendEmptyMessageDelayed(REFRESH_VIEW, 0);
                }
            }
        });

        // Only checks that year and month have text; the day list stays as it is, and the callback
        // is posted.
        dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if ((text != null) && !text.equals("")) {

                    if (tempDay != id) {
                        String yearText = yearPicker.getSelectedText();
                        if (yearText == null || yearText.equals(""))
                            return;
                        String monthText = monthPicker.getSelectedText();
                        if (monthText == null || monthText.equals(""))
                            return;
                    }
                    tempDay = id - 1;
                    handler.sendEmptyMessageDelayed(REFRESH_VIEW, 0);
                }
            }
        });
    }

    /**
     * 设置日期
     */
    public void setCurDate(int id, int day, int text) {
        yearPicker.setDefault(year_list.indexOf(id + ""));
        monthPicker.setDefault(month_list.indexOf(day + 1 + ""));
        dayPicker.setData(dayListFor(id, day + 1));
        dayPicker.setDefault(text < 10 ? day_list31.indexOf("0" + text) : day_list31.indexOf(text + ""));
    }

    /**
     * Day list whose length matches the given month (1-based) of the given year.
     */
    private ArrayList<String> dayListFor(int year, int month) {
        if (month == 2) {
            return (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) ? day_list29 : day_list28;
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            return day_list30;
        }
        return day_list31;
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
