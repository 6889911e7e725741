/*
 * Keeps one download record per itinerary in memory, persists the list as JSON in
 * SharedPreferences and tells listeners when a record changes. The list is read once at
 * construction and written back after each change. The synchronized methods share it under the
 * instance lock, and reportStart and reportError take that lock through updateProgress.
 * updateFromResponse, updateProgress and markTaskUpdated announce their changes through
 * notifyTaskChanged, which sends a local ACTION_PROGRESS broadcast carrying the itinerary id and
 * can post a DownloadErrorEvent on EventBus. ProgressReceiver subclasses register with getFilter
 * and react only to broadcasts for their own itinerary.
 */
package app.inject.prefs

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DownloadTaskManager internal constructor(private val preferences: SharedPreferences,
                     private val gson: Gson,
                     private val localBroadcastManager: LocalBroadcastManager) {

    companion object {

        fun getFilter() = PROGRESS_FILTER

        private val PROGRESS_FILTER = IntentFilter("ACTION_PROGRESS")

        /**
         * Returns -1 when the broadcast carries no itinerary id.
         */
        fun getItineraryId(intent: Intent): Long {
            return intent.getLongExtra("EXTRA_ITINERARY_ID", -1)
        }
    }


    /**
     * @return A list of current itinerary tasks.
     */
    val itineraryTasks = ArrayList<DownloadItineraryTask>()

    init {
        loadTasks()
    }

    private fun loadTasks() {
        // With nothing stored the list starts empty; otherwise the stored entries are appended in
        // their saved order.
        val serializedTasks = preferences.getString("serialized_task_list_key", null)
        serializedTasks?.let {
            val listType = object : TypeToken<ArrayList<DownloadItineraryTask>>() {}.type
            val parsedTasks = gson.fromJson<ArrayList<DownloadItineraryTask>>(serializedTasks, listType)
            itineraryTasks.addAll(parsedTasks)
            LogUtils.logDebugForClass(DownloadTaskManager::class.java, "initialized with $serializedTasks")
        }
    }

    private fun saveTasks() {
        val json = gson.toJson(itineraryTasks)
        json?.let {
            // apply writes the preferences asynchronously, so the method returns before the JSON
            // reaches disk.
            preferences.edit().putString("serialized_task_list_key", json).apply()
        }
    }

    @Synchronized
    fun updateFromResponse(itineraryResponse: ItineraryResponse) {
        // Requires a response id: the !! operators throw NullPointerException when the id, or the
        // created record's task list below, is null.
        var itineraryTask: DownloadItineraryTask? = findTask(itineraryResponse.id!!)
        if (itineraryTask == null) {
            itineraryTask = DownloadItineraryTask.FACTORY.createNew(itineraryResponse)
            itineraryTasks.add(itineraryTask)
        } else {
            // The replacement is written to the list, and the loop below notifies from it.
            val index = itineraryTasks.indexOf(itineraryTask)
            itineraryTask = DownloadItineraryTask.FACTORY.createNew(itineraryResponse)
            itineraryTasks[index] = itineraryTask
        }
        // Each sub-task of the new record is announced with its own running flag, so a failed task
        // that is not running also posts an error event.
        for (downloadTask in itineraryTask.tasks!!) {
            notifyTaskChanged(downloadTask, itineraryResponse.id, downloadTask.isRunning)
        }
        saveTasks()
    }

    @Synchronized
    fun putTask(itineraryId: Long, downloadMaps: Boolean, downloadAssets: Boolean, downloadIssues: Boolean) {
        // putTask and startTask replace the whole record for the id, dropping any earlier
        // progress. They send no broadcast, so only the saved list changes.
        var task: DownloadItineraryTask? = findTask(itineraryId)
        if (task == null) {
            task = DownloadItineraryTask.FACTORY.createCompleted(itineraryId, downloadMaps, downloadAssets, downloadIssues)
            itineraryTasks.add(task)
        } else {
            itineraryTasks[itineraryTasks.indexOf(task)] = DownloadItineraryTask.FACTORY.createCompleted(itineraryId, downloadMaps, downloadAssets, downloadIssues)
        }
        saveTasks()
    }

    @Synchronized
    fun startTask(itineraryId: Long) {
        var task: DownloadItineraryTask? = findTask(itineraryId)
        if (task == null) {
            task = DownloadItineraryTask.FACTORY.createEmpty(itineraryId)
            itineraryTasks.add(task)
        } else {
            itineraryTasks[itineraryTasks.indexOf(task)] = DownloadItineraryTask.FACTORY.createEmpty(itineraryId)
        }
        saveTasks()
    }

    @Synchronized
    fun getTask(itineraryId: Long, type: String): DownloadTask? {
        // Returns null when no record exists for the itinerary.
        return findTask(itineraryId)?.getOrCreateTask(type)
    }

    @SuppressLint("Range")
    @Synchronized
    fun updateProgress(itineraryId: Long, taskType: String, progress: Int, throwable: Throwable? = null) {
        val itineraryTask = findTask(itineraryId)
        if (itineraryTask == null) {
            LogUtils.logThrowable(Exception("itineraryTask does not exist"))
            return
        }
        val downloadTask = itineraryTask.getOrCreateTask(taskType)
        // The error is attached before the equality check, so it is set even when the progress
        // value is unchanged and nothing is broadcast or saved.
        throwable?.let {
            downloadTask.error = it
        }
        if (downloadTask.progress == progress)
            return
        // For mapOffline, reaching 100 marks the task as completed at least once; no other
        // handling differs for this type.
        if (taskType == "mapOffline" && progress == 100) {
            downloadTask.isDownloadCompletedAtLeastOnce = true
        }

        // first update progress field
        when {
            // For these five types the first terminal value, either 100 or a code below -1, sets
            // the flag, and a first failure posts a general error event unless the type is
            // weather. Failures are stored as 100: a journal task getting -2 posts an event and
            // keeps progress 100, and a later 100 then returns early at the equality check. A
            // value of -1, as sent by reportError, is not below -1 and is stored as is.
            taskType == "mapAssets" || taskType == "destination" || taskType == "travel" ||
                    taskType == "weather" || taskType == "journal" -> {
                if (!downloadTask.isDownloadCompletedAtLeastOnce && (progress < -1 || progress == 100)) {
                    downloadTask.isDownloadCompletedAtLeastOnce = true
                    when {
                        progress < -1 && taskType != "weather" ->
                            EventBus.getDefault().post(
                                    DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL, taskType, throwable?.message))
                    }
                }
                when {
                    progress < -1 -> downloadTask.progress = 100
                    else -> downloadTask.progress = progress
                }
            }
            else -> downloadTask.progress = progress
        }

        // then log error
        when {
            // Any code below -1 is logged for every task type, even when it was stored as 100
            // above.
            progress < -1 -> LogUtils.logDownloadErrorToFabric(DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL, taskType, throwable?.message))
        }

        // then update
        itineraryTask.replaceTask(downloadTask)
        notifyTaskChanged(downloadTask, itineraryId, downloadTask.isRunning)
        saveTasks()
    }

    fun reportStart(itineraryId: Long, taskType: String) {
        updateProgress(itineraryId, taskType, 0)
    }

    fun reportError(itineraryId: Long, taskType: String) {
        updateProgress(itineraryId, taskType, -1)
    }

    @Synchronized
    fun markTaskUpdated(itineraryId: Long, taskType: String, running: Boolean) {
        val itineraryTask = findTask(itineraryId)
        if (itineraryTask != null) {
            val downloadTask = itineraryTask.getOrCreateTask(taskType)
            // Only the running flag changes here. When running is false, a failed task triggers
            // the error event in notifyTaskChanged.
            downloadTask.isRunning = running
            itineraryTask.replaceTask(downloadTask)
            notifyTaskChanged(downloadTask, itineraryId, running)
            saveTasks()
        } else {
            LogUtils.logThrowable(Exception("itineraryTask does not exist"))
        }
    }


    /**
     * Broadcasts the progress change of the itinerary and posts an error event
     * when the task failed and is no longer running.
     */
    private fun notifyTaskChanged(task: DownloadTask, itineraryId: Long, running: Boolean) {
        val intent = Intent("ACTION_PROGRESS")
        intent.putExtra("EXTRA_ITINERARY_ID", itineraryId)
        // The broadcast carries only the itinerary id, not the task or its progress.
        localBroadcastManager.sendBroadcast(intent)
        LogUtils.logDebugForClass(DownloadTaskManager::class.java, "DIT#" + itineraryId + " " + task.toString())
        if (task.isFailed && !running) {
            val downloadError: DownloadErrorEvent
            when {
                // Error kinds are chosen in order: a stopped task is reported as OUT_OF_MEMORY,
                // then a canceled one as NETWORK, and anything else as GENERAL.
                task.isStopped -> downloadError = DownloadErrorEvent(DownloadErrorEvent.ErrorType.OUT_OF_MEMORY,
                        task.type, task.error?.message)
                task.isCanceled -> downloadError = DownloadErrorEvent(DownloadErrorEvent.ErrorType.NETWORK,
                        task.type, task.error?.message)
                else -> downloadError = DownloadErrorEvent(DownloadErrorEvent.ErrorType.GENERAL,
                        task.type, task.error?.message)
            }
            EventBus.getDefault().post(downloadError)
            LogUtils.logDownloadErrorToFabric(downloadError)
        }
    }

    @Synchronized
    fun findTask(itineraryId: Long): DownloadItineraryTask? {
        val size = itineraryTasks.size
        // A linear scan returns the first record with the id. The add-or-replace methods above
        // swap records in place, so each of them keeps one entry per id.
        for (i in 0 until size) {
            val task = itineraryTasks[i]
            if (itineraryId == task.itineraryId) {
                return task
            }
        }
        return null
    }

    abstract class ProgressReceiver : BroadcastReceiver() {

        protected abstract val itineraryId: Long

        protected abstract fun onItineraryEvent()

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an id yields -1, so it reaches only a receiver whose itineraryId
            // is -1.
            if (getItineraryId(intent) == itineraryId) {
                onItineraryEvent()
            }
        }
    }
}
