/*
 * Fills the dependency fields of a BaseAssetsDownloadWorker, with one static setter per field.
 * Each setter is a plain assignment with no check, so a null argument leaves the field null and a
 * second call replaces the first value. The setters share no state and can run in any order.
 */
package app.flights.worker.injection;

import android.app.NotificationManager;

import okhttp3.OkHttpClient;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.notification.di.NotificationHelper;
import app.itinerary.sync.AssetRepository;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.features.flights.services.BaseAssetsDownloadWorker;

/**
 * Injection class to manually inject fields into {@link BaseAssetsDownloadWorker}.
 */
public final class FlightsAssetsDownloadWorkerInjector {
    public static void injectAssetRepository(BaseAssetsDownloadWorker instance, AssetRepository assetRepository) {
        instance.assetRepository = assetRepository;
    }

    public static void injectDb(BaseAssetsDownloadWorker instance, DatabaseManager db) {
        instance.db = db;
    }

    public static void injectDownloadTaskManager(BaseAssetsDownloadWorker instance, DownloadTaskManager downloadTaskManager) {
        instance.downloadTaskManager = downloadTaskManager;
    }

    /**
     * The OfflineMapPaths argument is stored in the field named internalFileUtils.
     */
    public static void injectInternalFileUtils(BaseAssetsDownloadWorker instance, OfflineMapPaths internalFileUtils) {
        instance.internalFileUtils = internalFileUtils;
    }

    public static void injectNotificationManager(BaseAssetsDownloadWorker instance, NotificationManager notificationManager) {
        instance.notificationManager = notificationManager;
    }

    /**
     * The type OkHttpClient is the HTTP client that gets stored as okHttpClient.
     */
    public static void injectOkHttpClient(BaseAssetsDownloadWorker instance, OkHttpClient okHttpClient) {
        instance.okHttpClient = okHttpClient;
    }

    /**
     * A NotificationHelper is stored in the field named downloadSettings by direct assignment.
     */
    public static void injectDownloadSettings(BaseAssetsDownloadWorker instance, NotificationHelper downloadSettings) {
        instance.downloadSettings = downloadSettings;
    }
}
