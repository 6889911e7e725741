/*
 * Carries an overlay's title, position and optional list of overlay images across an Android
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * the image list is handled record by record through OverlayInner's CREATOR.
 */
package galsatia.pgs.com.galsatia.features.inspirations.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Class that reperesents an overlay with its title, position and list of overlay images.
 */
data class Overlay(var title : String? = null, var position: Int = 0, var overlayImageDbs : List<OverlayInner>? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                val tmpOverlayImageDbs = ArrayList<OverlayInner>(count)
                while (count != 0) {
                    tmpOverlayImageDbs.add(OverlayInner.CREATOR.createFromParcel(parcel))
                    count--
                }
                tmpOverlayImageDbs
            } else {
                null
            })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(position)
        // Copying the mutable property into a local lets the compiler smart-cast it. The null flag
        // and the loop then use the same list.
        val overlayImageDbs = overlayImageDbs
        parcel.writeInt(if (overlayImageDbs == null){0} else {1})
        if (overlayImageDbs != null) {
            parcel.writeInt(overlayImageDbs.size)
            for (inner in overlayImageDbs) {
                inner.writeToParcel(parcel, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Overlay> {
        override fun createFromParcel(parcel: Parcel): Overlay {
            return Overlay(parcel)
        }

        override fun newArray(size: Int): Array<Overlay?> {
            return arrayOfNulls(size)
        }
    }
}
