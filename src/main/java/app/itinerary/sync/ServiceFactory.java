/*
 * Dagger factory for PoiSyncManager, built from a DownloadServiceStarter, a DownloadTaskManager
 * and a DatabaseManager; the providers are stored at construction, resolved on each get() and
 * handed to newInstance, so every call builds a new PoiSyncManager.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.inject.services.DownloadServiceStarter;

public final class ServiceFactory implements Factory<PoiSyncManager> {
  public final Provider<DownloadServiceStarter> sessionProvider;

  public final Provider<DownloadTaskManager> guideProvider;

  public final Provider<DatabaseManager> cacheProvider;

  public ServiceFactory(Provider<DownloadServiceStarter> sessionProvider,
      Provider<DownloadTaskManager> guideProvider, Provider<DatabaseManager> cacheProvider) {
    this.sessionProvider = sessionProvider;
    this.guideProvider = guideProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public PoiSyncManager get() {
    // Argument order DownloadServiceStarter, DownloadTaskManager, DatabaseManager follows the
    // PoiSyncManager constructor; ItineraryObservablesFactory also takes a PoiSyncManager
    // provider.
    return newInstance(sessionProvider.get(), guideProvider.get(), cacheProvider.get());
  }

  public static ServiceFactory create(Provider<DownloadServiceStarter> sessionProvider,
      Provider<DownloadTaskManager> guideProvider, Provider<DatabaseManager> cacheProvider) {
    return new ServiceFactory(sessionProvider, guideProvider, cacheProvider);
  }

  public static PoiSyncManager newInstance(DownloadServiceStarter session,
      DownloadTaskManager guide, DatabaseManager cache) {
    // Builds from ready instances, bypassing the providers.
    return new PoiSyncManager(session, guide, cache);
  }
}
