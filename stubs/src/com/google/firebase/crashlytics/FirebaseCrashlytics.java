// Stand-in for Firebase Crashlytics: crash reporting is not rebuilt here. Keeps the custom keys and writes
// logs and recorded exceptions to Logcat; only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal, keys " + keys, throwable);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, int value) {
        keys.put(key, String.valueOf(value));
    }
}
