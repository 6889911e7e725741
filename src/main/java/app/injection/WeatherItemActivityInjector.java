/*
 * Declares the dagger.android injector for WeatherItemActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity;

public interface WeatherItemActivityInjector extends AndroidInjector<WeatherItemActivity> {

    interface Builder extends AndroidInjector.Factory<WeatherItemActivity> {}

}
