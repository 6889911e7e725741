/*
 * Maps a stored Directory to a DirectoryItem; only entryType "details" sets isDetail, and a null
 * parentId becomes -1.
 */
package app.buttons

import app.navigation.items.DirectoryItem
import galsatia.pgs.com.galsatia.model.directory.Directory

fun Directory.toItem(): DirectoryItem {
    return DirectoryItem(
        id = id,
        title = title,
        itineraryId = itineraryId,
        description = description,
        isDetail = entryType == "details",
        parentId = parentId ?: -1
    )
}
