/*
 * Sets two fields on a FlightsActivity by direct assignment: the download service starter and the
 * view model factory. These calls only store references, so the activity sees a value in a field
 * only after its setter has run.
 */
package app.flights.fragment;

import app.inject.services.DownloadServiceStarter;
import app.flights.di.FlightViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;

/**
 * Injection class to manually inject fields into {@link FlightsActivity}.
 */
public final class FlightsActivityInjector {
    public static void injectServiceStarter(FlightsActivity instance, DownloadServiceStarter serviceStarter) {
        instance.serviceStarter = serviceStarter;
    }

    public static void injectViewModelFactory(FlightsActivity instance, ViewModelFactory<FlightViewModel> viewModelFactory) {
        instance.viewModelInjectionFactory = viewModelFactory;
    }
}
