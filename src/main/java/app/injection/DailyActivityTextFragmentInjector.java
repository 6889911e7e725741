/*
 * Declares the dagger.android injector for DailyActivityTextFragment, with a nested public factory
 * type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityTextFragment;

public interface DailyActivityTextFragmentInjector extends AndroidInjector<DailyActivityTextFragment> {

    public interface Builder extends AndroidInjector.Factory<DailyActivityTextFragment> {}

}
