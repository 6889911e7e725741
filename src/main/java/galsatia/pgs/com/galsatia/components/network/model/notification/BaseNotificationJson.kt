/*
 * Holds the id, content and url fields shared by the GPS and timed notification payloads, which
 * subclass it so Gson fills these keys alongside their own.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import com.google.gson.annotations.SerializedName

open class  BaseNotificationJson {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("content")
    var content: String? = null

    @SerializedName("url")
    var url: String? = null

    /**
     * Quotes each value, so an id of 5 with no content prints as id='5', content='null'.
     */
    override fun toString(): String {
        return "BaseNotificationJson{" +
                "id='" + id + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", url='" + url + '\''.toString() +
                '}'.toString()
    }
}
