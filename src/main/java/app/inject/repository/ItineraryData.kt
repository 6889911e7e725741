/*
 * Holds one itinerary together with its user settings, optional nesting details, an optional
 * parent itinerary and the dailies used for nesting, as a value compared field by field. equals,
 * hashCode and toString all cover the same seven properties, so two instances built from equal
 * parts match in sets and maps.
 */
package app.inject.repository

import app.cache.entity.DbNestedItinerary
import app.itinerary.state.UserData
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary

class ItineraryData(
    val itinerary: Itinerary,
    val userData: UserData?,
    val hasNested: Boolean = false,
    val nesting: DbNestedItinerary? = null,
    val parentItinerary: Itinerary? = null,
    val dailiesForNesting:List<Daily> = emptyList(),
    val hasAnyGpsNotifications: Boolean = false
) {
    /**
     * Identity matches first; anything that is not an ItineraryData, null included, is never
     * equal.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is ItineraryData -> {
            itinerary == other.itinerary &&
                userData == other.userData &&
                hasNested == other.hasNested &&
                nesting == other.nesting &&
                parentItinerary == other.parentItinerary &&
                dailiesForNesting == other.dailiesForNesting &&
                hasAnyGpsNotifications == other.hasAnyGpsNotifications
        }
        else -> false
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, with null counted as 0 and a
     * Boolean as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = itinerary.hashCode()
        result = 31 * result + (userData?.hashCode() ?: 0)
        result = 31 * result + (if (hasNested) 1 else 0)
        result = 31 * result + (nesting?.hashCode() ?: 0)
        result = 31 * result + (parentItinerary?.hashCode() ?: 0)
        result = 31 * result + (dailiesForNesting.hashCode())
        result = 31 * result + (if (hasAnyGpsNotifications) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ItineraryData(itinerary=$itinerary, userData=$userData, hasNested=$hasNested, nesting=$nesting, parentItinerary=$parentItinerary, dailiesForNesting=$dailiesForNesting, hasAnyGpsNotifications=$hasAnyGpsNotifications)"
    }

}
