/*
 * Declares the dagger.android injector for SavedTripsActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity;

public interface SavedTripsActivityInjector extends AndroidInjector<SavedTripsActivity> {

    interface Builder extends AndroidInjector.Factory<SavedTripsActivity> {}

}
