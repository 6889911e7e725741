package galsatia.pgs.com.galsatia.components.network.model

// The field names double as the JSON keys.
data class ItineraryAttachmentReport(
    internal var combinedReferenceNumber: String? = null,
	var total: Long = 0,
    internal var lastUpdated: String? = null,
    internal var `public`: MediaReport? = null,
	internal var `private`: MediaReport? = null
)
