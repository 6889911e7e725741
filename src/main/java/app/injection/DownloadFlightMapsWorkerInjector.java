/*
 * Declares the dagger.android injector for DownloadFlightMapsWorker, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.services.DownloadFlightMapsWorker;

public interface DownloadFlightMapsWorkerInjector extends AndroidInjector<DownloadFlightMapsWorker> {

    interface Builder extends AndroidInjector.Factory<DownloadFlightMapsWorker> {}

}
