/*
 * Stores a ViewModelFactory typed to DailyActivitiesListViewModel in a
 * DailyActivitiesListActivity's viewModelInjectionFactory field; the generic type ties the factory
 * to that one view model class.
 */
package app.daily.view.inject;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity;

public final class DailyActivitiesListActivityInjector {
    public static void injectListViewModel(DailyActivitiesListActivity dailyActivitiesListActivity, ViewModelFactory<DailyActivitiesListViewModel> viewModelFactory) {
        dailyActivitiesListActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
