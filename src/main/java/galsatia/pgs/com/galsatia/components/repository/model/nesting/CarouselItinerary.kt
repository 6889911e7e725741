/*
 * Parcelable bundle of an itinerary with optional background and logo paths. The itinerary goes
 * through Java serialization, relying on Itinerary being Serializable, and is cast back when read.
 * The two paths follow in the same order they are written.
 */
package galsatia.pgs.com.galsatia.components.repository.model.nesting

import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.Itinerary

data class CarouselItinerary(
        val itinerary: Itinerary,
        val backgroundPath: String?,
        val logoPath: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CarouselItinerary> {

        override fun createFromParcel(source: Parcel) = CarouselItinerary(
                source.readSerializable() as Itinerary,
                source.readString(),
                source.readString()
        )

        override fun newArray(size: Int): Array<CarouselItinerary?> = arrayOfNulls(size)

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(itinerary)
        dest.writeString(backgroundPath)
        dest.writeString(logoPath)
    }

}
