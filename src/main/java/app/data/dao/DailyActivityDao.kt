/*
 * Stores daily activities and their file assets, linked through the daily_activity_to_fileasset
 * join table. Linking and cascading deletes use raw SQL, and deleteActivitiesByItinerary loads an
 * itinerary's activities in position order and cascades each one. getActivitiesOnDay loads all of
 * an itinerary's activities and keeps those active on the weekday of the given instant. The
 * file-asset lookups join through the link table and map columns by position.
 */
package app.data.dao

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import java.util.ArrayList
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.FileAsset

class DailyActivityDao(dao: Dao<DailyActivity, Long>) : RuntimeExceptionDao<DailyActivity, Long>(dao) {

    /**
     * Inserts one link row, with both ids written into the SQL as quoted literals.
     */
    fun linkActivityToFileAsset(dailyActivityId: Long, fileAssetId: Long) {
        updateRaw(
                "INSERT INTO daily_activity_to_fileasset " +
                        "(dailyActivityId, fileAssetId) " +
                        "VALUES ('${dailyActivityId}', '${fileAssetId}');")
    }

    /**
     * Steps run in a fixed order. File assets go first because their subquery needs the join rows,
     * then the join rows, then the activity. The WHERE on afa.dailyActivityId keeps only assets
     * that have a matching link row, even though the join is a LEFT JOIN.
     */
    fun deleteActivityCascade(dailyActivityId: Long) {
        // File assets
        updateRaw(
                " DELETE FROM file_assets " +
                        "WHERE id IN ( " +
                        "SELECT fa.id " +
                        "FROM file_assets " +
                        "AS fa " +
                        "LEFT JOIN daily_activity_to_fileasset " +
                        "AS afa " +
                        "ON afa.fileAssetId = fa.id " +
                        "WHERE afa.dailyActivityId = " +
                        "$dailyActivityId " +
                        ");"
        )
        // join table
        updateRaw(
                " DELETE FROM daily_activity_to_fileasset " +
                        "WHERE dailyActivityId = " +
                        "${dailyActivityId};")
        // daily activities
        updateRaw(
                " DELETE FROM daily_activities " +
                        "WHERE id = ${dailyActivityId};")
    }
    /**
     * Each activity is deleted with three statements of its own, so N activities issue 3N
     * statements, and this method opens no transaction around them.
     */
    fun deleteActivitiesByItinerary(itineraryId: Long) {
        getActivitiesByItinerary(itineraryId).forEach { activity ->
            deleteActivityCascade(activity.id)
        }
    }

    /**
     * type is bound as a parameter in both statements. The first statement deletes only file
     * assets of that type that are linked to this activity.
     */
    fun deleteActivityFileAssetsByType(dailyActivityId: Long, type: String) {
        // Delete asset from files
        updateRaw(
                " DELETE FROM file_assets " +
                        "WHERE id IN ( " +
                        "SELECT fa.id " +
                        "FROM file_assets " +
                        "AS fa " +
                        "LEFT JOIN daily_activity_to_fileasset " +
                        "AS afa " +
                        "ON afa.fileAssetId = fa.id " +
                        "WHERE afa.dailyActivityId = " +
                        "$dailyActivityId " +
                        "AND fa.type = ? " +
                        ");", type
        )
        // Delete asset from join table
        updateRaw(
                " DELETE FROM daily_activity_to_fileasset " +
                        "WHERE dailyActivityId IN ( " +
                        "SELECT fa.id " +
                        "FROM file_assets " +
                        "AS fa " +
                        "LEFT JOIN daily_activity_to_fileasset " +
                        "AS afa " +
                        "ON afa.fileAssetId = fa.id " +
                        "WHERE afa.dailyActivityId = " +
                        "$dailyActivityId " +
                        "AND fa.type = ? " +
                        ");", type
        )
    }

    /**
     * The query is deferred until subscription. A null result from queryForId becomes an error on
     * the Single.
     */
    fun getActivitySingle(id: Long): Single<DailyActivity> {
        return Single.fromCallable { queryForId(id) }
    }

    /**
     * Activities are sorted by position, ascending.
     */
    fun getActivitiesByItinerary(itineraryId: Long): List<DailyActivity> {
        return queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("itineraryId", itineraryId)
                .query()
    }

    /**
     * Only the weekday of dayMillis matters: the date is reduced to midnight and its dayOfWeek is
     * passed to isActiveOn. Any instant on the same weekday therefore yields the same list, and
     * the result keeps the position order from the query.
     */
    @Throws(SQLException::class)
    fun getActivitiesOnDay(itineraryId: Long, dayMillis: Long): List<DailyActivity> {
        val dateTime = DateTime(dayMillis)
        // The day starts at midnight in the device's time zone, where the date was read.
        val dayStartMillis = DateTime(dateTime.year, dateTime.monthOfYear, dateTime.dayOfMonth, 0, 0).millis
        val day = DateTime(dayStartMillis)

        val allActivities = queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("itineraryId", itineraryId)
                .query()

        val dailyActivities: MutableList<DailyActivity> = ArrayList()

        for (i in allActivities.indices) {
            val activity = allActivities[i]
            if (!activity.isActiveOn(day.dayOfWeek)) {
                continue
            }
            dailyActivities.add(activity)
        }

        return dailyActivities
    }

    /**
     * One ? placeholder is built per type, so two types produce "IN (?,?)", and the types are
     * bound in that order. The itineraryId argument is matched against the daily activity's id,
     * d.id.
     */
    @SuppressLint("WrongConstant")
    fun findFileAssetsByTypes(itineraryId: Long, vararg types: String): List<FileAsset> {
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                        "INNER JOIN daily_activity_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                        "INNER JOIN daily_activities AS d ON dfa.dailyActivityId = d.id " +
                        "WHERE d.id = $itineraryId " +
                        "AND type IN (${types.joinToString(separator = ",") { "?" }});", *types)
                .results.map {
                    // The columns are read by position, so this mapping follows the file_assets
                    // column order: id, url, type, localPath.
                    FileAsset(
                            id = it[0].toLong(),
                            url = it[1],
                            type = it[2],
                            localPath = it[3])
                }
    }

    /**
     * Maps every matching VIDEO row, then keeps the first one, or null when there are none.
     * Columns are read by position, in the same order as in findFileAssetsByTypes.
     */
    fun findVideoFileAsset(itineraryId: Long): FileAsset? {
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                        "INNER JOIN daily_activity_to_fileasset AS dfa ON fa.id = dfa.fileAssetId " +
                        "INNER JOIN daily_activities AS d ON dfa.dailyActivityId = d.id " +
                        "WHERE d.id = $itineraryId " +
                        "AND fa.type = 'VIDEO';")
                .results.map {
                    FileAsset(
                            id = it[0].toLong(),
                            url = it[1],
                            type = it[2],
                            localPath = it[3])
                }.firstOrNull()
    }
}
