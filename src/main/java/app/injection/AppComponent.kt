/*
 * Assembles the app's object graph by hand and hands each piece to the Android classes that need
 * it. Shared objects are lazy properties, so each is built once per component on first read, and
 * building one first builds the values it depends on. View models are not shared: each injection
 * gets a fresh factory that builds its view model on first use. Android classes reach the graph
 * through one dispatching injector made from the injectors map. The application receives that
 * injector in inject, activities receive it so their fragments can be injected, and each class's
 * map entry then sets its own fields.
 */
package app.injection

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import app.activity.inject.BaseActivityInjector
import app.buttons.GalsatiaRepositoryFactory
import app.buttons.ItineraryExporterFactory
import app.buttons.LoginManagerFactory
import app.buttons.PushHandlerFactory
import app.buttons.ReminderSchedulerFactory
import app.cache.itinerary.ItineraryHolderFactory
import app.cache.itinerary.SessionStoreFactory
import app.cache.itinerary.SettingsStoreFactory
import app.daily.adapter.DailyActivityInjector
import app.daily.adapter.DailyFragmentInjector
import app.daily.factory.DailyActivitiesListViewModelFactory
import app.daily.factory.DailyActivityDetailsViewModelFactory
import app.daily.service.inject.DailyActivitiesDownloadServiceInjector
import app.daily.view.inject.DailyActivitiesFragmentInjector
import app.daily.view.inject.DailyActivitiesListActivityInjector
import app.daily.view.inject.DailyActivityDetailsActivityInjector
import app.di.setters.MainApplication
import app.di.setters.ServiceInjector
import app.directories.viewmodel.DirectoryDetailsViewModelFactory
import app.directories.viewmodel.DirectoryListViewModelFactory
import app.directories.viewmodel.DirectoryViewModelFactory
import app.directory.service.inject.DirectoryDownloadServiceInjector
import app.directory.view.inject.DirectoryDetailsActivityInjector
import app.directory.view.inject.DirectoryFragmentInjector
import app.directory.view.inject.DirectoryListActivityInjector
import app.directory.view.inject.DirectorySearchActivityInjector
import app.dnd.factory.DoNotDisturbViewModelFactory
import app.dnd.view.injection.DoNotDisturbActivityInjector
import app.download.asset.AssetDownloadService
import app.download.asset.AssetDownloader
import app.download.asset.InspirationWorkerInjector
import app.download.asset.NotificationWorkerInjector
import app.download.asset.SyncWorkerInjector
import app.features.base.AddOrEditJournalActivityInjector
import app.features.base.JournalActivityInjector
import app.features.list.FeaturesActivityInjector
import app.features.list.FeaturesViewModel_Factory
import app.flights.details.injection.FlightDetailsActivityInjector
import app.flights.details.injection.FlightDetailsFragmentInjector
import app.flights.fragment.FlightsActivityInjector
import app.flights.worker.injection.FlightsAssetsDownloadWorkerInjector
import app.flights.worker.injection.FlightsRefreshServiceInjector
import app.gallery.factory.GalleryViewModelFactory
import app.gallery.view.injection.GalleryActivityInjector
import app.gallery.view.injection.GalleryGridActivityInjector
import app.home.injection.CarouselFragmentInjector
import app.home.injection.MainActivityInjector
import app.home.injection.MainViewModelFactory
import app.hotel.model.HotelInfoActivityInjector
import app.hotel.model.HotelInfoViewModel_Factory
import app.inject.prefs.DownloadTaskManager
import app.inject.prefs.UserPreferencesFactory
import app.inject.refresh.ItineraryRefreshServiceInjector
import app.inject.repository.MainRepositoryFactory
import app.inject.services.ReferenceHistoryServiceFactory
import app.inject.services.RemoveTokensJobInjector
import app.inject.services.TokenStoreFactory
import app.inject.services.UpdateTokensJobInjector
import app.injection.itinerary.ItineraryHelper_MembersInjector
import app.injection.settings.SettingsActivityInjector
import app.injection.start.StartActivityInjector
import app.injection.start.StartViewModel_Factory
import app.injection.summary.SummaryActivityInjector
import app.injection.summary.SummaryViewModel_Factory
import app.injection.trips.SavedTripsActivityInjector
import app.injection.trips.SavedTripsViewModel_Factory
import app.injection.weather.WeatherViewModel_Factory
import app.injection.weather.service.WeatherService_MembersInjector
import app.injection.weather.view.WeatherActivity_MembersInjector
import app.injection.weather.view.WeatherItemActivity_MembersInjector
import app.inspirations.di.activity.InspirationsActivityInjector
import app.inspirations.di.fragment.InspirationsFragmentInjector
import app.inspirations.di.fragment.OverlayFragmentInjector
import app.inspirations.di.fragment.OverlayInnerFragment
import app.itinerary.sync.HolderProvider_Factory
import app.itinerary.sync.ItineraryLoader_Factory
import app.itinerary.sync.ItineraryObservablesFactory
import app.itinerary.sync.ItineraryRepository_Factory
import app.itinerary.sync.ItineraryViewModel_Factory
import app.itinerary.sync.NotificationHandlerFactory
import app.itinerary.sync.RequestHelper_Factory
import app.itinerary.sync.ServiceFactory
import app.itinerary.sync.TripService_Factory
import app.journal.viewmodel.JournalViewModel_Factory
import app.journals.camera.di.CameraListenerFragmentInjector
import app.journals.fragment.di.JournalsFragmentInjector
import app.journals.service.di.SyncJournalServiceInjector
import app.login.di.LoginActivityInjector
import app.login.di.LoginViewModelFactory
import app.map.adapter.MapActivityInjector
import app.map.poi.PoiListActivityInjector
import app.map.poi.PoiViewModelFactory
import app.maps.di.MapViewModelFactory
import app.maps.download.OfflineMapsDownloadServiceInjector
import app.messages.di.MessagesActivityInjector
import app.messages.di.MessagesViewModelFactory
import app.messages.threads.MessagingThreadsActivityInjector
import app.notification.di.AlarmSchedulerFactory
import app.notification.di.NotificationHelperFactory
import app.notification.di.broadcast.BootServiceInjector
import app.notification.di.broadcast.NotificationServiceInjector
import app.notification.di.fcm.FirebaseManagerFactory
import app.notification.di.fcm.MyFcmListenerServiceInjector
import app.settings.SettingsViewModelFactory
import app.settings.di.prefs.DefaultSharedPreferencesManagerFactory
import app.settings.di.prefs.SettingsPrefManagerFactory
import app.storage.files.TextFactory
import app.ui.viewutils.RepositoryFactory
import app.util.ObjectFactory
import app.util.SimpleFactory
import app.util.SingletonFactory
import app.util.ViewModelFactory
import app.vouchers.factory.VoucherDetailsViewModelFactory
import app.vouchers.factory.VouchersListViewModelFactory
import app.vouchers.service.injection.VouchersDownloadServiceInjector
import app.vouchers.view.injection.VoucherDetailsActivityInjector
import app.vouchers.view.injection.VoucherFragmentInjector
import app.vouchers.view.injection.VouchersListActivityInjector
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication_MembersInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.support.DaggerAppCompatActivity_MembersInjector
import dagger.android.support.DaggerFragment
import dagger.android.support.DaggerFragment_MembersInjector
import dagger.internal.DoubleCheck
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity
import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityImageFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityTextFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityVideoFragment
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectorySearchActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherImageFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherTextFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherVideoFragment
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.PdfViewerActivity
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.flights.services.DownloadFlightMapsWorker
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity
import galsatia.pgs.com.galsatia.features.home.view.CarouselFragment
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.journals.service.JournalDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.NestedItineraryFragment
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.BootJobIntentService
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.start.StartActivity
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper
import javax.inject.Provider

