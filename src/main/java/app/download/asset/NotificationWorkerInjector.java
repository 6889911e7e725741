/*
 * Assigns seven collaborators of an AssetDownloadService, with each static method writing exactly
 * one of its fields with the value passed in. Every method targets a different field, so the order
 * of calls does not matter, and a repeated call overwrites the value stored before.
 */
package app.download.asset;

import android.app.NotificationManager;

import okhttp3.OkHttpClient;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.itinerary.sync.AssetRepository;
import app.notification.di.NotificationHelper;
import app.storage.files.OfflineMapPaths;

public final class NotificationWorkerInjector {
  public static void injectEventBus(AssetDownloadService instance,
      AssetRepository assetsObservables) {
    instance.assetsObservables = assetsObservables;
  }

  public static void injectAccountStore(AssetDownloadService instance,
      DatabaseManager appDatabase) {
    // The DatabaseManager parameter is named appDatabase, but it is stored in the field db.
    instance.db = appDatabase;
  }

  public static void injectPrefs(AssetDownloadService instance,
      DownloadTaskManager downloadTaskManager) {
    instance.downloadTaskManager = downloadTaskManager;
  }

  public static void injectTripStore(AssetDownloadService instance,
      OfflineMapPaths internalFileUtils) {
    // The OfflineMapPaths object goes into internalFileUtils.
    instance.internalFileUtils = internalFileUtils;
  }

  public static void injectNotificationManager(AssetDownloadService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void injectScheduler(AssetDownloadService instance,
      OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  /**
   * Stores a NotificationHelper in systemNotificationHelper, whatever the method name suggests.
   */
  public static void injectLocationStore(AssetDownloadService instance,
      NotificationHelper systemNotificationHelper) {
    instance.systemNotificationHelper = systemNotificationHelper;
  }
}
