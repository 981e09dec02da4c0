package com.selrovia.hospital.view.popupbutton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The list in a PopupButton's popup. Rows come from layout resource (whose root is a TextView);
 * each row gets background normalBg, except the row set by setPressPostion, which gets pressBg.
 */
public class PopupAdapter extends ArrayAdapter<String> {
    private int normalBg;
    private int pressBg;
    private int position = -1;

    public PopupAdapter(Context context, int resource, String[] objects, int normalBg, int pressBg) {
        super(context, resource, objects);
        this.normalBg = normalBg;
        this.pressBg = pressBg;
    }

    public PopupAdapter(Context context, int resource, List<String> objects, int normalBg, int pressBg) {
        super(context, resource, objects);
        this.normalBg = normalBg;
        this.pressBg = pressBg;
    }

    public void setPressPostion(int position) {
        this.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(position == this.position ? pressBg : normalBg);
        return view;
    }
}
