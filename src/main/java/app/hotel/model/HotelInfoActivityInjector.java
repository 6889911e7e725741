/*
 * Static setter that stores a HotelInfoViewModel factory in HotelInfoActivity's
 * viewModelInjectionFactory field, overwriting any earlier value.
 */
package app.hotel.model;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoViewModel;

public final class HotelInfoActivityInjector {

    public static void injectViewModelFactory(HotelInfoActivity activity, ViewModelFactory<HotelInfoViewModel> viewModelFactory) {
        activity.viewModelInjectionFactory = viewModelFactory;
    }

}
