/*
 * Holds one location as Gson decodes it: coordinates, names, display flags, an optional attachment
 * and an optional nested itinerary. Every parameter has a default, so Kotlin also emits a
 * no-argument constructor, and keys missing from the JSON keep these defaults.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse

/**
 * The property nestedItinerary is read from the JSON key nesting. The numeric fields fall back to
 * zero and the boolean flags to false when their keys are absent.
 */
data class LocationResponse (
        @SerializedName("id")
        var id:				        Int = 0,
        @SerializedName("latitude")
        var latitude:               Double = 0.0,
        @SerializedName("longitude")
        var longitude:              Double = 0.0,
        @SerializedName("name")
        var name:                   String? = null,
        @SerializedName("location")
        var location:               String? = null,
        @SerializedName("pdfUrlLastUpdate")
        var pdfUrlLastUpdate:       String? = null,
        @SerializedName("attachment")
        var attachment:             DetailsAttachmentJson? = null,
        @SerializedName("position")
        var position:               Long = 0L,
        @SerializedName("showInMaps")
        var showInMaps:             Boolean = false,
        @SerializedName("showInWeather")
        var showInWeather:          Boolean = false,
        @SerializedName("availableOffline")
        var availableOffline:       Boolean = false,
        @SerializedName("timezoneName")
        var timezoneName:           String? = null,
        @SerializedName("nesting")
        var nestedItinerary:        NestedItineraryResponse? = null
)
