/*
 * Reads and writes itinerary rows through ORMLite query and update builders, and wraps some of
 * them in RxJava Single, Flowable or Completable sources. mergeFromResponse copies a server
 * ItineraryResponse onto a stored Itinerary and saves it. The single-column update methods change
 * one field by _id without loading the row. Lookups go by _id, refNumber, loginId or
 * inspiration_id, and several methods read the linked Inspiration from the row they find. The Rx
 * wrappers run their query only when subscribed. Most of them log a SQLException and pass it on as
 * an error, but getReferenceCodeAsync turns it into an empty result.
 */
package app.data.dao

import app.optional.Optional
import app.optional.RxOptionals
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryDao(dao: Dao<Itinerary, Long>) : RuntimeExceptionDao<Itinerary, Long>(dao) {

    fun mergeFromResponse(
            existingItinerary: Itinerary,
            data: ItineraryResponse
    ): Itinerary {

        // The stored refNumber is replaced by combinedCode only when no
        // currentNestingConfiguration is set. Otherwise the existing refNumber is kept.
        if (existingItinerary.currentNestingConfiguration == null) {
            existingItinerary.refNumber = data.combinedCode
        }
        // Fields assigned directly take the response value as it is, null included, so a field the
        // response leaves empty clears the stored one.
        existingItinerary.type = data.type
        existingItinerary.operatorLogoLastUpdate = data.operatorLogoLastUpdate
        existingItinerary.destination = data.destination
        existingItinerary.travelerName = data.travelerName
        existingItinerary.departureDate = data.departureDate
        existingItinerary.returnDate = data.returnDate
        existingItinerary.photo = data.photo
        existingItinerary.homeScreenDescription = data.homeScreenDescription
        existingItinerary.holidayType = data.holidayType
        existingItinerary.setTravelDocumentsLabel(data.travelDocumentsLabel)
        existingItinerary.setDestinationDocumentsLabel(data.destinationDocumentsLabel)
        // timeZone must not be null. With null, !! throws NullPointerException before anything is
        // saved. Every space is removed, so "GMT + 2" becomes "GMT+2".
        existingItinerary.mTimeZone = data.timeZone!!.replace(" ".toRegex(), "")
        existingItinerary.setHideDays(data.hideDays)
        existingItinerary.leadName = data.leadName
        existingItinerary.setOverviewLabel(data.overviewLabel)
        existingItinerary.setMyJournalLabel(data.myJournalLabel)
        existingItinerary.setOperatorUserFeatureSbi(data.operatorUserFeatureSbi)
        existingItinerary.setOperatorUserFeatureNotifications(data.operatorUserFeatureNotifications)
        existingItinerary.setRequirePersonalDetails(data.requirePersonalDetails)
        existingItinerary.longDescription = data.longDescription
        existingItinerary.setShortDescription(data.shortDescription)
        // When the response has no meta, checkInTime is set to null.
        existingItinerary.checkInTime = data.meta?.checkInTime
        existingItinerary.temperatureScale = data.temperatureScale

        // createOrUpdate inserts a new row when this id has none and updates the row otherwise.
        // The same instance is returned after it has been changed.
        createOrUpdate(existingItinerary)
        return existingItinerary
    }

    fun updateAndSave(
            existingItinerary: Itinerary,
            photoLastUpdate: Long?
    ): Itinerary {
        // A null photoLastUpdate is stored as null, and the rest of the object is saved as it is.
        existingItinerary.photoLastUpdate = photoLastUpdate
        createOrUpdate(existingItinerary)
        return existingItinerary
    }

    /** The scale is written to the one itinerary's row. */
    fun updateTemperatureScale(id: Long, temperatureScale: TemperatureScale) {
        // Runs one UPDATE limited to the row whose _id equals id. If no row matches, nothing
        // changes and no error is raised.
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", id)
        // The column receives temperatureScale.value, not the enum itself.
        updateBuilder.updateColumnValue("temperatureScale", temperatureScale.value)
        updateBuilder.update()
    }

    /**
     * Uses the same single-column UPDATE by _id as updateTemperatureScale, writing date into
     * flightsUpdateDate.
     */
    fun updateFlightsUpdateDate(id: Long, date: Long) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", id)
        updateBuilder.updateColumnValue("flightsUpdateDate", date)
        updateBuilder.update()
    }

    /**
     * Uses the same pattern, writing into weatherUpdateDate.
     */
    fun updateWeatherUpdateDate(id: Long, date: Long) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("_id", id)
        updateBuilder.updateColumnValue("weatherUpdateDate", date)
        updateBuilder.update()
    }

    fun count(): Long {
        return queryBuilder().countOf()
    }

    /**
     * Any read opens the database, which first runs a pending upgrade.
     */
    fun forceUpgrade() {
        queryBuilder().countOf()
    }

    fun getAllByDepartureDate(): Single<List<Itinerary>> {
        // The query runs on subscription. The ascending order puts the earliest departureDate
        // first. A SQLException is logged and then emitted as the error.
        return Single.create {
            try {
                it.onSuccess(
                        queryBuilder()
                                .orderBy("departureDate", true)
                                .query()
                )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                it.onError(e)
            }
        }
    }

    fun getIdNamePairsByInspiration(
            inspirationId: Long
    ): List<Pair<Long, String>> {
        // Filters on the inspiration_id column. The second element of each pair is the row's
        // refNumber.
        return queryBuilder()
                .where()
                .eq("inspiration_id", inspirationId)
                .query()
                .map {
                    Pair(it.id, it.refNumber)
                }
    }

    fun getInspirationOptional(
            inspirationId: Long
    ): Single<Optional<Inspiration>> {
        return Single.create {
            try {
                // This is null when no row has this _id or the row has no inspiration. It is still
                // passed into Optional, and the cast only fixes the declared type.
                val inspiration = findInspirationById(inspirationId)
                it.onSuccess(Optional(inspiration) as Optional<Inspiration>)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                it.onError(e)
            }
        }
    }

    fun getReferenceCode(itineraryId: Long): String {
        // Takes the first row matched by like on _id. When there is no row or no inspiration, ""
        // is returned, so callers cannot tell these two cases apart.
        val itinerary = queryBuilder()
                .where()
                .like("_id", itineraryId)
                .queryForFirst()
        return if (itinerary != null && itinerary.mInspiration != null) {
            itinerary.mInspiration.referenceCode
        } else {
            ""
        }
    }

    fun getByIds(ids: List<Long>): List<Itinerary> {
        return queryBuilder().where().`in`("_id", ids).query()
    }

    fun getOptionalById(id: Long): Single<Optional<Itinerary>> {
        // A null from queryForId is wrapped instead of failing, so a missing row still succeeds.
        return Single.fromCallable {
            RxOptionals.wrap(queryForId(id))
        }
    }

    fun getById(id: Long): Single<Itinerary> {
        return Single.fromCallable {
            // The lookup runs before the id check. An id of -1 always fails with
            // FirstLoginException, whether or not a row exists. Any other id without a row fails
            // with a message that contains the id.
            val itinerary = queryForId(id)
            if (id == -1L) {
                throw ItineraryHolder.FirstLoginException
            } else {
                itinerary ?: throw Exception("Couldn't find Itinerary [$id]")
            }
        }
    }

    /**
     * Returns null when no row matches and the first row when several do.
     */
    fun findByLoginId(loginId: String): Itinerary? {
        return queryBuilder()
                .where()
                .eq("loginId", loginId)
                .queryForFirst()
    }

    fun getItineraryByRefNumber(refNumber: String): Single<Optional<Itinerary?>> {
        return Single.fromCallable {
            RxOptionals.wrap(findByRefNumber(refNumber))
        }
    }

    fun getByReferenceNumber(referenceNumber: String): Single<Itinerary> {
        // A missing row gives a plain Exception. A SQLException is logged and wrapped in
        // IllegalStateException, while the other Rx methods here emit it unchanged.
        return Single.create { emitter ->
            try {
                val itinerary = findByRefNumber(referenceNumber)
                if (itinerary != null) {
                    emitter.onSuccess(itinerary)
                } else {
                    emitter.onError(Exception("Couldn't find Itinerary"))
                }
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                emitter.onError(IllegalStateException(e))
            }
        }
    }


    fun renameClient(id: Long, clientNewName: String): Completable {
        return Completable.create {
            try {
                val updateBuilder = updateBuilder()
                updateBuilder.where().eq("_id", id)
                updateBuilder.updateColumnValue("clientName", clientNewName)
                // The row count returned by update is ignored, so the Completable finishes even
                // when no row had this id.
                updateBuilder.update()

                it.onComplete()
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                it.onError(e)
            }
        }
    }

    fun getLabelsByIds(
            itineraryIds: List<Long>
    ): Flowable<Map<Long, String>> {
        // Emits one map and completes. Each label joins destination and holidayType with a space,
        // so "Rome" and "City break" give "Rome City break".
        return Flowable.fromCallable {
            queryBuilder().where()
                    .`in`("_id", itineraryIds)
                    .query()
                    .map { Pair(it.id, it.destination + " " + it.holidayType) }
                    .toMap()
        }
    }

    fun findInspirationByIdOrInspirationId(
            id: Long,
            inspirationId: Long
    ): Inspiration? {
        // A row matches on either condition. When several rows match, which one is returned
        // depends on the database's row order. The result is null when no row matches or the row
        // has no inspiration.
        return queryBuilder()
                .where()
                .like("_id", id)
                .or()
                .eq("inspiration_id", inspirationId)
                .queryForFirst()
                ?.mInspiration
    }

    fun findInspirationById(id: Long): Inspiration? {
        return queryBuilder()
                .where()
                .eq("_id", id)
                .queryForFirst()
                ?.mInspiration
    }

    /**
     * A SQLException never reaches subscribers. It is logged as a warning, and "" is emitted as a
     * normal success.
     */
    fun getReferenceCodeAsync(id: Long): Single<String> {
        return Single.create {
            try {
                it.onSuccess(getReferenceCode(id))
            } catch (e: SQLException) {
                LogUtils.logWarning(e.message)
                it.onSuccess("")
            }

        }
    }


    fun findByRefNumber(refNum: String): Itinerary? {
        // The match uses LIKE, so % and _ in refNum act as wildcards.
        return queryBuilder().where().like("refNumber", refNum).queryForFirst()
    }

    fun updateGcmRegistration(refNumber: String, token: String, loginId: String) {
        // Every row whose refNumber matches gets both the token and the loginId in a single
        // UPDATE.
        val updateBuilder = updateBuilder()
        updateBuilder.where().like("refNumber", refNumber)
        updateBuilder.updateColumnValue("gcmRegisterId", token)
        updateBuilder.updateColumnValue("loginId", loginId)
        updateBuilder.update()
    }
}
