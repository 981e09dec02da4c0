/*
 * Wraps a RecyclerView in the pull-to-refresh base so it can be pulled vertically at either end.
 * The base builds the inner list through createRefreshableView. It asks the two isReadyFor methods
 * whether the list rests at its top or bottom edge before it lets a pull begin. isHeaderShown
 * reports whether the header is shown.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PulltoRefreshRecyclerView extends
		PullToRefreshBase<RecyclerView> {

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }


    public PulltoRefreshRecyclerView(Context context) {
        super(context);
    }

    public PulltoRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulltoRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PulltoRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView view = new RecyclerView(context, attrs);
        view.setId(R.id.recycleView);
        return view;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        RecyclerView refreshableView = getRefreshableView();
        // This is the adapter position of the last attached child. The list counts as at its end
        // once this reaches the last index, for example 19 when the adapter holds 20 items.
        int viewPosition = refreshableView.getChildAdapterPosition(getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1));
        // With no adapter there is nothing to scroll, so a pull from the end is allowed.
        if (getRefreshableView().getAdapter() == null) return true;
        if (viewPosition >= getRefreshableView().getAdapter().getItemCount() - 1) {
            View viewEnd = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
            if (viewEnd == null) {
                return true;
            }
            // The last item is attached but reaches past the list's bottom value, so it is not yet
            // fully in view.
            if (viewEnd.getBottom() > getRefreshableView().getBottom()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty list counts as resting at its top.
        if (getRefreshableView().getChildCount() <= 0) {
            return true;
        }
        if (getRefreshableView().getChildAdapterPosition(getRefreshableView().getChildAt(0)) == 0) {
            // The list is ready only when the first item sits exactly at the top padding; any
            // other offset means part of it is scrolled away.
            if (getRefreshableView().getChildAt(0).getTop() != getRefreshableView().getPaddingTop()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isHeaderShown() {
        return getHeaderLayout().isShown();
    }
}
