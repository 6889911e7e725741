/*
 * Declares the dagger.android injector for DailyFragment, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment;

public interface DailyFragmentInjector extends AndroidInjector<DailyFragment> {

    interface Builder extends AndroidInjector.Factory<DailyFragment> {}

}
