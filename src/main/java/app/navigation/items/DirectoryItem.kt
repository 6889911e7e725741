/*
 * A directory document that forms a tree: children holds nested directories and parentId links
 * back upward.
 */
package app.navigation.items

data class DirectoryItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    val isDetail: Boolean,
    val parentId: Long = -1L,
    val children: MutableList<DirectoryItem> = mutableListOf(),
) : DocumentItem() {

    /**
     * navigateToDocumentOrButton checks this, so any child forces the details screen.
     */
    val hasChildren: Boolean
        get() = children.isNotEmpty()

    // -1 marks an item without a parent
    val hasParent: Boolean
        get() = parentId != -1L
}
