/*
 * Each method only stores the given reference in the matching MainApplication field,
 * notificationManager or sharedPrefs. A null argument is stored as is.
 */
package app.di.setters;

import android.app.NotificationManager;

import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager;

public final class ServiceInjector {

    public static void injectNotificationManager(MainApplication target,
                                                 NotificationManager notificationManager) {
        target.notificationManager = notificationManager;
    }

    public static void injectPreferencesManager(MainApplication target,
                                                DefaultSharedPreferencesManager preferencesManager) {
        target.sharedPrefs = preferencesManager;
    }
}
