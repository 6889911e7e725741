/*
 * Looks up, updates and deletes file asset rows stored in file_assets, which link tables join to
 * buttons, vouchers, daily activities or directories. As a RuntimeExceptionDao, it turns the
 * wrapped Dao's SQLExceptions into runtime exceptions. Owner lookups share one join shape: a Data
 * value taken from FileAssetType names the link table and its columns. Raw queries map each row by
 * position into FileAsset, so they depend on the column order of file_assets. The update helpers
 * change a single column by id, while updateUrlForButton rewrites the whole row.
 */
package galsatia.pgs.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.GenericRawResults
import com.j256.ormlite.dao.RuntimeExceptionDao

import io.reactivex.Single

import galsatia.pgs.com.galsatia.model.assets.FileAsset

class FileAssetDao(dao: Dao<FileAsset, Long>) : RuntimeExceptionDao<FileAsset, Long>(dao) {

    /**
     * Deletes only the first file linked to the button and throws IndexOutOfBoundsException when
     * none is linked; rows in button_to_fileasset are not touched here.
     */
    fun deleteByButtonId(buttonId: Long) {
        val file = getFilesByButtonId(buttonId)[0]
        deleteById(file.id)
    }

    /**
     * Joins through button_to_fileasset, so a button with several linked files returns all of them
     * in whatever order the database yields.
     */
    fun getFilesByButtonId(buttonId: Long): List<FileAsset> {
        val query =
            "SELECT fa.* " +
            "FROM file_assets AS fa " +
            "INNER JOIN button_to_fileasset AS bfa ON fa.id = bfa.fileAssetId " +
            "INNER JOIN buttons AS b ON bfa.buttonId = b.id " +
            "WHERE b.id = $buttonId;"

        val raw: GenericRawResults<Array<String>> = queryRaw(query)
        // r[0] is parsed as the id, so a non-numeric or null first column throws here.
        return raw.results.map { r -> FileAsset(r[0].toLong(), r[1], r[2], r[3]) }
    }

    /**
     * buttonId is written into the SQL text, while type is bound to the ? placeholder; null means
     * no linked file has that type.
     */
    fun findFileByButtonAndType(buttonId: Long, type: String): FileAsset? {
        val query =
            "SELECT fa.* " +
            "FROM file_assets AS fa " +
            "INNER JOIN button_to_fileasset AS df ON fa.id = df.fileAssetId " +
            "INNER JOIN buttons AS b ON df.buttonId = b.id " +
            "WHERE b.id = $buttonId AND fa.type = ?;"
        return queryRaw(query, type).map { r -> FileAsset(r[0].toLong(), r[1], r[2], r[3]) }.firstOrNull()
    }

    /**
     * Table and column names spliced into the owner join, as the field comments describe.
     */
    data class Data(
        val table1: String,    // link table between file_assets and the owner table
        val column1: String,   // column in link table pointing to file_assets
        val table2: String,    // owner table (e.g. vouchers)
        val column2: String    // column in link table pointing to owner (e.g. voucherId)
    )

    /**
     * Chooses which link and owner tables getFilesByOwnerType and findFileByOwnerAndType join
     * through.
     */
    enum class FileAssetType {
        DIRECTORY, VOUCHER, ACTIVITY
    }

    /**
     * For example, VOUCHER with ownerId 7 joins voucher_to_fileasset on fileAssetId, then vouchers
     * on voucherId, and keeps rows where vouchers.id = 7.
     */
    fun getFilesByOwnerType(ownerId: Long, type: FileAssetType): List<FileAsset> {
        val tbl = when (type) {
            FileAssetType.VOUCHER -> Data(
                table1 = "voucher_to_fileasset",
                column1 = "fileAssetId",
                table2 = "vouchers",
                column2 = "voucherId"
            )

            FileAssetType.ACTIVITY -> Data(
                table1 = "daily_activity_to_fileasset",
                column1 = "fileAssetId",
                table2 = "daily_activities",
                column2 = "dailyActivityId"
            )

            FileAssetType.DIRECTORY -> Data(
                table1 = "directory_to_fileasset",
                column1 = "fileAssetId",
                table2 = "directories",
                column2 = "directoryId"
            )
        }

        val query = "SELECT fa.* " +
                "FROM file_assets AS fa " +
                "INNER JOIN ${tbl.table1} AS tf ON fa.id = tf.${tbl.column1} " +
                "INNER JOIN ${tbl.table2} AS t ON tf.${tbl.column2} = t.id " +
                "WHERE t.id = $ownerId;"

        val raw: GenericRawResults<Array<String>> = queryRaw(query)
        return raw.results.map { r -> FileAsset(r[0].toLong(), r[1], r[2], r[3]) }
    }

    /**
     * Same join as getFilesByOwnerType, with imageType bound as the filter on fa.type; when
     * several files match, only the first row returned is used.
     */
    fun findFileByOwnerAndType(ownerId: Long, assetType:FileAssetType, imageType: String): FileAsset? {
        val tbl = when (assetType) {
            FileAssetType.VOUCHER -> Data(
                table1 = "voucher_to_fileasset",
                column1 = "fileAssetId",
                table2 = "vouchers",
                column2 = "voucherId"
            )

            FileAssetType.ACTIVITY -> Data(
                table1 = "daily_activity_to_fileasset",
                column1 = "fileAssetId",
                table2 = "daily_activities",
                column2 = "dailyActivityId"
            )

            FileAssetType.DIRECTORY -> Data(
                table1 = "directory_to_fileasset",
                column1 = "fileAssetId",
                table2 = "directories",
                column2 = "directoryId"
            )
        }

        val query = "SELECT fa.* " +
                "FROM file_assets AS fa " +
                "INNER JOIN ${tbl.table1} AS tf ON fa.id = tf.${tbl.column1} " +
                "INNER JOIN ${tbl.table2} AS t ON tf.${tbl.column2} = t.id " +
                "WHERE t.id = $ownerId " +
                "AND fa.type = ?;"

        val raw: GenericRawResults<Array<String>> = queryRaw(query, imageType)
        return raw.results.map { r -> FileAsset(r[0].toLong(), r[1], r[2], r[3]) }.firstOrNull()
    }

    /**
     * The query is deferred until subscription and runs on the subscribing scheduler; a thrown
     * exception reaches the subscriber as onError.
     */
    fun getFilesByOwnerTypeSingle(directoryId: Long, type: FileAssetType) = Single.fromCallable { getFilesByOwnerType(directoryId, type) }

    /**
     * Returns the first row whose localPath matches exactly, or null.
     */
    fun findByLocalPath(path: String): FileAsset? {
        return queryBuilder().where()
            .eq("localPath", path)
            .queryForFirst()
    }

    fun updateUrlForButton(buttonId: Long, newUrl: String) {

        val file = getFilesByButtonId(buttonId)[0]
        // update writes every field of the row by id, so fields this three-argument constructor
        // does not take are stored as the constructor sets them, not as they were read; this also
        // throws when the button has no file.
        update(FileAsset(file.id, newUrl, file.type))
    }

    /**
     * Changes only the url column; if no row has this id, nothing is updated and no error is
     * raised.
     */
    fun updateUrlById(id: Long, newUrl: String) {
        val builder = updateBuilder()

        builder.where().eq("id", id) // where id = ...
        builder.updateColumnValue("url", newUrl)

        builder.update()
    }

    fun updateLocalPath(id: Long, path: String) {
        val builder = updateBuilder()

        builder.where().eq("id", id)
        builder.updateColumnValue("localPath", path)

        builder.update()
    }
}
