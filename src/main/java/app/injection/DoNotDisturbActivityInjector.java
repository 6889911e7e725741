/*
 * Declares the dagger.android injector for DoNotDisturbActivity, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity;

public interface DoNotDisturbActivityInjector extends AndroidInjector<DoNotDisturbActivity> {

    interface Builder extends AndroidInjector.Factory<DoNotDisturbActivity> {}

}
