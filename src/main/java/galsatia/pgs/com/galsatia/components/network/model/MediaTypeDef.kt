/*
 * Pairs a media type name with a size, defaulting to null and zero.
 */
package galsatia.pgs.com.galsatia.components.network.model

data class MediaTypeDef (
	var type: String? = null,
	var size: Long = 0
)