/**
 * The program's own component, written by hand (the annotation processor can't produce it from this
 * tree): builds each object through the existing modules and factories, keeps one instance of each
 * shared object, and injects the application, [ItineraryHelper] and, through one dispatching
 * AndroidInjector, the Android classes listed in [injectors]. Nothing touches a Context before the
 * first injection, since [MainApplication] builds it in its constructor.
 */
class AppComponent private constructor(private val application: Application) : ItineraryComponent {

    /**
     * These modules are created eagerly with the component, unlike every value below, and are only
     * passed as the first argument of the static provide calls, so their own state is shared by
     * every value built through them.
     */
    private val networkModule = NetworkModule()
    private val contextProvider = ContextProvider()
    private val preferencesProvider = PreferencesProvider()
    private val databaseModule = DatabaseModule()

    /**
     * Every Context-bound value below reads this one, so the application context is resolved once,
     * on the first read of any of them. Kotlin's lazy is synchronized by default, so a first read
     * from a service thread racing the main thread still yields a single value.
     */
    private val context: Context by lazy { ApplicationContextFactory.provideApplicationContext(contextProvider, application) }
    /**
     * Built from the context through the context provider. The same instance goes to the download
     * task manager, main repository, exporter, the three details view models, DailyFragment and
     * ItineraryHelper, so all of them hold one object.
     */
    private val localBroadcastManager by lazy { ContextBoundFactory.provideContextBoundValue(contextProvider, context) }
    /**
     * Five SharedPreferences come from five separate provider factories on one
     * PreferencesProvider. Which file each opens is decided inside those factories, and since all
     * share one type, a consumer must be handed the matching property by name; a swapped one still
     * compiles.
     */
    private val appPreferences: SharedPreferences by lazy { PrimaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val defaultPreferences: SharedPreferences by lazy { SecondaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    /**
     * Read by firebaseManager, referenceHistoryService and ItineraryHelper's session field, so
     * whichever of those is built first opens it.
     */
    private val devicePreferences: SharedPreferences by lazy { TertiaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    /**
     * Read only by downloadTaskManager, so it is opened the first time that manager is built.
     */
    private val downloadPreferences: SharedPreferences by lazy { QuaternaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    /**
     * Shared by the itinerary holder and ItineraryHelper's cache preferences field.
     */
    private val itineraryPreferences: SharedPreferences by lazy { QuinaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }

    /**
     * One Gson shared by the Retrofit builders, download task manager, settings manager,
     * repositories and ItineraryHelper. gsonWithNulls is derived from this instance rather than
     * built separately.
     */
    private val gson by lazy { GsonFactory.provideGson(networkModule) }
    /**
     * The client is built from a list the network module makes from the context. Every Retrofit
     * builder below and several download services receive this single client, so any client-level
     * setting applies to all of them.
     */
    private val httpClient by lazy { HttpClientFactory.provideHttpClient(networkModule, ArrayListFactory.provideArrayList(networkModule, context)) }
    /**
     * Each API property asks for a fresh Retrofit builder over the shared client and Gson, then
     * builds its interface from it. Builders are not kept, so a new API needs its own provide
     * call.
     */
    private val galsatiaApiRequest by lazy {
        GalsatiaApiRequestFactory.provideGalsatiaApiRequest(networkModule,
                RetrofitBuilderWithGsonFactory.provideRetrofitBuilderWithGson(networkModule, httpClient, gson))
    }
    /**
     * Uses the builder without a Gson argument, like messagingApi, while the other APIs use the
     * Gson one. Read by firebaseManager and ItineraryHelper.
     */
    private val deviceRegistrationApi by lazy {
        DeviceRegistrationApiFactory.provideDeviceRegistrationApi(networkModule, RetrofitBuilderFactory.provideRetrofitBuilder(networkModule, httpClient))
    }

    /**
     * Both database values come from one DatabaseModule and the context. Nearly every repository,
     * service and the base activity take both, so a change to either construction reaches almost
     * all consumers.
     */
    private val databaseManager by lazy { databaseModule.provideRepository(context) }
    private val galsatiaDatabase by lazy { databaseModule.provideDatabase(context) }
    /**
     * Sits low in the graph: the itinerary holder, most repositories, services and workers read
     * it. Its first read therefore usually happens while another property is being built.
     */
    private val downloadTaskManager: DownloadTaskManager by lazy { UserPreferencesFactory.newInstance(downloadPreferences, gson, localBroadcastManager) }
    /**
     * Building the holder first builds its arguments left to right: itineraryPreferences, then
     * downloadTaskManager (with downloadPreferences, gson and localBroadcastManager), then
     * databaseManager.
     */
    private val itineraryHolder: ItineraryHolder by lazy { ItineraryHolderFactory.provideItineraryHolder(itineraryPreferences, downloadTaskManager, databaseManager) }
    /**
     * Depends on itineraryHolder and the registration API, so its first read fans out through most
     * of the lower graph. Synchronized lazy is reentrant on one thread. If any argument here led
     * back to firebaseManager, its initializer would start again and recurse until
     * StackOverflowError, so new dependencies must never close a cycle.
     */
    private val firebaseManager: FirebaseManager by lazy {
        FirebaseManagerFactory.newInstance(devicePreferences, databaseManager, galsatiaDatabase, deviceRegistrationApi, context, itineraryHolder)
    }

    /**
     * Built after firebaseManager, which it takes as an argument. It reaches the base activity,
     * both token jobs, the FCM and refresh services, the login manager, the repositories and
     * ItineraryHelper.
     */
    private val referenceHistoryService: ReferenceHistoryService by lazy {
        ReferenceHistoryServiceFactory.newInstance(databaseManager, devicePreferences, galsatiaApiRequest, firebaseManager)
    }

    /**
     * settingsPreferences feeds only settingsPrefManager, and poiIconPreferences feeds only
     * itineraryObservables.
     */
    private val settingsPreferences: SharedPreferences by lazy { SharedPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val poiIconPreferences: SharedPreferences by lazy { SenaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    /**
     * Derived from the shared Gson by the network module. Only WeatherService receives it.
     */
    private val gsonWithNulls by lazy { ConfiguredGsonFactory.provideConfiguredGson(networkModule, gson) }
    /**
     * Read only by loginManager, so this API and its builder are created the first time the login
     * view model is built.
     */
    private val loginApi by lazy {
        LoginApiFactory.provideLoginApi(networkModule, RetrofitBuilderWithGsonFactory.provideRetrofitBuilderWithGson(networkModule, httpClient, gson))
    }
    /**
     * Read only by WeatherService.
     */
    private val weatherRequest by lazy {
        WeatherRequestFactory.provideWeatherRequest(networkModule, RetrofitBuilderWithGsonFactory.provideRetrofitBuilderWithGson(networkModule, httpClient, gson))
    }
    /**
     * Read only by OfflineMapsDownloadService.
     */
    private val offlineMapRequest by lazy {
        OfflineMapRequestFactory.provideOfflineMapRequest(networkModule, RetrofitBuilderWithGsonFactory.provideRetrofitBuilderWithGson(networkModule, httpClient, gson))
    }
    /**
     * Read only by galsatiaRepository.
     */
    private val messagingApi by lazy { MessagingApiFactory.provideMessagingApi(networkModule, RetrofitBuilderFactory.provideRetrofitBuilder(networkModule, httpClient)) }

    /**
     * System services taken from the context. notificationManager goes to the application and most
     * services; alarmManager is read only by the notification scheduler.
     */
    private val notificationManager: NotificationManager by lazy { NotificationManagerFactory.provideNotificationManager(contextProvider, context) }
    private val alarmManager by lazy { AlarmManagerFactory.provideAlarmManager(contextProvider, context) }
    /**
     * These three take no arguments but stay lazy, so they follow the same build-once rule.
     * schedulerProvider is the first argument of every view model below.
     */
    private val schedulerProvider by lazy { ObjectFactory.newInstance() }
    private val clock by lazy { SimpleFactory.newInstance() }
    private val appInfo by lazy { SingletonFactory.newInstance() }
    /**
     * Built from a string the context provider reads off the context. The result is passed widely
     * as offlineMapPaths, so repositories, download services and workers all resolve files from
     * the same value.
     */
    private val offlineMapPaths by lazy { TextFactory.newInstance(StringFactory.provideString(contextProvider, context)) }
    /**
     * Wraps appPreferences. It is handed to the base activity, several screens and services, and
     * the repositories.
     */
    private val preferencesStore by lazy { SettingsStoreFactory.provideSettingsStore(appPreferences) }
    private val settingsPrefManager by lazy { SettingsPrefManagerFactory.newInstance(settingsPreferences, gson) }
    private val defaultPreferencesManager by lazy { DefaultSharedPreferencesManagerFactory.newInstance(defaultPreferences) }
    /**
     * Takes no arguments. The single instance goes to InspirationsActivity and both overlay
     * fragments, so those three share this one object.
     */
    private val inspirationHolder by lazy { SessionStoreFactory.newSessionStore() }
    /**
     * Qualified imports matter here: this AlarmSchedulerFactory is the one imported from the
     * notification package. Building the scheduler reads alarmManager and firebaseManager.
     */
    private val notificationScheduler by lazy { AlarmSchedulerFactory.newInstance(context, databaseManager, galsatiaDatabase, alarmManager, firebaseManager) }
    private val notificationHelper by lazy { NotificationHelperFactory.newInstance(context, settingsPrefManager, notificationManager) }
    /**
     * Handed to many screens, services and view models as their download starter; one instance
     * throughout.
     */
    private val downloadServiceStarter by lazy { TokenStoreFactory.newInstance(context, downloadTaskManager) }
    /**
     * Takes only the database. It becomes BaseActivity's trip data source and is also given to the
     * FCM service and the itinerary observables.
     */
    private val notificationUpdater by lazy { app.itinerary.sync.DatabaseFactory.newInstance(galsatiaDatabase) }
    /**
     * Fully qualified because the unqualified GsonFactory used for gson above resolves to a
     * different class. This one takes gson and the database manager.
     */
    private val weatherRepository by lazy { app.itinerary.sync.GsonFactory.newInstance(gson, databaseManager) }
    /**
     * Read by galsatiaRepository, mainRepository and the refresh service.
     */
    private val carouselRepository by lazy { RepositoryFactory.newInstance(databaseManager, galsatiaDatabase) }
    /**
     * These sync helpers are built from lower values only and are all gathered into
     * itineraryObservables. flightSync and dailyRepository also go directly to the flights refresh
     * service and to the daily and journal code.
     */
    private val documentSync by lazy { HolderProvider_Factory.get(databaseManager, downloadTaskManager) }
    private val flightSync by lazy { ItineraryLoader_Factory.get(notificationScheduler, databaseManager, downloadTaskManager) }
    private val dailyRepository by lazy { ItineraryRepository_Factory.get(databaseManager, galsatiaDatabase, downloadTaskManager, gson) }
    /**
     * Shared by the asset download services, the flight maps worker and itineraryObservables, so
     * all of them use one instance.
     */
    private val assetRepository by lazy { ItineraryViewModel_Factory.newInstance(databaseManager, galsatiaDatabase, offlineMapPaths, httpClient) }
    /**
     * Used by the journal view model, JournalsFragment and SyncJournalService. Its first read
     * builds firebaseManager and the API request as well.
     */
    private val journalObservables by lazy {
        NotificationHandlerFactory.newInstance(context, databaseManager, galsatiaApiRequest, firebaseManager, offlineMapPaths, httpClient)
    }
    /**
     * Shared by itineraryObservables and mainRepository.
     */
    private val clientSyncService by lazy { RequestHelper_Factory.get(databaseManager, galsatiaApiRequest) }
    private val poiSyncManager by lazy { ServiceFactory.newInstance(downloadServiceStarter, downloadTaskManager, databaseManager) }
    /**
     * Reaches itineraryObservables, loginManager, the exporter, the saved-trips view model, the
     * refresh service and InspirationWorker, always as the same instance.
     */
    private val inspirationObservables by lazy {
        TripService_Factory.get(context, galsatiaApiRequest, databaseManager, galsatiaDatabase, offlineMapPaths, downloadTaskManager)
    }
    /**
     * Fully qualified because the imported AlarmSchedulerFactory, used for notificationScheduler,
     * is a different class. The three repositories here each take databaseManager, offlineMapPaths
     * and firebaseManager.
     */
    private val voucherRepository by lazy { app.buttons.AlarmSchedulerFactory.provideAlarmScheduler(databaseManager, offlineMapPaths, firebaseManager) }
    private val directoryRepository by lazy { ReminderSchedulerFactory.provideReminderScheduler(databaseManager, offlineMapPaths, firebaseManager) }
    private val activityRepository by lazy { PushHandlerFactory.providePushHandler(databaseManager, offlineMapPaths, itineraryHolder, firebaseManager) }
    /**
     * The widest node in the graph, with twenty-five positional arguments, so its first read
     * builds most of the graph above. An insertion must keep the order newItineraryObservables
     * expects.
     */
    private val itineraryObservables by lazy {
        ItineraryObservablesFactory.newItineraryObservables(downloadServiceStarter, notificationScheduler, inspirationObservables, flightSync,
                clientSyncService, dailyRepository, documentSync, assetRepository, poiSyncManager, notificationUpdater, itineraryHolder,
                downloadTaskManager, databaseManager, galsatiaDatabase, galsatiaApiRequest, httpClient, offlineMapPaths, directoryRepository,
                voucherRepository, activityRepository, preferencesStore, referenceHistoryService, poiIconPreferences, context, clock)
    }
    /**
     * The repository most view models take. Its first read also opens messagingApi and
     * carouselRepository.
     */
    private val galsatiaRepository by lazy {
        GalsatiaRepositoryFactory.provideGalsatiaRepository(databaseManager, galsatiaDatabase, itineraryHolder, preferencesStore, firebaseManager,
                settingsPrefManager, appPreferences, defaultPreferencesManager, offlineMapPaths, messagingApi, galsatiaApiRequest, appInfo, clock,
                referenceHistoryService, carouselRepository)
    }
    /**
     * Used by the main, settings and messages view models and by every AssetDownloader. It pulls
     * in itineraryObservables.
     */
    private val mainRepository by lazy {
        MainRepositoryFactory.newInstance(localBroadcastManager, itineraryHolder, galsatiaApiRequest, databaseManager, galsatiaDatabase,
                weatherRepository, clientSyncService, itineraryObservables, offlineMapPaths, settingsPrefManager, downloadTaskManager,
                firebaseManager, downloadServiceStarter, carouselRepository, clock, notificationScheduler, defaultPreferencesManager)
    }
    /**
     * Read only by the login view model's builder.
     */
    private val loginManager by lazy {
        LoginManagerFactory.provideLoginManager(databaseManager, galsatiaDatabase, loginApi, itineraryObservables, inspirationObservables,
                itineraryHolder, preferencesStore, referenceHistoryService, notificationScheduler, firebaseManager)
    }
    /**
     * Read only by StartActivity's view model builder, so it is created when that view model is
     * built, not at injection.
     */
    private val itineraryLogger by lazy {
        ItineraryExporterFactory.provideItineraryExporter(preferencesStore, itineraryHolder, localBroadcastManager, databaseManager,
                galsatiaDatabase, itineraryObservables, inspirationObservables)
    }

    /** A new view model factory for each injection; each view model is built on first use. */
    private fun <VM : ViewModel> viewModelFactory(create: () -> VM): ViewModelFactory<VM> =
        ViewModelFactory(DoubleCheck.lazy(Provider { create() }))

    /**
     * Used by SavedTripsActivity, MainActivity, InspirationsActivity and CarouselFragment. Each
     * call returns a separate factory whose DoubleCheck lazy runs the builder at most once, so
     * these screens do not get their view model from a shared factory.
     */
    private fun savedTripsViewModelFactory() = viewModelFactory {
        SavedTripsViewModel_Factory.newInstance(schedulerProvider, galsatiaRepository, referenceHistoryService, itineraryObservables,
                downloadServiceStarter, downloadTaskManager, inspirationObservables)
    }

    /**
     * Called separately for MainActivity and CarouselFragment, so each receives its own factory.
     */
    private fun mainViewModelFactory() = viewModelFactory { MainViewModelFactory.newInstance(schedulerProvider, mainRepository, galsatiaRepository) }

    /**
     * Shared shape for JournalActivity, AddOrEditJournalActivity and JournalsFragment; each gets a
     * new factory.
     */
    private fun journalViewModelFactory() = viewModelFactory {
        JournalViewModel_Factory.newInstance(schedulerProvider, journalObservables, itineraryHolder, dailyRepository)
    }

    /**
     * Used by GalleryActivity and GalleryGridActivity, each with its own factory.
     */
    private fun galleryViewModelFactory() = viewModelFactory { GalleryViewModelFactory.newInstance(schedulerProvider, galsatiaRepository) }

    /**
     * Used by MessagesActivity and MessagingThreadsActivity, each with its own factory.
     */
    private fun messagesViewModelFactory() = viewModelFactory { MessagesViewModelFactory.newInstance(schedulerProvider, galsatiaRepository, mainRepository) }

    /**
     * Used by WeatherActivity and WeatherItemActivity, each with its own factory.
     */
    private fun weatherViewModelFactory() = viewModelFactory {
        WeatherViewModel_Factory.newInstance(schedulerProvider, databaseManager, itineraryHolder, weatherRepository)
    }

    /** What every [BaseActivity] receives: the injector for its fragments and the shared screen fields. */
    private fun injectBaseActivity(activity: BaseActivity) {
        // Gives the activity the same dispatching injector, so fragments inside it find their
        // entries in injectors. Reading androidInjector here is sound because this runs only
        // during an injection, after the map is assigned.
        DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, androidInjector)
        // The remaining eight values are the component's single instances, so every activity that
        // calls this shares them, along with any state they hold.
        BaseActivityInjector.setDetailsHolder(activity, databaseManager)
        BaseActivityInjector.setFirebaseManager(activity, firebaseManager)
        BaseActivityInjector.setItineraryHolder(activity, itineraryHolder)
        BaseActivityInjector.setItineraryObservables(activity, itineraryObservables)
        BaseActivityInjector.setExtraSource(activity, preferencesStore)
        BaseActivityInjector.setReferenceHistoryService(activity, referenceHistoryService)
        BaseActivityInjector.setTripDataSource(activity, notificationUpdater)
        BaseActivityInjector.setGalsatiaDatabase(activity, galsatiaDatabase)
    }

    /**
     * Fragments get only the dispatching injector here. The per-type helpers below add their
     * fields after this call.
     */
    private fun injectFragment(fragment: DaggerFragment) = DaggerFragment_MembersInjector.injectAndroidInjector(fragment, androidInjector)

    /** The fields every asset download service shares. */
    private fun injectDownloadService(service: AssetDownloadService) {
        // Seven fields common to every asset download service. AssetDownloader services get these
        // and then one more in injectDownloader.
        NotificationWorkerInjector.injectEventBus(service, assetRepository)
        NotificationWorkerInjector.injectAccountStore(service, databaseManager)
        NotificationWorkerInjector.injectPrefs(service, downloadTaskManager)
        NotificationWorkerInjector.injectTripStore(service, offlineMapPaths)
        NotificationWorkerInjector.injectNotificationManager(service, notificationManager)
        NotificationWorkerInjector.injectScheduler(service, httpClient)
        NotificationWorkerInjector.injectLocationStore(service, notificationHelper)
    }

    private fun injectDownloader(service: AssetDownloader) {
        // Runs first so a downloader has every base field before its repository is set. The map
        // entries then add each downloader's own repository.
        injectDownloadService(service)
        SyncWorkerInjector.injectRepository(service, mainRepository)
    }

    /**
     * Dispatching finds an injector by the instance's exact class, so every concrete subclass
     * needs its own map entry. These helpers keep the image, text and video variants of each
     * family identical.
     */
    private fun injectDirectoryFragment(fragment: DirectoryFragment<*>) {
        injectFragment(fragment)
        DirectoryFragmentInjector.injectFragmentEvents(fragment, downloadTaskManager)
        DirectoryFragmentInjector.injectFragmentHolder(fragment, itineraryHolder)
    }

    private fun injectVoucherFragment(fragment: VoucherFragment<*>) {
        injectFragment(fragment)
        VoucherFragmentInjector.injectDownloadTaskManager(fragment, downloadTaskManager)
        VoucherFragmentInjector.injectItineraryHolder(fragment, itineraryHolder)
    }

    private fun injectDailyActivitiesFragment(fragment: DailyActivitiesFragment<*>) {
        injectFragment(fragment)
        DailyActivitiesFragmentInjector.injectFragmentEvents(fragment, downloadTaskManager)
        DailyActivitiesFragmentInjector.injectFragmentHolder(fragment, itineraryHolder)
    }

    /** Injector of each Android class in the build, keyed by its class. */
    private val injectors: Map<Class<*>, Provider<AndroidInjector.Factory<*>>> = mapOf(
        injector<UpdateTokensJobIntentService> {
            // Entries are only lambdas, so building the map at construction reads no lazy value.
            // Each value is first built when an instance of the keyed class is injected; for this
            // token job, that means databaseManager and firebaseManager, with everything they
            // depend on.
            UpdateTokensJobInjector.injectAccountStore(it, databaseManager)
            UpdateTokensJobInjector.injectFirebaseManager(it, firebaseManager)
        },
        injector<RemoveTokensJobIntentService> { RemoveTokensJobInjector.injectReferenceHistoryService(it, referenceHistoryService) },

        // Activities
        injector<StartActivity> {
            // StartActivity gets only the fragment injector and its view model. None of
            // injectBaseActivity's fields are set for it.
            DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(it, androidInjector)
            // itineraryLogger is read inside the builder lambda, so the exporter, the itinerary
            // observables and the inspiration observables are built when the view model is first
            // requested, not during injection.
            StartActivityInjector.injectViewModel(it, viewModelFactory { StartViewModel_Factory.get(schedulerProvider, itineraryLogger) })
        },
        injector<LoginActivity> {
            injectBaseActivity(it)
            // loginManager is read only inside the lambda, so the login API and its Retrofit
            // builder appear when the view model is first built.
            LoginActivityInjector.injectLoginViewModel(it, viewModelFactory { LoginViewModelFactory.newInstance(schedulerProvider, loginManager) })
        },
        injector<SettingsActivity> {
            injectBaseActivity(it)
            // Settings reuses mainRepository, the same instance MainActivity's view model uses.
            SettingsActivityInjector.injectViewModel(it, viewModelFactory { SettingsViewModelFactory.newInstance(schedulerProvider, mainRepository) })
        },
        injector<SavedTripsActivity> {
            injectBaseActivity(it)
            SavedTripsActivityInjector.injectViewModel(it, savedTripsViewModelFactory())
        },
        injector<MainActivity> {
            injectBaseActivity(it)
            // MainActivity receives two separate view model factories: saved trips and main.
            // CarouselFragment later receives its own pair.
            MainActivityInjector.injectDownloadTaskManager(it, downloadTaskManager)
            MainActivityInjector.injectTripsViewModelFactory(it, savedTripsViewModelFactory())
            MainActivityInjector.injectViewModelFactory(it, mainViewModelFactory())
        },
        injector<SummaryActivity> {
            injectBaseActivity(it)
            SummaryActivityInjector.injectViewModel(it, viewModelFactory { SummaryViewModel_Factory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<InspirationsActivity> {
            injectBaseActivity(it)
            InspirationsActivityInjector.injectDataStore(it, inspirationHolder)
            InspirationsActivityInjector.injectTracker(it, preferencesStore)
            InspirationsActivityInjector.injectViewModelFactory(it, savedTripsViewModelFactory())
            InspirationsActivityInjector.injectRepository(it, galsatiaRepository)
            // Set as a plain property rather than through an injector helper. The same starter
            // also goes to JournalsFragment and many services.
            it.serviceStarter = downloadServiceStarter
        },
        injector<WebViewActivity> { injectBaseActivity(it) },
        injector<FaqTermsAboutActivity> { injectBaseActivity(it) },
        injector<PdfViewerActivity> { injectBaseActivity(it) },
        injector<DocumentsActivity> { injectBaseActivity(it) },
        injector<ImagePreviewActivity> { injectBaseActivity(it) },
        injector<DoNotDisturbActivity> {
            injectBaseActivity(it)
            // Like the other single-view-model screens below, this one pairs schedulerProvider
            // with galsatiaRepository in a fresh factory.
            DoNotDisturbActivityInjector.injectViewModelFactory(it,
                    viewModelFactory { DoNotDisturbViewModelFactory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<HotelInfoActivity> {
            injectBaseActivity(it)
            HotelInfoActivityInjector.injectViewModelFactory(it,
                    viewModelFactory { HotelInfoViewModel_Factory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<MapActivity> {
            injectBaseActivity(it)
            MapActivityInjector.injectMapViewModel(it, viewModelFactory { MapViewModelFactory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<PoiListActivity> {
            injectBaseActivity(it)
            PoiListActivityInjector.setViewModel(it, viewModelFactory { PoiViewModelFactory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<MessagesActivity> {
            injectBaseActivity(it)
            MessagesActivityInjector.injectMessagesViewModel(it, messagesViewModelFactory())
        },
        injector<MessagingThreadsActivity> {
            injectBaseActivity(it)
            MessagingThreadsActivityInjector.injectMessagesViewModel(it, messagesViewModelFactory())
        },
        injector<FeaturesActivity> {
            injectBaseActivity(it)
            FeaturesActivityInjector.injectViewModelFactory(it,
                    viewModelFactory { FeaturesViewModel_Factory.newInstance(schedulerProvider, galsatiaRepository) })
        },
        injector<GalleryActivity> {
            injectBaseActivity(it)
            GalleryActivityInjector.injectViewModelFactory(it, galleryViewModelFactory())
        },
        injector<GalleryGridActivity> {
            injectBaseActivity(it)
            GalleryGridActivityInjector.injectViewModelFactory(it, galleryViewModelFactory())
        },
        injector<DailyActivity> {
            injectBaseActivity(it)
            // No view model factory here: the daily repository itself is handed over.
            DailyActivityInjector.injectDailyObservables(it, dailyRepository)
        },
        injector<JournalActivity> {
            injectBaseActivity(it)
            JournalActivityInjector.injectTracker(it, preferencesStore)
            // JournalActivity and AddOrEditJournalActivity use the same builder, but each gets a
            // separate factory.
            JournalActivityInjector.injectViewModelFactory(it, journalViewModelFactory())
        },
        injector<AddOrEditJournalActivity> {
            injectBaseActivity(it)
            AddOrEditJournalActivityInjector.injectViewModelFactory(it, journalViewModelFactory())
        },
        injector<FlightsActivity> {
            injectBaseActivity(it)
            FlightsActivityInjector.injectServiceStarter(it, downloadServiceStarter)
            // app.flights.di.SingletonFactory is qualified because the imported SingletonFactory
            // is the one that builds appInfo. This builder takes no component values.
            FlightsActivityInjector.injectViewModelFactory(it, viewModelFactory { app.flights.di.SingletonFactory.createInstance() })
        },
        injector<FlightDetailsActivity> {
            injectBaseActivity(it)
            FlightDetailsActivityInjector.injectServiceStarter(it, downloadServiceStarter)
            // Flight details take galsatiaRepository directly instead of through a view model
            // factory.
            FlightDetailsActivityInjector.injectRepository(it, galsatiaRepository)
        },
        injector<WeatherActivity> {
            injectBaseActivity(it)
            WeatherActivity_MembersInjector.injectPrefs(it, downloadServiceStarter)
            // Both weather screens get the starter through their prefs setter and a fresh weather
            // factory. WeatherItemActivity adds the settings manager and weatherRepository.
            WeatherActivity_MembersInjector.injectViewModel(it, weatherViewModelFactory())
        },
        injector<WeatherItemActivity> {
            injectBaseActivity(it)
            WeatherItemActivity_MembersInjector.injectPrefs(it, downloadServiceStarter)
            WeatherItemActivity_MembersInjector.injectSettingsManager(it, settingsPrefManager)
            WeatherItemActivity_MembersInjector.injectViewModel(it, weatherViewModelFactory())
            WeatherItemActivity_MembersInjector.injectItineraryHolder(it, weatherRepository)
        },
        injector<DirectoryListActivity> {
            injectBaseActivity(it)
            DirectoryListActivityInjector.injectListViewModel(it,
                    viewModelFactory { DirectoryListViewModelFactory.newInstance(schedulerProvider, galsatiaRepository, directoryRepository) })
        },
        injector<DirectorySearchActivity> {
            injectBaseActivity(it)
            DirectorySearchActivityInjector.injectSearchViewModel(it,
                    viewModelFactory { DirectoryViewModelFactory.newInstance(schedulerProvider, directoryRepository, galsatiaRepository) })
        },
        injector<DirectoryDetailsActivity> {
            injectBaseActivity(it)
            // The three details screens (directory, daily activity, voucher) share this shape.
            // Each factory takes its family's repository plus itineraryHolder,
            // downloadServiceStarter and localBroadcastManager.
            DirectoryDetailsActivityInjector.injectDetailsViewModel(it, viewModelFactory {
                DirectoryDetailsViewModelFactory.newInstance(schedulerProvider, directoryRepository, itineraryHolder, downloadServiceStarter,
                        localBroadcastManager)
            })
        },
        injector<DailyActivitiesListActivity> {
            injectBaseActivity(it)
            // The list screens pair their family's repository with galsatiaRepository; directory
            // search uses the same two in the reverse argument order its factory expects.
            DailyActivitiesListActivityInjector.injectListViewModel(it,
                    viewModelFactory { DailyActivitiesListViewModelFactory.newInstance(schedulerProvider, activityRepository, galsatiaRepository) })
        },
        injector<DailyActivityDetailsActivity> {
            injectBaseActivity(it)
            DailyActivityDetailsActivityInjector.injectDetailsViewModel(it, viewModelFactory {
                DailyActivityDetailsViewModelFactory.newInstance(schedulerProvider, activityRepository, itineraryHolder, downloadServiceStarter,
                        localBroadcastManager)
            })
        },
        injector<VouchersListActivity> {
            injectBaseActivity(it)
            VouchersListActivityInjector.injectViewModelFactory(it,
                    viewModelFactory { VouchersListViewModelFactory.newInstance(schedulerProvider, voucherRepository, galsatiaRepository) })
        },
        injector<VoucherDetailsActivity> {
            injectBaseActivity(it)
            VoucherDetailsActivityInjector.injectViewModelFactory(it, viewModelFactory {
                VoucherDetailsViewModelFactory.newInstance(schedulerProvider, voucherRepository, itineraryHolder, downloadServiceStarter,
                        localBroadcastManager)
            })
        },

        // Fragments
        injector<CarouselFragment> {
            // Support fragments are injected through the nearest HasAndroidInjector they find
            // (parent fragment, activity or application). Every such holder here carries the same
            // dispatching injector, so any of them resolves to this map.
            injectFragment(it)
            // These factories are new and separate from the ones MainActivity received.
            CarouselFragmentInjector.injectMainViewModelFactory(it, mainViewModelFactory())
            CarouselFragmentInjector.injectSavedTripsViewModelFactory(it, savedTripsViewModelFactory())
        },
        injector<DailyFragment> {
            injectFragment(it)
            DailyFragmentInjector.injectDownloadTaskManager(it, downloadTaskManager)
            DailyFragmentInjector.injectInternalFileUtils(it, offlineMapPaths)
            DailyFragmentInjector.injectLocalBroadcastManager(it, localBroadcastManager)
        },
        injector<JournalsFragment> {
            injectFragment(it)
            // The view model factory is set through CameraListenerFragmentInjector, and the other
            // fields through JournalsFragmentInjector; both act on this fragment.
            CameraListenerFragmentInjector.injectViewModelFactory(it, journalViewModelFactory())
            JournalsFragmentInjector.injectItineraryHolder(it, itineraryHolder)
            JournalsFragmentInjector.injectPreferencesStore(it, journalObservables)
            JournalsFragmentInjector.injectTracker(it, preferencesStore)
            // Set as a plain property, the same way InspirationsActivity receives the starter.
            it.serviceStarter = downloadServiceStarter
        },
        injector<OverlayFragment> {
            injectFragment(it)
            // The same inspirationHolder instance as InspirationsActivity and
            // OverlayInnerFragment.
            OverlayFragmentInjector.injectDataStore(it, inspirationHolder)
        },
        injector<OverlayInnerFragment> {
            injectFragment(it)
            InspirationsFragmentInjector.injectDataStore(it, inspirationHolder)
        },
        injector<NestedItineraryFragment> { injectFragment(it) },
        injector<FlightDetailsFragment> {
            injectFragment(it)
            // Only this fragment gets a field beyond the dispatching injector among the flight
            // screens' fragments.
            FlightDetailsFragmentInjector.injectDatabase(it, databaseManager)
        },
        injector<DailyActivitiesListFragment> { injectFragment(it) },
        injector<DirectoryImageFragment> { injectDirectoryFragment(it) },
        injector<DirectoryTextFragment> { injectDirectoryFragment(it) },
        injector<DirectoryVideoFragment> { injectDirectoryFragment(it) },
        injector<VoucherImageFragment> { injectVoucherFragment(it) },
        injector<VoucherTextFragment> { injectVoucherFragment(it) },
        injector<VoucherVideoFragment> { injectVoucherFragment(it) },
        injector<DailyActivityImageFragment> { injectDailyActivitiesFragment(it) },
        injector<DailyActivityTextFragment> { injectDailyActivitiesFragment(it) },
        injector<DailyActivityVideoFragment> { injectDailyActivitiesFragment(it) },

        // Services and workers
        injector<ItineraryRefreshService> {
            // The refresh service takes fourteen values, and itineraryObservables alone pulls in
            // most of the graph. A refresh that runs before any screen has been opened therefore
            // builds nearly every shared object.
            ItineraryRefreshServiceInjector.injectAccountStore(it, databaseManager)
            ItineraryRefreshServiceInjector.injectPrefs(it, downloadTaskManager)
            ItineraryRefreshServiceInjector.injectFirebaseManager(it, firebaseManager)
            ItineraryRefreshServiceInjector.injectClock(it, inspirationObservables)
            ItineraryRefreshServiceInjector.injectObservables(it, itineraryObservables)
            ItineraryRefreshServiceInjector.injectScheduler(it, preferencesStore)
            ItineraryRefreshServiceInjector.injectSettings(it, carouselRepository)
            ItineraryRefreshServiceInjector.injectNotificationManager(it, notificationManager)
            ItineraryRefreshServiceInjector.injectLocationStore(it, notificationScheduler)
            ItineraryRefreshServiceInjector.injectReferenceHistoryService(it, referenceHistoryService)
            ItineraryRefreshServiceInjector.injectTokenStore(it, downloadServiceStarter)
            ItineraryRefreshServiceInjector.injectLocationSync(it, notificationHelper)
            ItineraryRefreshServiceInjector.injectSession(it, clock)
            ItineraryRefreshServiceInjector.injectDatabase(it, galsatiaDatabase)
        },
        injector<SyncJournalService> {
            // Shares journalObservables with the journal view model and JournalsFragment.
            SyncJournalServiceInjector.injectSessionManager(it, journalObservables)
            SyncJournalServiceInjector.injectNotificationManager(it, notificationManager)
            SyncJournalServiceInjector.injectSyncHelper(it, notificationHelper)
        },
        injector<WeatherService> {
            // The only consumer of weatherRequest and gsonWithNulls.
            WeatherService_MembersInjector.injectRequest(it, weatherRequest)
            WeatherService_MembersInjector.injectSettingsRepository(it, databaseManager)
            WeatherService_MembersInjector.injectPrefs(it, downloadTaskManager)
            WeatherService_MembersInjector.injectGson(it, gsonWithNulls)
            WeatherService_MembersInjector.injectHolder(it, itineraryHolder)
            WeatherService_MembersInjector.injectNotificationManager(it, notificationManager)
            WeatherService_MembersInjector.injectViewModelFactory(it, notificationHelper)
        },
        injector<BootJobIntentService> {
            // Only the store and the notification scheduler. Building the scheduler reads
            // alarmManager and firebaseManager, so a boot-time run builds the firebase branch of
            // the graph too.
            BootServiceInjector.setStore(it, databaseManager)
            BootServiceInjector.setScheduler(it, notificationScheduler)
        },
        injector<NotificationJobIntentService> {
            // Like the boot service, it shares the scheduler, so alarms set here and at boot go
            // through one instance.
            NotificationServiceInjector.setStore(it, databaseManager)
            NotificationServiceInjector.setTripNotifier(it, preferencesStore)
            NotificationServiceInjector.setScheduler(it, notificationScheduler)
            NotificationServiceInjector.setNotificationHelper(it, notificationHelper)
        },
        injector<MyFcmListenerService> {
            // The FCM service takes eight values. Among them, firebaseManager and
            // referenceHistoryService are the same instances the activities hold.
            MyFcmListenerServiceInjector.setStore(it, databaseManager)
            MyFcmListenerServiceInjector.setFirebaseManager(it, firebaseManager)
            MyFcmListenerServiceInjector.setTripNotifier(it, preferencesStore)
            MyFcmListenerServiceInjector.setRouteTracker(it, notificationUpdater)
            MyFcmListenerServiceInjector.setReferenceHistoryService(it, referenceHistoryService)
            MyFcmListenerServiceInjector.setDeviceTracker(it, downloadServiceStarter)
            MyFcmListenerServiceInjector.setNotificationHelper(it, notificationHelper)
            MyFcmListenerServiceInjector.setDatabase(it, galsatiaDatabase)
        },
        injector<FlightsRefreshService> {
            // flightSync here is the same instance gathered into itineraryObservables.
            FlightsRefreshServiceInjector.injectApiRequest(it, galsatiaApiRequest)
            FlightsRefreshServiceInjector.injectDb(it, databaseManager)
            FlightsRefreshServiceInjector.injectFlightsObservables(it, flightSync)
            FlightsRefreshServiceInjector.injectNotificationManager(it, notificationManager)
            FlightsRefreshServiceInjector.injectServiceStarter(it, downloadServiceStarter)
            // notificationHelper is set as a property, as it is for OfflineMapsDownloadService.
            it.notificationHelper = notificationHelper
        },
        injector<OfflineMapsDownloadService> {
            // The only consumer of offlineMapRequest. poiSyncManager is also inside
            // itineraryObservables, so both paths share one instance.
            OfflineMapsDownloadServiceInjector.injectMapRequest(it, offlineMapRequest)
            OfflineMapsDownloadServiceInjector.injectDownloadTaskManager(it, downloadTaskManager)
            OfflineMapsDownloadServiceInjector.injectOfflineMapPaths(it, offlineMapPaths)
            OfflineMapsDownloadServiceInjector.injectFirebaseManager(it, firebaseManager)
            OfflineMapsDownloadServiceInjector.injectDatabaseManager(it, databaseManager)
            OfflineMapsDownloadServiceInjector.injectItineraryHolder(it, itineraryHolder)
            OfflineMapsDownloadServiceInjector.injectNotificationManager(it, notificationManager)
            OfflineMapsDownloadServiceInjector.injectAppConfig(it, httpClient)
            OfflineMapsDownloadServiceInjector.injectPoiSyncManager(it, poiSyncManager)
            OfflineMapsDownloadServiceInjector.injectDownloadServiceStarter(it, downloadServiceStarter)
            it.notificationHelper = notificationHelper
        },
        injector<TravelOrDestinationDownloadService> { injectDownloadService(it) },
        injector<DailyDownloadService> { injectDownloadService(it) },
        injector<JournalDownloadService> { injectDownloadService(it) },
        injector<MapAssetsDownloadService> { injectDownloadService(it) },
        injector<DirectoryDownloadService> {
            // injectDownloader sets eight base values (the seven shared ones plus mainRepository).
            // Each downloader then gets its own repository: directory, daily activity or voucher.
            injectDownloader(it)
            DirectoryDownloadServiceInjector.setDownloadRepository(it, directoryRepository)
        },
        injector<DailyActivitiesDownloadService> {
            injectDownloader(it)
            DailyActivitiesDownloadServiceInjector.setDownloadRepository(it, activityRepository)
        },
        injector<VouchersDownloadService> {
            injectDownloader(it)
            VouchersDownloadServiceInjector.injectAssetRepository(it, voucherRepository)
        },
        injector<InspirationWorker> {
            // InspirationWorker takes five values directly and does not go through
            // injectDownloadService.
            InspirationWorkerInjector.injectAccountStore(it, databaseManager)
            InspirationWorkerInjector.injectPrefs(it, downloadTaskManager)
            InspirationWorkerInjector.injectTripStore(it, offlineMapPaths)
            InspirationWorkerInjector.injectClock(it, inspirationObservables)
            InspirationWorkerInjector.injectScheduler(it, httpClient)
        },
        injector<DownloadFlightMapsWorker> {
            // Uses the same assetRepository, httpClient and offlineMapPaths as the asset download
            // services.
            FlightsAssetsDownloadWorkerInjector.injectAssetRepository(it, assetRepository)
            FlightsAssetsDownloadWorkerInjector.injectDb(it, databaseManager)
            FlightsAssetsDownloadWorkerInjector.injectDownloadTaskManager(it, downloadTaskManager)
            FlightsAssetsDownloadWorkerInjector.injectInternalFileUtils(it, offlineMapPaths)
            FlightsAssetsDownloadWorkerInjector.injectNotificationManager(it, notificationManager)
            FlightsAssetsDownloadWorkerInjector.injectOkHttpClient(it, httpClient)
            FlightsAssetsDownloadWorkerInjector.injectDownloadSettings(it, notificationHelper)
        }
    )

    /**
     * Reified T gives each entry its key, T::class.java, and crossinline lets the block be
     * captured in the nested lambdas. Each Provider.get makes a new Factory, and each create makes
     * a new AndroidInjector whose inject runs the block, so nothing per instance is kept. mapOf
     * keeps the last pair for a repeated key, so registering a class twice silently uses the later
     * block.
     */
    private inline fun <reified T> injector(crossinline inject: (T) -> Unit): Pair<Class<*>, Provider<AndroidInjector.Factory<*>>> =
        T::class.java to Provider { AndroidInjector.Factory<T> { AndroidInjector<T> { instance -> inject(instance) } } }

    /**
     * Lazy, so the injectors map is already assigned when this is built; the empty second map
     * means lookups use only the Class keys. The dispatching injector matches the instance's
     * runtime class, and a class with no entry makes inject throw IllegalArgumentException.
     */
    private val androidInjector by lazy { DispatchingAndroidInjector_Factory.newInstance<Any>(injectors, emptyMap()) }

    override fun inject(instance: MainApplication) {
        // Gives the application the dispatching injector, through which every other entry in the
        // map is reached.
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjector)
        // The application gets only these two values beyond the injector.
        ServiceInjector.injectPreferencesManager(instance, defaultPreferencesManager)
        ServiceInjector.injectNotificationManager(instance, notificationManager)
    }

    override fun inject(itineraryHelper: ItineraryHelper) {
        // ItineraryHelper is injected directly rather than through the map. It takes eleven
        // values, including four different SharedPreferences (app, device, itinerary and default)
        // in separate fields, so swapping two of them would still compile.
        ItineraryHelper_MembersInjector.injectApiRequest(itineraryHelper, galsatiaApiRequest)
        ItineraryHelper_MembersInjector.injectPreferences(itineraryHelper, appPreferences)
        ItineraryHelper_MembersInjector.injectRegistrationApi(itineraryHelper, deviceRegistrationApi)
        ItineraryHelper_MembersInjector.injectSessionPreferences(itineraryHelper, devicePreferences)
        ItineraryHelper_MembersInjector.injectPrefsHelper(itineraryHelper, downloadTaskManager)
        ItineraryHelper_MembersInjector.injectFirebaseManager(itineraryHelper, firebaseManager)
        ItineraryHelper_MembersInjector.injectGson(itineraryHelper, gson)
        ItineraryHelper_MembersInjector.injectHolder(itineraryHelper, itineraryHolder)
        ItineraryHelper_MembersInjector.injectCachePreferences(itineraryHelper, itineraryPreferences)
        ItineraryHelper_MembersInjector.injectTaskRunner(itineraryHelper, localBroadcastManager)
        ItineraryHelper_MembersInjector.injectSyncPreferences(itineraryHelper, defaultPreferences)
    }

    /**
     * Holds the application until build(). setApplication returns the builder itself, so the calls
     * chain.
     */
    private class Builder : ItineraryComponent.Builder {
        private var application: Application? = null

        override fun setApplication(application: Application): ItineraryComponent.Builder = apply { this.application = application }

        /**
         * !! throws NullPointerException if setApplication was never called. Each call makes a new
         * component with its own lazy values, so two builds give two separate graphs.
         */
        override fun build(): ItineraryComponent = AppComponent(application!!)
    }

    companion object {
        /**
         * JvmStatic lets Java call AppComponent.builder() without Companion. Since the constructor
         * is private, this is the only way to create the component.
         */
        @JvmStatic
        fun builder(): ItineraryComponent.Builder = Builder()
    }
}
