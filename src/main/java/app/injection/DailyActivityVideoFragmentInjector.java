/*
 * Declares the dagger.android injector for DailyActivityVideoFragment, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityVideoFragment;

public interface DailyActivityVideoFragmentInjector extends AndroidInjector<DailyActivityVideoFragment> {

    public interface Builder extends AndroidInjector.Factory<DailyActivityVideoFragment> {}

}
