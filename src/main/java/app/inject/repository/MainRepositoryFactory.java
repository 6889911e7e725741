package app.inject.repository;

import h.c.c;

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

/**
 * Builds a new MainRepository from seventeen providers; every get() call resolves each provider
 * and constructs a fresh instance, so any sharing or scoping has to come from the providers
 * themselves.
 */
public final class MainRepositoryFactory implements c<MainRepository> {
  public final j.a.a<f.s.a.a> application;

  public final j.a.a<ItineraryHolder> itineraryHolder;

  public final j.a.a<GalsatiaApiRequest> apiRequest;

  public final j.a.a<DatabaseManager> accountStore;

  public final j.a.a<GalsatiaDatabase> database;

  /**
   * Field names here follow the constructor slots, not the injected types, so the field called
   * clock holds a WeatherRepository provider; match by type and position when rewiring.
   */
  public final j.a.a<WeatherRepository> clock;

  public final j.a.a<ClientSyncService> dataRefreshScheduler;

  public final j.a.a<ItineraryObservables> itineraryObservables;

  public final j.a.a<OfflineMapPaths> tripStore;

  public final j.a.a<SettingsPrefManager> settingsPrefManager;

  public final j.a.a<DownloadTaskManager> referenceCache;

  public final j.a.a<FirebaseManager> firebaseManager;

  public final j.a.a<DownloadServiceStarter> notificationStore;

  public final j.a.a<CarouselRepository> syncFlags;

  public final j.a.a<Clock> userSession;

  public final j.a.a<NotificationScheduler> locationStore;

  public final j.a.a<DefaultSharedPreferencesManager> sharedPrefsManager;

  /**
   * Argument order must stay identical across the constructor, create, newInstance and the
   * MainRepository constructor, because several slots are distinguished only by position.
   */
  public MainRepositoryFactory(
      j.a.a<f.s.a.a> application,
      j.a.a<ItineraryHolder> itineraryHolder,
      j.a.a<GalsatiaApiRequest> apiRequest,
      j.a.a<DatabaseManager> accountStore,
      j.a.a<GalsatiaDatabase> database,
      j.a.a<WeatherRepository> clock,
      j.a.a<ClientSyncService> dataRefreshScheduler,
      j.a.a<ItineraryObservables> itineraryObservables,
      j.a.a<OfflineMapPaths> tripStore,
      j.a.a<SettingsPrefManager> settingsPrefManager,
      j.a.a<DownloadTaskManager> referenceCache,
      j.a.a<FirebaseManager> firebaseManager,
      j.a.a<DownloadServiceStarter> notificationStore,
      j.a.a<CarouselRepository> syncFlags,
      j.a.a<Clock> userSession,
      j.a.a<NotificationScheduler> locationStore,
      j.a.a<DefaultSharedPreferencesManager> sharedPrefsManager) {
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
   * Static entry point used by the component wiring; it stores the providers without resolving any
   * of them, so nothing is built until get() runs.
   */
  public static MainRepositoryFactory create(
      j.a.a<f.s.a.a> application,
      j.a.a<ItineraryHolder> itineraryHolder,
      j.a.a<GalsatiaApiRequest> apiRequest,
      j.a.a<DatabaseManager> accountStore,
      j.a.a<GalsatiaDatabase> database,
      j.a.a<WeatherRepository> clock,
      j.a.a<ClientSyncService> dataRefreshScheduler,
      j.a.a<ItineraryObservables> itineraryObservables,
      j.a.a<OfflineMapPaths> tripStore,
      j.a.a<SettingsPrefManager> settingsPrefManager,
      j.a.a<DownloadTaskManager> referenceCache,
      j.a.a<FirebaseManager> firebaseManager,
      j.a.a<DownloadServiceStarter> notificationStore,
      j.a.a<CarouselRepository> syncFlags,
      j.a.a<Clock> userSession,
      j.a.a<NotificationScheduler> locationStore,
      j.a.a<DefaultSharedPreferencesManager> sharedPrefsManager) {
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
   * Builds the repository from already resolved instances, bypassing the providers, which lets
   * callers that already hold the dependencies construct it directly.
   */
  public static MainRepository newInstance(
      f.s.a.a application,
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
   * Providers are resolved in declaration order on every call; a provider that fails or builds
   * eagerly will do so here, before MainRepository is constructed.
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
