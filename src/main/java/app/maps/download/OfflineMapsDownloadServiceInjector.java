/*
 * Fills in the dependencies of an OfflineMapsDownloadService with one static method per field.
 * Each method assigns its argument by reference into the service, with no checks and no shared
 * state. The methods need no fixed order among themselves. A field stays at whatever it held
 * before until its method runs, so callers need to invoke each method before the service relies on
 * that field.
 */
package app.maps.download;

import android.app.NotificationManager;

import okhttp3.OkHttpClient;

import app.inject.prefs.DownloadTaskManager;
import app.inject.services.DownloadServiceStarter;
import app.storage.files.OfflineMapPaths;
import app.itinerary.sync.PoiSyncManager;
import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;

public final class OfflineMapsDownloadServiceInjector {

    /**
     * The request is stored by reference, so any later change the caller makes to that object is
     * visible to the service.
     */
    public static void injectMapRequest(OfflineMapsDownloadService offlineMapsDownloadService, OfflineMapRequest offlineMapRequest) {
        offlineMapsDownloadService.offlineMapRequest = offlineMapRequest;
    }

    /**
     * Like every method in this class, this one stores a null argument as given; nothing here
     * validates its input.
     */
    public static void injectDownloadTaskManager(OfflineMapsDownloadService offlineMapsDownloadService, DownloadTaskManager downloadTaskManager) {
        offlineMapsDownloadService.downloadTaskManager = downloadTaskManager;
    }

    public static void injectOfflineMapPaths(OfflineMapsDownloadService offlineMapsDownloadService, OfflineMapPaths offlineMapPaths) {
        offlineMapsDownloadService.offlineMapPaths = offlineMapPaths;
    }

    public static void injectFirebaseManager(OfflineMapsDownloadService offlineMapsDownloadService, FirebaseManager firebaseManager) {
        offlineMapsDownloadService.firebaseManager = firebaseManager;
    }

    /**
     * Calling a method twice overwrites the earlier value, and the last assignment wins.
     */
    public static void injectDatabaseManager(OfflineMapsDownloadService offlineMapsDownloadService, DatabaseManager databaseManager) {
        offlineMapsDownloadService.databaseManager = databaseManager;
    }

    public static void injectItineraryHolder(OfflineMapsDownloadService offlineMapsDownloadService, ItineraryHolder itineraryHolder) {
        offlineMapsDownloadService.itineraryHolder = itineraryHolder;
    }

    /**
     * The service receives the NotificationManager from outside instead of obtaining one itself in
     * this path.
     */
    public static void injectNotificationManager(OfflineMapsDownloadService offlineMapsDownloadService, NotificationManager notificationManager) {
        offlineMapsDownloadService.notificationManager = notificationManager;
    }

    /**
     * The parameter type is OkHttpClient even though the field is named appConfig; keep the type as it
     * stands.
     */
    public static void injectAppConfig(OfflineMapsDownloadService offlineMapsDownloadService, OkHttpClient appConfig) {
        offlineMapsDownloadService.appConfig = appConfig;
    }

    public static void injectPoiSyncManager(OfflineMapsDownloadService offlineMapsDownloadService, PoiSyncManager poiSyncManager) {
        offlineMapsDownloadService.poiSyncManager = poiSyncManager;
    }

    /**
     * The parameter is named serviceStarter, but it lands in the downloadServiceStarter field.
     */
    public static void injectDownloadServiceStarter(OfflineMapsDownloadService offlineMapsDownloadService, DownloadServiceStarter serviceStarter) {
        offlineMapsDownloadService.downloadServiceStarter = serviceStarter;
    }
}
