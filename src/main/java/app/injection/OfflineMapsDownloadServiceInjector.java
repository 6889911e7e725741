/*
 * Declares the dagger.android injector for OfflineMapsDownloadService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;

public interface OfflineMapsDownloadServiceInjector extends AndroidInjector<OfflineMapsDownloadService> {

    interface Builder extends AndroidInjector.Factory<OfflineMapsDownloadService> {}

}
