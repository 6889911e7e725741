/*
 * Holds one do-not-disturb request and makes it Parcelable for passing between Android components.
 * writeToParcel and createFromParcel must handle the seven fields in the same order and with the
 * same types. Adding or reordering a field means changing both together.
 */
package galsatia.pgs.com.galsatia.components.repository.model.dnd

import android.os.Parcel
import android.os.Parcelable

/**
 * validUntil and itineraryId default to -1 and are the only mutable fields.
 */
data class DoNotDisturbData(
        val requestedAt: Long,
        val time: Int = 0,
        val bookingName: String,
        val roomNumber: String? = "",
        val deviceToken: String = "",
        var validUntil: Long = -1,
        var itineraryId: Long = -1
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DoNotDisturbData> {

        override fun createFromParcel(source: Parcel) = DoNotDisturbData(
                requestedAt = source.readLong(),
                time = source.readInt(),
                bookingName = source.readString(),
                roomNumber = source.readString(),
                deviceToken = source.readString(),
                validUntil = source.readLong(),
                itineraryId = source.readLong()
        )

        override fun newArray(size: Int): Array<DoNotDisturbData?> = arrayOfNulls(size)

    }

    override fun describeContents() = 0

    /**
     * The write order here is requestedAt, time, bookingName, roomNumber, deviceToken, validUntil
     * and itineraryId, matching the reads in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(requestedAt)
        dest.writeInt(time)
        dest.writeString(bookingName)
        dest.writeString(roomNumber)
        dest.writeString(deviceToken)
        dest.writeLong(validUntil)
        dest.writeLong(itineraryId)
    }

}
