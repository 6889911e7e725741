package app.buttons

import android.app.ActivityOptions

/**
 * Immutable container describing a requested switch to another itinerary entry.
 */
data class SwitchData(
    val itineraryId: Long,
    val refCode: String,
    val isInspiration: Boolean,
    val didAutoOpen: Boolean = true,
    val activityOptions: ActivityOptions? = null
)
