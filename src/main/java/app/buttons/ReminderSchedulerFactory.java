/*
 * Builds a DirectoryRepository from a DatabaseManager, an OfflineMapPaths and a FirebaseManager.
 * These are the same three inputs, in the same order, that AlarmSchedulerFactory passes to
 * VoucherRepository. get resolves each Provider and forwards the values to the static
 * provideReminderScheduler. create is a static equivalent of the constructor.
 */
package app.buttons;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class ReminderSchedulerFactory implements Factory<DirectoryRepository> {
  public final Provider<DatabaseManager> sessionStoreProvider;

  public final Provider<OfflineMapPaths> pushTokenStoreProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  public ReminderSchedulerFactory(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<FirebaseManager> firebaseManagerProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.pushTokenStoreProvider = pushTokenStoreProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
  }

  @Override
  public DirectoryRepository get() {
    // Each call resolves all three Providers again, left to right, and constructs a new
    // DirectoryRepository.
    return provideReminderScheduler(sessionStoreProvider.get(), pushTokenStoreProvider.get(), firebaseManagerProvider.get());
  }

  public static ReminderSchedulerFactory create(Provider<DatabaseManager> sessionStoreProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<FirebaseManager> firebaseManagerProvider) {
    return new ReminderSchedulerFactory(sessionStoreProvider, pushTokenStoreProvider, firebaseManagerProvider);
  }

  /**
   * This can be used without Providers when the three values are already at hand.
   */
  public static DirectoryRepository provideReminderScheduler(DatabaseManager sessionStore, OfflineMapPaths pushTokenStore, FirebaseManager firebaseManager) {
    return new DirectoryRepository(sessionStore, pushTokenStore, firebaseManager);
  }
}
