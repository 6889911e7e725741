/*
 * Builds string paths for offline map data under one base directory: POI icons, per-map POI and
 * map folders, and the offline map database name. Paths are joined by plain concatenation, so the
 * base path is expected without a trailing slash.
 */
package app.storage.files

import java.io.File

class OfflineMapPaths(filesDirectoryPath: String) {
    private val basePath: String
    private val mapImageName: String
    private val poiIconDir = "/poi_icon/"
    private val pngExtension = ".png"
    private val jpgExtension = ".jpg"
    private val dbExtension = ".db"
    private val offlineMapDir = "/offline_map/"
    private val offlineMapPrefix = "mapbox_offline_"


    init {
        basePath = filesDirectoryPath
        mapImageName = "map" + jpgExtension
    }

    val mapImageName1: String
        get() = mapImageName

    fun getPoiIconDir(): String {
        return basePath + poiIconDir
    }

    /**
     * With base /files, icon 7 gives /files/poi_icon/7.png.
     */
    fun getPoiIconPath(iconId: Int): String {
        return getPoiIconDir() + iconId + pngExtension
    }

    fun getPoiDir(mapId: Int): String {
        return "$basePath/poi/$mapId"
    }

    fun getMapDir(mapId: Long): String {
        return "$basePath/$mapId"
    }

    /**
     * Removes the map's folder together with all its contents.
     */
    fun deleteMap(id: Long) {
        deleteRecursively(File(getMapDir(id)))
    }

    fun getOfflineMapDir(): String {
        return basePath + offlineMapDir
    }

    /**
     * Returns only a file name, such as mapbox_offline_12.db for id 12, with no directory in
     * front.
     */
    fun getMapDbPath(id: Long): String {
        return offlineMapPrefix + id + dbExtension
    }

    fun getIconPath(iconName: String): String {
        return getPoiIconDir() + iconName + pngExtension
    }

}
