/*
 * Declares the dagger.android injector for MapAssetsDownloadService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService;

public interface MapAssetsDownloadServiceInjector extends AndroidInjector<MapAssetsDownloadService> {

    interface Builder extends AndroidInjector.Factory<MapAssetsDownloadService> {}

}
