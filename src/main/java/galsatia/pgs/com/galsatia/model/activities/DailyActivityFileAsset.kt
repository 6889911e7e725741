/*
 * Join table rows, each linking one daily activity id to one file asset id, so an activity can
 * have many files.
 */
package galsatia.pgs.com.galsatia.model.activities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "daily_activity_to_fileasset")
data class DailyActivityFileAsset(
    @DatabaseField(columnName = "dailyActivityId") val dailyActivityId: Long = 0,
    @DatabaseField(columnName = "fileAssetId") val fileAssetId: Long = 0,
)
