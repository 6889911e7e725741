/*
 * Declares the AndroidInjector for NestedItineraryFragment, together with the nested Builder
 * factory that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.NestedItineraryFragment;

public interface NestedItineraryFragmentInjector extends AndroidInjector<NestedItineraryFragment> {
    interface Builder extends AndroidInjector.Factory<NestedItineraryFragment> {

    }
}
