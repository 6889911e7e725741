/*
 * Declares the dagger.android injector for FeaturesActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity;

public interface FeaturesActivityInjector extends AndroidInjector<FeaturesActivity> {

    interface Builder extends AndroidInjector.Factory<FeaturesActivity> {}

}
