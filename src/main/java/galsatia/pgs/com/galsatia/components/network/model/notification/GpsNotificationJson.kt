/*
 * Holds one GPS notification payload, adding coordinates, a day range and a location name to the
 * base fields, and converts it into a stored Notification. NotificationsResponse filters these
 * items on toDay before it calls toNotification.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import com.google.gson.annotations.SerializedName
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType

/**
 * Standard Gson entity [BaseNotificationJson] of ONE GPS notification item
 */
class GpsNotificationJson : BaseNotificationJson() {

    @SerializedName("latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    var longitude: Double = 0.0

    @SerializedName("fromDay")
    var fromDay: Long = 0

    @SerializedName("toDay")
    var toDay: Long = 0

    @SerializedName("locationName")
    var locationName: String? = null


    override fun toString(): String {
        return "GpsNotificationJson{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", fromDay=" + fromDay +
                ", toDay=" + toDay +
                '}'.toString()
    }

    /**
     * Builds a Notification of type GPS tied to itinerary.id; a null content becomes an empty
     * string, while url and locationName pass through unchanged, null included.
     */
    fun toNotification(itinerary: Itinerary): Notification {
        return Notification(
            backendId = id,
            content = content.orEmpty(),
            url = url,
            type = NotificationType.GPS,
            latitude = latitude,
            longitude = longitude,
            fromDay = fromDay,
            toDay = toDay,
            locationName = locationName,
            itinerary = itinerary.id
        )
    }
}
