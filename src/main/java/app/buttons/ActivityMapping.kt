/*
 * Converts a stored DailyActivity into the DailyActivityItem shown in navigation lists.
 */
package app.buttons

import app.navigation.items.DailyActivityItem
import galsatia.pgs.com.galsatia.model.activities.DailyActivity

fun DailyActivity.toItem() = DailyActivityItem(
    id,
    title,
    itineraryId,
    description,
    weekdaysRestriction = weekdaysRestriction
)
