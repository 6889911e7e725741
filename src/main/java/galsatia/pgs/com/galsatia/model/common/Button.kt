/*
 * Maps one row of the buttons table through ORMLite. Every column has a default, so Kotlin also
 * gives the class the no-argument constructor the library needs to build instances.
 */
package galsatia.pgs.com.galsatia.model.common

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The ownerId property is stored in the column named parentId, and a Button built without a type
 * gets directory.
 */
@DatabaseTable(tableName = "buttons")
data class Button(
        @DatabaseField(columnName = "id", id = true) val id: Long = 0L,
        @DatabaseField val label: String = "",
        @DatabaseField val segue: String = "",
        @DatabaseField val iconPath: String = "",
        @DatabaseField val lastUpdate: Long = 0L,
        @DatabaseField val fileUrl: String? = null,
        @DatabaseField val webpageUrl: String? = null,
        @DatabaseField(columnName = "parentId") val ownerId: Long = 0,

        @DatabaseField val type: String = "directory"
)
