/*
 * Reads Daily rows for an itinerary through ORMLite query builders, either as lists or as the one
 * entry for the trip's current day. For the current day, findByItineraryAsync calls
 * findByItineraryDate, which asks getTripProgress for a day number and passes it to
 * findByItineraryAndDay. The Async variants wrap the blocking queries in Single.fromCallable, so
 * they run only on subscription.
 */
package app.data.dao

import app.optional.Optional
import app.optional.RxOptionals
import app.util.getTripProgress
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary

class DailyDao(dao: Dao<Daily, Long>) : RuntimeExceptionDao<Daily, Long>(dao) {

    /**
     * Sorted by day ascending, unlike getAllByItineraryId, which leaves row order to the database.
     */
    fun getByItineraryId(itineraryId: Long): List<Daily> =
        queryBuilder()
            .orderBy("day", true)
            .where()
            .eq("itinerary_id", itineraryId)
            .query()

    fun findByItineraryAsync(itinerary: Itinerary): Single<Optional<Daily>> = Single.fromCallable {
        RxOptionals.wrap(findByItineraryDate(itinerary)) as Optional<Daily>
    }

    fun getByItineraryIdAsync(itineraryId: Long): Single<List<Daily>> = Single.fromCallable {
        getByItineraryId(itineraryId)
    }

    fun getByItineraryAndLocation(itineraryId: Long, locationId: Long): List<Daily> =
        queryBuilder()
            .orderBy("day", true)
            .where()
            .eq("itinerary_id", itineraryId)
            .and()
            .eq("location_id", locationId)
            .query()

    fun findByItineraryDate(itinerary: Itinerary): Daily? =
        findByItineraryAndDay(itinerary, getTripProgress(itinerary))

    fun getAllByItineraryId(itineraryId: Long): List<Daily> =
        queryBuilder()
            .where()
            .eq("itinerary_id", itineraryId)
            .query()

    /**
     * A null day returns null without querying; otherwise the first row matching both itinerary
     * and day is returned, or null if none exists.
     */
    fun findByItineraryAndDay(itinerary: Itinerary, currentDay: Int?): Daily? {
        currentDay?.let {
            return queryBuilder()
                .where()
                .eq("itinerary_id", itinerary.id)
                .and()
                .eq("day", it)
                .queryForFirst()
        }
        return null
    }
}
