/*
 * Holds a daily activity document; openScreen passes its id and itineraryId to the daily activity
 * details screen.
 */
package app.navigation.items

data class DailyActivityItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    var imagePath: String = "",
    val weekdaysRestriction: Int = 0,
    var day: Int = -1,
) : DocumentItem()
