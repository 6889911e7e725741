/*
 * Declares the dagger.android injector for DailyActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;

public interface DailyActivityInjector extends AndroidInjector<DailyActivity> {

    interface Builder extends AndroidInjector.Factory<DailyActivity> {}

}
