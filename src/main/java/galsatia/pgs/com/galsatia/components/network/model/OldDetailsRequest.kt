/*
 * Request body sending a passcode, a booking name and an email, plus optional arrival and
 * departure dates.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

/**
 * The three strings are non-null, so each must be supplied. startDate and endDate go out as
 * arrivalDate and departureDate.
 */
data class OldDetailsRequest @JvmOverloads constructor(
        @SerializedName("passcode")         val passcode: String,
        @SerializedName("bookingName")      val bookingName: String,
        @SerializedName("email")            val email:            String,
        @SerializedName("arrivalDate")      val startDate:		    String?,
        @SerializedName("departureDate")    val endDate:          String?
)
