/*
 * Builds the JSON body for one journal note being posted, with its values copied from a Journal
 * through fromJournal.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.journal.Journal

class PostJournalJson {
    @SerializedName("addedAt")
    var addedAt: Long? = null
    /**
     * Gson still writes private fields such as this one, but code can set them only through
     * fromJournal.
     */
    @SerializedName("content")
    private var content: String? = null
    @SerializedName("day")
    private var day: Int? = null
    @SerializedName("file")
    var file: ByteArray? = null
    @SerializedName("imageLastUpdated")
    var imageLastUpdated: Long? = null
    @SerializedName("lastUpdated")
    var lastUpdated: Long? = null
    @SerializedName("uuid")
    private var uuid: String? = null


    companion object {
        /**
         * Copies six fields from the Journal but leaves file alone, so it stays null unless a
         * caller assigns it afterwards.
         */
        fun fromJournal(journal: Journal): PostJournalJson {
            val json = PostJournalJson()
            json.uuid = journal.uuid
            json.day = journal.day
            json.content = journal.content
            json.imageLastUpdated = journal.imageLastUpdated
            json.lastUpdated = journal.lastUpdated
            json.addedAt = journal.addedAt
            return json
        }

    }
}
