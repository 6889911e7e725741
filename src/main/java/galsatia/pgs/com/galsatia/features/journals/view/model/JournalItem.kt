/*
 * Holds the data of one journal list row. Fields a row kind does not use stay null or at their
 * defaults, and arrowMode says which of the row's two arrows are disabled.
 */
package galsatia.pgs.com.galsatia.features.journals.view.model

/**
 * One row of a day's journal list: a note, or (with no uuid) the day header and the add-note row.
 */
data class JournalItem(
        val uuid: String? = null,
        val dayNumber: Int = 0,
        val dayDate: String? = null,
        val dateText: String? = null,
        val noteText: String? = null,
        val imageUrl: String? = null,
        val editable: Boolean = false,
        val isLocalOnly: Boolean = false,
        val arrowMode: ArrowMode = ArrowMode.MODE_BOTH_DISABLED
) {

    enum class ArrowMode {
        MODE_LEFT_DISABLED,
        MODE_RIGHT_DISABLED,
        MODE_BOTH_DISABLED,
        MODE_BOTH_ENABLED
    }
}
