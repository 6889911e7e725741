/*
 * Declares the dagger.android injector for DailyActivitiesListActivity, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity;

public interface DailyActivitiesListActivityInjector extends AndroidInjector<DailyActivitiesListActivity> {

    public interface Builder extends AndroidInjector.Factory<DailyActivitiesListActivity> {}

}
