/*
 * Acts as the Dagger-backed Android application: it builds the dependency graph, starts the app's
 * libraries in a fixed order during onCreate, and registers the notification channels. The
 * component built at construction is returned from applicationInjector, so super.onCreate can
 * inject the preference and notification-manager fields before anything else in onCreate uses
 * them. Startup then runs in order: the network monitor, Joda time, Firebase, the foreground
 * tracker, the ORMLite date persister and Mapbox. On Android 8.0 and later it creates two channel
 * groups, six audible channels and three silent channels. Last come the subclass hook, the global
 * RxJava error handler and the onboarding step.
 */
package app.di.setters

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build

import app.network.connectivity.NetworkMonitor
import app.injection.AppComponent
import app.injection.ItineraryComponent
import app.util.ForegroundTracker
import app.ui.login.LoginStyler
import s.a.a.a.j.converters.LocalDateTimeConverter

import com.j256.ormlite.field.DataPersisterManager
import com.mapbox.mapboxsdk.Mapbox
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.galsatia.apps.redmountain.R

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

import net.danlew.android.joda.JodaTimeAndroid

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

import javax.inject.Inject

import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

open class MainApplication : DaggerApplication() {
    /** Default SharedPreference. */
    @Inject
    internal lateinit var sharedPrefs: DefaultSharedPreferencesManager

    /**
     * Injected during super.onCreate, so it can only be used from then on; the channel-creation
     * methods all rely on it.
     */
    @Inject
    internal lateinit var notificationManager: NotificationManager

    private var foreground: Boolean = false

    var upgradeRunning: Boolean = false

    fun setBackground() {
        foreground = false
    }

    fun setForeground() {
        foreground = true
    }

    /**
     * Comes from ForegroundTracker, which onCreate initializes with this application, rather than
     * from the foreground field.
     */
    val isForeground: Boolean
        get() = ForegroundTracker.getInstance().isForeground()

    /**
     * Built when the application object is constructed, before onCreate, and handed to
     * dagger.android through applicationInjector.
     */
    val appComponent: ItineraryComponent = AppComponent.builder()
            .apply { setApplication(this@MainApplication) }
            .build()

    /** Called near the end of [onCreate]; subclasses may override it. */
    open fun onAppCreated() { }

    /**
     * Uses API 26 classes, which is why onCreate guards the call. Groups are registered first, and
     * then the channels that name them. Running it on every start is harmless, because recreating
     * an existing channel id does not reset the importance the user chose.
     */
    fun createNotificationChannelGroups() {
        val standardNotificationChannelGroup = NotificationChannelGroup(
                getString(R.string.standard_notification_group_id),
                getString(R.string.standard_notification_group_name))
        val refreshingNotificationChannelGroup = NotificationChannelGroup(
                getString(R.string.refreshing_notification_group_id),
                getString(R.string.refreshing_notification_group_name))
        notificationManager.createNotificationChannelGroup(standardNotificationChannelGroup)
        notificationManager.createNotificationChannelGroup(refreshingNotificationChannelGroup)

        createChannel(notificationManager, getString(
                R.string.flights_data_notification_channel_id),
                getString(R.string.flights_data_notification_channel_name))
        createChannel(notificationManager, getString(
                R.string.gps_notification_channel_id),
                getString(R.string.gps_notification_channel_name))
        createChannel(notificationManager, getString(
                R.string.timed_notification_channel_id),
                getString(R.string.timed_notification_channel_name))
        createChannel(notificationManager, getString(
                R.string.inspiration_notification_channel_id),
                getString(R.string.inspiration_notification_channel_name))
        createChannel(notificationManager, getString(
                R.string.other_notification_channel_id),
                getString(R.string.other_notification_channel_name))
        createChannel(notificationManager, getString(
                R.string.messaging_notification_channel_id),
                getString(R.string.messaging_notification_channel_name))

        // These three channels go into the refreshing group, for background refresh and download
        // progress.
        createSilentChannel(notificationManager, getString(
                R.string.flights_refresh_notification_channel_id),
                getString(R.string.flights_refresh_notification_channel_name))
        createSilentChannel(notificationManager, getString(
                R.string.maps_download_notification_channel_id),
                getString(R.string.maps_download_notification_channel_name))
        createSilentChannel(notificationManager, getString(
                R.string.app_data_refresh_notification_channel_id),
                getString(R.string.app_data_refresh_notification_channel_name))
    }

    /** Channel in the refreshing group without lights, vibration or badge. */
    fun createSilentChannel(
        manager: NotificationManager,
        channelId: String,
        channelName: String) {
        // IMPORTANCE_LOW shows these notifications without sound or a heads-up alert.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.lockscreenVisibility=Notification.VISIBILITY_PRIVATE
        // This must match the id of the refreshing group created in
        // createNotificationChannelGroups.
        channel.group=getString(R.string.refreshing_notification_group_id)
        channel.setShowBadge(false)
        manager.createNotificationChannel(channel)
    }

    fun createChannel(manager: NotificationManager, channelId: String, channelName: String) {
        // IMPORTANCE_HIGH lets these channels make sound and show heads-up alerts.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lightColor=getColor(R.color.accent_color)
        channel.lockscreenVisibility=Notification.VISIBILITY_PRIVATE
        channel.group=getString(R.string.standard_notification_group_id)
        channel.setShowBadge(true)
        manager.createNotificationChannel(channel)
    }

    /** Logs undeliverable and interrupted errors; any other error is rethrown. */
    private object UndeliverableErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // An UndeliverableException arrives when a stream fails after it was disposed. An
            // InterruptedException comes from disposal interrupting a blocked thread. When the
            // handler throws, RxJavaPlugins passes the exception to the thread's uncaught
            // exception handler.
            if (throwable is UndeliverableException || throwable is InterruptedException) {
                LogUtils.logThrowable(throwable)
            } else {
                throw RuntimeException(throwable)
            }
        }
    }

    fun initRxErrorHandler() {
        // The handler is process-wide and replaces any earlier one. It is set after onAppCreated,
        // so a handler that a subclass installs in that hook is overwritten.
        RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return appComponent
    }
    override fun onCreate() {
        // DaggerApplication performs the injection here, so sharedPrefs and notificationManager
        // must not be touched before this call.
        super.onCreate()
        // Until this assignment, getInstance throws UninitializedPropertyAccessException because
        // instance is lateinit.
        instance = this

        NetworkMonitor.register(applicationContext)
        JodaTimeAndroid.init(this)

        Firebase.initialize(this)

        ForegroundTracker.init(this)

        // Registered globally so that fields of this type are mapped through the converter when
        // ORMLite builds its DAOs.
        DataPersisterManager.registerDataPersisters(LocalDateTimeConverter())

        // The access token is picked by the release-build check. A failing static initializer is
        // only logged, so startup continues without the map.
        try {
            if (LoginStyler.instance.isReleaseBuild())
                Mapbox.getInstance(this, getString(R.string.map_box_token_release))
            else
                Mapbox.getInstance(this, getString(R.string.map_box_token_test))
        } catch (exception: ExceptionInInitializerError) {
            LogUtils.logThrowable(exception)
        }

        // Notification channels and groups exist only from Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannelGroups()
        }

        // Runs once libraries and channels are ready, but before the Rx handler and the onboarding
        // step.
        onAppCreated()

        initRxErrorHandler()

        // Runs on every process start, as the last step, through the injected preferences.
        sharedPrefs.advanceOnboarding()
    }

    companion object {
        private lateinit var instance: MainApplication

        fun getInstance(): MainApplication {
            return instance
        }
    }
}
