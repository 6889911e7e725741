/*
 * Wraps the notes array from the server, which Gson parses directly into Journal models; it is
 * null when the key is missing.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.journal.Journal

data class JournalResponse(
        @SerializedName("notes")
        var notes: ArrayList<Journal>? = null
)
