/*
 * Declares the dagger.android injector for ItineraryRefreshService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;

public interface ItineraryRefreshServiceInjector extends AndroidInjector<ItineraryRefreshService> {

    interface Builder extends AndroidInjector.Factory<ItineraryRefreshService> {}

}
