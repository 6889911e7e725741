package app.flight.notification.events

import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM

/**
 * Dialog event for a single [NotificationVM] of an itinerary.
 */
data class SingleNotificationDialogEvent(val itineraryId: Long, val notificationVM: NotificationVM)
