/*
 * Reads flights from the ORMLite table, either as plain lists or wrapped in RxJava Singles whose
 * query runs only when subscribed. List queries filter by one foreign-key column and sort by
 * scheduled departure, earliest first. The itinerary Single reuses the blocking list query, while
 * the daily Single builds its own.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.sql.SQLException
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class FlightDao(dao: Dao<Flight, Int>) : RuntimeExceptionDao<Flight, Int>(dao) {

    @Throws(SQLException::class)
    fun getFlightsByItinerary(itineraryId: Long): List<Flight> {
        return queryBuilder().orderBy("departureScheduledTimestamp", true)
            .where()
            .eq("itinerary_id", itineraryId)
            .query()
    }

    /**
     * An SQLException is logged and then passed to the subscriber as the error. On success the
     * list is emitted, and it is empty when no flight matches.
     */
    fun observeFlightsByItinerary(itineraryId: Long): Single<List<Flight>> =
            Single.create {
                try {
                    it.onSuccess(getFlightsByItinerary(itineraryId))
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                    it.onError(e)
                }
            }

    fun observeFlightsByDaily(dailyId: Long): Single<List<Flight>> =
            Single.create {
                try {
                    it.onSuccess(queryBuilder().orderBy("departureScheduledTimestamp", true)
                            .where()
                            .eq("daily_id", dailyId)
                            .query())
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                    it.onError(e)
                }
            }

    /**
     * When no row has this id, queryForId returns null, and that becomes an error naming the id,
     * because a Single cannot emit null.
     */
    fun observeFlight(flightId: Int): Single<Flight> =
        Single.create(SingleOnSubscribe { emitter: SingleEmitter<Flight> ->
            val flight = queryForId(flightId)
            if (flight != null) {
                emitter.onSuccess(flight)
            } else {
                emitter.onError(java.lang.Exception("Couldn't find flight for this id: $flightId"))
            }
        })

}
