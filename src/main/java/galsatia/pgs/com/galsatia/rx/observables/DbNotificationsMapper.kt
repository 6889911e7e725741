package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Builds current notifications according to server notifications and notifications in device database.
 * @property observables Itinerary observables used to load database notifications
 * @property serverNotifications Notifications fetched from the server
 * @property itinerary Itinerary that belongs to these notifications
 * @property response Itinerary response with newest departure and return date. If these dates are different than
 * current itinerary, old time and autotriggered notifications are dropped
 */
internal class DbNotificationsMapper(val observables: ItineraryObservables,
                                     val serverNotifications: List<Notification>, val itinerary: Itinerary,
                                     val response: ItineraryResponse) :
        Function<List<Notification>, SingleSource<out List<Notification>>> {

    override fun apply(t: List<Notification>): SingleSource<out List<Notification>> {
        // Order matters: database and server notifications are built first, then the stale
        // date-based ones are deleted, and the server notifications are processed last; the list
        // emitted by each of the first two steps is not passed on to the final result.
        return observables.removeOutdatedNotifications(t, serverNotifications)
                .map(NotificationsUpdater(this))
                .flatMap(NotificationsReloader(this))
    }
}
