/*
 * Declares the dagger.android injector for WeatherActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity;

public interface WeatherActivityInjector extends AndroidInjector<WeatherActivity> {

    interface Builder extends AndroidInjector.Factory<WeatherActivity> {}

}
