/*
 * Fills the dependency fields of a FlightsRefreshService, with one static setter per field, and
 * each setter is a direct assignment with no check. The setters do not depend on each other, so
 * their order does not matter, but a field stays unset until its own setter runs.
 */
package app.flights.worker.injection;

import android.app.NotificationManager;

import app.database.DatabaseManager;
import app.inject.services.DownloadServiceStarter;
import app.itinerary.sync.FlightSync;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;

/**
 * Injection class to manually inject fields into {@link FlightsRefreshService}.
 */
public final class FlightsRefreshServiceInjector {
    public static void injectApiRequest(FlightsRefreshService instance, GalsatiaApiRequest api) {
        instance.api = api;
    }

    public static void injectDb(FlightsRefreshService instance, DatabaseManager db) {
        instance.db = db;
    }

    /**
     * The FlightSync argument goes into the field named flightsObservables.
     */
    public static void injectFlightsObservables(FlightsRefreshService instance, FlightSync flightsObservables) {
        instance.flightsObservables = flightsObservables;
    }

    public static void injectNotificationManager(FlightsRefreshService instance, NotificationManager notificationManager) {
        instance.notificationManager = notificationManager;
    }

    public static void injectServiceStarter(FlightsRefreshService instance, DownloadServiceStarter serviceStarter) {
        instance.serviceStarter = serviceStarter;
    }
}
