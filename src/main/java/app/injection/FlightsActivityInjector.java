/*
 * Declares the dagger.android injector for FlightsActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;

public interface FlightsActivityInjector extends AndroidInjector<FlightsActivity> {

    interface Builder extends AndroidInjector.Factory<FlightsActivity> {}

}
