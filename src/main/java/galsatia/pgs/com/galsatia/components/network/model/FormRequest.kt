/*
 * Gson request body for a booking form with a booking name, email, optional dates and an operator
 * code.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class FormRequest(
    @SerializedName("bookingName") private val bookingName: String,
    @SerializedName("email") private val email: String,
    @SerializedName("arrivalDate") private val startDate: String?,
    @SerializedName("departureDate") private val endDate: String?,
    @SerializedName("operatorCode") private val operatorCode: String
)
