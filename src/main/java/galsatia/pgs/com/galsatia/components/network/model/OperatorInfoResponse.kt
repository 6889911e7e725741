/*
 * Holds an operator's intro, contact details and social links as optional strings decoded by Gson,
 * each null when its key is missing.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key matches its Kotlin property name exactly. If a property is renamed, its annotation
 * value must stay unchanged to keep reading the same key.
 */
data class OperatorInfoResponse (
        @SerializedName("intro")
        var intro: 	                String? = null,
        @SerializedName("name")
        var name:                   String? = null,
        @SerializedName("address")
        var address:                String? = null,
        @SerializedName("phoneNumber")
        var phoneNumber:		    String? = null,
        @SerializedName("email")
        var email:                  String? = null,
        @SerializedName("website")
        var website:	            String? = null,
        @SerializedName("facebookUrl")
        var facebookUrl:            String? = null,
        @SerializedName("twitterUrl")
        var twitterUrl:             String? = null,
        @SerializedName("instagramUrl")
        var instagramUrl:           String? = null
)
