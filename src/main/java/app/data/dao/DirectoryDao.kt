/*
 * Stores the directories of an itinerary and the file assets linked to them through the
 * directory_to_fileasset join table. Tree reads use ORMLite builders sorted by position, and root
 * directories are those whose parentId is null. Joins, search and deletes use raw SQL whose string
 * rows are mapped by column index. Deleting a directory removes its linked assets, then the link
 * rows, then the directory itself, and the Async methods defer their queries with
 * Single.fromCallable.
 */
package app.data.dao

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.directory.Directory

class DirectoryDao(dao: Dao<Directory, Long>) :
    RuntimeExceptionDao<Directory, Long>(dao) {

    fun getByItineraryId(itineraryId: Long): List<Directory> = queryBuilder()
        .orderBy("position", true)
        .where()
        .eq("itineraryId", itineraryId)
        .query()

    fun searchDirectoriesAsync(itineraryId: Long, criteria: String): Single<List<Directory>> =
        Single.fromCallable { searchDirectoriesRaw(itineraryId, criteria) }

    fun getByIdAsync(id: Long): Single<Directory> = Single.fromCallable { this.queryForId(id) }

    fun getByParentId(parentId: Long) = queryBuilder()
        .orderBy("position", true)
        .where()
        .eq("parentId", parentId)
        .query()

    fun getByParentIdAsync(parentId: Long): Single<List<Directory>> = Single.fromCallable { this.getByParentId(parentId) }

    fun getRootDirectories(itineraryId: Long) = queryBuilder()
        .orderBy("position", true)
        .where()
        .eq("itineraryId", itineraryId)
        .and()
        .isNull("parentId")
        .query()

    @SuppressLint("WrongConstant")
    fun getFileAssetsByTypes(directoryId: Long, vararg types: String): List<FileAsset> {
        // The types become a quoted list: IMAGE and PDF give in ('IMAGE','PDF'), while no types
        // give in (''), which matches only an empty type.
        val query = "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                "INNER JOIN directories AS d ON dfa.directoryId = d.id " +
                "WHERE d.id = $directoryId and type in (${types.joinToString("','", "'", "'")});"
        // Each raw row is a string array in file_assets column order, and its first column must
        // parse as a Long.
        return queryRaw(query)
            .results
            .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    fun getFileAssetsByDirectoryId(directoryId: Long): List<FileAsset> {
        val query = "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                "INNER JOIN directories AS d ON dfa.directoryId = d.id " +
                "WHERE d.id = $directoryId;"
        return queryRaw(query)
            .results
            .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    fun getVideoFileAsset(directoryId: Long): FileAsset? {
        val query = "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                "INNER JOIN directories AS d ON dfa.directoryId = d.id " +
                "WHERE d.id = $directoryId AND fa.type = 'VIDEO';"
        // There is no ORDER BY, so when several videos are linked, the one returned depends on the
        // database.
        return queryRaw(query)
            .results
            .map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
            .firstOrNull()
    }

    /*search directories by title or description; a found title is prefixed with its parent's title*/
    private fun searchDirectoriesRaw(itineraryId: Long, criteria: String): List<Directory> {
        val query = "SELECT dir.id, dir.title, dir.description, dir_p.title AS ptitle, dir.itineraryId " +
                "FROM directories AS dir " +
                "LEFT JOIN directories AS dir_p ON dir_p.id = dir.parentId " +
                "WHERE dir.itineraryId = $itineraryId AND " +
                "(dir.title LIKE ? OR dir.description LIKE ?) " +
                "ORDER BY dir.id ASC;"
        // The criteria is bound to both placeholders wrapped in percent signs, so it matches
        // anywhere in the title or the description.
        return queryRaw(query, "%$criteria%", "%$criteria%")
            .results
            .map {
                // With parent Rome and child Museums the resulting title is Rome - Museums; a root
                // directory gets a null ptitle from the left join and keeps its own title.
                Directory(
                    it[0].toLong(),
                    if (it[3] == null) it[1] else it[3] + " - " + it[1],
                    it[2],
                    itineraryId = it[4].toLong()
                )
            }
    }

    /**
     * Adds one join row; the asset must already exist in file_assets for the join queries above to
     * return it.
     */
    fun linkFileAsset(directoryId: Long, fileAssetId: Long) {
        val query = "INSERT INTO directory_to_fileasset " +
                "(directoryId, fileAssetId) " +
                "VALUES ('$directoryId', '$fileAssetId');"
        updateRaw(query)
    }

    fun deleteDirectoryById(id: Long) {
        // Assets go first because their subquery finds them through the join rows that the next
        // statement deletes.
        var query = " DELETE FROM file_assets " +
                "WHERE id IN ( " +
                "SELECT fa.id FROM file_assets AS fa " +
                "LEFT JOIN directory_to_fileasset AS dfa ON dfa.fileAssetId = fa.id " +
                "WHERE dfa.directoryId = $id );"
        updateRaw(query)
        query = " DELETE FROM directory_to_fileasset WHERE directoryId = $id;"
        updateRaw(query)
        query = " DELETE FROM directories WHERE id = $id;"
        updateRaw(query)
    }

    fun deleteByItineraryId(itineraryId: Long) {
        // Every directory with this itineraryId, parents and children alike, is deleted one at a
        // time, each with three statements.
        getByItineraryId(itineraryId).forEach { directory ->
            deleteDirectoryById(directory.id)
        }
    }

    fun deleteFileAssetsOfType(directoryId: Long, type: String) {
        var query = " DELETE FROM file_assets " +
                "WHERE id IN ( " +
                "SELECT fa.id FROM file_assets AS fa " +
                "LEFT JOIN directory_to_fileasset AS dfa ON dfa.fileAssetId = fa.id " +
                "WHERE dfa.directoryId = $directoryId AND fa.type = '$type' );"
        updateRaw(query)
        query = " DELETE FROM directory_to_fileasset " +
                "WHERE directoryId IN ( " +
                "SELECT fa.id FROM file_assets AS fa " +
                "LEFT JOIN directory_to_fileasset AS dfa ON dfa.fileAssetId = fa.id " +
                "WHERE dfa.directoryId = $directoryId AND fa.type = '$type' );"
        updateRaw(query)
    }
}
