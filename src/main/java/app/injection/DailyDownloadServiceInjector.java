/*
 * Declares the dagger.android injector for DailyDownloadService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService;

public interface DailyDownloadServiceInjector extends AndroidInjector<DailyDownloadService> {

    interface Builder extends AndroidInjector.Factory<DailyDownloadService> {}

}
