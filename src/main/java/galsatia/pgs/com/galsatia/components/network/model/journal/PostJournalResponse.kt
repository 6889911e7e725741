/*
 * Server reply to a post that splits notes into invalid ones, given as plain strings, and accepted
 * ones with their details.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName

data class PostJournalResponse(
    @SerializedName("invalid_notes")
    var invalidNotes: Array<String>? = null,
    @SerializedName("valid_notes")
    var validNotes: Array<ValidJournalJson>? = null
)
