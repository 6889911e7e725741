/*
 * Attachment links from JSON, all nullable. id and lastUpdate are private, so only equals,
 * hashCode and toString use them.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class DetailsAttachmentJson(
	@SerializedName("id")
	private val id: Int? = null,
	@SerializedName("lastUpdate")
	private val lastUpdate: Long? = null,
	@SerializedName("fileUrl")
	val fileUrl: String? = null,
	@SerializedName("webpageUrl")
	val webpageUrl: String? = null
)
