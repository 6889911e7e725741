/*
 * Declares the dagger.android injector for SummaryActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.summary.SummaryActivity;

public interface SummaryActivityInjector extends AndroidInjector<SummaryActivity> {

    interface Builder extends AndroidInjector.Factory<SummaryActivity> {}

}
