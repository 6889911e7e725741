/*
 * Keeps app settings in SharedPreferences, with several values kept apart per itinerary by adding
 * "_" and the itinerary id to the base key. Reads go through readPreferences, which returns a
 * Single, and writes go through editPreferences, which returns a Completable. Neither one touches
 * storage until something subscribes to it. The notifications flag can also be read and written
 * right away, without Rx.
 */
package galsatia.pgs.com.galsatia.features.settings.prefs

import android.content.SharedPreferences
import app.optional.Optional
import com.google.gson.Gson
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.Completable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.utils.DistanceUnit

class SettingsPrefManager(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson
) {

    /**
     * Reads on the calling thread and gives true when the key has never been written.
     */
    fun areNotificationsEnabled() = sharedPreferences.getBoolean(NOTIFICATIONS_ENABLED_KEY, true)
    fun areNotificationsEnabledSingle() = readPreferences { it.getBoolean(NOTIFICATIONS_ENABLED_KEY, true) }
    fun setNotificationsEnabled(value: Boolean) {
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_ENABLED_KEY, value).apply()
    }

    /**
     * Each subscription runs the lambda again, so every subscriber gets the value stored at that
     * moment, not one captured when this method was called.
     */
    private fun <T> readPreferences(read: (SharedPreferences) -> T): Single<T> {
        return Single.fromCallable { read(sharedPreferences) }
    }

    /**
     * Nothing is saved unless the returned Completable is subscribed to. SharedPreferences apply
     * updates memory at once and writes to disk in the background.
     */
    private fun editPreferences(newValue: (SharedPreferences.Editor) -> Unit): Completable {
        return Completable.fromCallable {
            val editor = sharedPreferences.edit()
            newValue(editor)
            editor.apply()
        }
    }

    fun setShowLabelsOnMapsState(value: Boolean) = editPreferences { it.putBoolean(SettingsPrefManager.SHOW_MAP_LABELS_ENABLED_KEY, value)}
    fun setSatelliteOnMapsState(value: Boolean) = editPreferences { it.putBoolean(SettingsPrefManager.SHOW_MAP_SATELLITE_ENABLED_KEY, value)}

    fun isShowLabelsOnMapsEnabled() = readPreferences { it.getBoolean(SettingsPrefManager.SHOW_MAP_LABELS_ENABLED_KEY, false)}
    fun isSatelliteOnMapsEnabled() = readPreferences { it.getBoolean(SettingsPrefManager.SHOW_MAP_SATELLITE_ENABLED_KEY, false)}

    /**
     * For itinerary 7 the key is "key_selected_poi_ids_7", and the list [3, 5] is stored as the
     * JSON text "[3,5]".
     */
    fun saveSelectedPoiIconIdsForItinerary(itineraryId: Long, poiIconIds: List<Int>) = editPreferences {
        it.putString(KEY_SELECTED_POI_IDS + "_" + itineraryId, gson.toJson(poiIconIds.toIntArray()))
    }

    /**
     * A missing or empty entry gives an Optional holding null rather than an error. Any other
     * entry is parsed back from a JSON int array into an ArrayList.
     */
    fun getSelectedPoiIconIdsForItinerary(itineraryId: Long): Single<Optional<List<Int>?>> = readPreferences {
        val idsInString = sharedPreferences.getString(KEY_SELECTED_POI_IDS + "_" + itineraryId, null)
        if (idsInString.isNullOrEmpty()) {
            Optional<List<Int>?>(null)
        } else {
            Optional<List<Int>>(ArrayList(gson.fromJson(idsInString, IntArray::class.java).toList()))
        }
    }

    fun saveSelectedLocationId(itineraryId: Long, locationId: Int) = editPreferences {
        it.putInt(LOCATIONS_LIST_SELECTED_LOCATION_ID_KEY + "_" + itineraryId, locationId).apply()
    }

    /**
     * Gives -1 when nothing has been saved for this itinerary.
     */
    fun getSelectedLocationId(itineraryId: Long) = readPreferences {
        it.getInt(LOCATIONS_LIST_SELECTED_LOCATION_ID_KEY + "_" + itineraryId, -1)
    }

    fun savePoiListDistanceUnit(itineraryId: Long, unit: DistanceUnit) = editPreferences {
        it.putString(POI_DISTANCE_UNIT_KEY + "_" + itineraryId, unit.name)
    }

    /**
     * The enum constant's name is stored. A missing key gives KILOMETERS, and a stored name that
     * matches no constant makes valueOf throw, which this Single reports as an error.
     */
    fun getPoiListDistanceUnit(itineraryId: Long): Single<DistanceUnit> = Single.create<DistanceUnit> {
        try {
            val enumName = sharedPreferences.getString(POI_DISTANCE_UNIT_KEY + "_" + itineraryId, DistanceUnit.KILOMETERS.name)
            val unit = enumName?.let { DistanceUnit.valueOf(enumName)} ?: DistanceUnit.KILOMETERS
            it.onSuccess(unit)
        } catch (e: Exception) {
            it.tryOnError(e)
        }
    }

    // -100 is stored when no location is set
    fun saveLocationToSortBy(itineraryId: Long, latLng: Optional<LatLng>) = editPreferences {
        val keyLatitude = LOCATION_TO_SORT_BY_LATITUDE_KEY + "_" + itineraryId
        // Coordinates are stored as Float, so each Double is narrowed before it is saved.
        it.putFloat(keyLatitude, latLng.value?.latitude?.toFloat() ?: -100f).apply()

        val keyLongitude = LOCATION_TO_SORT_BY_LONGITUDE_KEY + "_" + itineraryId
        it.putFloat(keyLongitude, latLng.value?.longitude?.toFloat() ?: -100f).apply()
    }

    /**
     * Only the latitude is checked against the -100 marker. If the latitude is set, the longitude
     * is read with the same default and the two are combined into a LatLng.
     */
    fun getLocationToSortBy(itineraryId: Long) = readPreferences {
        val keyLatitude = LOCATION_TO_SORT_BY_LATITUDE_KEY + "_" + itineraryId
        val latitude = it.getFloat(keyLatitude, -100f)
        if (latitude == -100f) {
            Optional<LatLng?>(null)
        } else {
            val keyLongitude = LOCATION_TO_SORT_BY_LONGITUDE_KEY + "_" + itineraryId
            val longitude = it.getFloat(keyLongitude, -100f).toDouble()
            Optional(LatLng(latitude.toDouble(), longitude))
        }
    }

    /**
     * The per-itinerary entries use these names as prefixes, not as full keys.
     */
    companion object {
        private const val NOTIFICATIONS_ENABLED_KEY = "notifications_enabled"
        private const val KEY_SELECTED_POI_IDS = "key_selected_poi_ids"
        private const val SHOW_MAP_LABELS_ENABLED_KEY = "MAPS_SHOW_LABELS_OPTION_ENABLED_KEY"
        private const val SHOW_MAP_SATELLITE_ENABLED_KEY = "MAPS_SATELLITE_OPTION_ENABLED_KEY"
        private const val LOCATIONS_LIST_SELECTED_LOCATION_ID_KEY = "SELECTED_LOCATION_ID"
        private const val POI_DISTANCE_UNIT_KEY = "POI_DISTANCE_UNIT_KEY"
        private const val LOCATION_TO_SORT_BY_LATITUDE_KEY = "LOCATION_TO_SORT_BY_LATITUDE_KEY"
        private const val LOCATION_TO_SORT_BY_LONGITUDE_KEY = "LOCATION_TO_SORT_BY_LONGITUDE_KEY"
    }

}
