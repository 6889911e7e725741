/*
 * Decides whether an Inspiration needs reloading: when an update is pending, when it was never
 * updated, or when it is older than maxAgeInMillis. Also drops overlay rows whose id appears in
 * another list.
 */
package app.util

import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow

fun Inspiration.shouldRefresh(isUpdatePending: Boolean, maxAgeInMillis: Int, nowMillis: Long) =
    isUpdatePending || updateTime == null || nowMillis - updateTime!!.time > maxAgeInMillis


fun removeMatchingRows(toRemove: List<OverlayRow>, toChange: List<OverlayRow>) =
    toRemove.filterNot { row -> toChange.any { it.id == row.id } }
