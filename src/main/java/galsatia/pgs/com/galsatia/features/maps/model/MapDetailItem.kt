/*
 * Models the two kinds of entries on the map detail sheet as a sealed class, so code can branch on
 * PoiDetailItem or LocationItem while reading id, name and latLng the same way from both. Each
 * subclass writes itself to a Parcel field by field, and its CREATOR reads the fields back in
 * exactly that order. Changing one side without the other shifts every later field.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location

/**
 * An item of the map detail sheet: a point of interest or an itinerary location.
 */
sealed class MapDetailItem : Parcelable {
    abstract val id: Long
    abstract val name: String
    abstract val latLng: LatLng?

    override fun describeContents() = 0

    data class PoiDetailItem(
        override val id: Long,
        override val name: String,
        val location: LatLng?,
        val description: String?,
        val iconId: Int,
        val label: String,
        val asset: Asset?,
        val distance: Double?,
        val webpageUrl: String? = null,
        val fileUrl: String? = null
    ) : MapDetailItem() {
        /**
         * Null when the point of interest has no location.
         */
        override val latLng: LatLng? get() = location
        val iconLabel: String get() = label

        /**
         * The reader requires name and label to be non-null (readString()!!). The other nullable
         * fields are written so that null round-trips.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
            dest.writeString(name)
            dest.writeParcelable(location, flags)
            dest.writeString(description)
            dest.writeInt(iconId)
            dest.writeString(label)
            dest.writeSerializable(asset)
            // writeValue records a type tag with the value, so a null distance comes back as null
            // rather than 0.
            dest.writeValue(distance)
            dest.writeString(webpageUrl)
            dest.writeString(fileUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PoiDetailItem> = object : Parcelable.Creator<PoiDetailItem> {
                override fun createFromParcel(source: Parcel): PoiDetailItem = PoiDetailItem(
                    source.readLong(),
                    source.readString()!!,
                    source.readParcelable(LatLng::class.java.classLoader),
                    source.readString(),
                    source.readInt(),
                    source.readString()!!,
                    source.readSerializable() as Asset?,
                    source.readValue(Double::class.java.classLoader) as Double?,
                    source.readString(),
                    source.readString()
                )
                override fun newArray(size: Int): Array<PoiDetailItem?> = arrayOfNulls(size)
            }
        }
    }

    data class LocationItem(
        override val id: Long,
        override val name: String,
        val location: Location,
        val nestedItinerary: NestedItinerary?
    ) : MapDetailItem() {
        /**
         * Never null here: it is built fresh from the stored location's latitude and longitude on
         * each read.
         */
        override val latLng: LatLng? get() = LatLng(location.latitude, location.longitude)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
            dest.writeString(name)
            // Location goes through Java serialization and is cast back without a null check, so
            // it must be present.
            dest.writeSerializable(location)
            // A null nestedItinerary is written by writeParcelable and read back as null.
            dest.writeParcelable(nestedItinerary, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LocationItem> = object : Parcelable.Creator<LocationItem> {
                override fun createFromParcel(source: Parcel): LocationItem = LocationItem(
                    source.readLong(),
                    source.readString()!!,
                    source.readSerializable() as Location,
                    source.readParcelable(NestedItinerary::class.java.classLoader)
                )
                override fun newArray(size: Int): Array<LocationItem?> = arrayOfNulls(size)
            }
        }
    }
}
