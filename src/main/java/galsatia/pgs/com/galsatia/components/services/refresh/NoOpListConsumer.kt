/*
 * Rx success callback for a collected itinerary list; it discards the list unused.
 */
package galsatia.pgs.com.galsatia.components.services.refresh

import io.reactivex.functions.Consumer
import galsatia.pgs.com.galsatia.model.Itinerary

object NoOpListConsumer : Consumer<List<Itinerary>> {
    override fun accept(t: List<Itinerary>) {
        //No op
    }
}
