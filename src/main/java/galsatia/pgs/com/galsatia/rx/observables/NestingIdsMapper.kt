package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function

/**
 * Simple mapper that maps the parent itinerary and nested itineraries to unique reference numbers.
 */
internal class NestingIdsMapper(private val queryMapper: NestingQueryMapper) : Function<Unit, ArrayList<String>> {
    override fun apply(t: Unit): ArrayList<String> {
        // The parent reference number always comes first, followed by the nested references in
        // upstream order, so a parent with no nests gives a one-element list.
        val allItineraries = listOf(queryMapper.nestingMapper.refNumber) + queryMapper.nesting.map { it.uniqueItineraryRef }
        return ArrayList(allItineraries)
    }
}
