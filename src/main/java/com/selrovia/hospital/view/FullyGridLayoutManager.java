package com.selrovia.hospital.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid layout manager for a RecyclerView placed in a ScrollView: the RecyclerView measures to
 * the full height of its rows (wrap_content) and leaves vertical scrolling to the ScrollView.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private RecyclerView recyclerView;

    public FullyGridLayoutManager(Activity activity, int spanCount) {
        super(activity, spanCount);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
