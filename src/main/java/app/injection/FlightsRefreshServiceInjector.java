/*
 * Declares the dagger.android injector for FlightsRefreshService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;

public interface FlightsRefreshServiceInjector extends AndroidInjector<FlightsRefreshService> {

    interface Builder extends AndroidInjector.Factory<FlightsRefreshService> {}

}
