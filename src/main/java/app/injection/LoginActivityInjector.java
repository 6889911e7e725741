/*
 * Declares the AndroidInjector for LoginActivity, with the nested Builder as its creating factory.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.login.LoginActivity;

public interface LoginActivityInjector extends AndroidInjector<LoginActivity> {
    interface Builder extends AndroidInjector.Factory<LoginActivity> {
    }
}
