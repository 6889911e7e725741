package app.flights.details.injection;

import app.inject.services.DownloadServiceStarter;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;

/**
 * Injection class to manually inject fields into {@link FlightDetailsActivity}.
 */
public final class FlightDetailsActivityInjector {
    /**
     * Sets the service starter the activity uses. This has to run before the activity uses it.
     */
    public static void injectServiceStarter(FlightDetailsActivity instance, DownloadServiceStarter serviceStarter) {
        instance.serviceStarter = serviceStarter;
    }

    /**
     * Stores the repository in the galsatiaRepository field.
     */
    public static void injectRepository(FlightDetailsActivity instance, GalsatiaRepository galsatiaRepository) {
        instance.galsatiaRepository = galsatiaRepository;
    }

}
