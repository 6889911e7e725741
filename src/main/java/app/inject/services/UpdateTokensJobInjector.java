/*
 * Fills two fields of an UpdateTokensJobIntentService: injectAccountStore stores the
 * DatabaseManager in db, and injectFirebaseManager stores the FirebaseManager. The two methods
 * write different fields, so they can run in either order.
 */
package app.inject.services;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class UpdateTokensJobInjector {
  public static void injectAccountStore(UpdateTokensJobIntentService instance,
      DatabaseManager db) {
    instance.db = db;
  }

  public static void injectFirebaseManager(UpdateTokensJobIntentService instance,
      FirebaseManager firebaseManager) {
    instance.firebaseManager = firebaseManager;
  }
}
