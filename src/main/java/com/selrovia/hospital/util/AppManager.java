package com.selrovia.hospital.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens that registered with addActivity, so that logout can close them all.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Finished screens are dropped first, so the stack does not keep them alive.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).isFinishing()) {
                activityStack.remove(i);
            }
        }
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void killAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
