/*
 * Declares the dagger.android injector for DailyActivitiesListFragment, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListFragment;

public interface DailyActivitiesListFragmentInjector extends AndroidInjector<DailyActivitiesListFragment> {

    public interface Builder extends AndroidInjector.Factory<DailyActivitiesListFragment> {}

}
