/*
 * Stores and reads Weather rows linked to a location, and counts rows for an itinerary. SQL
 * failures are logged, and the methods fall back to a create, null or zero.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class WeatherDao(dao: Dao<Weather, Int>) : RuntimeExceptionDao<Weather, Int>(dao) {

    fun saveWeather(weather: Weather, locationId: Int) {
        try {
            val weatherTable = queryBuilder().where()
                .eq("location_id", locationId).query()
            // When rows exist, the passed object takes each row's id in turn and overwrites that
            // row, so it ends up holding the last row's id. Otherwise it is inserted.
            if (weatherTable.size > 0) {
                for (item in weatherTable) {
                    weather.id = item.id
                    update(weather)
                }
            } else
                create(weather)
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            create(weather)
        }
    }

    @Throws(SQLException::class)
    fun getWeatherByLocation(locationId: Int): Weather? {
        try {
            // Sorting _id in descending order makes the first result the matching row with the
            // highest _id.
            val weatherTable = queryBuilder().orderBy("_id", false)
                    .where()
                    .eq("location_id", locationId).queryForFirst()
            return weatherTable
        }
        catch (e: SQLException) {
            LogUtils.logThrowable(e)
            return null
        }
    }

    /**
     * Uses synchronous DB calls which should be avoided when not done on a background thread.
     */
    fun countByItinerary(itineraryId: Long) : Int {
        try {
            // The count loads every matching row; a failed query reports 0.
            val dailiesByItinerary = queryBuilder().where().eq("itinerary_id", itineraryId).query()
            return dailiesByItinerary.size
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            return 0
        }
    }

}
