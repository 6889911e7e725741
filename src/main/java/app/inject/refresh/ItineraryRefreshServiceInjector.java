/*
 * Hands fourteen dependencies to an ItineraryRefreshService, with one static method per field and
 * each method doing one assignment of the argument as given. No method reads another's field or
 * any shared state, and each writes a distinct field, so they can be called in any order. Most
 * method names do not match the field they write, so go by the assignment.
 */
package app.inject.refresh;

import android.app.NotificationManager;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.inject.services.DownloadServiceStarter;
import app.inject.prefs.DownloadTaskManager;
import app.itinerary.sync.InspirationObservables;
import app.notification.di.NotificationHelper;
import app.notification.di.NotificationScheduler;
import app.ui.viewutils.CarouselRepository;
import app.util.Clock;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

public final class ItineraryRefreshServiceInjector {
  public static void injectAccountStore(ItineraryRefreshService instance,
      DatabaseManager db) {
    // DatabaseManager goes into db, which is separate from the GalsatiaDatabase that
    // injectDatabase stores.
    instance.db = db;
  }

  public static void injectPrefs(ItineraryRefreshService instance,
      DownloadTaskManager downloadTaskManager) {
    instance.downloadTaskManager = downloadTaskManager;
  }

  public static void injectFirebaseManager(ItineraryRefreshService instance,
      FirebaseManager firebaseManager) {
    instance.firebaseManager = firebaseManager;
  }

  /**
   * Sets inspirationObservables; the method is named for a clock, but it writes only this
   * observables object.
   */
  public static void injectClock(ItineraryRefreshService instance,
      InspirationObservables inspirationObservables) {
    instance.inspirationObservables = inspirationObservables;
  }

  public static void injectObservables(ItineraryRefreshService instance,
      ItineraryObservables itineraryObservables) {
    instance.itineraryObservables = itineraryObservables;
  }

  /**
   * Stores the PreferencesStore in lastLoggedHolder.
   */
  public static void injectScheduler(ItineraryRefreshService instance,
      PreferencesStore lastLoggedHolder) {
    instance.lastLoggedHolder = lastLoggedHolder;
  }

  public static void injectSettings(ItineraryRefreshService instance,
      CarouselRepository nestingUtils) {
    // The CarouselRepository is stored in nestingUtils.
    instance.nestingUtils = nestingUtils;
  }

  public static void injectNotificationManager(ItineraryRefreshService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  /**
   * The NotificationScheduler goes into downloadNotificationHelper. injectLocationSync below fills
   * systemNotificationHelper with a NotificationHelper, and the two are separate fields of
   * different types.
   */
  public static void injectLocationStore(ItineraryRefreshService instance,
      NotificationScheduler downloadNotificationHelper) {
    instance.downloadNotificationHelper = downloadNotificationHelper;
  }

  public static void injectReferenceHistoryService(
      ItineraryRefreshService instance,
      ReferenceHistoryService referenceHistoryService) {
    instance.referenceHistoryService = referenceHistoryService;
  }

  public static void injectTokenStore(ItineraryRefreshService instance,
      DownloadServiceStarter serviceStarter) {
    // The DownloadServiceStarter is stored in serviceStarter, despite the token-store name.
    instance.serviceStarter = serviceStarter;
  }

  public static void injectLocationSync(ItineraryRefreshService instance,
      NotificationHelper systemNotificationHelper) {
    instance.systemNotificationHelper = systemNotificationHelper;
  }

  /**
   * The Clock goes into timeProvider and is set by the method named injectSession.
   */
  public static void injectSession(ItineraryRefreshService instance,
      Clock timeProvider) {
    instance.timeProvider = timeProvider;
  }

  /**
   * galsatiaDatabase is a second database field, separate from the DatabaseManager that
   * injectAccountStore stores in db.
   */
  public static void injectDatabase(ItineraryRefreshService instance,
      GalsatiaDatabase galsatiaDatabase) {
    instance.galsatiaDatabase = galsatiaDatabase;
  }
}
