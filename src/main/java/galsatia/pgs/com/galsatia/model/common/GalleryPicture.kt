/*
 * Carries a picture's optional headline and required local path between Android components by
 * writing both strings to a Parcel and reading them back in the same order.
 */
package galsatia.pgs.com.galsatia.model.common

import android.os.Parcel
import android.os.Parcelable

data class GalleryPicture(
        val headline: String?,
        val localPath: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match createFromParcel: headline first, then localPath.
        dest.writeString(this.headline)
        dest.writeString(this.localPath)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryPicture> = object : Parcelable.Creator<GalleryPicture> {
            override fun createFromParcel(source: Parcel): GalleryPicture =
                    GalleryPicture(source.readString(), source.readString()!!)
            override fun newArray(size: Int): Array<GalleryPicture?> = arrayOfNulls(size)
        }
    }
}
