/*
 * Holds the current inspiration, if any; getReferenceCode returns its referenceCode, or an empty
 * string when none is set.
 */
package app.cache.itinerary

import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

class InspirationHolder {

    var inspiration: Inspiration? = null

    fun getReferenceCode(): String {

        return if (inspiration != null) inspiration!!.referenceCode
               else ""
    }
}
