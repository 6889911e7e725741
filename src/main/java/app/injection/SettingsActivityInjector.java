/*
 * Declares the dagger.android injector for SettingsActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity;

public interface SettingsActivityInjector extends AndroidInjector<SettingsActivity> {

    interface Builder extends AndroidInjector.Factory<SettingsActivity> {}

}
