// Stand-in for the Android-PullToRefresh library: pull-to-refresh GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain GridView, whereas the library builds an internal subclass that adds over-scroll
        // handling.
        GridView gv = new GridView(context, attrs);
        gv.setId(android.R.id.list);
        return gv;
    }

    /** Brings the grid cell at position into view (the duration is not used). */
    public void smoothScrollTo(int position, long duration) {
        getRefreshableView().setSelection(position);
    }
}
