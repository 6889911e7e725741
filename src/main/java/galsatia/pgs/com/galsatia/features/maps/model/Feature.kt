/*
 * A map feature with a name, an icon path and a main flag that can travel in a Parcel.
 * writeToParcel and CREATOR must keep the same field order.
 */
package galsatia.pgs.com.galsatia.features.maps.model

import android.os.Parcel
import android.os.Parcelable

data class Feature(
        val name: String,
        val iconPath: String,
        val isMain: Boolean) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(iconPath)
        // The flag goes as one byte, 1 or 0. Reading treats any non-zero byte as true.
        dest.writeByte(if (isMain) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feature> = object : Parcelable.Creator<Feature> {
            override fun createFromParcel(source: Parcel): Feature =
                    Feature(source.readString()!!, source.readString()!!, source.readByte() != 0.toByte())
            override fun newArray(size: Int): Array<Feature?> = arrayOfNulls(size)
        }
    }
}
