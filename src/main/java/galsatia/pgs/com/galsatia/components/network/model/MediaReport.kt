/*
 * Counts media in total, as images and as videos, with an optional per-type breakdown.
 */
package galsatia.pgs.com.galsatia.components.network.model

import java.util.ArrayList

data class MediaReport (
	var total:					Long = 0,
	var images:					Long = 0,
	var videos:					Long = 0,
	var byType: ArrayList<MediaTypeDef>? = null
)
