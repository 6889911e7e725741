/*
 * Keeps one list of download tasks per itinerary, with at most one task per type string, because
 * DownloadTask equality compares only the type. The companion builders and addTask build the list
 * in different preset states, and each goes through putTask or an indexOf check so a type is never
 * stored twice. After that, callers look up the stored instance with getOrCreateTask and put a
 * changed copy back with replaceTask; both are synchronized on the itinerary task. The tasks list
 * is nullable, so getOrCreateTask is the only entry point that rebuilds a missing or empty list.
 */
package galsatia.pgs.com.galsatia.components.taskmanager.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DownloadItineraryTask : Serializable {
    /**
     * Builders for the three starting states. Each creates a fresh instance through the private
     * constructor and attaches twelve tasks whose order decides the list order.
     */
    companion object FACTORY {
        val TAG: String = DownloadItineraryTask::class.java.simpleName

        /**
         * Goes through putTask, so attaching a type a second time replaces the first task instead
         * of adding a duplicate.
         */
        private fun attachTask(itineraryTask: DownloadItineraryTask, task: DownloadTask) {
            itineraryTask.putTask(task)
        }

        /**
         * Every task keeps the default progress of -1, so all twelve start idle and none is marked
         * as waiting for a first run.
         */
        fun createEmpty(itineraryId: Long): DownloadItineraryTask {
            val itineraryTask = DownloadItineraryTask(itineraryId)
            var task: DownloadTask = DownloadTask.FACTORY.createTask("travel")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("inspiration")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("brief")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("destination")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("mapAssets")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("journal")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("mapOffline")
            task.progress = -1
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("weather")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("directory")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("vouchers")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("activities")
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("flights")
            attachTask(itineraryTask, task)
            LogUtils.logDebugWithTag(TAG, "created empty: " + itineraryTask)
            return itineraryTask
        }

        /**
         * Nine types are marked completed unconditionally. Travel, destination and mapOffline are
         * completed only when their flag is true, otherwise they stay idle; for example, (7, true,
         * false, true) leaves only travel at -1.
         */
        fun createCompleted(itineraryId: Long, destinationDone: Boolean, travelDone: Boolean, mapOfflineDone: Boolean): DownloadItineraryTask {
            val itineraryTask: DownloadItineraryTask = DownloadItineraryTask(itineraryId)
            var task: DownloadTask

            task = DownloadTask.FACTORY.createTask("travel")
            if (travelDone)
                // Going through the progress setter, 100 also clears isRunning, because 100 lies
                // outside 1..99.
                task.progress = 100
            else {
                task.progress = -1
            }
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("destination")
            if (destinationDone) {
                task.progress = 100
            } else {
                task.progress = -1
            }
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("inspiration")
            task.progress = 100
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("brief")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("journal")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("mapAssets")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("weather")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("mapOffline")

            if (mapOfflineDone) {
                task.progress = 100
            } else {
                task.progress = -1
            }
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("directory")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("vouchers")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("activities")
            task.progress = 100
            attachTask(itineraryTask, task)
            task = DownloadTask.FACTORY.createTask("flights")
            task.progress = 100
            attachTask(itineraryTask, task)
            LogUtils.logDebugWithTag(TAG, "created completed $itineraryTask")
            return itineraryTask
        }

        /**
         * Unlike createEmpty, this marks some tasks as waiting for their first run, based on what
         * the itinerary response contains.
         */
        fun createNew(itineraryResponse: ItineraryResponse): DownloadItineraryTask {
            // A null id throws here, before any task is built.
            val itineraryId: Long = itineraryResponse.id!!
            val itineraryTask = DownloadItineraryTask(itineraryId)
            var task: DownloadTask

            task = DownloadTask.FACTORY.createTask("travel")
            // Travel waits only when the operator feature flag is off and travel documents exist;
            // with the flag on, the brief check below applies instead.
            if (!itineraryResponse.operatorUserFeatureSbi && itineraryResponse.getTravelDocuments().isNotEmpty()) {
                task.isWaitingForFirstRun = true
            }
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("brief")
            // The mirror of the travel rule: brief waits only with the flag on and at least one
            // daily entry.
            if (itineraryResponse.operatorUserFeatureSbi && itineraryResponse.dailies.isNotEmpty()) {
                task.isWaitingForFirstRun = true
            }
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("destination")
            if (itineraryResponse.getDestinationDocuments().isNotEmpty()) {
                task.isWaitingForFirstRun = true
            }
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("mapAssets")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("journal")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("mapOffline")
            task.progress = -1
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("weather")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("directory")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("vouchers")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("activities")
            attachTask(itineraryTask, task)

            task = DownloadTask.FACTORY.createTask("flights")
            attachTask(itineraryTask, task)

            // Inspiration is attached last here, so the list order differs from createEmpty; code
            // that depends on task position sees a different order.
            task = DownloadTask.FACTORY.createTask("inspiration")
            attachTask(itineraryTask, task)
            LogUtils.logDebugWithTag(TAG, "created new $itineraryTask")
            return itineraryTask
        }
    }

    /**
     * Nullable, and only this class can reassign it. Methods other than getOrCreateTask
     * dereference it with !! and assume it is set.
     */
    @SerializedName("tasks")
    var tasks: ArrayList<DownloadTask>? = null
        private set

    @SerializedName("itineraryId")
    val itineraryId: Long

    /**
     * Starts with an empty list sized for the twelve standard types.
     */
    private constructor(itineraryId: Long) {
        tasks = ArrayList(12)
        this.itineraryId = itineraryId
    }

    /**
     * Same twelve types as the builders, in a different order. Types that are already present are
     * skipped by addTask.
     */
    fun addDefaultTasks() {
        addTask("travel")
        addTask("brief")
        addTask("destination")
        addTask("mapAssets")
        addTask("journal")
        addTask("mapOffline")
        addTask("weather")
        addTask("inspiration")
        addTask("directory")
        addTask("vouchers")
        addTask("activities")
        addTask("flights")
    }

    /**
     * Appends a fresh task of this type only if no task with an equal type is stored, so calling
     * it again is harmless.
     */
    fun addTask(downloadType: String) {
        try {
            val task = DownloadTask.FACTORY.createTask(downloadType)

            if (downloadType == "mapOffline") {
                task.progress = -1
            }

            // indexOf uses DownloadTask.equals, so it matches by type and ignores progress and
            // flags.
            if (tasks!!.indexOf(task) == -1) {
                tasks!!.add(task)
                LogUtils.logDebugWithTag("$TAG", "[$itineraryId] added ${task.toString()}")
            }
        } catch (exception: NullPointerException) {
            // A null tasks list makes the !! above throw NullPointerException; it is logged here
            // and not rethrown.
            LogUtils.logThrowable(Exception("Could not create task for: $downloadType"))
        }
    }

    /**
     * Upserts by type: an existing entry is overwritten in place and keeps its position, otherwise
     * the task is appended at the end.
     */
    private fun putTask(task: DownloadTask) {
        val index: Int = tasks!!.indexOf(task)

        if (index > -1) {
            tasks!!.set(index, task)
            LogUtils.logDebugWithTag("$TAG", "[$itineraryId] updated ${task.toString()}")
        } else {
            tasks!!.add(task)
            LogUtils.logDebugWithTag("$TAG", "[$itineraryId] updated ${task.toString()}")
        }
    }

    /**
     * Rebuilds a null or empty list with the default set before the lookup, so any of the twelve
     * standard types is always found.
     */
    @Synchronized
    fun getOrCreateTask(downloadTaskType: String): DownloadTask {
        if (tasks == null)
            tasks = ArrayList(12)

        if (tasks!!.isEmpty()) {
            addDefaultTasks()
        }

        // A throwaway task is built only to use as a lookup key, since equality compares just the
        // type.
        var task = DownloadTask.FACTORY.createTask(downloadTaskType)
        val index = tasks!!.indexOf(task)

        if (index == -1) {
            // Only a type outside the default set gets here; it is stored with default state and
            // returned.
            putTask(task)
            LogUtils.logDebugWithTag(TAG, "[$itineraryId] tried to create $task once again")
        } else {
            // The stored instance is returned, so the caller sees its current progress and flags,
            // not the fresh key's.
            task = tasks!![index]
        }

        return task
    }

    /**
     * Swaps in a changed task at the slot of the same type; the list's order and size stay the
     * same.
     */
    @Synchronized
    fun replaceTask(downloadTask: DownloadTask) {
        val index: Int = tasks!!.indexOf(downloadTask)

        if (index > -1) {
            tasks!![index] = downloadTask
        } else {
            // Types must already exist, for example through getOrCreateTask; an unknown type is
            // rejected instead of appended.
            throw IllegalStateException("Task should created only inside this manager")
        }
    }

    override fun toString(): String {
        return "DownloadItineraryTask{" +
                "mItineraryId=" + itineraryId +
                ",tasks=" + tasks +
                '}'
    }
}
