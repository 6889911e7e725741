/*
 * Holds hotel details with every field nullable and defaulting to null, so an instance can be
 * built from partial data; equality and copy come from the data class.
 */
package app.hotel.model

import galsatia.pgs.com.galsatia.features.maps.model.Feature

data class HotelInfo(
        val itineraryId: Long? = null,
        val logoImagePath: String? = null,
        val locationId: Int? = null,
        val intro: String? = null,
        val address: String? = null,
        val phoneNumber: String? = null,
        val email: String? = null,
        val website: String? = null,
        val facebookUrl: String? = null,
        val twitterUrl: String? = null,
        val instagramUrl: String? = null,
        val features: List<Feature>? = null,
        val nestedFullDescription: String? = null)
