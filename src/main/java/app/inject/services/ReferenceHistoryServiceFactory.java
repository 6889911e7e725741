/*
 * Builds ReferenceHistoryService objects for Dagger from four providers. The constructor and
 * create only store the providers. get reads each provider once and passes the values, in order,
 * to newInstance, which calls the service constructor, so each get yields a new service.
 */
package app.inject.services;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class ReferenceHistoryServiceFactory
    implements Factory<ReferenceHistoryService> {
  /**
   * clockProvider supplies a DatabaseManager, not a clock, and its value is the first argument the
   * service constructor receives.
   */
  public final Provider<DatabaseManager> clockProvider;

  public final Provider<SharedPreferences> sharedPreferences;

  public final Provider<GalsatiaApiRequest> apiRequest;

  public final Provider<FirebaseManager> firebaseManager;

  public ReferenceHistoryServiceFactory(
      Provider<DatabaseManager> clockProvider,
      Provider<SharedPreferences> sharedPreferences,
      Provider<GalsatiaApiRequest> apiRequest,
      Provider<FirebaseManager> firebaseManager) {
    this.clockProvider = clockProvider;
    this.sharedPreferences = sharedPreferences;
    this.apiRequest = apiRequest;
    this.firebaseManager = firebaseManager;
  }

  public static ReferenceHistoryServiceFactory create(
      Provider<DatabaseManager> clockProvider,
      Provider<SharedPreferences> sharedPreferences,
      Provider<GalsatiaApiRequest> apiRequest,
      Provider<FirebaseManager> firebaseManager) {
    return new ReferenceHistoryServiceFactory(
        clockProvider, sharedPreferences, apiRequest, firebaseManager);
  }

  /**
   * The four values go to the ReferenceHistoryService constructor by position, so this order must
   * follow that constructor's parameter order.
   */
  public static ReferenceHistoryService newInstance(
      DatabaseManager clockProvider,
      SharedPreferences sharedPreferences,
      GalsatiaApiRequest apiRequest,
      FirebaseManager firebaseManager) {
    return new ReferenceHistoryService(
        clockProvider, sharedPreferences, apiRequest, firebaseManager);
  }

  /**
   * Providers are asked left to right; if one throws, the later ones are never called and no
   * service is made.
   */
  @Override
  public ReferenceHistoryService get() {
    return newInstance(
        clockProvider.get(),
        sharedPreferences.get(),
        apiRequest.get(),
        firebaseManager.get());
  }
}
