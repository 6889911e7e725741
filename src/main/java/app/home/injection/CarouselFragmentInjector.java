/*
 * Gives a CarouselFragment two view model factories, one for MainViewModel and one for
 * SavedTripsViewModel, and each factory goes into its own field through a separate setter. The
 * setters share nothing, so either can run first, and each field stays unset until its own setter
 * runs.
 */
package app.home.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.home.view.CarouselFragment;
import galsatia.pgs.com.galsatia.features.home.view.MainViewModel;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel;

/**
 * Injection class to manually inject fields into {@link CarouselFragment}.
 */
public final class CarouselFragmentInjector {

    public static void injectMainViewModelFactory(CarouselFragment instance, ViewModelFactory<MainViewModel> mainViewModelFactory) {
        instance.mainViewModelInjectionFactory = mainViewModelFactory;
    }

    public static void injectSavedTripsViewModelFactory(CarouselFragment instance, ViewModelFactory<SavedTripsViewModel> savedTripsViewModelFactory) {
        instance.savedTripsViewModelInjectionFactory = savedTripsViewModelFactory;
    }
}
