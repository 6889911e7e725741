/*
 * Keeps the selected itinerary id and a cached Itinerary in memory, and stores the id in
 * SharedPreferences under "itinerary_id". When the in-memory id is -1, which means none,
 * getItineraryId restores it from preferences and loads the row from the DAO. setItineraryId wipes
 * every preference key and the cache before it writes the new id, and changeItinerary and
 * setItinerary both go through it. Reads return the cached itinerary when one is present and
 * otherwise query the database, either directly or as an Rx Single.
 */
package galsatia.pgs.com.galsatia.components.holders

import android.content.SharedPreferences

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import app.database.DatabaseManager
import app.cache.itinerary.ItineraryImageLoader
import app.inject.prefs.DownloadTaskManager
import app.optional.Optional
import app.optional.RxOptionals

import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryHolder(
	private val preferences: SharedPreferences,
	private val downloadTaskManager: DownloadTaskManager,
	private val database: DatabaseManager
) {
	private val data = Data()

	/**
	 * Current itinerary state, guarded by its own lock.
	 */
	inner class Data {
		// Each accessor locks the Data instance, the same lock getImage uses, but each property
		// access is locked on its own.
		@get:Synchronized @set:Synchronized
		var itinerary: Itinerary? = null
		private var image: ItineraryImageLoader? = null
		@get:Synchronized @set:Synchronized
		var itineraryId = -1L

		@Synchronized fun getImage(): ItineraryImageLoader {
			// The loader is rebuilt when none exists or it belongs to another id, for example
			// after a switch from id 5 to id 7. A missing itinerary is logged and gives
			// photoLastUpdate 0L.
			if (image == null || (image?.itineraryId != itineraryId))
				image = ItineraryImageLoader(itineraryId, itinerary.let {
					if (it != null) it.photoLastUpdate else {
						LogUtils.logThrowable(Exception("getting image when itinerary is null"))
						null
					}
				} ?: 0L, database)
			return image!!
		}
	}

	/**
	 * Uses the cached refNumber unless it is null or empty, then re-reads the row. The result is
	 * empty when nothing is cached or neither has a refNumber.
	 */
	fun getItineraryName() = data.itinerary?.let { it.refNumber?.takeIf { it.isNotEmpty() } ?: database.itineraryDao.queryForId(it.id)?.refNumber }.orEmpty()

	fun getItineraryImage() = data.getImage()

	/**
	 * The cache is replaced only when the row exists, so a missing row keeps the old object.
	 */
	fun refresh() = database.itineraryDao.queryForId(data.itineraryId)?.let { data.itinerary = it }
	fun refreshAsync(): Completable = Completable.fromCallable { refresh() }

    /**
     * A cached value is returned at once; otherwise the load runs on the io scheduler and its
     * result arrives on the main thread.
     */
    fun fetchItinerary(): Single<Itinerary> {
        val itinerary = data.itinerary
        return if (itinerary != null) Single.just(itinerary) else loadItinerary(data.itineraryId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same lookup as fetchItinerary but with no scheduler switch, so the caller chooses the
     * threads.
     */
    fun getCachedOrLoad(): Single<Itinerary> {
        val itinerary = data.itinerary
        return (if (itinerary != null) Single.just(itinerary) else loadItinerary(data.itineraryId))
    }
	fun getDownloadTask() = downloadTaskManager.findTask(data.itineraryId)

	/**
	 * Goes through getItineraryId, so it may read preferences and query the database.
	 */
	fun hasItinerary() = getItineraryId() > -1L

	/**
	 * The DAO fallback does not write its result into the cache.
	 */
	fun getItineraryResult(): Single<Optional<Itinerary>> = data.itinerary?.let { Single.just(RxOptionals.wrap(it)) } ?: database.itineraryDao.getOptionalById(data.itineraryId)

	object FirstLoginException : Exception("First login")

	/**
	 * Whatever the DAO emits is cached, including null, so a deleted itinerary clears the cache.
	 */
	fun loadItinerary(id: Long): Single<Itinerary> = database.itineraryDao.getById(id).doOnSuccess {
		if (it == null) {
			LogUtils.logWarningForClass(this::class.java, "Itinerary not found. Maybe it was deleted.")
		}
		data.itinerary = it
	}

	fun resetItinerary() {
		setItineraryId(-1L)
	}

	fun clear() {
		data.itineraryId = -1L
		// Removes all keys in this preferences file, not only "itinerary_id".
		preferences.edit().clear().apply()
		data.itinerary = null
	}

	fun changeItinerary(newId: Long): Single<Itinerary> {
		val oldId = data.itineraryId
		LogUtils.logInfoForClass(ItineraryHolder::class.java, "loading new itinerary, oldId:$oldId, newId:$newId")
		setItineraryId(newId)
		return loadItinerary(newId)
	}

	fun setItineraryId(itineraryId: Long) {
		// clear runs first so that the id written next survives the preference wipe.
		clear()
		data.itineraryId = itineraryId
		preferences.edit().putLong("itinerary_id", itineraryId).apply()
	}

	fun setItinerary(itinerary: Itinerary) {
		setItineraryId(itinerary.id)
		// Set after setItineraryId, because that call nulls the cache.
		data.itinerary = itinerary
	}

	fun clearIfCurrent(id: Long) {
		if (id == data.itineraryId)
			// The id stays, so the next fetch reloads the itinerary.
			data.itinerary = null
	}

	fun getItineraryId(): Long {
		var id = data.itineraryId
		// Restores the id and reads the row on the calling thread. If preferences also hold -1,
		// the id stays -1 and every call repeats the lookup.
		if (id == -1L) {
			id = preferences.getLong("itinerary_id", -1L)
			data.itinerary = database.itineraryDao.queryForId(id)
			data.itineraryId = id
		}
		return id
	}
}
