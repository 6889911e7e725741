/*
 * Produces FirebaseManager objects for Dagger from six providers: SharedPreferences,
 * DatabaseManager, GalsatiaDatabase, DeviceRegistrationApi, Context and ItineraryHolder. The
 * constructor and create only store the providers. On each call, get() resolves all six in
 * declaration order and passes them to newInstance, which forwards them unchanged to the
 * FirebaseManager constructor. Because nothing is cached here, each get() builds a new manager.
 */
package app.notification.di.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

/**
 * Dagger factory for FirebaseManager; it needs both DatabaseManager and GalsatiaDatabase, so both
 * bindings must exist in the graph.
 */
public final class FirebaseManagerFactory implements Factory<FirebaseManager> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<DatabaseManager> storeProvider;

  public final Provider<GalsatiaDatabase> databaseProvider;

  public final Provider<DeviceRegistrationApi> apiProvider;

  public final Provider<Context> contextProvider;

  public final Provider<ItineraryHolder> holderProvider;

  /**
   * No provider is called or checked here; a failure in any of the six dependencies only appears
   * once get() runs.
   */
  public FirebaseManagerFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<DatabaseManager> storeProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<DeviceRegistrationApi> apiProvider, Provider<Context> contextProvider,
      Provider<ItineraryHolder> holderProvider) {
    this.preferencesProvider = preferencesProvider;
    this.storeProvider = storeProvider;
    this.databaseProvider = databaseProvider;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
    this.holderProvider = holderProvider;
  }

  public static FirebaseManagerFactory create(Provider<SharedPreferences> preferencesProvider,
      Provider<DatabaseManager> storeProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<DeviceRegistrationApi> apiProvider, Provider<Context> contextProvider,
      Provider<ItineraryHolder> holderProvider) {
    return new FirebaseManagerFactory(preferencesProvider, storeProvider, databaseProvider, apiProvider, contextProvider, holderProvider);
  }

  /**
   * Arguments are positional and must follow the FirebaseManager constructor order; swapping two
   * of different types fails to compile, but the sequence is still fixed by that constructor.
   */
  public static FirebaseManager newInstance(SharedPreferences preferences, DatabaseManager store,
      GalsatiaDatabase database, DeviceRegistrationApi api, Context context,
      ItineraryHolder holder) {
    return new FirebaseManager(preferences, store, database, api, context, holder);
  }

  @Override
  public FirebaseManager get() {
    // Each provider is read exactly once per call, in field order, before the manager is
    // constructed.
    return newInstance(preferencesProvider.get(), storeProvider.get(), databaseProvider.get(), apiProvider.get(), contextProvider.get(), holderProvider.get());
  }
}
