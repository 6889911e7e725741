/*
 * Gives a DailyActivitiesDownloadService its ActivityRepository by writing it into the service's
 * assetRepo field, overwriting any value set before.
 */
package app.daily.service.inject;

import app.buttons.ActivityRepository;

import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService;

public final class DailyActivitiesDownloadServiceInjector {
    public static void setDownloadRepository(DailyActivitiesDownloadService dailyActivitiesDownloadService, ActivityRepository activityRepository) {
        dailyActivitiesDownloadService.assetRepo = activityRepository;
    }
}
