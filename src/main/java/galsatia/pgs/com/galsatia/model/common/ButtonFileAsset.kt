/*
 * Join row that links one button id to one file asset id in button_to_fileasset; neither column is
 * marked as the id.
 */
package galsatia.pgs.com.galsatia.model.common

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "button_to_fileasset")
data class ButtonFileAsset(
        @DatabaseField(columnName = "buttonId") val buttonId: Long = 0L,
        @DatabaseField(columnName = "fileAssetId") val fileAssetId: Long = 0L
)
