/*
 * For a given itinerary, loads its stored user data, builds a do-not-disturb request from the
 * booking name, the itinerary's gtm value and the request time, time value and room number given
 * at construction, then sends it through the API. On success, it saves the resulting
 * DoNotDisturbData through the repository and emits what that save returns. The steps run strictly
 * in order (database lookup, API call, save), and an error at any step ends the Single before the
 * later steps run.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDRequestBody
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.model.Itinerary

internal class DndItineraryMapper(
    private val repository: GalsatiaRepository,
    private val requestedAt: Long,
    private val time: Int,
    private val roomNumber: String
) : Function<Itinerary, SingleSource<out DoNotDisturbData>> {
    override fun apply(itinerary: Itinerary) =
        repository.galsatiaDatabase.userDataDao.getOptionalByItinerary(itinerary.id)
            .flatMap { userData ->
                val bookingName = userData.value?.name ?: ""
                // A null gtm is likewise sent as an empty device token.
                val deviceToken = itinerary.gtm ?: ""
                DNDRequestBody(bookingName, deviceToken, requestedAt, time, roomNumber)
                    .let { dndRequestBody ->
                        repository.galsatiaApiRequest
                            .doNotDisturb(itinerary.refNumber, dndRequestBody)
                            .toSingle {
                                // toSingle builds this record only after the doNotDisturb
                                // Completable finishes, so if the call errors, nothing is built or
                                // saved.
                                with(dndRequestBody) {
                                    DoNotDisturbData(
                                        requestedAt,
                                        time,
                                        bookingName,
                                        roomNumber,
                                        deviceToken,
                                        itineraryId = itinerary.id
                                    )
                                }
                            }
                    }
            }.flatMap { repository.saveDoNotDisturbSettings(it) }
}
