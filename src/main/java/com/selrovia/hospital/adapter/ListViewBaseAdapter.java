package com.selrovia.hospital.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters. It keeps the caller's list reference (not a copy), so rows added to
 * that list show after notifyDataSetChanged. Subclasses supply getView.
 */
public abstract class ListViewBaseAdapter<T> extends BaseAdapter {
    private List<T> datas;
    private String type;

    public ListViewBaseAdapter(List<T> datas) {
        this.datas = datas;
    }

    /**
     * type is a caller's tag (for example a data-source index); the base only keeps it.
     */
    public ListViewBaseAdapter(List<T> datas, String type) {
        this.datas = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
