/*
 * Request body carrying a booking name and an email, plus optional arrival and departure dates.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

/**
 * startDate and endDate are written under the keys arrivalDate and departureDate.
 */
data class NewDetailsRequest (
        @SerializedName("bookingName")      val bookingName:                String,
        @SerializedName("email")            val email:                      String,
        @SerializedName("arrivalDate")      val startDate:		            String?,
        @SerializedName("departureDate")    val endDate:                    String?
)
