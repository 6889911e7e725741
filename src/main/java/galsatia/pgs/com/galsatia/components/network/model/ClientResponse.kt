/*
 * Serializable client names with an optional numeric id, mapped from JSON keys by Gson.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ClientResponse(
	@SerializedName("fullname")
	var fullname: String,
	@SerializedName("friendlyName")
	var friendlyName: String
): Serializable {
	@SerializedName("id")
	var id: Int? = null
}
