/*
 * Carries an itinerary nested in a map location, with its descriptions, gallery pictures and
 * features, across a Parcel. Both lists are written as typed lists and rebuilt with their element
 * type's CREATOR. Because of this, GalleryPicture and Feature must be Parcelable and must be read
 * back in the order they were written.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

data class NestedItinerary(
        val id: Long,
        val shortDescription: String?,
        val fullDescription: String?,
        val images: List<GalleryPicture>,
        val features: List<Feature>) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(shortDescription)
        dest.writeString(fullDescription)
        dest.writeTypedList(images)
        dest.writeTypedList(features)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NestedItinerary> = object : Parcelable.Creator<NestedItinerary> {
            override fun createFromParcel(source: Parcel): NestedItinerary =
                    NestedItinerary(
                            source.readLong(),
                            source.readString(),
                            source.readString(),
                            source.createTypedArrayList(GalleryPicture.CREATOR)!!,
                            source.createTypedArrayList(Feature.CREATOR)!!)
            override fun newArray(size: Int): Array<NestedItinerary?> = arrayOfNulls(size)
        }
    }
}
