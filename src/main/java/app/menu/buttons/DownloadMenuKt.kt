/*
 * Sets the state of each bottom-menu button from the progress of the itinerary's named download
 * tasks, then refreshes the adapter. addDownloadsForMenu gets the holder's download task and uses
 * the menu type to choose which named subtasks drive which buttons. After that it always updates
 * the journal, map, weather and flights buttons. findButton locates each button, and
 * updateButtonState changes it in place; MAP instead goes through two map helpers that also read
 * the sibling map task from the task manager. Buttons missing from the adapter are skipped, and
 * notifyDataSetChanged runs once after all the updates.
 */
package app.menu.buttons

import app.inject.prefs.DownloadTaskManager
import app.ui.adapter.BottomMenuAdapter
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

fun addDownloadsForMenu(
    itineraryHolder: ItineraryHolder,
    downloadTaskManager: DownloadTaskManager,
    menuType: MenuType,
    adapter: BottomMenuAdapter
) {
    // With no download task, nothing is updated or refreshed: the absence is logged as a throwable
    // and the function returns before notifyDataSetChanged.
    val downloadItineraryTask = itineraryHolder.getDownloadTask() ?: run {
        LogUtils.logThrowable(Exception("no DownloadItineraryTask"))
        return
    }

    when (menuType) {
        MenuType.MAIN -> {
            // SUMMARY, GALLERY and DAILY all follow the "brief" task, so their states change
            // together.
            val briefTask = downloadItineraryTask.getOrCreateTask("brief")
            adapter.findButton(ButtonType.SUMMARY)?.let { updateButtonState(briefTask, it) }
            adapter.findButton(ButtonType.GALLERY)?.let { updateButtonState(briefTask, it) }
            adapter.findButton(ButtonType.DAILY)?.let { updateButtonState(briefTask, it) }

            val travelTask = downloadItineraryTask.getOrCreateTask("travel")
            adapter.findButton(ButtonType.TRAVEL)?.let { updateButtonState(travelTask, it) }

            val destinationTask = downloadItineraryTask.getOrCreateTask("destination")
            adapter.findButton(ButtonType.DESTINATION)?.let { updateButtonState(destinationTask, it) }

            val inspirationTask = downloadItineraryTask.getOrCreateTask("inspiration")
            adapter.findButton(ButtonType.INSPIRATION)?.let { updateButtonState(inspirationTask, it) }

            val directoryTask = downloadItineraryTask.getOrCreateTask("directory")
            adapter.findButton(ButtonType.DIRECTORY)?.let { updateButtonState(directoryTask, it) }

            val vouchersTask = downloadItineraryTask.getOrCreateTask("vouchers")
            adapter.findButton(ButtonType.VOUCHERS)?.let { updateButtonState(vouchersTask, it) }

            val activitiesTask = downloadItineraryTask.getOrCreateTask("activities")
            adapter.findButton(ButtonType.ACTIVITIES)?.let { updateButtonState(activitiesTask, it) }
        }

        MenuType.DAILY -> {
            val briefTask = downloadItineraryTask.getOrCreateTask("brief")
            adapter.findButton(ButtonType.ACCOMMODATION)?.let { updateButtonState(briefTask, it) }
            // Every DAILY_DOCUMENTS button is updated, not just the first one that findButton
            // would return.
            adapter.items.filterIsInstance<BottomMenuItem.BottomMenuButton>()
                .filter { it.type == ButtonType.DAILY_DOCUMENTS }.forEach {
                    updateButtonState(briefTask, it)
                }
        }

        MenuType.DIRECTORY -> {
            val directoryTask = downloadItineraryTask.getOrCreateTask("directory")
            adapter.findButton(ButtonType.DIRECTORY_ATTACHMENT)?.let { updateButtonState(directoryTask, it) }
        }

        MenuType.VOUCHERS -> {
            val vouchersTask = downloadItineraryTask.getOrCreateTask("vouchers")
            adapter.findButton(ButtonType.VOUCHER_ATTACHMENT)?.let { updateButtonState(vouchersTask, it) }
        }

        MenuType.ACTIVITIES -> {
            val activitiesTask = downloadItineraryTask.getOrCreateTask("activities")
            adapter.findButton(ButtonType.ACTIVITY_ATTACHMENT)?.let { updateButtonState(activitiesTask, it) }
        }

        else -> {}
    }

    // These buttons are updated whatever the menu type.
    val journalTask = downloadItineraryTask.getOrCreateTask("journal")
    adapter.findButton(ButtonType.POSTS)?.let { updateButtonState(journalTask, it) }

    val mapOfflineTask = downloadItineraryTask.getOrCreateTask("mapOffline")
    // MAP is set twice, first by the offline pass and then by the assets pass, so any state the
    // assets pass assigns wins.
    adapter.findButton(ButtonType.MAP)?.let { updateMapOfflineState(itineraryHolder, downloadTaskManager, mapOfflineTask, it) }

    val mapAssetsTask = downloadItineraryTask.getOrCreateTask("mapAssets")
    adapter.findButton(ButtonType.MAP)?.let { updateMapAssetsState(itineraryHolder, downloadTaskManager, mapAssetsTask.progress, it) }

    val weatherTask = downloadItineraryTask.getOrCreateTask("weather")
    adapter.findButton(ButtonType.WEATHER)?.let { updateButtonState(weatherTask, it) }

    val flightsTask = downloadItineraryTask.getOrCreateTask("flights")
    adapter.findButton(ButtonType.FLIGHTS)?.let { updateButtonState(flightsTask, it) }

    adapter.notifyDataSetChanged()
}

