/*
 * Queries the links between points of interest and itineraries: it counts how many links one point
 * has, or lists the links of one itinerary.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.location.PoiItinerary

class PoiItineraryDao(dao: Dao<PoiItinerary, Int>) : RuntimeExceptionDao<PoiItinerary, Int>(dao) {
    /**
     * Counts the links with this poi_id. A count of 0 or 1 returns true and 2 or more returns
     * false, so a point with no links at all also counts as single use.
     */
    @Throws(SQLException::class)
    fun isPoiSingleUse(poiId: Int): Boolean {
        val count = queryBuilder()
                .where()
                .eq("poi_id", poiId)
                .countOf()
        return count.toInt() <= 1
    }

    @Throws(SQLException::class)
    fun findPoiItinerariesByItinerary(itineraryId: Long): List<PoiItinerary> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
    }
}
