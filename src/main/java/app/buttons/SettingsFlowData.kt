/*
 * Bundles an itinerary with its optional user data and optional background and logo paths.
 */
package app.buttons

import app.itinerary.state.UserData
import galsatia.pgs.com.galsatia.model.Itinerary

data class SettingsFlowData(
    val userData: UserData?,
    val itinerary: Itinerary,
    val backgroundPath: String?,
    val logoPath: String?
)
