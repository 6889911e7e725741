package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.assets.Document

/**
 * Documents are read per itinerary and category in ascending position order. getDocumentsSingle
 * runs the query only when subscribed, and a SQLException reaches the subscriber as an error
 * instead of being thrown at the call site.
 */
class DocumentDao(dao: Dao<Document, Int>): RuntimeExceptionDao<Document, Int>(dao) {

    /**
     * Retrieves list of Documents based on Itinerary Id and Document Category
     * @param itineraryId of Itinerary which Documents are associated with.
     * @param category corresponding to Documents being queried.
     * @return List of Documents by category for corresponding Itinerary.
     */
    @Throws(SQLException::class)
    fun getDocumentsByCategory(itineraryId: Long, category: String) =
            queryBuilder().orderBy("position", true).where()
            .eq("itinerary_id", itineraryId).and()
            .eq("category", category).query()

    /**
     * Retrieves list of Documents based on Itinerary Id and Document Category
     * @param itineraryId of Itinerary which Documents are associated with.
     * @param category corresponding to Documents being queried.
     * @return Single emitting the Documents by category for corresponding Itinerary.
     */
    fun getDocumentsSingle(itineraryId: Long, category: String): Single<List<Document>> =
            Single.fromCallable { getDocumentsByCategory(itineraryId, category) }

}
