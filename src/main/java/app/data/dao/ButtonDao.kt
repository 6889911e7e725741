/*
 * Keeps buttons and their links to file assets, using raw SQL on the buttons, button_to_fileasset
 * and file_assets tables next to plain ORMLite queries. Deletion goes through deleteButtonCascade,
 * which removes linked file assets, then the join rows, then the button. deleteButtonsByType first
 * finds the buttons through their parent table and then cascades each one.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.common.Button

class ButtonDao(dao: Dao<Button, Long>) : RuntimeExceptionDao<Button, Long>(dao) {

    /**
     * Adds one join row, with both ids written into the SQL as quoted literals.
     */
    fun linkButtonToFileAsset(buttonId: Long, fileAssetId: Long) {
        updateRaw(
                "INSERT INTO button_to_fileasset " +
                        "(buttonId, fileAssetId) " +
                        "VALUES ('${buttonId}', '${fileAssetId}');")
    }

    /**
     * Order matters: the file_assets delete finds its rows through button_to_fileasset, so the
     * join rows must still exist when it runs. Each statement runs on its own, so a failure
     * partway leaves the earlier deletions in place.
     */
    fun deleteButtonCascade(buttonId: Long) {
        // linked file assets
        updateRaw(
                " DELETE FROM file_assets " +
                        "WHERE id IN ( " +
                        "SELECT fa.id " +
                        "FROM file_assets " +
                        "AS fa " +
                        "INNER JOIN button_to_fileasset " +
                        "AS bfa " +
                        "ON bfa.fileAssetId = fa.id " +
                        "WHERE bfa.buttonId = ${buttonId} " +
                        ");"
        )
        // join table
        updateRaw(
                " DELETE FROM button_to_fileasset " +
                        "WHERE buttonId = ${buttonId};")
        // the button itself
        updateRaw(
                " DELETE FROM buttons " +
                        "WHERE id = ${buttonId};")
    }
    @Throws(SQLException::class)
    fun deleteButtonsByType(itineraryId: Long, type: String) {
        findButtonsByItineraryAndType(itineraryId, type).forEach { button ->
            deleteButtonCascade(button.id)
        }
    }

    /**
     * The type chooses the parent table: directory maps to directories, voucher to vouchers, and
     * activity to daily_activities. Any other value leaves tableName as ERROR in the query.
     */
    @Throws(SQLException::class)
    fun findButtonsByItineraryAndType(itineraryId: Long, type: String): List<Button> {
        var tableName = "ERROR"
        when (type) {
            "directory" -> tableName = "directories"
            "voucher" -> tableName = "vouchers"
            "activity" -> tableName = "daily_activities"
        }

        // type is both the table selector and the bound parameter for btn.type. For example,
        // "voucher" reads buttons of type voucher whose parentId is a vouchers row of this
        // itinerary. RuntimeExceptionDao rethrows SQL failures as unchecked exceptions.
        return queryRaw(
                "SELECT btn.* " +
                        "FROM $tableName AS tbl " +
                        "INNER JOIN buttons AS btn " +
                        "ON btn.parentId = tbl.id " +
                        "WHERE tbl.itineraryId = '$itineraryId'" +
                        " AND btn.type = ?;", type)
                .results.map {
                    // Columns are read by position from btn.*, so this mapping follows the buttons
                    // table's column order; parentId is index 7 and type is index 8.
                    Button(
                            id = it[0].toLong(),
                            label = it[1],
                            segue = it[2],
                            iconPath = it[3],
                            lastUpdate = it[4].toLong(),
                            fileUrl = it[5],
                            webpageUrl = it[6],
                            ownerId = it[7].toLong(),
                            type = it[8])
                }
    }

    /**
     * Unlike the raw-SQL lookup, this uses ORMLite's own Button mapping and needs no parent table.
     */
    fun findButtonsByParentAndType(parentId: Long, type: String): List<Button> {
        return queryBuilder().where().eq("parentId", parentId).and().eq("type", type).query()
    }
}
