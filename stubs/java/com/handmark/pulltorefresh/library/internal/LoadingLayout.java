// Stand-in for the Android-PullToRefresh library: header/footer showing a progress spinner and the pull/release/refreshing label.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ProgressBar mProgress;
    private final TextView mText;
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel = "正在载入...";
    private CharSequence mReleaseLabel = "放开刷新...";

    public LoadingLayout(Context context, boolean start) {
        super(context);
        setGravity(Gravity.CENTER);
        mPullLabel = start ? "下拉刷新..." : "上拉加载...";
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setPadding(16, 0, 16, 0);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    public final void reset() {
        mProgress.setVisibility(View.GONE);
        mText.setText(mPullLabel);
    }

    public final void pullToRefresh() {
        mText.setText(mPullLabel);
    }

    public final void releaseToRefresh() {
        mText.setText(mReleaseLabel);
    }

    public final void refreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mText.setText(mRefreshingLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // Shows the new label at once unless refreshing; the library only stores it for the next
        // state change.
        if (mProgress.getVisibility() != View.VISIBLE) {
            mText.setText(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        // Updated at once while refreshing; the library only stores the label.
        if (mProgress.getVisibility() == View.VISIBLE) {
            mText.setText(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
