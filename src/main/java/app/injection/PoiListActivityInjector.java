/*
 * Declares the AndroidInjector for PoiListActivity, with the nested Builder as its creating
 * factory.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity;

public interface PoiListActivityInjector extends AndroidInjector<PoiListActivity> {
    interface Builder extends AndroidInjector.Factory<PoiListActivity> {

    }
}
