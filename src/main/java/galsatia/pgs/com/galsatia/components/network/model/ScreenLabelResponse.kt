/*
 * Pairs a screen name with a label, both nullable strings decoded by Gson.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class ScreenLabelResponse (
        @SerializedName("screen")
        var screen:             String? = null,
        @SerializedName("label")
        var label:              String? = null
)
