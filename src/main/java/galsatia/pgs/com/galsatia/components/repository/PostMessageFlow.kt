/*
 * Posts a text message for an itinerary. It reads the stored user data and the pending post
 * notifications in parallel, then builds the request from a profile, the text and those
 * notifications. The result is a triple: the HTTP response, the itinerary id and the message ids
 * of the notifications sent. The zip lambda returns a Single rather than a value, so the final
 * flatMap subscribes to it. No network call starts until both database reads succeed, and a
 * failure in either read fails the whole flow.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Singles
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessage
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageResponse
import galsatia.pgs.com.galsatia.components.network.model.messaging.createProfile
import galsatia.pgs.com.galsatia.model.Itinerary

internal class PostMessageFlow(
    private val repository: GalsatiaRepository,
    private val text: String
) : Function<Itinerary, SingleSource<out Triple<Response<PostMessageResponse>, Long?, List<Long>?>>> {
    override fun apply(itinerary: Itinerary) =
        Singles.zip(
            repository.galsatiaDatabase.userDataDao.getOptionalByItinerary(itinerary.id),
            repository.galsatiaDatabase
                .notificationDao.getPostNotificationsToSend(itinerary.id)
        ) { userData, postNotification ->
            with(repository.deviceIdentifiersProvider.packageAndDevice){
                // Destructures packageAndDevice: the first element goes to the API as the
                // timestamp argument, and the second becomes the profile token.
                val (timestamp, token) = this
                // A null loginId yields an error Single, so the flow fails without sending any
                // request.
                if (itinerary.loginId != null) {
                    repository.messagingApi.postMessage(
                        itinerary.refNumberPrefix,
                        itinerary.refNumberSuffix,
                        timestamp,
                        itinerary.loginId!!,
                        PostMessageData(
                            PostMessage(text),
                            if (itinerary.hasCurrentNestingConfiguration()) {
                                // When the itinerary has a current nesting configuration, the
                                // repository supplies the profile, and stored user data is not
                                // used.
                                repository.getProfile(token, itinerary)
                            } else {
                                // Otherwise the profile is built from stored user data, whose
                                // value may be null when none is stored.
                                createProfile(userData.value, token, itinerary)
                            },
                            postNotification.value
                        )
                    ).map { response ->
                        Triple(
                            response,
                            itinerary.id,
                            postNotification.value?.map { notification -> notification.messageId })
                    }
                } else {
                    Single.error<Triple<Response<PostMessageResponse>, Long?, List<Long>?>>(
                        Exception("loginId is null")
                    )
                }
            }
        }.flatMap(ToSingleMapper)
}
