/*
 * Builds a VoucherRepository from three injected dependencies: a DatabaseManager, an
 * OfflineMapPaths and a FirebaseManager. The get method draws one value from each stored Provider
 * and hands them to the static provideAlarmScheduler. That method can also be called directly when
 * the values are already resolved. create is a static equivalent of the constructor.
 */
package app.buttons;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class AlarmSchedulerFactory implements Factory<VoucherRepository> {
  public final Provider<DatabaseManager> sessionStoreProvider;

  public final Provider<OfflineMapPaths> pushTokenStoreProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  public AlarmSchedulerFactory(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<FirebaseManager> firebaseManagerProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.pushTokenStoreProvider = pushTokenStoreProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
  }

  @Override
  public VoucherRepository get() {
    // Java evaluates arguments left to right, so the Providers are asked in constructor parameter
    // order. If one throws, later ones are never asked and no VoucherRepository is made.
    return provideAlarmScheduler(sessionStoreProvider.get(), pushTokenStoreProvider.get(), firebaseManagerProvider.get());
  }

  public static AlarmSchedulerFactory create(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<FirebaseManager> firebaseManagerProvider) {
    return new AlarmSchedulerFactory(sessionStoreProvider, pushTokenStoreProvider, firebaseManagerProvider);
  }

  /**
   * Every call constructs a new VoucherRepository.
   */
  public static VoucherRepository provideAlarmScheduler(DatabaseManager sessionStore, OfflineMapPaths pushTokenStore, FirebaseManager firebaseManager) {
    return new VoucherRepository(sessionStore, pushTokenStore, firebaseManager);
  }
}
