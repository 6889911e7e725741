/*
 * Fills five dependency fields of an InspirationWorker from outside it, with one static method per
 * field that does a single assignment. The methods share no state and each writes a different
 * field, so they can run in any order. Calling one again replaces the earlier value.
 */
package app.download.asset;

import okhttp3.OkHttpClient;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.itinerary.sync.InspirationObservables;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker;

public final class InspirationWorkerInjector {
  public static void injectAccountStore(InspirationWorker instance,
      DatabaseManager db) {
    instance.db = db;
  }

  public static void injectPrefs(InspirationWorker instance,
      DownloadTaskManager downloadTaskManager) {
    instance.downloadTaskManager = downloadTaskManager;
  }

  public static void injectTripStore(InspirationWorker instance,
      OfflineMapPaths fileUtils) {
    instance.fileUtils = fileUtils;
  }

  /**
   * Sets the inspirationRepo field to the given InspirationObservables; despite the method's name,
   * no clock is involved.
   */
  public static void injectClock(InspirationWorker instance,
      InspirationObservables inspirationRepo) {
    instance.inspirationRepo = inspirationRepo;
  }

  /**
   * The OkHttpClient is stored as given in okHttpClient, with no null check.
   */
  public static void injectScheduler(InspirationWorker instance,
      OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
