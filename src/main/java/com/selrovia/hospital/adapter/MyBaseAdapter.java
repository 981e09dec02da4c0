package com.selrovia.hospital.adapter;

import android.widget.BaseAdapter;

/**
 * Base of adapters that hold their own data; subclasses supply getCount and getView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
