/*
 * Builds a Profile from optional stored user data and an itinerary, formatting the start and end
 * timestamps in the itinerary's time zone.
 */
@file:JvmName("ProfileKt")

package galsatia.pgs.com.galsatia.components.network.model.messaging

import app.db.entity.DbUserData
import app.buttons.DateFormats
import app.buttons.format
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * With null userData, email and both dates are null. When userData is present, its name is used
 * even if that name is null.
 */
fun createProfile(userData: DbUserData?, deviceType: String, itinerary: Itinerary): Profile {
   // Without user data the name falls back to the itinerary's client or traveler name
   val name = if (userData != null) userData.name else (itinerary.clientName ?: itinerary.travelerName)
   val email = userData?.email
   val dateStart = userData?.startTimestamp?.let {
      DateFormats.getIsoDateFormat().format(it, itinerary.mTimeZone)
   }
   val dateEnd = userData?.endTimestamp?.let {
      DateFormats.getIsoDateFormat().format(it, itinerary.mTimeZone)
   }
   val passcode = itinerary.refNumberSuffix
   return Profile(name, email, deviceType, dateStart, dateEnd, passcode)

}
