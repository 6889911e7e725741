/*
 * Declares the dagger.android injector for DailyActivitiesDownloadService, with a nested public
 * factory type that Dagger uses to create it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService;

public interface DailyActivitiesDownloadServiceInjector extends AndroidInjector<DailyActivitiesDownloadService> {

    public interface Builder extends AndroidInjector.Factory<DailyActivitiesDownloadService> {}

}
