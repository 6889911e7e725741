/*
 * Maps one row of the directories table through ORMLite, with a default on every column so the
 * class also gets a no-argument constructor.
 */
package galsatia.pgs.com.galsatia.model.directory

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A null parentId is allowed, and the position column may not be null. A Directory built without a
 * position gets -1, and one built without backgroundImage or video leaves them null.
 */
@DatabaseTable(tableName = "directories")
data class Directory(
        @DatabaseField(columnName = "id", id = true) val id: Long = 0L,
        @DatabaseField val title: String  = "",
        @DatabaseField val description: String = "",
        @DatabaseField val lastUpdate: Int = 0,

        @DatabaseField(columnName = "entryType") val entryType: String = "",
        @DatabaseField(columnName = "itineraryId") val itineraryId: Long = 0L,
        @DatabaseField val level: Int = 0,
        @DatabaseField(canBeNull = true) val backgroundImage: String? = null,
        @DatabaseField(canBeNull = true) val video: String? = null,
        @DatabaseField(canBeNull = true, columnName = "parentId") val parentId: Long? = null,
        @DatabaseField(canBeNull = false, columnName = "position") val position: Int = -1)
