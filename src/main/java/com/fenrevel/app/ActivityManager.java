package com.fenrevel.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live BaseActivity, so all of them can be closed at once.
 */
public class ActivityManager {

    private static ActivityManager mActivityManager;

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (mActivityManager == null) {
            mActivityManager = new ActivityManager();
        }
        return mActivityManager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes a copy of the list, because each activity removes itself when destroyed.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
