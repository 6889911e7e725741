/*
 * Produces MainRepository objects for Dagger from seventeen providers. The constructor and create
 * only store the providers, so nothing is built then. get pulls one value from every provider, in
 * field order, and hands them to newInstance, which passes them by position to the MainRepository
 * constructor. newInstance also serves callers that already hold the seventeen objects and want no
 * providers. The factory keeps no other state, and each get builds a new repository.
 */
package app.inject.repository;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.inject.services.DownloadServiceStarter;
import app.itinerary.sync.ClientSyncService;
import app.itinerary.sync.WeatherRepository;
import app.notification.di.NotificationScheduler;
import app.storage.files.OfflineMapPaths;
import app.ui.viewutils.CarouselRepository;
import app.util.Clock;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager;
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

public final class MainRepositoryFactory implements Factory<MainRepository> {
  /**
   * Supplies the LocalBroadcastManager, the first constructor argument; the field is named
   * application but its type is LocalBroadcastManager.
   */
  public final Provider<LocalBroadcastManager> application;

  public final Provider<ItineraryHolder> itineraryHolder;

  public final Provider<GalsatiaApiRequest> apiRequest;

  /**
   * accountStore gives the DatabaseManager and database gives the GalsatiaDatabase; the repository
   * receives both as separate arguments.
   */
  public final Provider<DatabaseManager> accountStore;

  public final Provider<GalsatiaDatabase> database;

  /**
   * Supplies a WeatherRepository despite the field name clock; the actual Clock comes from
   * userSession.
   */
  public final Provider<WeatherRepository> clock;

  /**
   * Supplies the ClientSyncService, which becomes the seventh argument.
   */
  public final Provider<ClientSyncService> dataRefreshScheduler;

  public final Provider<ItineraryObservables> itineraryObservables;

  public final Provider<OfflineMapPaths> tripStore;

  public final Provider<SettingsPrefManager> settingsPrefManager;

  /**
   * referenceCache supplies a DownloadTaskManager, the type that UserPreferencesFactory builds.
   */
  public final Provider<DownloadTaskManager> referenceCache;

  public final Provider<FirebaseManager> firebaseManager;

  /**
   * notificationStore supplies a DownloadServiceStarter, the type that TokenStoreFactory builds.
   */
  public final Provider<DownloadServiceStarter> notificationStore;

  public final Provider<CarouselRepository> syncFlags;

  public final Provider<Clock> userSession;

  /**
   * locationStore supplies the NotificationScheduler, the sixteenth argument.
   */
  public final Provider<NotificationScheduler> locationStore;

  public final Provider<DefaultSharedPreferencesManager> sharedPrefsManager;

  /**
   * Keeps the providers without calling them, so building the factory never creates any
   * dependency; a null provider shows up only when get runs.
   */
  public MainRepositoryFactory(
      Provider<LocalBroadcastManager> application,
      Provider<ItineraryHolder> itineraryHolder,
      Provider<GalsatiaApiRequest> apiRequest,
      Provider<DatabaseManager> accountStore,
      Provider<GalsatiaDatabase> database,
      Provider<WeatherRepository> clock,
      Provider<ClientSyncService> dataRefreshScheduler,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<OfflineMapPaths> tripStore,
      Provider<SettingsPrefManager> settingsPrefManager,
      Provider<DownloadTaskManager> referenceCache,
      Provider<FirebaseManager> firebaseManager,
      Provider<DownloadServiceStarter> notificationStore,
      Provider<CarouselRepository> syncFlags,
      Provider<Clock> userSession,
      Provider<NotificationScheduler> locationStore,
      Provider<DefaultSharedPreferencesManager> sharedPrefsManager) {
    this.application = application;
    this.itineraryHolder = itineraryHolder;
    this.apiRequest = apiRequest;
    this.accountStore = accountStore;
    this.database = database;
    this.clock = clock;
    this.dataRefreshScheduler = dataRefreshScheduler;
    this.itineraryObservables = itineraryObservables;
    this.tripStore = tripStore;
    this.settingsPrefManager = settingsPrefManager;
    this.referenceCache = referenceCache;
    this.firebaseManager = firebaseManager;
    this.notificationStore = notificationStore;
    this.syncFlags = syncFlags;
    this.userSession = userSession;
    this.locationStore = locationStore;
    this.sharedPrefsManager = sharedPrefsManager;
  }

