/*
 * List of per-itinerary attachment reports whose summed total is checked against a limit chosen by
 * the kind of itinerary.
 */
package galsatia.pgs.com.galsatia.components.network.model

import java.util.ArrayList

class AttachmentSizeResponse : ArrayList<ItineraryAttachmentReport>() {
	val totalSize: Long get() = sumOf { it.total }

	fun exceedsLimit(isSingleStayItinerary: Boolean): Boolean =
		this.totalSize > (if (isSingleStayItinerary) SINGLE_STAY_LIMIT else GENERAL_LIMIT)
}
