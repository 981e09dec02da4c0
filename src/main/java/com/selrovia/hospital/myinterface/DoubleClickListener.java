package com.selrovia.hospital.myinterface;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

/**
 * Fires onDoubleClick on the second click within DOUBLE_CLICK_TIME that carries the same key.
 * The last click is kept statically, so listeners rebuilt by a list adapter for the same key
 * still pair up. A single click does nothing.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME = 500;
    private static String lastKey;
    private static long lastClickTime;

    protected Activity activity;
    private String key;

    public DoubleClickListener(Activity activity, String key) {
        this.activity = activity;
        this.key = key == null ? "" : key;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (key.equals(lastKey) && now - lastClickTime < DOUBLE_CLICK_TIME) {
            lastKey = null;
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastKey = key;
            lastClickTime = now;
        }
    }

    public abstract void onDoubleClick(View v);
}
