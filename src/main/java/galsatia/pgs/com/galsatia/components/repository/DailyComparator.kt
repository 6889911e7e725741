/*
 * Orders Daily items by ascending position, using compareValues.
 */
package galsatia.pgs.com.galsatia.components.repository

import galsatia.pgs.com.galsatia.model.Daily

internal class DailyComparator :
    Comparator<Daily> {
    override fun compare(o1: Daily, o2: Daily) = compareValues(o1.position, o2.position)
}