  /**
   * Static entry point that does the same as calling the constructor with the same seventeen
   * providers.
   */
  public static MainRepositoryFactory create(
      Provider<LocalBroadcastManager> application,
      Provider<ItineraryHolder> itineraryHolder,
      Provider<GalsatiaApiRequest> apiRequest,
      Provider<DatabaseManager> accountStore,
      Provider<GalsatiaDatabase> database,
      Provider<WeatherRepository> clock,
      Provider<ClientSyncService> dataRefreshScheduler,
      Provider<ItineraryObservables> itineraryObservables,
      Provider<OfflineMapPaths> tripStore,
      Provider<SettingsPrefManager> settingsPrefManager,
      Provider<DownloadTaskManager> referenceCache,
      Provider<FirebaseManager> firebaseManager,
      Provider<DownloadServiceStarter> notificationStore,
      Provider<CarouselRepository> syncFlags,
      Provider<Clock> userSession,
      Provider<NotificationScheduler> locationStore,
      Provider<DefaultSharedPreferencesManager> sharedPrefsManager) {
    return new MainRepositoryFactory(
        application,
        itineraryHolder,
        apiRequest,
        accountStore,
        database,
        clock,
        dataRefreshScheduler,
        itineraryObservables,
        tripStore,
        settingsPrefManager,
        referenceCache,
        firebaseManager,
        notificationStore,
        syncFlags,
        userSession,
        locationStore,
        sharedPrefsManager);
  }

  /**
   * Arguments are forwarded by position, so this parameter order must stay the same as the
   * MainRepository constructor's parameter order.
   */
  public static MainRepository newInstance(
      LocalBroadcastManager application,
      ItineraryHolder itineraryHolder,
      GalsatiaApiRequest apiRequest,
      DatabaseManager accountStore,
      GalsatiaDatabase database,
      WeatherRepository clock,
      ClientSyncService dataRefreshScheduler,
      ItineraryObservables itineraryObservables,
      OfflineMapPaths tripStore,
      SettingsPrefManager settingsPrefManager,
      DownloadTaskManager referenceCache,
      FirebaseManager firebaseManager,
      DownloadServiceStarter notificationStore,
      CarouselRepository syncFlags,
      Clock userSession,
      NotificationScheduler locationStore,
      DefaultSharedPreferencesManager sharedPrefsManager) {
    return new MainRepository(
        application,
        itineraryHolder,
        apiRequest,
        accountStore,
        database,
        clock,
        dataRefreshScheduler,
        itineraryObservables,
        tripStore,
        settingsPrefManager,
        referenceCache,
        firebaseManager,
        notificationStore,
        syncFlags,
        userSession,
        locationStore,
        sharedPrefsManager);
  }

  /**
   * Calls every provider once per call, left to right in the listed order, so a provider that
   * throws stops the build before later providers run. Scoped providers may hand back the same
   * object across calls, while the repository itself is always new.
   */
  @Override
  public MainRepository get() {
    return newInstance(
        application.get(),
        itineraryHolder.get(),
        apiRequest.get(),
        accountStore.get(),
        database.get(),
        clock.get(),
        dataRefreshScheduler.get(),
        itineraryObservables.get(),
        tripStore.get(),
        settingsPrefManager.get(),
        referenceCache.get(),
        firebaseManager.get(),
        notificationStore.get(),
        syncFlags.get(),
        userSession.get(),
        locationStore.get(),
        sharedPrefsManager.get());
  }
}
