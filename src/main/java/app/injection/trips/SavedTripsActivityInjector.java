/*
 * Assigns the ViewModelFactory for SavedTripsViewModel to a SavedTripsActivity's public
 * viewModelInjectionFactory field; a null value is stored as given.
 */
package app.injection.trips;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel;

public final class SavedTripsActivityInjector {
    public static void injectViewModel(SavedTripsActivity savedTripsActivity,
        ViewModelFactory<SavedTripsViewModel> viewModelFactory){
        savedTripsActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
