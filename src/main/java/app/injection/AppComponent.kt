package app.injection

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import app.cache.itinerary.ItineraryHolderFactory
import app.di.setters.MainApplication
import app.di.setters.ServiceInjector
import app.inject.prefs.DownloadTaskManager
import app.inject.prefs.UserPreferencesFactory
import app.injection.itinerary.ItineraryHelper_MembersInjector
import app.notification.di.fcm.FirebaseManagerFactory
import app.settings.di.prefs.DefaultSharedPreferencesManagerFactory
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication_MembersInjector
import dagger.android.DispatchingAndroidInjector_Factory
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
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

    private val networkModule = NetworkModule()
    private val contextProvider = ContextProvider()
    private val preferencesProvider = PreferencesProvider()
    private val databaseModule = DatabaseModule()

    private val context: Context by lazy { ApplicationContextFactory.provideApplicationContext(contextProvider, application) }
    private val localBroadcastManager by lazy { ContextBoundFactory.provideContextBoundValue(contextProvider, context) }
    private val appPreferences: SharedPreferences by lazy { PrimaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val defaultPreferences: SharedPreferences by lazy { SecondaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val devicePreferences: SharedPreferences by lazy { TertiaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val downloadPreferences: SharedPreferences by lazy { QuaternaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }
    private val itineraryPreferences: SharedPreferences by lazy { QuinaryPreferencesFactory.provideSharedPreferences(preferencesProvider, context) }

    private val gson by lazy { GsonFactory.provideGson(networkModule) }
    private val httpClient by lazy { HttpClientFactory.provideHttpClient(networkModule, ArrayListFactory.provideArrayList(networkModule, context)) }
    private val galsatiaApiRequest by lazy {
        GalsatiaApiRequestFactory.provideGalsatiaApiRequest(networkModule,
                RetrofitBuilderWithGsonFactory.provideRetrofitBuilderWithGson(networkModule, httpClient, gson))
    }
    private val deviceRegistrationApi by lazy {
        DeviceRegistrationApiFactory.provideDeviceRegistrationApi(networkModule, RetrofitBuilderFactory.provideRetrofitBuilder(networkModule, httpClient))
    }

    private val databaseManager by lazy { databaseModule.provideRepository(context) }
    private val galsatiaDatabase by lazy { databaseModule.provideDatabase(context) }
    private val downloadTaskManager: DownloadTaskManager by lazy { UserPreferencesFactory.newInstance(downloadPreferences, gson, localBroadcastManager) }
    private val itineraryHolder: ItineraryHolder by lazy { ItineraryHolderFactory.provideItineraryHolder(itineraryPreferences, downloadTaskManager, databaseManager) }
    private val firebaseManager: FirebaseManager by lazy {
        FirebaseManagerFactory.newInstance(devicePreferences, databaseManager, galsatiaDatabase, deviceRegistrationApi, context, itineraryHolder)
    }

    /** Injector of each Android class in the build, keyed by its class. */
    private val injectors: Map<Class<*>, Provider<AndroidInjector.Factory<*>>> = emptyMap()

    private val androidInjector by lazy { DispatchingAndroidInjector_Factory.newInstance<Any>(injectors, emptyMap()) }

    override fun inject(instance: MainApplication) {
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjector)
        ServiceInjector.injectPreferencesManager(instance, DefaultSharedPreferencesManagerFactory.newInstance(defaultPreferences))
        ServiceInjector.injectNotificationManager(instance, context.getSystemService(NotificationManager::class.java))
    }

    override fun inject(itineraryHelper: ItineraryHelper) {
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

    private class Builder : ItineraryComponent.Builder {
        private var application: Application? = null

        override fun setApplication(application: Application): ItineraryComponent.Builder = apply { this.application = application }

        override fun build(): ItineraryComponent = AppComponent(application!!)
    }

    companion object {
        @JvmStatic
        fun builder(): ItineraryComponent.Builder = Builder()
    }
}
