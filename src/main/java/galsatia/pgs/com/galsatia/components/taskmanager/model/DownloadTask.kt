/*
 * Holds the state of one download of a given type as a progress code, plus flags that can be
 * serialized both as a Parcel and through Gson field names. The progress setter keeps isRunning in
 * step with the code, and the derived is* properties read the code. Equality and hashing use the
 * type alone, which the itinerary task list relies on to keep one entry per type.
 */
package galsatia.pgs.com.galsatia.components.taskmanager.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DownloadTask : Parcelable, Serializable {
    companion object FACTORY {
        /**
         * Exposed as a static field so the Android Parcelable machinery can find CREATOR on the
         * class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadTask> = object : Parcelable.Creator<DownloadTask> {
            override fun createFromParcel(source: Parcel): DownloadTask = DownloadTask(source)
            override fun newArray(size: Int): Array<DownloadTask?> = arrayOfNulls(size)
        }

        /**
         * The only way outside this class to get a new task; it starts with progress -1 and all
         * flags false.
         */
        fun createTask(type: String): DownloadTask {
            return DownloadTask(type)
        }
    }

    @SerializedName("type")
    val type: String

    // -1 idle, -2..-4 failed states, 0..99 in progress, 100 completed
    @SerializedName("progress")
    var progress: Int = -1
        set(value) {
            field = value
            // 0 counts as in progress for isInProgress but does not set isRunning; for example,
            // progress 0 gives isRunning false, and 50 gives true.
            isRunning = value in 1..99
        }

    @SerializedName("mIsRunning")
    var isRunning: Boolean = false

    @SerializedName("waitingForFirstRun")
    var isWaitingForFirstRun: Boolean = false

    @SerializedName("downloadCompletedAtLeastOnce")
    var isDownloadCompletedAtLeastOnce: Boolean = false

    var error: Throwable? = null

    private constructor(type: String) {
        this.type = type
    }

    constructor(parcel: Parcel) {
        // A missing string falls back to a placeholder type, which then compares equal to any
        // other placeholder task.
        type = parcel.readString() ?: "unknown"
        // The setter also sets isRunning here, but the next line overwrites it with the parceled
        // value. The reads must stay in the same order as writeToParcel.
        progress = parcel.readInt()
        isRunning = parcel.readByte() != 0.toByte()
        isWaitingForFirstRun = parcel.readByte() != 0.toByte()
        isDownloadCompletedAtLeastOnce = parcel.readByte() != 0.toByte()
    }

    /**
     * -2 is counted as failed without a named state of its own; -3 and -4 are also reported by
     * isStopped and isCanceled.
     */
    val isFailed: Boolean
        get() = progress == -2 || progress == -3 || progress == -4

    val isIdle: Boolean
        get() = progress == -1

    val isCanceled: Boolean
        get() = progress == -4

    val isStopped: Boolean
        get() = progress == -3

    val isCompleted: Boolean
        get() = progress == 100

    val isInProgress: Boolean
        get() = progress in 0..99

    /**
     * Compares type only, so two tasks with different progress are equal. Any other kind of object
     * falls back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other is DownloadTask) {
            return other.type == this.type
        }
        return super.equals(other)
    }
    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "DownloadTask{type='$type', progress=$progress, mIsRunning=$isRunning, waitingForFirstRun=$isWaitingForFirstRun, isDownloadCompletedAtLeastOnce=$isDownloadCompletedAtLeastOnce}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeInt(progress)
        dest.writeByte(if (isRunning) 1.toByte() else 0.toByte())
        dest.writeByte(if (isWaitingForFirstRun) 1.toByte() else 0.toByte())
        dest.writeByte(if (isDownloadCompletedAtLeastOnce) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }
}
