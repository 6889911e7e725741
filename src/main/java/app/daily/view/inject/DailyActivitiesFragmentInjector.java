/*
 * Writes a DownloadTaskManager and an ItineraryHolder into fields of a DailyActivitiesFragment of
 * any view binding type VB. The two static methods are independent and may run in either order.
 */
package app.daily.view.inject;

import androidx.viewbinding.ViewBinding;

import app.inject.prefs.DownloadTaskManager;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesFragment;

public final class DailyActivitiesFragmentInjector {

    /**
     * Despite the name, this sets the downloadTaskManager field.
     */
    public static <VB extends ViewBinding> void injectFragmentEvents(DailyActivitiesFragment<VB> dailyActivitiesFragment, DownloadTaskManager downloadTaskManager) {
        dailyActivitiesFragment.downloadTaskManager = downloadTaskManager;
    }

    public static <VB extends ViewBinding> void injectFragmentHolder(DailyActivitiesFragment<VB> dailyActivitiesFragment, ItineraryHolder itineraryHolder) {
        dailyActivitiesFragment.itineraryHolder = itineraryHolder;
    }
}
