/*
 * Holds one saved trip's display and opening data; only isInspiration, isCurrent and
 * nestingConfiguration have no defaults.
 */
package app.injection.trips

data class TripModel(
        val id: Long = 0L,
        val referenceNumber: String = "",
        val date : String? = null,
        val title : String = "",
        val isInspiration : Boolean,
        val isCurrent : Boolean,
        val nestingConfiguration: Long?
)
