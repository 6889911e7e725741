package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;

/**
 * Injector for the map activity
 *
 */
public interface MapActivityInjector extends AndroidInjector<MapActivity> {
    /**
     * Factory for this injector
     *
     */
    interface Builder extends AndroidInjector.Factory<MapActivity> {

    }
}
