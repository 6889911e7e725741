/*
 * Dagger factory that assembles an ItineraryObservables from twenty-five injected dependencies.
 * The constructor, or the equivalent create, only stores one Provider per dependency; get() then
 * resolves every provider in a fixed order and hands the results to newItineraryObservables, which
 * passes them unchanged to the ItineraryObservables constructor. Each get() therefore builds a new
 * ItineraryObservables and asks every provider again, so whether a dependency is shared between
 * builds is decided by that dependency's own binding, not here. NotificationUpdater,
 * PoiSyncManager and Clock, three of the inputs, also have factories of their own:
 * DatabaseFactory, ServiceFactory and SimpleFactory.
 */
package app.itinerary.sync;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import app.buttons.ActivityRepository;
import app.buttons.DirectoryRepository;
import app.buttons.VoucherRepository;
import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.inject.services.DownloadServiceStarter;
import app.notification.di.NotificationScheduler;
import app.storage.files.OfflineMapPaths;
import app.util.Clock;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

public final class ItineraryObservablesFactory implements Factory<ItineraryObservables> {
  /**
   * Supplies the DownloadServiceStarter, resolved first in get() and passed as the first
   * constructor argument.
   */
  public final Provider<DownloadServiceStarter> itineraryRepositoryProvider;

  /**
   * Supplies the NotificationScheduler, second argument.
   */
  public final Provider<NotificationScheduler> settingsProvider;

  /**
   * Supplies the InspirationObservables, third argument; resolving it is part of every get() call
   * here.
   */
  public final Provider<InspirationObservables> reminderProvider;

  public final Provider<FlightSync> trackerProvider;

  public final Provider<ClientSyncService> routeProvider;

  public final Provider<DailyRepository> stopProvider;

  public final Provider<DocumentSync> dayProvider;

  public final Provider<AssetRepository> sectionProvider;

  /**
   * Supplies the PoiSyncManager; ServiceFactory in this package is a Factory for that type, itself
   * needing DownloadServiceStarter, DownloadTaskManager and DatabaseManager.
   */
  public final Provider<PoiSyncManager> guideProvider;

  /**
   * Supplies the NotificationUpdater, tenth argument; DatabaseFactory is a Factory for that type
   * and builds it from a GalsatiaDatabase.
   */
  public final Provider<NotificationUpdater> mediaProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  public final Provider<DownloadTaskManager> eventProvider;

  /**
   * Supplies the DatabaseManager, thirteenth argument, immediately followed by the
   * GalsatiaDatabase from databaseProvider.
   */
  public final Provider<DatabaseManager> cacheProvider;

  /**
   * Supplies the GalsatiaDatabase, fourteenth argument; DatabaseFactory builds its
   * NotificationUpdater from the same type.
   */
  public final Provider<GalsatiaDatabase> databaseProvider;

  /**
   * Supplies the GalsatiaApiRequest, fifteenth argument.
   */
  public final Provider<GalsatiaApiRequest> apiRequestProvider;

  /**
   * Supplies the OkHttpClient, sixteenth argument.
   */
  public final Provider<OkHttpClient> clientProvider;

  /**
   * Supplies the OfflineMapPaths, seventeenth argument.
   */
  public final Provider<OfflineMapPaths> clockProvider;

  public final Provider<DirectoryRepository> dataSourceProvider;

  public final Provider<VoucherRepository> syncProvider;

  public final Provider<ActivityRepository> downloaderProvider;

  public final Provider<PreferencesStore> distanceProvider;

  public final Provider<ReferenceHistoryService> referenceHistoryProvider;

  /**
   * Supplies the SharedPreferences, twenty-third argument.
   */
  public final Provider<SharedPreferences> preferencesProvider;

  /**
   * Supplies the Context, twenty-fourth argument.
   */
  public final Provider<Context> appContextProvider;

  /**
   * Supplies the Clock, passed last; SimpleFactory builds a new Clock on each call.
   */
  public final Provider<Clock> unitProvider;

  /**
   * Only stores the providers; nothing is resolved until get(), so constructing the factory
   * creates no dependency and cannot fail on one.
   */
  public ItineraryObservablesFactory(Provider<DownloadServiceStarter> itineraryRepositoryProvider,
      Provider<NotificationScheduler> settingsProvider, Provider<InspirationObservables> reminderProvider,
      Provider<FlightSync> trackerProvider, Provider<ClientSyncService> routeProvider,
      Provider<DailyRepository> stopProvider, Provider<DocumentSync> dayProvider,
      Provider<AssetRepository> sectionProvider, Provider<PoiSyncManager> guideProvider,
      Provider<NotificationUpdater> mediaProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<DownloadTaskManager> eventProvider, Provider<DatabaseManager> cacheProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<GalsatiaApiRequest> apiRequestProvider,
      Provider<OkHttpClient> clientProvider, Provider<OfflineMapPaths> clockProvider,
      Provider<DirectoryRepository> dataSourceProvider, Provider<VoucherRepository> syncProvider,
      Provider<ActivityRepository> downloaderProvider, Provider<PreferencesStore> distanceProvider,
      Provider<ReferenceHistoryService> referenceHistoryProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<Context> appContextProvider,
      Provider<Clock> unitProvider) {
    this.itineraryRepositoryProvider = itineraryRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.reminderProvider = reminderProvider;
    this.trackerProvider = trackerProvider;
    this.routeProvider = routeProvider;
    this.stopProvider = stopProvider;
    this.dayProvider = dayProvider;
    this.sectionProvider = sectionProvider;
    this.guideProvider = guideProvider;
    this.mediaProvider = mediaProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.eventProvider = eventProvider;
    this.cacheProvider = cacheProvider;
    this.databaseProvider = databaseProvider;
    this.apiRequestProvider = apiRequestProvider;
    this.clientProvider = clientProvider;
    this.clockProvider = clockProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.syncProvider = syncProvider;
    this.downloaderProvider = downloaderProvider;
    this.distanceProvider = distanceProvider;
    this.referenceHistoryProvider = referenceHistoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.appContextProvider = appContextProvider;
    this.unitProvider = unitProvider;
  }

