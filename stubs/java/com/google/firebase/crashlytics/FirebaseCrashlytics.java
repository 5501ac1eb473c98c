// Stand-in for Firebase Crashlytics (not served here): keys and exceptions go to logcat only.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Crashlytics attaches such keys to later crash reports; this stub stores none.
     */
    public void setCustomKey(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
