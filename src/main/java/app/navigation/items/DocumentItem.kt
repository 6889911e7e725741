/*
 * Every list item supplies these properties; only the video and image flags can change after
 * creation.
 */
package app.navigation.items

/**
 * Common base of the document list items (directories, vouchers, daily activities).
 */
abstract class DocumentItem {
    abstract val id: Long
    abstract val title: String
    abstract val itineraryId: Long
    abstract val description: String
    abstract var hasVideo: Boolean
    abstract var hasImage: Boolean
}
