/*
 * Declares the AndroidInjector for WeatherService, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;

public interface WeatherServiceInjector extends AndroidInjector<WeatherService> {
    interface Builder extends AndroidInjector.Factory<WeatherService> {
    }
}
