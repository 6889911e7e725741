/*
 * Dagger factory for JournalObservables, which needs a Context, a DatabaseManager, a
 * GalsatiaApiRequest, a FirebaseManager, OfflineMapPaths and an OkHttpClient. The six providers
 * are stored at construction and all resolved on every get(), which then delegates to newInstance,
 * so each call builds a new JournalObservables.
 */
package app.itinerary.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class NotificationHandlerFactory implements Factory<JournalObservables> {
  public final Provider<Context> contextProvider;

  public final Provider<DatabaseManager> cacheProvider;

  public final Provider<GalsatiaApiRequest> apiRequestProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  /**
   * Supplies the OfflineMapPaths, passed fifth.
   */
  public final Provider<OfflineMapPaths> settingsProvider;

  public final Provider<OkHttpClient> clientProvider;

  /**
   * Stores the providers only; no dependency is created until get().
   */
  public NotificationHandlerFactory(Provider<Context> contextProvider,
      Provider<DatabaseManager> cacheProvider, Provider<GalsatiaApiRequest> apiRequestProvider,
      Provider<FirebaseManager> firebaseManagerProvider, Provider<OfflineMapPaths> settingsProvider,
      Provider<OkHttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.apiRequestProvider = apiRequestProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
    this.settingsProvider = settingsProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public JournalObservables get() {
    // Resolves the providers in constructor order; the six types are distinct, so a swapped
    // argument fails to compile.
    return newInstance(contextProvider.get(), cacheProvider.get(), apiRequestProvider.get(), firebaseManagerProvider.get(), settingsProvider.get(), clientProvider.get());
  }

  public static NotificationHandlerFactory create(Provider<Context> contextProvider,
      Provider<DatabaseManager> cacheProvider, Provider<GalsatiaApiRequest> apiRequestProvider,
      Provider<FirebaseManager> firebaseManagerProvider, Provider<OfflineMapPaths> settingsProvider,
      Provider<OkHttpClient> clientProvider) {
    // Static alternative to the constructor with identical parameters.
    return new NotificationHandlerFactory(contextProvider, cacheProvider, apiRequestProvider, firebaseManagerProvider, settingsProvider, clientProvider);
  }

  public static JournalObservables newInstance(Context context, DatabaseManager cache,
      GalsatiaApiRequest apiRequest, FirebaseManager firebaseManager, OfflineMapPaths settings,
      OkHttpClient client) {
    // Builds from ready instances; get() routes through here so both paths construct
    // JournalObservables identically.
    return new JournalObservables(context, cache, apiRequest, firebaseManager, settings, client);
  }
}