  @Override
  public ItineraryObservables get() {
    // Resolves all twenty-five providers left to right on each call, then constructs; if any
    // provider throws, no ItineraryObservables is built and later providers are not asked. Every
    // parameter type is distinct, so an argument moved to the wrong position fails to compile
    // instead of wiring the wrong dependency.
    return newItineraryObservables(itineraryRepositoryProvider.get(), settingsProvider.get(), reminderProvider.get(), trackerProvider.get(), routeProvider.get(), stopProvider.get(), dayProvider.get(), sectionProvider.get(), guideProvider.get(), mediaProvider.get(), itineraryHolderProvider.get(), eventProvider.get(), cacheProvider.get(), databaseProvider.get(), apiRequestProvider.get(), clientProvider.get(), clockProvider.get(), dataSourceProvider.get(), syncProvider.get(), downloaderProvider.get(), distanceProvider.get(), referenceHistoryProvider.get(), preferencesProvider.get(), appContextProvider.get(), unitProvider.get());
  }

  public static ItineraryObservablesFactory create(
      Provider<DownloadServiceStarter> itineraryRepositoryProvider,
      Provider<NotificationScheduler> settingsProvider, Provider<InspirationObservables> reminderProvider,
      Provider<FlightSync> trackerProvider, Provider<ClientSyncService> routeProvider,
      Provider<DailyRepository> stopProvider, Provider<DocumentSync> dayProvider,
      Provider<AssetRepository> sectionProvider, Provider<PoiSyncManager> guideProvider,
      Provider<NotificationUpdater> mediaProvider, Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<DownloadTaskManager> eventProvider, Provider<DatabaseManager> cacheProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<GalsatiaApiRequest> apiRequestProvider,
      Provider<OkHttpClient> clientProvider, Provider<OfflineMapPaths> clockProvider,
      Provider<DirectoryRepository> dataSourceProvider, Provider<VoucherRepository> syncProvider,
      Provider<ActivityRepository> downloaderProvider, Provider<PreferencesStore> distanceProvider,
      Provider<ReferenceHistoryService> referenceHistoryProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<Context> appContextProvider,
      Provider<Clock> unitProvider) {
    // Static entry point equivalent to the constructor, taking the providers in the same order.
    return new ItineraryObservablesFactory(itineraryRepositoryProvider, settingsProvider, reminderProvider, trackerProvider, routeProvider, stopProvider, dayProvider, sectionProvider, guideProvider, mediaProvider, itineraryHolderProvider, eventProvider, cacheProvider, databaseProvider, apiRequestProvider, clientProvider, clockProvider, dataSourceProvider, syncProvider, downloaderProvider, distanceProvider, referenceHistoryProvider, preferencesProvider, appContextProvider, unitProvider);
  }

  public static ItineraryObservables newItineraryObservables(
      DownloadServiceStarter itineraryRepository, NotificationScheduler settings,
      InspirationObservables reminder, FlightSync tracker, ClientSyncService route,
      DailyRepository stop, DocumentSync day, AssetRepository section, PoiSyncManager guide,
      NotificationUpdater media, ItineraryHolder itineraryHolder, DownloadTaskManager event,
      DatabaseManager cache, GalsatiaDatabase database, GalsatiaApiRequest apiRequest,
      OkHttpClient client, OfflineMapPaths clock, DirectoryRepository dataSource,
      VoucherRepository sync, ActivityRepository downloader, PreferencesStore distance,
      ReferenceHistoryService referenceHistory, SharedPreferences preferences, Context appContext,
      Clock unit) {
    // Builds from ready instances without any provider; get() routes through here, so both paths
    // construct ItineraryObservables the same way and a constructor change needs matching only
    // here and in the signatures.
    return new ItineraryObservables(itineraryRepository, settings, reminder, tracker, route, stop, day, section, guide, media, itineraryHolder, event, cache, database, apiRequest, client, clock, dataSource, sync, downloader, distance, referenceHistory, preferences, appContext, unit);
  }
}