/**
 * Returns the first button of the given type, or null, ignoring non-button items; it scans the
 * whole list on every call.
 */
fun BottomMenuAdapter.findButton(buttonType: ButtonType) =
    items.filterIsInstance<BottomMenuItem.BottomMenuButton>().find { it.type == buttonType }

fun updateMapAssetsState(
    itineraryHolder: ItineraryHolder,
    downloadTaskManager: DownloadTaskManager,
    taskProgress: Int,
    button: BottomMenuItem.BottomMenuButton
) {
    // Example: 40 gives InProgress(40) and -3 gives Enabled. For -1 or 100, the state left by
    // updateMapOfflineState stays unless the manager's mapOffline task is completed or waiting for
    // its first run, which forces Disabled.
    when (taskProgress) {
        -4, -3, -2 -> button.state = ButtonState.Enabled
        -1, 100 -> {
            // This reads the mapOffline task from the manager by itinerary id rather than the task
            // passed to updateMapOfflineState.
            val mapOfflineTask = downloadTaskManager.getTask(itineraryHolder.getItineraryId(), "mapOffline")
            if (mapOfflineTask?.isCompleted == true || mapOfflineTask?.isWaitingForFirstRun == true) {
                button.state = ButtonState.Disabled
            }
        }
        else -> button.state = ButtonState.InProgress(taskProgress)
    }
}

fun updateMapOfflineState(
    itineraryHolder: ItineraryHolder,
    downloadTaskManager: DownloadTaskManager,
    task: DownloadTask,
    button: BottomMenuItem.BottomMenuButton
) {
    val progress = task.progress
    // A missing mapAssets task counts as not in progress.
    val mapAssetsTask = downloadTaskManager.getTask(itineraryHolder.getItineraryId(), "mapAssets")

    when (progress) {
        -4, -3, -2, -1, 100 -> {
            // For these values, the button is disabled only when mapAssets is not in progress;
            // otherwise its previous state is kept.
            if (mapAssetsTask?.isInProgress != true) {
                button.state = ButtonState.Disabled
            }
        }
        else -> {
            // Any other progress marks the map Unavailable, though the assets pass that follows
            // may overwrite this.
            button.state = ButtonState.Unavailable
        }
    }
}

fun updateButtonState(task: DownloadTask, button: BottomMenuItem.BottomMenuButton) {
    // Example: 50 with the task running or waiting gives InProgress(50), otherwise Enabled. -2
    // gives Disabled for DAILY, SUMMARY, ACCOMMODATION and DAILY_DOCUMENTS, and Enabled for every
    // other type.
    button.state = when (task.progress) {
        -4, -3, -2 ->
            if (button.type in listOf(ButtonType.DAILY, ButtonType.SUMMARY, ButtonType.ACCOMMODATION, ButtonType.DAILY_DOCUMENTS)) ButtonState.Disabled else ButtonState.Enabled
        -1 -> {
            // A running task at -1 passes the raw value through, giving InProgress(-1).
            if (task.isRunning) ButtonState.InProgress(task.progress)
            else ButtonState.Disabled
        }
        100 -> ButtonState.Disabled
        else -> {
            if (task.isRunning || task.isWaitingForFirstRun) ButtonState.InProgress(task.progress)
            else ButtonState.Enabled
        }
    }
}
