// Stand-in for the Android-PullToRefresh library: passes label changes to the chosen loading layouts.
package com.handmark.pulltorefresh.library;

import java.util.HashSet;

/**
 * Forwards only three labels; the library's proxy also passes on the last-updated label, the
 * loading drawable and the typeface.
 */
public class LoadingLayoutProxy implements ILoadingLayout {

    private final HashSet<ILoadingLayout> mLoadingLayouts = new HashSet<ILoadingLayout>();

    LoadingLayoutProxy() {
    }

    public void addLayout(ILoadingLayout layout) {
        if (null != layout) {
            mLoadingLayouts.add(layout);
        }
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setReleaseLabel(label);
        }
    }
}
