/*
 * Fills three fields of a MainActivity: a DownloadTaskManager and two view model factories. Each
 * setter is one direct assignment with no check, so the setters can run in any order and a null
 * argument leaves its field null.
 */
package app.home.injection;

import app.inject.prefs.DownloadTaskManager;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainViewModel;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel;

/**
 * Injection class to manually inject fields into {@link MainActivity}.
 */
public final class MainActivityInjector {
    public static void injectDownloadTaskManager(MainActivity instance, DownloadTaskManager downloadTaskManager) {
        instance.downloadTaskManager = downloadTaskManager;
    }

    public static void injectTripsViewModelFactory(MainActivity instance, ViewModelFactory<SavedTripsViewModel> tripsViewModelFactory) {
        instance.tripsViewModelInjectionFactory = tripsViewModelFactory;
    }

    public static void injectViewModelFactory(MainActivity instance, ViewModelFactory<MainViewModel> viewModelFactory) {
        instance.viewModelInjectionFactory = viewModelFactory;
    }
}
