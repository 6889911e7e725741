/*
 * Declares the dagger.android injector for FlightDetailsActivity, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;

public interface FlightDetailsActivityInjector extends AndroidInjector<FlightDetailsActivity> {

    interface Builder extends AndroidInjector.Factory<FlightDetailsActivity> {}

}
