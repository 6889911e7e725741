/*
 * Sets four fields of a WeatherItemActivity, one per static method, by plain assignment with no
 * checks. The fields must therefore stay public, and any null passed in is kept.
 */
package app.injection.weather.view;

import app.inject.services.DownloadServiceStarter;
import app.injection.weather.WeatherViewModel;
import app.itinerary.sync.WeatherRepository;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity;

public final class WeatherItemActivity_MembersInjector {
    public static void injectPrefs(WeatherItemActivity weatherItemActivity , DownloadServiceStarter downloadServiceStarter){
        weatherItemActivity.serviceStarter = downloadServiceStarter;
    }

    /**
     * The first parameter is the activity, and manager is the value stored in its
     * settingsPrefManager field.
     */
    public static void injectSettingsManager(WeatherItemActivity settingsPrefManager, SettingsPrefManager manager){
        settingsPrefManager.settingsPrefManager = manager;
    }

    public static void injectViewModel(WeatherItemActivity weatherItemActivity,
        ViewModelFactory<WeatherViewModel> viewModelFactory){
        weatherItemActivity.viewModelInjectionFactory = viewModelFactory;
    }

    /**
     * Stores the WeatherRepository argument in the weatherObservables field; no ItineraryHolder is
     * involved.
     */
    public static void injectItineraryHolder(WeatherItemActivity weatherItemActivity,
        WeatherRepository weatherRepository){
        weatherItemActivity.weatherObservables = weatherRepository;
    }

}
