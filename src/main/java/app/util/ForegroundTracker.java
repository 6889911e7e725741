/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks and remembers
 * the last started activity. A resume marks the app foreground at once; a pause schedules
 * checkBackground 500 ms later, and the app only counts as background if no activity resumed in
 * that window, so moving between activities never registers as leaving. init must run before
 * getInstance.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

import galsatia.pgs.com.galsatia.utils.logs.LogUtils;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static ForegroundTracker instance;

    /**
     * Idempotent: repeated calls return the first instance without registering the callbacks
     * again.
     */
    public static synchronized ForegroundTracker init(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    public boolean inForeground = false, paused = true;

    /**
     * Bound to the Looper of the thread that first calls init, so that thread needs a Looper;
     * delayed checks run on it.
     */
    public Handler handler = new Handler();

    public Runnable hideRunnable;

    public static final String TAG = ForegroundTracker.class.getSimpleName();


    /**
     * Returns the instance created by {@link #init(Application)}; throws if it was never called.
     */
    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundSingleton is not initialised - invoke " +
                    "at least once with parameterised init/get");
        } else
            return instance;
    }

    public WeakReference<Activity> currentActivityRef;

    /**
     * Returns the most recently started activity, or null once it has been garbage-collected; the
     * reference is only set in onActivityStarted.
     */
    public Activity getCurrentActivity() {
        return currentActivityRef.get();
    }

    public boolean isForeground() {

        return inForeground;
    }

    // Runs shortly after a pause; the app counts as background only if no activity resumed meanwhile.
    private void checkBackground() {

        if (inForeground && paused) {
            inForeground = false;
            LogUtils.INSTANCE.logDebugWithTag(TAG, "went background");
        } else {
            LogUtils.INSTANCE.logDebugWithTag(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;

        if (hideRunnable != null) {
            // Cancels the check from the last pause, so a pause followed by a resume within 500 ms
            // never reaches checkBackground.
            handler.removeCallbacks(hideRunnable);
        }

        if (wasBackground) {
            LogUtils.INSTANCE.logDebugWithTag(TAG, "went foreground");
        } else {
            LogUtils.INSTANCE.logDebugWithTag(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }

        // Example: a pause at t=0 schedules a check at t=500; another pause at t=300 removes it
        // and the new check runs at t=800.
        handler.postDelayed(hideRunnable = () -> checkBackground(), 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
