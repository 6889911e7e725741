/*
 * Writes the given PoisViewModel factory straight into the activity's viewModelInjectionFactory
 * field, replacing whatever it held before.
 */
package app.map.poi;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity;

public final class PoiListActivityInjector {

  public static void setViewModel(PoiListActivity instance, ViewModelFactory<PoisViewModel> viewModelFactory) {
    instance.viewModelInjectionFactory = viewModelFactory;
  }
}
