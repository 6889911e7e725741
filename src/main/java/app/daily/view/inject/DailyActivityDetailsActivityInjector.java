/*
 * Supplies a DailyActivityDetailsActivity with a ViewModelFactory typed to
 * DailyActivityDetailsViewModel. It does so through one static method that takes the target
 * activity first and the value to store second.
 */
package app.daily.view.inject;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity;

/**
 * Sets the activity's viewModelInjectionFactory field; a second call replaces the first factory.
 */
public final class DailyActivityDetailsActivityInjector {
    public static void injectDetailsViewModel(DailyActivityDetailsActivity dailyActivityDetailsActivity, ViewModelFactory<DailyActivityDetailsViewModel> viewModelFactory) {
        dailyActivityDetailsActivity.viewModelInjectionFactory = viewModelFactory;
    }

}
