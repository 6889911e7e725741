/*
 * Stores cached itinerary features through WriteDao and reconciles one itinerary's rows against a
 * server list. Rows are matched by backendId, so the server id, not the local id, decides whether
 * a feature is deleted, updated or added.
 */
package app.cache.dao

import app.cache.entity.DbFeature
import app.cache.entity.toDbFeature
import app.data.dao.WriteDao
import io.reactivex.Observable
import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse

interface FeatureDao : WriteDao<DbFeature> {

    fun getFeatures(itineraryId: Long): List<DbFeature>

    fun findFeature(itineraryId: Long, backendId: Long): DbFeature?

    // Deletes stored features that are missing from the response, then updates or inserts the received ones.
    fun syncFeatures(itineraryId: Long, features: List<FeatureResponse>): Observable<Unit> {

        // Nothing runs until the Observable is subscribed. It then emits Unit once, or an error if
        // a DAO call throws.
        return Observable.fromCallable {

            getFeatures(itineraryId)
                .filter { backendFeature -> features.none { remoteFeature -> remoteFeature.backendId == backendFeature.backendId } }
                .let { featuresToDelete ->
                    deleteAll(featuresToDelete)
                }

            features.map { it.toDbFeature(itineraryId) }
                .forEach { feature ->
                    val stored = findFeature(itineraryId, feature.backendId)
                    if (stored != null) {
                        // Copying the stored id makes update target the existing row.
                        update(feature.copy(id = stored.id))
                    } else {
                        save(feature)
                    }
                }
        }
    }

}
