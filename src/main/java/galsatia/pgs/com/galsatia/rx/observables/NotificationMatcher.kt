/*
 * Passes a notification only when no entry in the given list has the same backendId, so an empty
 * list lets every notification through.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Predicate
import app.db.entity.Notification

class NotificationMatcher(private val notifications: List<Notification>) : Predicate<Notification> {
    override fun test(notification: Notification): Boolean {

        return !notifications.any { it.backendId == notification.backendId }
    }
}
