/*
 * Models a directory node decoded from JSON, with the daily-activities fields plus an entry type
 * and nested child nodes.
 */
package galsatia.pgs.com.galsatia.components.network.model.directory

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * children reuses this same type, so the response forms a tree of any depth; a null or empty list
 * marks a leaf.
 */
data class DirectoryResponse constructor(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("lastUpdate") val lastUpdate: Int,
    @SerializedName("entryType") val entryType: String?,
    @SerializedName("backgroundImage") val backgroundImage: String?,
    @SerializedName("video") val video: String?,
    @SerializedName("menu") val menu: List<MenuButtonResponse>?,
    @SerializedName("buttons") val buttons: List<ButtonResponse>?,
    @SerializedName("children") val children: List<DirectoryResponse>?
)
