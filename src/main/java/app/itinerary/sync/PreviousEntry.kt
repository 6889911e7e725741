/*
 * A closed set of five cases: three singleton markers, and two data cases carrying a refCode or an
 * itinerary id.
 */
package app.itinerary.sync

sealed class PreviousEntry {
  object Start : PreviousEntry()
  object Other : PreviousEntry()
  object None : PreviousEntry()

  data class PreviousEntryIsInspiration(val refCode: String) : PreviousEntry()
  data class PreviousEntryIsItinerary(val itineraryId: Long) : PreviousEntry()
}
