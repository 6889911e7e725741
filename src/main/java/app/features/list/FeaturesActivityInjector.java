/*
 * Single static setter that writes a FeaturesViewModel factory into a FeaturesActivity field, with
 * no checks or return value.
 */
package app.features.list;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity;

public final class FeaturesActivityInjector {

    public static void injectViewModelFactory(FeaturesActivity activity, ViewModelFactory<FeaturesViewModel> viewModelFactory) {
        activity.viewModelFactory = viewModelFactory;
    }
}
