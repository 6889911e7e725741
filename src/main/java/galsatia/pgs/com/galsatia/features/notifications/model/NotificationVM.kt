/*
 * Holds one notification's id, text, optional link and type, with value equality over all four
 * fields and Parcelable support so it can be carried in an Intent or Bundle. The creator reads
 * fields back in the same order that writeToParcel writes them.
 */
package galsatia.pgs.com.galsatia.features.notifications.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.NotificationType

class NotificationVM (
        val id: Long,
        var content: String,
        val uri: Uri?,
        val type: NotificationType
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Two instances are equal only when id, content, uri and type all match. Content is a var, so
     * changing it changes both equality and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationVM) return false

        if (id != other.id) return false
        if (content != other.content) return false
        if (uri != other.uri) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * Field order must match createFromParcel: id, content, uri, then the enum's name. valueOf
     * turns that name back into the constant.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(content)
        dest.writeParcelable(uri, flags)
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<NotificationVM> {
        override fun createFromParcel(parcel: Parcel): NotificationVM = with(parcel) {
            NotificationVM(
                    readLong(),
                    readString(),
                    readParcelable(NotificationVM::class.java.classLoader),
                    NotificationType.valueOf(readString()))
        }
        override fun newArray(size: Int): Array<NotificationVM?> = arrayOfNulls(size)
    }



    override fun toString(): String =
        "NotificationVM(id=$id, content=$content, uri=$uri, type=$type)"

}
