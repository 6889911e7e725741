/*
 * Request payload that pairs the posting user with the list of journal notes being sent.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName

data class JournalRequestBody(
    @SerializedName("user")
    val user: PostJournalUserJson,
    @SerializedName("notes")
    val notes: List<PostJournalJson>
)
