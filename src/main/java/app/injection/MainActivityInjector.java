/*
 * Declares the AndroidInjector for MainActivity, with the nested Builder as its creating factory.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.home.view.MainActivity;

public interface MainActivityInjector extends AndroidInjector<MainActivity> {
    interface Builder extends AndroidInjector.Factory<MainActivity> {

    }
}
