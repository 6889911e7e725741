/*
 * Queries stored Asset rows through ORMLite, filtering by itinerary id, asset type, point of
 * interest or inspiration, and by whether url or localPath is set. Some lookups catch
 * SQLException, log it and return null or an empty list, while others declare it and let it reach
 * the caller. The two Single-returning methods run their query only when subscribed.
 * findAssetOptional calls findLocalAsset, so changing that query changes both.
 */
package app.data.dao

import app.optional.Optional
import app.optional.RxOptionals
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class AssetDao(dao: Dao<Asset, Int>) : RuntimeExceptionDao<Asset, Int>(dao) {

    /**
     * Returns null instead of an empty list when the query fails, so callers can tell "no matches"
     * (empty list) from "query failed" (null).
     */
    fun findAssetsByType(itineraryId: Long, typeOfAsset: String): List<Asset>? {
        return try {
            queryBuilder().where().eq("itinerary_id", itineraryId).and().eq("type", typeOfAsset).query()
        } catch (e: SQLException) {
            LogUtils.logException(e)
            null
        }
    }

    /**
     * Only rows with a non-null url are returned. For POI_DOCS or POI_IMAGE the database is not
     * queried at all.
     */
    fun findDownloadableAssets(itineraryId: Long, typeOfAsset: String): List<Asset> {
        return try {
            // POI assets are never listed as downloadable here
            if ("POI_DOCS" == typeOfAsset || "POI_IMAGE" == typeOfAsset) {
                emptyList()
            } else {
                queryBuilder().where().eq("itinerary_id", itineraryId).and().eq("type", typeOfAsset).and().isNotNull("url").query()
            }
        } catch (e: SQLException) {
            LogUtils.logException(e)
            emptyList()
        }
    }

    /**
     * The lookup runs on the subscriber's scheduler. If queryForId returns null,
     * Single.fromCallable signals an error instead of emitting.
     */
    fun getAssetSingle(assetId: Int): Single<Asset> {
        return Single.fromCallable<Asset> {
            queryForId(assetId)
        }
    }

    /**
     * Matches only rows whose localPath is set. With several matches, the first row the database
     * returns wins.
     */
    @Throws(SQLException::class)
    fun findLocalAsset(itineraryId: Long, typeOfAsset: String): Asset? {
        return queryBuilder().
                where().
                eq("itinerary_id", itineraryId).
                and().
                eq("type", typeOfAsset).
                and().
                isNotNull("localPath").
                queryForFirst()
    }

    @Throws(SQLException::class)
    fun findPoiAsset(poiId: Int): Asset? {
        return queryBuilder().where().eq("poi_id", poiId).queryForFirst()
    }

    @Throws(SQLException::class)
    fun findFirstAssetOfType(itineraryId: Long, typeOfAsset: String): Asset? {
        return queryBuilder().where().eq("itinerary_id", itineraryId).and().eq("type", typeOfAsset).queryForFirst()
    }

    /**
     * Selects assets that have a url but no localPath. A failed query is logged and yields an
     * empty list.
     */
    fun findUndownloadedAssets(itineraryId: Long, typeOfAsset: String): List<Asset> {
        return try {
            queryBuilder().where()
                    .eq("itinerary_id", itineraryId)
                    .and()
                    .eq("type", typeOfAsset)
                    .and()
                    .isNotNull("url")
                    .and()
                    .isNull("localPath")
                    .query()
        } catch (e: SQLException) {
            LogUtils.logException(e)
            emptyList()
        }
    }

    /**
     * The result of findLocalAsset, which may be null, goes through RxOptionals.wrap. A
     * SQLException thrown by findLocalAsset becomes the Single's error.
     */
    fun findAssetOptional(itineraryId: Long, typeOfAsset: String): Single<Optional<Asset>> {
        return Single.fromCallable {
                RxOptionals.wrap(findLocalAsset(itineraryId, typeOfAsset)) as Optional<Asset>
        }
    }

    @Throws(SQLException::class)
    fun findAssetsByInspiration(inspirationId: Long): List<Asset> {
        return queryBuilder().where().eq("inspiration_id", inspirationId).query()
    }

    /**
     * No itinerary filter is applied, so this returns the first POI_ICONS asset across all
     * itineraries.
     */
    fun findPoiIconAsset(): Asset? {
        return try {
            queryForFirst(queryBuilder().where().eq("type", "POI_ICONS").prepare())
        } catch (e: SQLException) {
            LogUtils.logException(e)
            null
        }
    }

}
