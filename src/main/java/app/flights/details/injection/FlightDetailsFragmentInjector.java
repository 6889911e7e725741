/*
 * Puts a DatabaseManager into the db field of a FlightDetailsFragment by direct assignment.
 */
package app.flights.details.injection;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment;

public final class FlightDetailsFragmentInjector {
    public static void injectDatabase(FlightDetailsFragment instance, DatabaseManager database) {
        instance.db = database;
    }
}
