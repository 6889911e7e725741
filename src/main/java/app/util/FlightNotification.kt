package app.util

import app.db.entity.Notification2
import galsatia.pgs.com.galsatia.model.NotificationType

fun createFlightNotification(message: String, startTimeInMillis: Long, timeZoneOffsetInHours: Int): Notification2 {
    // One reading supplies both the created and updated dates, so they are equal on a new
    // notification.
    val currentTimeMillis = System.currentTimeMillis()
    return Notification2(
        text = message,
        type = NotificationType.FLIGHTS,
        date = currentTimeMillis,
        isRead = false,
        startDateInMillis = startTimeInMillis,
        updateDate = currentTimeMillis,
        timeZoneOffsetInHours = timeZoneOffsetInHours,
    )
}
