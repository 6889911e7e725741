package galsatia.pgs.com.galsatia.features.flights.services

import android.content.Context
import androidx.work.WorkerParameters

/**
 * Downloads the flight map images (assets of type FLIGHT_MAP) of an itinerary; enqueued by
 * DownloadServiceStarter.enqueueFlightMapsWork with "DownloadTask" = "flights".
 */
class DownloadFlightMapsWorker(context: Context, workerParams: WorkerParameters) : BaseAssetsDownloadWorker(context, workerParams) {
    override val typesOfAssets = arrayOf("FLIGHT_MAP")
}
