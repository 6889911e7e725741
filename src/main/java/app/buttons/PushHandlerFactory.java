/*
 * Builds an ActivityRepository from a DatabaseManager, an OfflineMapPaths, an ItineraryHolder and
 * a FirebaseManager. get resolves the four stored Providers and passes them to the static
 * providePushHandler, which calls the ActivityRepository constructor. The inputs match those of
 * AlarmSchedulerFactory, with the ItineraryHolder added in third place. create is a static
 * equivalent of the constructor.
 */
package app.buttons;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class PushHandlerFactory implements Factory<ActivityRepository> {
  public final Provider<DatabaseManager> sessionStoreProvider;

  public final Provider<OfflineMapPaths> pushTokenStoreProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  public PushHandlerFactory(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.pushTokenStoreProvider = pushTokenStoreProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
  }

  @Override
  public ActivityRepository get() {
    // Providers are asked in declaration order, once each per call, and every call yields a new
    // ActivityRepository.
    return providePushHandler(sessionStoreProvider.get(), pushTokenStoreProvider.get(), itineraryHolderProvider.get(), firebaseManagerProvider.get());
  }

  public static PushHandlerFactory create(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    return new PushHandlerFactory(sessionStoreProvider, pushTokenStoreProvider, itineraryHolderProvider, firebaseManagerProvider);
  }

  /**
   * This can be called directly when the four values are already resolved, without going through
   * any Provider.
   */
  public static ActivityRepository providePushHandler(DatabaseManager sessionStore, OfflineMapPaths pushTokenStore, ItineraryHolder itineraryHolder, FirebaseManager firebaseManager) {
    return new ActivityRepository(sessionStore, pushTokenStore, itineraryHolder, firebaseManager);
  }
}
