/*
 * Dagger factory for NotificationUpdater: get() takes a GalsatiaDatabase from the injected
 * provider and passes it to newInstance, so each call constructs a new NotificationUpdater.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

public final class DatabaseFactory implements Factory<NotificationUpdater> {
  public final Provider<GalsatiaDatabase> databaseProvider;

  public DatabaseFactory(Provider<GalsatiaDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public NotificationUpdater get() {
    // The provider is asked again on every call, so whether the database is shared depends on its
    // own binding.
    return newInstance(databaseProvider.get());
  }

  public static DatabaseFactory create(Provider<GalsatiaDatabase> databaseProvider) {
    return new DatabaseFactory(databaseProvider);
  }

  public static NotificationUpdater newInstance(GalsatiaDatabase database) {
    return new NotificationUpdater(database);
  }
}
