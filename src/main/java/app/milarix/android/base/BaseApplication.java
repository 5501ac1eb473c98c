/*
 * Tracks the most recently resumed activity in a static field and marks the app as in the
 * foreground whenever any activity resumes. Registering itself for lifecycle callbacks in onCreate
 * is what keeps both values current. Other code reads them through the static getter and the
 * instance check.
 */
package app.milarix.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that is resumed now, and whether the app is in the foreground.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static Activity activity;
    private static boolean appInForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below run, so getActivity would stay
        // null.
        registerActivityLifecycleCallbacks(this);
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Set before leaving for another app's activity (picker, camera), so that coming back is not
     * taken for a new start.
     */
    public static void setAppInForeground(boolean inForeground) {
        appInForeground = inForeground;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity = resumed;
        appInForeground = true;
    }

    @Override
    public void onActivityPaused(Activity paused) {}

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Only the tracked activity clears the field. An older activity destroyed after a newer
        // one resumed leaves the newer one in place.
        if (activity == destroyed) activity = null;
    }

    @Override
    public void onActivityCreated(Activity created, Bundle state) {}

    @Override
    public void onActivityStarted(Activity started) {}

    @Override
    public void onActivityStopped(Activity stopped) {}

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle state) {}
}
