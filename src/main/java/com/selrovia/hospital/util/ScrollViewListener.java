package com.selrovia.hospital.util;

/**
 * Callback receiving an ObservableScrollView's new and previous scroll offsets on each change.
 */
public interface ScrollViewListener {
    void  onScrollChanged(ObservableScrollView scrollView, int x, int y,
                          int oldx, int oldy);
}
