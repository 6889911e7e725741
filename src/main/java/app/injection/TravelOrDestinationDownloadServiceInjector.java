/*
 * Declares the AndroidInjector that injects a TravelOrDestinationDownloadService, with the nested
 * Builder as the AndroidInjector.Factory that creates the injector.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;

public interface TravelOrDestinationDownloadServiceInjector extends AndroidInjector<TravelOrDestinationDownloadService> {
    interface Builder extends AndroidInjector.Factory<TravelOrDestinationDownloadService> {
    }
}
