/*
 * Sets the two dependencies of a WeatherActivity by direct field assignment. injectPrefs stores a
 * DownloadServiceStarter in serviceStarter, and injectViewModel stores the factory for
 * WeatherViewModel. The two calls are independent and may run in either order.
 */
package app.injection.weather.view;

import app.inject.services.DownloadServiceStarter;
import app.injection.weather.WeatherViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity;

public final class WeatherActivity_MembersInjector {

    public static void injectPrefs(WeatherActivity weatherActivity, DownloadServiceStarter downloadServiceStarter){
        weatherActivity.serviceStarter = downloadServiceStarter;
    }

    public static void injectViewModel(WeatherActivity weatherActivity,
        ViewModelFactory<WeatherViewModel> viewModelFactory){
        weatherActivity.viewModelInjectionFactory = viewModelFactory;
    }

}
