/*
 * Read and write access to cached nested itinerary rows, looked up by parent id or by location id;
 * only findNestedForLocation may return null.
 */
package app.cache.dao

import app.cache.entity.DbNestedItinerary
import app.data.dao.WriteDao
import io.reactivex.Single

interface NestedItineraryDao : WriteDao<DbNestedItinerary> {

    fun observeNested(parentId: Long): Single<List<DbNestedItinerary>>

    fun getNested(parentId: Long): List<DbNestedItinerary>

    fun countNested(parentId: Long): Int

    fun findNested(parentId: Long): DbNestedItinerary

    fun findNestedForLocation(locationId: Long): DbNestedItinerary?

}
