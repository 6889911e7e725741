/*
 * Declares the AndroidInjector for FlightDetailsFragment; its nested Builder is the
 * AndroidInjector.Factory that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment;

public interface FlightDetailsFragmentInjector extends AndroidInjector<FlightDetailsFragment> {
    interface Builder extends AndroidInjector.Factory<FlightDetailsFragment> {

    }
}
