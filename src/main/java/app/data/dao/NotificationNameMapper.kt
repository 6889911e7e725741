/*
 * Maps each NotificationType to the NotificationName with the same name. The when has no else
 * branch, so it must cover every NotificationType value, and a new value needs a branch here
 * before the code compiles.
 */
package app.data.dao

import galsatia.pgs.com.galsatia.components.database.dao.NotificationName
import galsatia.pgs.com.galsatia.model.NotificationType

fun NotificationType.toNotificationName(): NotificationName = when (this) {
    NotificationType.GPS -> NotificationName.GPS
    NotificationType.TIME -> NotificationName.TIME
    NotificationType.OVERLAY -> NotificationName.OVERLAY
    NotificationType.FORCE_UPDATE -> NotificationName.FORCE_UPDATE
    NotificationType.FLIGHTS -> NotificationName.FLIGHTS
    NotificationType.AUTOOPENING -> NotificationName.AUTOOPENING
    NotificationType.NOTIFY -> NotificationName.NOTIFY
}
