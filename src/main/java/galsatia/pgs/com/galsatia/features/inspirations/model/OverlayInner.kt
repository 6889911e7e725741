/*
 * Carries one overlay image's description, image path and position across a Parcel. The
 * constructor reads two strings and an int in the same order writeToParcel writes them, and
 * Overlay reads these records back to back.
 */
package galsatia.pgs.com.galsatia.features.inspirations.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Class that represent information for single overlay image (such as description, image path, position).
 */
data class OverlayInner(var description: String? = null, var imagePath: String? = null, var position : Int = 0) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are read back by position with no tags, so any reordering here must be matched in the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(imagePath)
        parcel.writeInt(position)
    }

    companion object CREATOR : Parcelable.Creator<OverlayInner> {
        override fun createFromParcel(parcel: Parcel): OverlayInner {
            return OverlayInner(parcel)
        }

        override fun newArray(size: Int): Array<OverlayInner?> {
            return arrayOfNulls(size)
        }
    }
}
