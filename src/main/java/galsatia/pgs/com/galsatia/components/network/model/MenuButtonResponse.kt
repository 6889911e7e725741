/*
 * Describes one menu button with its label, icon, segue target, optional timing fields and an
 * optional personal-details flag.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

data class MenuButtonResponse @JvmOverloads constructor(
        @SerializedName("label")
        var label:                      String? = null,
        @SerializedName("segue")
        var segue:                      String? = null,
        @SerializedName("segueId")
        var segueId:                    Long? = null,
        @SerializedName("iconId")
        var iconId:                     Int = 0,
        var startAt:                    Int? = null,
        var endAt:                      Int? = null,
        var startAtRelativeTo:          String? = null,
        var endAtRelativeTo:            String? = null,
        var requirePersonalDetails:     Boolean? = null
)
