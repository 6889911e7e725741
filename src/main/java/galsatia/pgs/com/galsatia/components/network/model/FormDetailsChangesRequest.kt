/*
 * Request body pairing the original and new details with an operator code, serialized under the
 * annotated keys.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class FormDetailsChangesRequest(
	@SerializedName("originalDetails") private val originalDetails: OldDetailsRequest,
	@SerializedName("newDetails") private val newDetails: NewDetailsRequest,
	@SerializedName("operatorCode") private val operatorCode: String
)
