/*
 * Builds an ItineraryHolder from SharedPreferences, a DownloadTaskManager and a DatabaseManager.
 * get resolves the three stored Providers in field order and hands them to the static
 * provideItineraryHolder, which calls the ItineraryHolder constructor. create is a static
 * equivalent of the constructor.
 */
package app.cache.itinerary;

import android.content.SharedPreferences;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;

public final class ItineraryHolderFactory implements Factory<ItineraryHolder> {
  public final Provider<SharedPreferences> itineraryStoreProvider;

  public final Provider<DownloadTaskManager> sessionStoreProvider;

  public final Provider<DatabaseManager> settingsStoreProvider;

  public ItineraryHolderFactory(Provider<SharedPreferences> itineraryStoreProvider, Provider<DownloadTaskManager> sessionStoreProvider, Provider<DatabaseManager> settingsStoreProvider) {
    this.itineraryStoreProvider = itineraryStoreProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public ItineraryHolder get() {
    // Every call produces a new ItineraryHolder.
    return provideItineraryHolder(itineraryStoreProvider.get(), sessionStoreProvider.get(), settingsStoreProvider.get());
  }

  public static ItineraryHolderFactory create(Provider<SharedPreferences> itineraryStoreProvider,
      Provider<DownloadTaskManager> sessionStoreProvider, Provider<DatabaseManager> settingsStoreProvider) {
    return new ItineraryHolderFactory(itineraryStoreProvider, sessionStoreProvider, settingsStoreProvider);
  }

  /**
   * Parameter order matches the ItineraryHolder constructor: SharedPreferences, then
   * DownloadTaskManager, then DatabaseManager. Because the three types differ, a misordering is
   * caught at compile time unless one type is assignable to another.
   */
  public static ItineraryHolder provideItineraryHolder(SharedPreferences itineraryStore, DownloadTaskManager sessionStore, DatabaseManager settingsStore) {
    return new ItineraryHolder(itineraryStore, sessionStore, settingsStore);
  }
}
