/*
 * Gson model of one itinerary day, with its photo, day number, headline, documents, menu buttons
 * and location. Private setters keep its fields read-only outside the class.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

import galsatia.pgs.com.galsatia.model.location.Location

class DailyResponse {
	@SerializedName("dailyPhoto")
	var dailyPhoto: String? = null
		private set
	@SerializedName("day")
	var day: Int = 0
		private set
	@SerializedName("headline")
	var headline: String? = null
		private set
	@SerializedName("id")
	var id: Long = 0
		private set
	@SerializedName("lastUpdate")
	var lastUpdate: Long = 0
		private set
	@SerializedName("documents")
	val documents: List<DocumentResponse> = emptyList()
	@SerializedName("location")
	private var mLocationResponse: LocationResponse? = null
	@SerializedName("menu") val menu: List<MenuButtonResponse> = emptyList()
	@SerializedName("shortInformation")
	var shortInformation: String? = null
		private set


	/**
	 * Builds a new Location from the raw response on each access, and is null when the JSON had no
	 * location.
	 */
	val location: Location? get() = mLocationResponse?.run { Location(this) }
}
