/*
 * Creates NotificationScheduler objects for Dagger from five providers: Context, DatabaseManager,
 * GalsatiaDatabase, AlarmManager and FirebaseManager. On each call, get() resolves all five in
 * that order and hands them to newInstance, which passes them by position to the
 * NotificationScheduler constructor. No instance is kept here, so every get() call constructs a
 * new scheduler.
 */
package app.notification.di;

import android.app.AlarmManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class AlarmSchedulerFactory implements Factory<NotificationScheduler> {
  public final Provider<Context> contextProvider;

  public final Provider<DatabaseManager> storeProvider;

  public final Provider<GalsatiaDatabase> databaseProvider;

  public final Provider<AlarmManager> alarmManagerProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  /**
   * Providers are stored as given and not resolved until get(), so a failing dependency only
   * surfaces when a scheduler is first requested.
   */
  public AlarmSchedulerFactory(Provider<Context> contextProvider,
      Provider<DatabaseManager> storeProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<AlarmManager> alarmManagerProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.databaseProvider = databaseProvider;
    this.alarmManagerProvider = alarmManagerProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
  }

  public static AlarmSchedulerFactory create(Provider<Context> contextProvider,
      Provider<DatabaseManager> storeProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<AlarmManager> alarmManagerProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    return new AlarmSchedulerFactory(contextProvider, storeProvider, databaseProvider, alarmManagerProvider, firebaseManagerProvider);
  }

  /**
   * Parameter order mirrors the NotificationScheduler constructor; store and database are separate
   * types, and both are passed through unchanged alongside the other three.
   */
  public static NotificationScheduler newInstance(Context context, DatabaseManager store,
      GalsatiaDatabase database, AlarmManager alarmManager, FirebaseManager firebase) {
    return new NotificationScheduler(context, store, database, alarmManager, firebase);
  }

  @Override
  public NotificationScheduler get() {
    return newInstance(contextProvider.get(), storeProvider.get(), databaseProvider.get(), alarmManagerProvider.get(), firebaseManagerProvider.get());
  }
}
