/*
 * Fills four fields of a NotificationJobIntentService: the DatabaseManager, a PreferencesStore,
 * the NotificationScheduler and the NotificationHelper. Every setter is a single field write with
 * no checks. Order between setters does not matter, and calling one again replaces the earlier
 * value.
 */
package app.notification.di.broadcast;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.notification.di.NotificationHelper;
import app.notification.di.NotificationScheduler;

import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService;

public final class NotificationServiceInjector {

  public static void setStore(NotificationJobIntentService instance, DatabaseManager database) {
    instance.database = database;
  }

  /**
   * The PreferencesStore is stored in the notificationStore field, whatever the setter name
   * suggests.
   */
  public static void setTripNotifier(NotificationJobIntentService instance, PreferencesStore notificationStore) {
    instance.notificationStore = notificationStore;
  }

  public static void setScheduler(NotificationJobIntentService instance, NotificationScheduler notificationsHelper) {
    instance.notificationsHelper = notificationsHelper;
  }

  public static void setNotificationHelper(NotificationJobIntentService instance, NotificationHelper systemNotificationHelper) {
    instance.systemNotificationHelper = systemNotificationHelper;
  }
}
