/*
 * Writes eight dependencies into fields of a MyFcmListenerService: a DatabaseManager, a
 * FirebaseManager, a PreferencesStore, a NotificationUpdater, a ReferenceHistoryService, a
 * DownloadServiceStarter, a NotificationHelper and a GalsatiaDatabase. Each static setter performs
 * one field assignment and nothing else, so the setters may run in any order and a second call
 * overwrites the first.
 */
package app.notification.di.fcm;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.inject.services.DownloadServiceStarter;
import app.notification.di.NotificationHelper;
import app.itinerary.sync.NotificationUpdater;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;

public final class MyFcmListenerServiceInjector {

  public static void setStore(MyFcmListenerService instance, DatabaseManager database) {
    instance.db = database;
  }

  public static void setFirebaseManager(MyFcmListenerService instance, FirebaseManager firebaseManager) {
    instance.firebaseManager = firebaseManager;
  }

  /**
   * The PreferencesStore lands in lastLoggedHolder, not in a field named after the setter.
   */
  public static void setTripNotifier(MyFcmListenerService instance, PreferencesStore lastLoggedHolder) {
    instance.lastLoggedHolder = lastLoggedHolder;
  }

  /**
   * Stores the NotificationUpdater in the itineraryService field.
   */
  public static void setRouteTracker(MyFcmListenerService instance, NotificationUpdater itineraryService) {
    instance.itineraryService = itineraryService;
  }

  public static void setReferenceHistoryService(MyFcmListenerService instance, ReferenceHistoryService referenceHistoryService) {
    instance.referenceHistoryService = referenceHistoryService;
  }

  /**
   * Sets the serviceStarter field from a DownloadServiceStarter, despite the setter's name.
   */
  public static void setDeviceTracker(MyFcmListenerService instance, DownloadServiceStarter downloadServiceStarter) {
    instance.serviceStarter = downloadServiceStarter;
  }

  public static void setNotificationHelper(MyFcmListenerService instance, NotificationHelper systemNotificationHelper) {
    instance.systemNotificationHelper = systemNotificationHelper;
  }

  /**
   * The service holds both the DatabaseManager in db and the GalsatiaDatabase here, as two separate
   * injected dependencies.
   */
  public static void setDatabase(MyFcmListenerService instance, GalsatiaDatabase galsatiaDatabase) {
    instance.galsatiaDatabase = galsatiaDatabase;
  }
}
