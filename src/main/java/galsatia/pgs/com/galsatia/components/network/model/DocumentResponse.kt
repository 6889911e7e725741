/*
 * Gson model of a document entry with its name, position, update time and optional attachment.
 * Every field is nullable and can only be set inside the class.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

class DocumentResponse {
	@SerializedName("attachment")
	var attachment: DetailsAttachmentJson? = null
		private set
	@SerializedName("id")
	var id: Long? = null
		private set
	@SerializedName("lastUpdate")
	var lastUpdate: Long? = null
		private set
	@SerializedName("name")
	var name: String? = null
		private set
	@SerializedName("position")
	var position: Int? = null
		private set
}
