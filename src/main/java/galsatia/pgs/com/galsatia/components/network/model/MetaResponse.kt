/*
 * Wraps a single check-in time string, which stays null when its key is absent.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class MetaResponse (
        @SerializedName("checkInTime")
        var checkInTime:        String? = null
)
