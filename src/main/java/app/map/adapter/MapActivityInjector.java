/*
 * Hands a MapActivity its view model factory by assigning the given factory to the activity's
 * viewModelInjectionFactory field.
 */
package app.map.adapter;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.maps.MapViewModel;
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;

public final class MapActivityInjector {

    public static void injectMapViewModel(MapActivity mapActivity, ViewModelFactory<MapViewModel> viewModelFactory) {
        mapActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
