/*
 * Declares the dagger.android injector for DailyActivityDetailsActivity, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity;

public interface DailyActivityDetailsActivityInjector extends AndroidInjector<DailyActivityDetailsActivity> {

    public interface Builder extends AndroidInjector.Factory<DailyActivityDetailsActivity> {}

}
