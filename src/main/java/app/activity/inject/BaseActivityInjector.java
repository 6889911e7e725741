/*
 * Static setters that each write one collaborator into one field of a BaseActivity, so a wiring
 * step outside the activity can fill in its dependencies. No method reads the target or any other
 * field, so the calls can run in any order. Each call overwrites the earlier value, a null
 * argument included. Because this class sits in another package, every field it writes must be
 * public on BaseActivity.
 */
package app.activity.inject;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.itinerary.sync.NotificationUpdater;

import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

/**
 * Final and holding no state; every member is static, so nothing here needs an instance.
 */
public final class BaseActivityInjector {

    public static void setDetailsHolder(BaseActivity target, DatabaseManager holder) {
        target.localDatabase = holder;
    }

    public static void setFirebaseManager(BaseActivity target,
                                          FirebaseManager firebaseManager) {
        target.firebaseManager = firebaseManager;
    }

    public static void setItineraryHolder(BaseActivity target,
                                          ItineraryHolder itineraryHolder) {
        target.itineraryHolder = itineraryHolder;
    }

    public static void setItineraryObservables(BaseActivity target,
                                               ItineraryObservables itineraryObservables) {
        target.itineraryObservables = itineraryObservables;
    }

    /**
     * The store goes into the field named tracker, so code that reads tracker gets this
     * PreferencesStore.
     */
    public static void setExtraSource(BaseActivity target,
                                      PreferencesStore extraSource) {
        target.tracker = extraSource;
    }

    public static void setReferenceHistoryService(BaseActivity target,
                                                  ReferenceHistoryService referenceHistoryService) {
        target.referenceHistoryService = referenceHistoryService;
    }

    /**
     * The NotificationUpdater goes into the appSettings field.
     */
    public static void setTripDataSource(BaseActivity target,
                                         NotificationUpdater notificationUpdater) {
        target.appSettings = notificationUpdater;
    }

    public static void setGalsatiaDatabase(BaseActivity target,
                                         GalsatiaDatabase galsatiaDatabase) {
        target.galsatiaDatabase = galsatiaDatabase;
    }
}
