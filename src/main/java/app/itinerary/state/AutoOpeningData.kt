/*
 * Bundles an itinerary with an inspiration reference code, an optional notification and optional
 * stored user data, compared by value over all four properties. hashCode folds them in declaration
 * order with a multiplier of 31 and treats a null notification or null user data as 0, so it
 * agrees with equals. inspirationRefCode is non-null and always contributes its own hash.
 */
package app.itinerary.state

import app.db.entity.DbUserData
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.Itinerary

class AutoOpeningData(
    val itinerary: Itinerary,
    val inspirationRefCode: String,
    val notification: Notification?,
    val dbUserData: DbUserData?
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is AutoOpeningData -> {
            itinerary == other.itinerary &&
                inspirationRefCode == other.inspirationRefCode &&
                notification == other.notification &&
                dbUserData == other.dbUserData
        }
        else -> false
    }

    override fun hashCode(): Int {
        var result = itinerary.hashCode()
        result = 31 * result + inspirationRefCode.hashCode()
        result = 31 * result + (notification?.hashCode() ?: 0)
        result = 31 * result + (dbUserData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AutoOpeningData(itinerary=$itinerary, inspirationRefCode=$inspirationRefCode, notification=$notification, dbUserData=$dbUserData)"
    }

}
