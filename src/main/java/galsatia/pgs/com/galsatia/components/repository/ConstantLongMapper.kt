/*
 * Maps every SwitchData emission to the itinerary id fixed at construction, ignoring the emitted
 * value.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.buttons.SwitchData
import io.reactivex.functions.Function

internal class ConstantLongMapper(private val itineraryId: Long) : Function<SwitchData, Long> {
    override fun apply(it: SwitchData) = itineraryId
}
