/*
 * Gson wrapper mapping the JSON "client" object to a ClientResponse, which may be null.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class ClientHolder(
	@SerializedName("client")
	private var client: ClientResponse?
)
