/*
 * Declares the dagger.android injector for DailyActivityImageFragment, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityImageFragment;

public interface DailyActivityImageFragmentInjector extends AndroidInjector<DailyActivityImageFragment> {

    public interface Builder extends AndroidInjector.Factory<DailyActivityImageFragment> {}

}
