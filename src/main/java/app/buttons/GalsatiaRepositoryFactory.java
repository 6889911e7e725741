/*
 * Assembles a GalsatiaRepository from fifteen collaborators, among them a database, several
 * preference types, a FirebaseManager and two network API types. The factory holds each dependency
 * as a Provider, so nothing is resolved when the factory is built. Values are fetched only when
 * get runs, which resolves all fifteen and forwards them by position to the static
 * provideGalsatiaRepository. That method then calls the repository constructor. create offers a
 * static route to the same constructor.
 */
package app.buttons;

import android.content.SharedPreferences;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;
import app.util.AppInfo;
import app.util.Clock;
import app.ui.viewutils.CarouselRepository;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;

/**
 * Factory for GalsatiaRepository with fifteen dependencies. Many field names differ from their
 * types: pushTokenStoreProvider gives OfflineMapPaths, requestLoggerProvider an AppInfo,
 * syncSchedulerProvider a Clock, localeStoreProvider a CarouselRepository, and
 * sessionStoreProvider a DatabaseManager.
 */
public final class GalsatiaRepositoryFactory implements Factory<GalsatiaRepository> {
  public final Provider<DatabaseManager> sessionStoreProvider;

  /**
   * The fifteen parameter types all have distinct names. A swapped pair is therefore rejected at
   * compile time, unless one of the two types is assignable to the other.
   */
  public final Provider<GalsatiaDatabase> databaseProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  public final Provider<PreferencesStore> settingsStoreProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  public final Provider<SettingsPrefManager> settingsPrefManagerProvider;

  /**
   * Raw SharedPreferences travel alongside SettingsPrefManager and
   * DefaultSharedPreferencesManager, and all three reach the repository as separate arguments.
   */
  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManagerProvider;

  public final Provider<OfflineMapPaths> pushTokenStoreProvider;

  public final Provider<MessagingApi> messagingApiProvider;

  public final Provider<GalsatiaApiRequest> galsatiaApiRequestProvider;

  public final Provider<AppInfo> requestLoggerProvider;

  public final Provider<Clock> syncSchedulerProvider;

  public final Provider<ReferenceHistoryService> referenceHistoryServiceProvider;

  public final Provider<CarouselRepository> localeStoreProvider;

  /**
   * The fifteen parameters appear in the same order in the constructor, create, get and
   * provideGalsatiaRepository. Any change must be applied to all four so positions stay aligned.
   */
  public GalsatiaRepositoryFactory(Provider<DatabaseManager> sessionStoreProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<PreferencesStore> settingsStoreProvider, Provider<FirebaseManager> firebaseManagerProvider,
      Provider<SettingsPrefManager> settingsPrefManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManagerProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<MessagingApi> messagingApiProvider,
      Provider<GalsatiaApiRequest> galsatiaApiRequestProvider, Provider<AppInfo> requestLoggerProvider,
      Provider<Clock> syncSchedulerProvider,
      Provider<ReferenceHistoryService> referenceHistoryServiceProvider,
      Provider<CarouselRepository> localeStoreProvider) {
    // The Providers are stored as given, with no null check. A null Provider goes unnoticed until
    // get dereferences it and throws NullPointerException.
    this.sessionStoreProvider = sessionStoreProvider;
    this.databaseProvider = databaseProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
    this.settingsPrefManagerProvider = settingsPrefManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.defaultSharedPreferencesManagerProvider = defaultSharedPreferencesManagerProvider;
    this.pushTokenStoreProvider = pushTokenStoreProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.galsatiaApiRequestProvider = galsatiaApiRequestProvider;
    this.requestLoggerProvider = requestLoggerProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
    this.referenceHistoryServiceProvider = referenceHistoryServiceProvider;
    this.localeStoreProvider = localeStoreProvider;
  }

  /**
   * Each call asks every Provider again, so whether dependencies are fresh or shared depends on
   * how each Provider is bound. Each call also constructs a new GalsatiaRepository.
   */
  @Override
  public GalsatiaRepository get() {
    // Arguments are evaluated left to right, from sessionStoreProvider to localeStoreProvider. For
    // example, if the ninth, pushTokenStoreProvider, throws, the last six Providers are never
    // asked and no repository is built.
    return provideGalsatiaRepository(sessionStoreProvider.get(), databaseProvider.get(), itineraryHolderProvider.get(), settingsStoreProvider.get(), firebaseManagerProvider.get(), settingsPrefManagerProvider.get(), sharedPreferencesProvider.get(), defaultSharedPreferencesManagerProvider.get(), pushTokenStoreProvider.get(), messagingApiProvider.get(), galsatiaApiRequestProvider.get(), requestLoggerProvider.get(), syncSchedulerProvider.get(), referenceHistoryServiceProvider.get(), localeStoreProvider.get());
  }

  /**
   * This takes the same fifteen Providers as the constructor and returns a new factory on each
   * call; nothing is cached.
   */
  public static GalsatiaRepositoryFactory create(Provider<DatabaseManager> sessionStoreProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<PreferencesStore> settingsStoreProvider, Provider<FirebaseManager> firebaseManagerProvider,
      Provider<SettingsPrefManager> settingsPrefManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DefaultSharedPreferencesManager> defaultSharedPreferencesManagerProvider,
      Provider<OfflineMapPaths> pushTokenStoreProvider, Provider<MessagingApi> messagingApiProvider,
      Provider<GalsatiaApiRequest> galsatiaApiRequestProvider, Provider<AppInfo> requestLoggerProvider,
      Provider<Clock> syncSchedulerProvider,
      Provider<ReferenceHistoryService> referenceHistoryServiceProvider,
      Provider<CarouselRepository> localeStoreProvider) {
    // The argument list mirrors the parameter list one to one. Keep them in step when a dependency
    // is added or removed.
    return new GalsatiaRepositoryFactory(sessionStoreProvider, databaseProvider, itineraryHolderProvider, settingsStoreProvider, firebaseManagerProvider, settingsPrefManagerProvider, sharedPreferencesProvider, defaultSharedPreferencesManagerProvider, pushTokenStoreProvider, messagingApiProvider, galsatiaApiRequestProvider, requestLoggerProvider, syncSchedulerProvider, referenceHistoryServiceProvider, localeStoreProvider);
  }

  /**
   * Order must match the GalsatiaRepository constructor: database manager, database, holder,
   * preferences store, Firebase, settings managers, shared preferences, map paths, APIs, app info,
   * clock, history service, carousel repository.
   */
  public static GalsatiaRepository provideGalsatiaRepository(DatabaseManager sessionStore,
      GalsatiaDatabase database, ItineraryHolder itineraryHolder, PreferencesStore settingsStore,
      FirebaseManager firebaseManager, SettingsPrefManager settingsPrefManager,
      SharedPreferences sharedPreferences,
      DefaultSharedPreferencesManager defaultSharedPreferencesManager,
      OfflineMapPaths pushTokenStore, MessagingApi messagingApi, GalsatiaApiRequest galsatiaApiRequest,
      AppInfo requestLogger, Clock syncScheduler,
      ReferenceHistoryService referenceHistoryService, CarouselRepository localeStore) {
    // Unlike get, this takes already-resolved values, so a caller holding the dependencies can
    // build a repository without any Provider.
    return new GalsatiaRepository(sessionStore, database, itineraryHolder, settingsStore, firebaseManager, settingsPrefManager, sharedPreferences, defaultSharedPreferencesManager, pushTokenStore, messagingApi, galsatiaApiRequest, requestLogger, syncScheduler, referenceHistoryService, localeStore);
  }
}
