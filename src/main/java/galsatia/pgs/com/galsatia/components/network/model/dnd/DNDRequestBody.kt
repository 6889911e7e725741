/*
 * Bundles booking, device, timing and room fields into one request body.
 */
package galsatia.pgs.com.galsatia.components.network.model.dnd

/**
 * Callers normally omit the private, defaulted bundleId.
 */
data class DNDRequestBody constructor(
    val bookingName: String,
    val deviceToken: String,
    val requestedAt: Long,
    val time: Int,
    val roomNumber: String? = "",
    private val bundleId: String = "com.example.apps.hotel"
)
