/*
 * Declares the AndroidInjector for HotelInfoActivity, plus the nested Builder factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;

public interface HotelInfoActivityInjector extends AndroidInjector<HotelInfoActivity> {
    interface Builder extends AndroidInjector.Factory<HotelInfoActivity> {
    }
}
