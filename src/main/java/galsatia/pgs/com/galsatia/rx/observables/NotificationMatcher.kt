package galsatia.pgs.com.galsatia.rx.observables

import i.a.f0.o_2
import app.db.entity.Notification2

class NotificationMatcher(private val notifications: List<Notification2>) : o_2<Notification2> {
    override fun a(notification: Notification2): Boolean {

        // Keeps only notifications whose backend id is absent from the given list; an empty list
        // keeps everything.
        return !notifications.any { it.backendId == notification.backendId }
    }
}
