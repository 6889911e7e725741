/*
 * Declares the dagger.android injector for StartActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.start.StartActivity;

public interface StartActivityInjector extends AndroidInjector<StartActivity> {

    interface Builder extends AndroidInjector.Factory<StartActivity> {}

}
