/*
 * Join row that links one directory id to one file asset id, in the same shape as the button join
 * table.
 */
package galsatia.pgs.com.galsatia.model.directory

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "directory_to_fileasset")
data class DirectoryFileAsset(
        @DatabaseField(columnName = "directoryId") val directoryId: Long = 0L,
        @DatabaseField(columnName = "fileAssetId") val fileAssetId: Long = 0L)
