/*
 * Describes one daily-activities entry decoded from JSON, with each property bound to its JSON key
 * through @SerializedName.
 */
package galsatia.pgs.com.galsatia.components.network.model.activities

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * Only id and lastUpdate are non-null; the other fields may come back null, and
 * weekdaysRestriction is a list of plain strings.
 */
data class DailyActivitiesResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("lastUpdate") val lastUpdate: Int,
    @SerializedName("backgroundImage") val backgroundImage: String?,
    @SerializedName("video") val video: String?,
    @SerializedName("menu") val menu: List<MenuButtonResponse>?,
    @SerializedName("buttons") val buttons: List<ButtonResponse>?,
    @SerializedName("weekdaysRestriction") val weekdaysRestriction: List<String>?
)
