/*
 * Brings an itinerary's stored flights into line with flight alerts fetched from the network,
 * including their map assets and flight notifications. createOrUpdateFlightAlerts stamps the
 * itinerary's flight update time, flattens the alerts into one flight list and deletes stored
 * flights that the list no longer names, all at call time. createOrUpdateFlights then creates or
 * updates each flight when the returned Single is subscribed. syncFlightAlertsAndNotify does the
 * same work and also reports the "flights" task as started after success.
 */
package app.itinerary.sync

import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.notification.di.NotificationScheduler
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightAlertJson
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightJson
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.itinerary.sync.AssetHelper.deleteAssetWithFile
import app.itinerary.sync.AssetHelper.updateAssetUrl
import app.itinerary.sync.AssetHelper.createAsset

class FlightSync(val notificationsHelper: NotificationScheduler,
                 val db: DatabaseManager,
                 val downloadTaskManager: DownloadTaskManager) {

  @Throws(SQLException::class)
  fun syncFlightAlerts(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>): Single<List<Flight>> {
    return createOrUpdateFlightAlerts(itinerary, flightAlerts)
  }

  @Throws(SQLException::class)
  private fun createOrUpdateFlightAlerts(itinerary: Itinerary, flightAlertsJson: List<FlightAlertJson>): Single<List<Flight>> {
    val itineraryId = itinerary.id!!
    // The update time is written before any check, so it changes even when every flight is then
    // deleted.
    db.itineraryDao.updateFlightsUpdateDate(itineraryId, System.currentTimeMillis())

    val flightsFromDatabase = db.flightDao.getFlightsByItinerary(itineraryId)
    val result = ArrayList<Flight>()

    // An empty alert list cancels all flight notifications and deletes each stored flight together
    // with its map asset, returning an empty list.
    if (flightAlertsJson.isEmpty()) {
      //There are no flights, delete every one
      notificationsHelper.cancelFlightNotifications(itineraryId)

      for (flightDb in flightsFromDatabase) {
        deleteFlightAsset(flightDb)
        db.flightDao.deleteById(flightDb.id)
      }

      return Single.just(result)
    }

    // Alerts whose flights field is null or empty add nothing, so alerts that carry no flights
    // take the same delete-all path below.
    val flightsJson = ArrayList<FlightJson>()
    flightAlertsJson.forEach {
      if (it.flights != null && it.flights.isNotEmpty()) {
        flightsJson.addAll(it.flights)
      }
    }

    if (flightsJson.isEmpty()) {
      //There are no flights, delete every one
      notificationsHelper.cancelFlightNotifications(itineraryId)

      for (flightDb in flightsFromDatabase) {
        deleteFlightAsset(flightDb)
        db.flightDao.deleteById(flightDb.id)
      }

      return Single.just(result)
    }

    //Delete missing flights
    val flightsFromDatabaseCopy = ArrayList<Flight>()
    // Stored flights whose id matches an incoming flight are removed from a copy, which leaves the
    // ones to delete. Example: stored ids 1, 2, 3 and incoming 2, 4 leaves 1 and 3. Matches are
    // collected first and removed after the inner loop, because removing from an ArrayList while
    // iterating it would throw.
    flightsFromDatabaseCopy.addAll(flightsFromDatabase)

    flightsJson.forEach { jsonFlight ->
      val flightsDbMatching = ArrayList<Flight>()

      flightsFromDatabaseCopy.forEach { flightDb ->
        if (jsonFlight.id == flightDb.id)
          flightsDbMatching.add(flightDb)
      }

      flightsDbMatching.forEach { flightDbMatching ->
        flightsFromDatabaseCopy.remove(flightDbMatching)
      }
    }

    for (flightDb in flightsFromDatabaseCopy) {
      // Each leftover flight has its own notification cancelled before its asset and row are
      // deleted.
      notificationsHelper.cancelFlightNotificationById(flightDb.id!!, itineraryId)
      deleteFlightAsset(flightDb)
      db.flightDao.deleteById(flightDb.id)
    }

    return createOrUpdateFlights(itinerary, flightsJson)
  }

  private fun createOrUpdateFlights(itinerary: Itinerary, flightsJson: List<FlightJson>): Single<List<Flight>> {
    return Observable.fromIterable(flightsJson).flatMap { flightJson ->
      val flight = Flight(flightJson, itinerary)

      //Get flightDb
      val flightDb = db.flightDao.queryForId(flightJson.id)

      // A missing row for the incoming id means the flight is new. Its map asset, if any, is
      // created first so that the asset id is stored on the flight.
      if (flightDb == null) {
        //Doesn't exist, create it
        LogUtils.logDebugForClass(javaClass, "Created flight: $flightJson")

        if (!flight.mapUrl.isNullOrEmpty()) {
          //Create map asset
          val mapAsset = db.assetDao.createAsset(flight.mapUrl,
              itinerary, "FLIGHT_MAP")

          flight.mapAssetId = mapAsset.id
        }

        db.flightDao.create(flight)
        notificationsHelper.scheduleFlightReminder(flight, itinerary.id)
      } else {
        //Exist, update it
        var mapAsset: Asset? = null
        val mapAssetId = flightDb.mapAssetId
        if (mapAssetId != null) {
          mapAsset = db.assetDao.queryForId(mapAssetId)
        }

        if (!flight.mapUrl.isNullOrEmpty()) {
          // The map asset is rewritten only when the map timestamp changed, the stored flight had
          // no map URL, or no asset row exists. It is then updated in place or created.
          if (flightDb.mapLastUpdate != flight.mapLastUpdate || flightDb.mapUrl.isNullOrEmpty() || mapAsset == null) {
            if (mapAsset != null) {
              db.assetDao.updateAssetUrl(mapAsset, flight.mapUrl)
            } else {
              mapAsset = db.assetDao.createAsset(flight.mapUrl,
                  itinerary, "FLIGHT_MAP")
            }
          }
        }

        // If the incoming map URL is empty, the previously stored asset id is carried over
        // unchanged.
        flight.mapAssetId = mapAsset?.id
        db.flightDao.update(flight)
        LogUtils.logDebugForClass(javaClass, "Updated flight: $flightJson")
        // Reminders are scheduled after every create and every update, not only for new flights.
        notificationsHelper.scheduleFlightReminder(flight, itinerary.id)
      }

      Observable.just(flight)
    }.toList()
  }

  /**
   * Returns what deleteAssetWithFile gives back, or null when the flight has no map asset or
   * the asset row is missing.
   */
  private fun deleteFlightAsset(flight: Flight): Int? {
    var result: Int? = null

    flight.mapAssetId?.let {
      val asset = db.assetDao.queryForId(it)
      if (asset != null) {
        result = db.assetDao.deleteAssetWithFile(asset)
      }
    }

    return result
  }

  @Throws(SQLException::class)
  fun syncFlightAlertsAndNotify(itinerary: Itinerary, flightAlerts: List<FlightAlertJson>): Single<List<Flight>> {
    // reportStart runs only on success, including when the resulting flight list is empty.
    return createOrUpdateFlightAlerts(itinerary, flightAlerts).doOnSuccess {
      downloadTaskManager.reportStart(itinerary.id!!, "flights")
    }
  }
}
