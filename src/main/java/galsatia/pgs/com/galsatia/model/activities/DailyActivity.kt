/*
 * Stores activities of an itinerary, each limited to certain weekdays by a bit mask.
 */
package galsatia.pgs.com.galsatia.model.activities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "daily_activities")
data class DailyActivity(
    @DatabaseField(columnName = "id", id = true) val id: Long = 0,
    @DatabaseField val title: String = "",
    @DatabaseField val description: String = "",
    @DatabaseField val lastUpdate: Int = 0,
    @DatabaseField val weekdaysRestriction: Int = 0,
    @DatabaseField(columnName = "itineraryId") val itineraryId: Long = -1L,
    @DatabaseField(canBeNull = true) val backgroundImage: String? = null,
    @DatabaseField(canBeNull = true) val video: String? = null,
    @DatabaseField(canBeNull = false, columnName = "position") val position: Int = -1
) {
    /**
     * Bit dayIndex-1 decides, so dayIndex 1 is Monday, and a mask of 0 allows every day; mask 5
     * with dayIndex 3 gives 5 shr 2 = 1, true, and with dayIndex 2 gives 2 and 1 = 0, false.
     */
    fun isActiveOn(dayIndex: Int): Boolean =
        if (weekdaysRestriction == 0) true
        else weekdaysRestriction shr dayIndex - 1 and 1 == 1

    enum class Weekday(private val dayName: String, val mask: Int) {
        MONDAY("monday", 1),
        TUESDAY("tuesday", 2),
        WEDNESDAY("wednesday", 4),
        THURSDAY("thursday", 8),
        FRIDAY("friday", 16),
        SATURDAY("saturday", 32),
        SUNDAY("sunday", 64);

        companion object {
            /**
             * Adds the masks of names in any letter case; an empty list gives 0, which isActiveOn
             * reads as no restriction, and an unknown name makes valueOf throw.
             */
            fun fromDayNames(names: List<String>): Int {
                return names.map { Weekday.valueOf(it.uppercase()).mask }.sum()
            }
        }
    }
}
