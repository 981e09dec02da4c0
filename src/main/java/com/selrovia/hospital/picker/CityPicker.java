/*
 * Reads every province and its cities from the asset once, at construction, into parallel lists
 * where city_lists.get(i) belongs to province_list.get(i). It then fills the left wheel with the
 * provinces and the right wheel with the first province's cities. When the province wheel settles
 * on a different row, the city wheel is reloaded with that province's cities and reset to its
 * first row. The two getters report the texts under the wheels.
 */
package com.selrovia.hospital.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Two-wheel province/city picker, built in code. The places come from the asset
 * province_city.txt, one province a line: "省名:市1,市2,...". Without that asset both wheels are
 * empty and the getters return "".
 */
public class CityPicker extends LinearLayout {
    private static final String ASSET = "province_city.txt";

    private ScrollerNumberPicker provincePicker;
    private ScrollerNumberPicker cityPicker;
    private ArrayList<String> province_list = new ArrayList<>();
    private ArrayList<ArrayList<String>> city_lists = new ArrayList<>();
    /**
     * Index of the province whose cities the city wheel shows; it stays -1 only until
     * showCities(0) in init sets it.
     */
    private int tempProvinceIndex = -1;

    public CityPicker(Context context) {
        super(context);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Must run before the wheels get data, since setData and showCities read the lists it
        // fills.
        readPlaces(context);
        provincePicker = new ScrollerNumberPicker(context);
        cityPicker = new ScrollerNumberPicker(context);
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        provincePicker.setData(province_list);
        showCities(0);
        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Skips the reload when the wheel settles back on the same province, which would
                // otherwise reset the chosen city to the first row.
                if (tempProvinceIndex != id) {
                    showCities(id);
                }
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    private void showCities(int provinceIndex) {
        tempProvinceIndex = provinceIndex;
        // An index past the parsed provinces, e.g. showCities(0) when the asset gave no lines,
        // shows an empty city list instead of throwing.
        cityPicker.setData(provinceIndex < city_lists.size() ? city_lists.get(provinceIndex) : new ArrayList<String>());
        cityPicker.setDefault(0);
    }

    private void readPlaces(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines with no colon, or with one at the start and so no province name, are
                // skipped entirely, so both lists always grow together.
                if (colon <= 0) {
                    continue;
                }
                ArrayList<String> cities = new ArrayList<>();
                // Example: "P:a, ,b," splits into "a", " ", "b"; the blank entry is dropped, and
                // the trailing empty string is already removed by split, giving cities [a, b].
                for (String city : line.substring(colon + 1).split(",")) {
                    if (city.trim().length() > 0) {
                        cities.add(city.trim());
                    }
                }
                // Added only together with its city list, keeping index i of both lists in step.
                province_list.add(line.substring(0, colon).trim());
                city_lists.add(cities);
            }
        } catch (Exception e) {
            // A failure partway through keeps the lines parsed so far, so the picker still builds
            // with partial data.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getProvince_string() {
        return provincePicker.getSelectedText();
    }

    public String getCity_string() {
        return cityPicker.getSelectedText();
    }
}
