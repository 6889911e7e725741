/*
 * Injects seven dependencies into a WeatherService by assigning its public fields one at a time.
 * Each static method handles one field, takes no lock and does no null check, and a later call
 * overwrites an earlier one.
 */
package app.injection.weather.service;

import android.app.NotificationManager;

import com.google.gson.Gson;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.notification.di.NotificationHelper;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest;
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;

public final class WeatherService_MembersInjector {
    public static void injectRequest(WeatherService service , WeatherRequest weatherApi) {
        service.api = weatherApi;
    }

    public static void injectSettingsRepository(WeatherService service ,
        DatabaseManager settingsRepository) {
        service.db = settingsRepository;
    }

    public static void injectPrefs(WeatherService service , DownloadTaskManager downloadTaskManager){
        service.downloadTaskManager = downloadTaskManager;
    }

    /**
     * Whichever Gson instance is passed in becomes gsonWithNulls; this method does not configure
     * it.
     */
    public static void injectGson(WeatherService service , Gson gson){
        service.gsonWithNulls = gson;
    }

    public static void injectHolder(WeatherService service , ItineraryHolder holder){
        service.itineraryHolder = holder;
    }

    public static void injectNotificationManager(WeatherService service , NotificationManager notificationManager){
        service.notificationManager = notificationManager;
    }

    /**
     * Writes the NotificationHelper to systemNotificationHelper; no view model is set here.
     */
    public static void injectViewModelFactory(WeatherService service, NotificationHelper systemNotificationHelper){
        service.systemNotificationHelper = systemNotificationHelper;
    }
}
