@file:JvmName("ProfileKt")

package galsatia.pgs.com.galsatia.components.network.model.messaging

import app.db.entity.DbUserData
import app.buttons.DateFormats
import app.shared.core.common.ui.buttons.formatTimestamp
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Dates are rendered as ISO dates in the itinerary's time zone, not the device's.
 */
fun createProfile(userData: DbUserData?, deviceType: String, itinerary: Itinerary): Profile {
   // Without user data the name falls back to the itinerary's client or traveler name
   val name = if (userData != null) userData.name else (itinerary.clientName ?: itinerary.travelerName)
   val email = userData?.email
   val dateStart = userData?.startTimestamp?.let {
      formatTimestamp(DateFormats.instance.isoDateFormat, it, itinerary.mTimeZone)
   }
   val dateEnd = userData?.endTimestamp?.let {
      formatTimestamp(DateFormats.instance.isoDateFormat, it, itinerary.mTimeZone)
   }
   // A null passcode cannot reach Profile here, since the parameter is non-null.
   val passcode = itinerary.passcode
   return Profile(name, email, deviceType, dateStart, dateEnd, passcode)

}
