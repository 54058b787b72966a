/*
 * Process-wide list of live activities behind one static instance. BaseActivity pushes on create
 * and pops on destroy. getTopActivity returns the newest or null, and clearAllActivity finishes
 * them all.
 */
package cn.calnolor.walkday.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first.
 */
public class ActiivtyStack {
    private static final ActiivtyStack screenManager = new ActiivtyStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActiivtyStack getScreenManager() {
        return screenManager;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every open screen. */
    public void clearAllActivity() {
        // Walks a copy, since finishing may lead to onDestroy popping from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied at once, without waiting for each screen's onDestroy.
        activities.clear();
    }
}
