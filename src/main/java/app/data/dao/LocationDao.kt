/*
 * Reads location rows that belong to one itinerary, filtered by itinerary_id and optionally by the
 * showInMaps, availableOffline or showInWeather flags. Each plain find method has an Async
 * counterpart that wraps it in Single.fromCallable. The wrapped query runs only on subscription,
 * and a thrown exception becomes the Single's error. findByItineraryOrdered instead catches a
 * SQLException itself and returns an empty list.
 */
package app.data.dao

import app.optional.Optional
import app.optional.RxOptionals
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class LocationDao(dao: Dao<Location, Int>) : RuntimeExceptionDao<Location, Int>(dao) {

    fun getAllOrderedByPosition(itineraryId: Long): Single<List<Location>> {
        // Locations come in ascending position order, lowest position first.
        return Single.fromCallable {
            queryBuilder().orderBy("position", true)
                    .where()
                    .eq("itinerary_id", itineraryId)
                    .query()
        }
    }

    fun getOptionalFirstByItinerary(itineraryId: Long): Single<Optional<Location>> {
        return Single.fromCallable {
            // Without an orderBy, the row treated as first depends on the database's order. When
            // the itinerary has no locations, the Single succeeds with an empty wrap rather than
            // failing.
            RxOptionals.wrap(queryBuilder()
                    .where()
                    .eq("itinerary_id", itineraryId)
                    .queryForFirst())
        }
    }

    fun findByItinerary(itineraryId: Long): List<Location> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
    }

    /**
     * Both conditions must hold, so a location in another itinerary is never returned even if its
     * showInMaps is true.
     */
    fun findShownInMapsByItinerary(itineraryId: Long): List<Location> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("showInMaps", true)
                .query()
    }

    /**
     * The same query as findShownInMapsByItinerary, run when subscribed, so the caller's scheduler
     * decides the thread.
     */
    fun getShownInMapsAsync(itineraryId: Long): Single<List<Location>> {
        return Single.fromCallable {
            findShownInMapsByItinerary(itineraryId)
        }
    }

    /**
     * Returns only this itinerary's locations whose availableOffline flag is true.
     */
    fun findAvailableOfflineByItinerary(itineraryId: Long): List<Location> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("availableOffline", true)
                .query()
    }

    fun getAvailableOfflineAsync(itineraryId: Long): Single<List<Location>> {
        return Single.fromCallable {
            findAvailableOfflineByItinerary(itineraryId)
        }
    }

    fun findShownInWeatherByItinerary(itineraryId: Long): List<Location> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("showInWeather", true)
                .query()
    }

    /**
     * Like the other Async methods, it defers the weather-flag query until subscription.
     */
    fun getShownInWeatherAsync(itineraryId: Long): Single<List<Location>> {
        return Single.fromCallable {
            findShownInWeatherByItinerary(itineraryId)
        }
    }

    /**
     * ordered defaults to false. In that case, rows come in whatever order the database returns
     * them.
     */
    fun findByItineraryOrdered(itineraryId: Long, ordered: Boolean = false): List<Location> {
        return try {
            if (ordered)
                queryBuilder().orderBy("position", true)
                        .where().eq("itinerary_id", itineraryId)
                        .query()
            else
                queryBuilder()
                        .where()
                        .eq("itinerary_id", itineraryId)
                        .query()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            // On a SQLException, the error is logged and an empty list is returned, so callers
            // cannot tell it apart from an itinerary with no locations.
            listOf()
        }
    }
}
