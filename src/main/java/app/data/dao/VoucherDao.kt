package app.data.dao

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

/**
 * Voucher rows, plus raw SQL over the voucher_to_fileasset link table and file_assets.
 * RuntimeExceptionDao rethrows SQLException as an unchecked exception.
 */
class VoucherDao(dao: Dao<Voucher, Long>) : RuntimeExceptionDao<Voucher, Long>(dao) {

    /**
     * Inserts a link between a Voucher and a FileAsset.
     * @param voucherId of Voucher to be linked.
     * @param fileAssetId of FileAsset to be linked.
     */
    fun linkFileAsset(voucherId: Long, fileAssetId: Long) {
        // There is no check for an existing link, so calling this twice with the same pair runs
        // the insert twice.
        updateRaw("INSERT INTO voucher_to_fileasset (voucherId, fileAssetId) VALUES ('$voucherId', '$fileAssetId');")
    }

    /**
     * Deletes Vouchers by Itinerary
     * @param id of itinerary to delete
     */
    fun deleteByItinerary(id: Long) = getVouchersByItinerary(id).forEach { deleteVoucher(it.id) }

    /**
     * Deletes an individual Voucher by id.
     * @param id of Voucher to delete.
     */
    fun deleteVoucher(id: Long) {
        // This must run before the link rows are removed below, because the assets are found only
        // through voucher_to_fileasset. Filtering on vfa.voucherId discards unmatched LEFT JOIN
        // rows, so only assets linked to this voucher are deleted, including any asset that is
        // also linked elsewhere.
        updateRaw(" DELETE FROM file_assets WHERE id IN ( " +
                "SELECT fa.id FROM file_assets AS fa " +
                "LEFT JOIN voucher_to_fileasset AS vfa ON vfa.fileAssetId = fa.id " +
                "WHERE vfa.voucherId = $id );")

        updateRaw(" DELETE FROM voucher_to_fileasset WHERE voucherId = $id;")

        // The voucher row goes last, after its assets and links.
        updateRaw(" DELETE FROM vouchers WHERE id = $id;")
    }

    /**
     * Deletes associated FileAssets of the given type for the given Voucher (by id).
     * @param id of Voucher to delete by type.
     * @param type of FileAsset to be deleted.
     */
    fun deleteFileAssetsByType(id: Long, type: String) {
        // The type is bound to the ? placeholder, and only this voucher's assets of that type are
        // deleted.
        updateRaw(" DELETE FROM file_assets WHERE id IN ( " +
                "SELECT fa.id FROM file_assets AS fa " +
                "LEFT JOIN voucher_to_fileasset AS vfa ON vfa.fileAssetId = fa.id " +
                "WHERE vfa.voucherId = $id AND fa.type = ? );", type)

        updateRaw(" DELETE FROM voucher_to_fileasset WHERE voucherId = $id AND fileAssetId NOT IN ( " +
                "SELECT id FROM file_assets );")
    }

    /**
     * A Single emitting the Voucher with the given id.
     */
    fun getVoucherSingle(id: Long) = Single.fromCallable { queryForId(id) }

    /**
     * Pulls a list of Vouchers for a particular Itinerary sorted by position.
     * @param id of Itinerary to query.
     * @return List of Vouchers from a particular Itinerary
     */
    fun getVouchersByItinerary(id: Long) =
            queryBuilder().orderBy("position", true).where()
                    .eq("itineraryId", id).query()

    /**
     * Queries for FileAssets by the provided type.
     * Note: A particular Voucher can have multiple FileAssets associated with it. However, only
     * a single FileAsset should be associated with each type.
     * @param voucherId of Voucher to query.
     * @param type of FileAsset to be queried.
     * @return the FileAsset of the particular type associated with the existing Voucher.
     */
    @Throws(SQLException::class)
    fun getFileAssetByType(voucherId: Long, type: String) = queryFileAssetsByType(voucherId, type).firstOrNull()

    /**
     * Queries for FileAssets by the provided multiple types.
     * Note: A particular Voucher can have multiple FileAssets associated with it. However, only
     * a single FileAsset should be associated with each type.
     * @param voucherId of Voucher to query.
     * @param types of FileAssets to be queried.
     * @return the FileAssets of the particular types associated with the existing Voucher.
     */
    @SuppressLint("WrongConstant")
    fun getFileAssetsByTypes(voucherId: Long, vararg types: String): List<FileAsset> {
        // There is one placeholder per type, bound in order by the spread below. For example,
        // three types give IN (?,?,?).
        val sql = "SELECT fa.* " +
                    "FROM file_assets AS fa " +
                    "INNER JOIN voucher_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                    "INNER JOIN vouchers AS d ON dfa.voucherId = d.id " +
                    "WHERE d.id = $voucherId AND type IN (${types.joinToString(",") { "?" }});"

        // Columns are read by position. The first four columns of file_assets, starting with id,
        // must match the FileAsset constructor order.
        return queryRaw(sql, *types).results
                .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    /**
     * Queries for all FileAssets attached to the provided voucher.
     * @param voucherId of Voucher to query.
     * @return the FileAssets associated with the existing Voucher.
     */
    fun getFileAssetsByVoucher(voucherId: Long): List<FileAsset> {
        // This uses the same positional column mapping as getFileAssetsByTypes and returns every
        // asset linked to the voucher.
        return queryRaw("SELECT fa.* " +
                "FROM file_assets AS fa " +
                "INNER JOIN voucher_to_fileasset AS vfa ON fa.id = vfa.fileAssetId " +
                "INNER JOIN vouchers AS v ON vfa.voucherId = v.id " +
                "WHERE v.id = $voucherId;").results
                .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    /**
     * Queries for a FileAsset of a provided type.
     * Note: A Voucher can have multiple FileAssets associated with it. However, only
     * a single FileAsset should be associated with each type.
     * @param id of Voucher to query.
     * @param type of FileAssets to be queried.
     * @return list of FileAsset associated with the existing Voucher.
     */
    @Throws(SQLException::class)
    fun queryFileAssetsByType(id: Long, type: String) =
            queryRaw("SELECT fa.* " +
                     "FROM file_assets AS fa " +
                     "INNER JOIN voucher_to_fileasset AS vfa ON fa.id = vfa.fileAssetId " +
                     "INNER JOIN vouchers AS v ON vfa.voucherId = v.id " +
                     "WHERE v.id = $id AND fa.type = ?;", type).results
                    .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }

    /**
     * Retrieves video FileAsset from the provided voucher Id.
     * @param voucherId of Voucher which video is associated with.
     * @return the FileAsset of the voucher's associated video.
     */
    fun getVideoAsset(voucherId: Long) = queryRaw("SELECT fa.* " +
                                                        "FROM file_assets AS fa " +
                                                        "INNER JOIN voucher_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                                                        "INNER JOIN vouchers AS d ON dfa.voucherId = d.id " +
                                                        "WHERE d.id = $voucherId AND fa.type = 'VIDEO';")
            .results
            .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
            .first()
}
