/*
 * For an itinerary, reads the stored messages sync timestamp. Messages are fetched only when a
 * timestamp exists and is more than an hour older than the time provider's now. The fetch asks for
 * messages since that timestamp and hands the response, with the itinerary id, to the repository.
 * A missing or recent timestamp completes at once with no request, so an itinerary with no stored
 * timestamp is never fetched here.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.network.model.messaging.MessagesResponse
import galsatia.pgs.com.galsatia.model.Itinerary

internal class MessageCacheLoader(private val repository: GalsatiaRepository) :
    Function<Itinerary, CompletableSource> {
    override fun apply(itinerary: Itinerary) =
        repository.preferencesManager.getMessagesSyncTimestamp(itinerary.id)
            .flatMapCompletable {
                // Fetch only when the last sync is more than an hour old
                if (it.value != null && it.value!! < repository.timeProvider.now() - (1000 * 3600)) {
                    with(repository.deviceIdentifiersProvider.packageAndDevice) {
                        // The first element of packageAndDevice is the value sent as the token.
                        val token = first
                        if (itinerary.loginId != null) {
                            repository.messagingApi.getMessages(
                                itinerary.refNumberPrefix,
                                itinerary.refNumberSuffix,
                                token,
                                itinerary.loginId!!,
                                it.value
                            )
                        } else {
                            // Without a loginId, the completable fails with this error instead of
                            // completing quietly.
                            Single.error<Response<MessagesResponse>>(Exception("loginId is null"))
                        }
                    }.flatMapCompletable { repository.sendMessagesResponse(it, itinerary.id) }
                } else {
                    Completable.complete()
                }
            }
}
