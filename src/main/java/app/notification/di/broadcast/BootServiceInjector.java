/*
 * Assigns a DatabaseManager and a NotificationScheduler into the db and notificationsHelper fields
 * of a BootJobIntentService. Each setter only writes its own field, so they can run in either
 * order.
 */
package app.notification.di.broadcast;

import app.database.DatabaseManager;
import app.notification.di.NotificationScheduler;

import galsatia.pgs.com.galsatia.features.notifications.broadcasts.BootJobIntentService;

public final class BootServiceInjector {

  public static void setStore(BootJobIntentService instance, DatabaseManager store) {
    instance.db = store;
  }

  public static void setScheduler(BootJobIntentService instance, NotificationScheduler notificationsHelper) {
    instance.notificationsHelper = notificationsHelper;
  }
}
