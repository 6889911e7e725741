/*
 * Pairs optional itinerary data with whether notifications are enabled.
 */
package app.settings

import app.inject.repository.ItineraryData

data class SettingsData(
    val itineraryData: ItineraryData?,
    val areNotificationsEnabled: Boolean
)
