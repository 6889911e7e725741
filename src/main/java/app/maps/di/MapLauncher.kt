/*
 * Opens the map screen for an itinerary. The choice depends on connectivity and on the progress of
 * the itinerary's offline map download. openMap either launches MapActivity directly or hands off
 * to openOfflineOrDialog. openOfflineOrDialog launches only when online; otherwise it shows a
 * single-button alert through showNoInternetDialog.
 */
package app.maps.di

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.network.connectivity.NetworkMonitor
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity

object MapLauncher {

    fun openMap(
        activity: Activity,
        downloadItineraryTask: DownloadItineraryTask?,
        itineraryId: Long,
        poiId: Int? = null,
        itineraryOperatorName: String = "",
        selectMapMode: Boolean = false
    ) {
        // Connectivity is read once here and passed down, so the fallback path does not check it
        // again.
        val hasInternet = NetworkMonitor.isConnected()
        if (downloadItineraryTask == null) {
            openOfflineOrDialog(activity, itineraryId, hasInternet, poiId, selectMapMode)
        } else {
            val downloadMapTask = downloadItineraryTask.getOrCreateTask("mapOffline")
            val downloadProgress = downloadMapTask.progress

            // Progress of the "mapOffline" subtask picks the branch. 0 to 99 launches at once
            // without checking connectivity. 100 or more also logs an offline-usage analytics
            // event, which requires the activity to be a BaseActivity or the cast throws
            // ClassCastException. A negative value falls back to the connectivity check.
            if (downloadProgress in 0..99) {
                MapActivity.launch(activity, itineraryId, poiId, selectMapMode)
            }
            // offline map fully downloaded
            else if (downloadProgress >= 100) {
                (activity as BaseActivity).firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_usage_offline,
                    itineraryOperatorName
                )
                MapActivity.launch(activity, itineraryId, poiId, selectMapMode)
            }
            // no offline map download progress
            else {
                openOfflineOrDialog(activity, itineraryId, hasInternet, poiId, selectMapMode)
            }
        }
    }

    fun openOfflineOrDialog(activity: Activity, itineraryId: Long, hasInternet: Boolean, poiId: Int?, @Suppress("UNUSED_PARAMETER") selectMapMode: Boolean) {
        if (hasInternet) {
            MapActivity.launch(activity, itineraryId, poiId)
        } else {
            showNoInternetDialog(activity)
        }
    }

    /**
     * The positive button's listener does nothing, so tapping it only closes the dialog.
     */
    fun showNoInternetDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.no_maps_internet_dialog))
        builder.setMessage(activity.resources.getString(R.string.no_maps_internet_dialog_msg))
        builder.setPositiveButton(
            activity.resources.getString(R.string.dismiss)
        ) { _, _ -> }
        builder.show()
    }
}
