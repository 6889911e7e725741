package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import app.db.entity.Notification

/**
 * Processes the server notifications for the itinerary once the database notifications are handled
 */
internal class NotificationsReloader(private val parent: DbNotificationsMapper) : Function<List<Notification>,
        SingleSource<out List<Notification>>> {
    /**
     * The incoming list is ignored; the result comes only from processing the server notifications
     * for the itinerary.
     */
    override fun apply(t: List<Notification>): SingleSource<out List<Notification>> {
        return parent.observables.notificationObservables
                .processNotifications(parent.serverNotifications, parent.itinerary)
    }
}
