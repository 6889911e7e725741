/*
 * Produces an ItineraryLogger from seven Providers kept as fields. Nothing is resolved until get
 * runs. get then resolves each Provider in turn and passes the values to the static
 * provideItineraryExporter, which calls the ItineraryLogger constructor with them in the same
 * order. create is a static equivalent of the constructor.
 */
package app.buttons;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.itinerary.sync.InspirationObservables;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

/**
 * Factory for ItineraryLogger. It draws on preferences, the itinerary holder, the LocalBroadcastManager
 * dependency, database access and both observable sources.
 */
public final class ItineraryExporterFactory implements Factory<ItineraryLogger> {
  public final Provider<PreferencesStore> settingsStoreProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  /**
   * Type LocalBroadcastManager is used as it stands; the factory only passes it through to ItineraryLogger.
   */
  public final Provider<LocalBroadcastManager> searchHistoryProvider;

  public final Provider<DatabaseManager> sessionStoreProvider;

  public final Provider<GalsatiaDatabase> databaseProvider;

  public final Provider<ItineraryObservables> itineraryObservablesProvider;

  /**
   * This is the seventh and last argument, right after itineraryObservablesProvider. Keep the two
   * observable Providers in this relative order in the constructor, create, get and
   * provideItineraryExporter.
   */
  public final Provider<InspirationObservables> itineraryCacheProvider;

  /**
   * The Providers are stored without being resolved or checked, so a null one fails only later,
   * inside get.
   */
  public ItineraryExporterFactory(Provider<PreferencesStore> settingsStoreProvider,
      Provider<ItineraryHolder> itineraryHolderProvider, Provider<LocalBroadcastManager> searchHistoryProvider,
      Provider<DatabaseManager> sessionStoreProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<ItineraryObservables> itineraryObservablesProvider,
      Provider<InspirationObservables> itineraryCacheProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.searchHistoryProvider = searchHistoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.databaseProvider = databaseProvider;
    this.itineraryObservablesProvider = itineraryObservablesProvider;
    this.itineraryCacheProvider = itineraryCacheProvider;
  }

  @Override
  public ItineraryLogger get() {
    // Providers run left to right in field order, once each per call. If itineraryHolderProvider,
    // the second, throws, the remaining five are never asked.
    return provideItineraryExporter(settingsStoreProvider.get(), itineraryHolderProvider.get(), searchHistoryProvider.get(), sessionStoreProvider.get(), databaseProvider.get(), itineraryObservablesProvider.get(), itineraryCacheProvider.get());
  }

  public static ItineraryExporterFactory create(Provider<PreferencesStore> settingsStoreProvider,
      Provider<ItineraryHolder> itineraryHolderProvider, Provider<LocalBroadcastManager> searchHistoryProvider,
      Provider<DatabaseManager> sessionStoreProvider, Provider<GalsatiaDatabase> databaseProvider,
      Provider<ItineraryObservables> itineraryObservablesProvider,
      Provider<InspirationObservables> itineraryCacheProvider) {
    return new ItineraryExporterFactory(settingsStoreProvider, itineraryHolderProvider, searchHistoryProvider, sessionStoreProvider, databaseProvider, itineraryObservablesProvider, itineraryCacheProvider);
  }

  /**
   * Returns a new ItineraryLogger on each call. A caller already holding the seven values can use
   * it directly, bypassing Providers.
   */
  public static ItineraryLogger provideItineraryExporter(PreferencesStore settingsStore,
      ItineraryHolder itineraryHolder, LocalBroadcastManager searchHistory,
      DatabaseManager sessionStore, GalsatiaDatabase database,
      ItineraryObservables itineraryObservables, InspirationObservables itineraryCache) {
    return new ItineraryLogger(settingsStore, itineraryHolder, searchHistory, sessionStore, database, itineraryObservables, itineraryCache);
  }
}
