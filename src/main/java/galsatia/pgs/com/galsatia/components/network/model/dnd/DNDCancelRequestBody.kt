/*
 * Carries booking name, device token and request time for a cancel request body.
 */
package galsatia.pgs.com.galsatia.components.network.model.dnd

data class DNDCancelRequestBody constructor(
        private val bookingName: String,
        private val deviceToken: String,
        private val requestedAt: Long
)
