package app.database

import android.annotation.SuppressLint
import android.content.Context
import app.data.dao.AssetDao
import app.data.dao.ButtonDao
import app.data.dao.ClientDao
import app.data.dao.DailyActivityDao
import app.data.dao.DailyDao
import app.data.dao.DailyDocumentDao
import app.data.dao.DirectoryDao
import app.data.dao.DocumentDao
import app.data.dao.FlightDao
import app.data.dao.InspirationDao
import app.data.dao.ItineraryDao
import app.data.dao.JournalDao
import app.data.dao.LocationDao
import app.data.dao.MenuButtonDao
import app.data.dao.OverlayImageDbDao
import app.data.dao.OverlayRowDao
import app.data.dao.PoiItineraryDao
import app.data.dao.PointOfInterestsDao
import app.data.dao.ReferenceHistoryDao
import app.data.dao.ScreenLabelDao
import app.data.dao.VoucherDao
import app.data.dao.WeatherDao
import app.itinerary.sync.AssetHelper
import app.util.ThreadLogger
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.stmt.DeleteBuilder
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.directory.Directory
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.model.location.PoiItinerary
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.model.vouchers.Voucher
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

/**
 * Single access point to the ORMLite helper and its DAO wrappers. Each DAO is created lazily on
 * first request and cached for the life of this instance, so every caller shares the same wrapper
 * object.
 */
class DatabaseManager private constructor(private val context: Context) {
    private var databaseHelper: ItineraryHelper? = null
    private var itineraryDao: ItineraryDao? = null
    private var menuButtonDao: MenuButtonDao? = null
    private var weatherDao: WeatherDao? = null
    private var flightDao: FlightDao? = null
    private var locationDao: LocationDao? = null
    private var assetDao: AssetDao? = null
    private var pointOfInterestsDao: PointOfInterestsDao? = null
    private var poiItineraryDao: PoiItineraryDao? = null
    private var documentDao: DocumentDao? = null
    private var dailyDao: DailyDao? = null
    private var dailyDocumentDao: DailyDocumentDao? = null
    private var clientDao: ClientDao? = null
    private var journalDao: JournalDao? = null
    private var inspirationDao: InspirationDao? = null
    private var overlayRowDao: OverlayRowDao? = null
    private var overlayImageDao: OverlayImageDbDao? = null
    private var referenceHistoryDao: ReferenceHistoryDao? = null
    private var screenLabelDao: ScreenLabelDao? = null
    private var directoryDao: DirectoryDao? = null
    private var buttonDao: ButtonDao? = null
    private var fileAssetDao: FileAssetDao? = null
    private var voucherDao: VoucherDao? = null
    private var dailyActivityDao: DailyActivityDao? = null


    /**
     * Turns a DAO that failed to build into an IllegalStateException here, rather than a bare
     * NullPointerException at the !! that follows.
     */
    private fun checkDao(dao: RuntimeExceptionDao<*, *>?) {
        if (dao == null) throw IllegalStateException("Dao was not initialized")
    }

    /** Deletes the rows whose [columnName] equals [id] from every given table. */
    fun deleteRowsByLong(id: Long, columnName: String, vararg runtimeExceptionDaoList: RuntimeExceptionDao<*, *>) {
        // Each table is cleared with its own delete statement and no transaction surrounds the
        // loop, so if one delete throws, the tables before it stay cleared. An empty list deletes
        // nothing.
        for (dao in runtimeExceptionDaoList) {
            val builder: DeleteBuilder<*, *> = dao.deleteBuilder()
            builder.where().eq(columnName, id).prepare()
            builder.delete()
        }
    }

    /** Deletes the rows whose [columnName] equals [id] from every given table. */
    fun deleteRowsByInt(id: Int, columnName: String, vararg runtimeExceptionDaoList: RuntimeExceptionDao<*, *>) {
        // Same as deleteRowsByLong, but compares the column to an Int, for tables whose key column
        // holds Int ids, such as location_id.
        for (dao in runtimeExceptionDaoList) {
            val builder: DeleteBuilder<*, *> = dao.deleteBuilder()
            builder.where().eq(columnName, id).prepare()
            builder.delete()
        }
    }

    /** Removes the itinerary together with the rows that belong to it. */
    fun deleteItinerary(itineraryId: Long) {
        // An unknown id leaves every table untouched; nothing below runs unless the itinerary row
        // exists.
        val itinerary = getItineraryDao().queryForId(itineraryId)
        if (itinerary != null) {
            // Rows keyed by daily id have to go while the dailies can still be listed. The daily
            // rows themselves are removed only at the end, through deleteRowsByLong.
            val dailys = getDailyDao().getAllByItineraryId(itineraryId)
            for (`in` in dailys) {
                val id: Long = `in`.id
                getMenuButtonDao().deleteByDailyId(id)
                getDailyDocumentDao().deleteByDailyId(id)
            }

            // Weather rows are keyed by location_id, so the location ids are read before
            // deleteRowsByLong removes the locations.
            val locationIds = getLocationDao().findByItinerary(itineraryId)
            for (`in` in locationIds) {
                val locationId: Int = `in`.id
                deleteRowsByInt(locationId, "location_id", getWeatherDao())
            }

            // A point of interest may be linked to several itineraries. It and its asset are
            // deleted only when isPoiSingleUse reports that this itinerary is its only user.
            val poiList = getPoiItineraryDao().findPoiItinerariesByItinerary(itineraryId)
            for (poiItn in poiList) {
                val poi: PointOfInterests = poiItn.getPoi()
                val poiId: Int = poi.id
                if (getPoiItineraryDao().isPoiSingleUse(poiId)) {
                    getPointOfInterestsDao().deleteById(poiId)
                    val assetDao = getAssetDao()
                    val poiAsset: Asset? = assetDao.findPoiAsset(poiId)
                    if (poiAsset != null) {
                        AssetHelper.deleteAsset(assetDao, poiAsset)
                    }
                }
            }

            // Each button type is removed next to the rows it leads to: directory, voucher and
            // activity.
            getButtonDao().deleteButtonsByType(itineraryId, "directory")
            getDirectoryDao().deleteByItineraryId(itineraryId)

            getButtonDao().deleteButtonsByType(itineraryId, "voucher")
            getVoucherDao().deleteByItinerary(itineraryId)

            getButtonDao().deleteButtonsByType(itineraryId, "activity")
            getDailyActivityDao().deleteActivitiesByItinerary(itineraryId)


            // The itinerary row goes before its child rows. With no enclosing transaction, a
            // failure in the cleanup below leaves child rows whose itinerary no longer exists.
            getItineraryDao().deleteById(itineraryId)


            // Every table listed here must have an itinerary_id column compared as a Long; a table
            // keyed by another column or type belongs in its own step above.
            deleteRowsByLong(
                itineraryId, "itinerary_id",
                getDocumentDao(), getLocationDao(), getMenuButtonDao(),
                getDailyDao(), getClientDao(), getAssetDao(), getJournalDao(),
                getFlightDao(), getScreenLabelDao()
            )
        }
    }

    /**
     * The DAO getters below share one pattern. An SQLException while building the DAO is logged
     * and swallowed, the field stays null, and checkDao then throws IllegalStateException. The
     * next call tries to build it again.
     */
    fun getAssetDao(): AssetDao {
        if (assetDao == null) {
            try {
                assetDao =
                    AssetDao(getDatabaseHelper().getDao(Asset::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(assetDao)
        return assetDao!!
    }


    fun getButtonDao(): ButtonDao {
        if (buttonDao == null) {
            try {
                buttonDao = ButtonDao(getDatabaseHelper().getDao(Button::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(buttonDao)
        return buttonDao!!
    }


    fun getClientDao(): ClientDao {
        if (clientDao == null) {
            try {
                clientDao = ClientDao(getDatabaseHelper().getDao(Client::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(clientDao)
        return clientDao!!
    }

    fun getDailyDao(): DailyDao {
        if (dailyDao == null) {
            try {
                dailyDao = DailyDao(getDatabaseHelper().getDao(Daily::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(dailyDao)
        return dailyDao!!
    }

    fun getDailyActivityDao(): DailyActivityDao {
        if (dailyActivityDao == null) {
            try {
                dailyActivityDao = DailyActivityDao(getDatabaseHelper().getDao(DailyActivity::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(dailyActivityDao)
        return dailyActivityDao!!
    }

    fun getDailyDocumentDao(): DailyDocumentDao {
        if (dailyDocumentDao == null) {
            try {
                dailyDocumentDao =
                    DailyDocumentDao(getDatabaseHelper().getDao(DailyDocument::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(dailyDocumentDao)
        return dailyDocumentDao!!
    }

    /**
     * OpenHelperManager hands out a shared helper and counts each getHelper call. This instance
     * asks once and keeps the result, and nothing shown here releases it. The thread is logged
     * because the first call may open the database file.
     */
    fun getDatabaseHelper(): ItineraryHelper {
        if (databaseHelper == null) {
            databaseHelper =
                OpenHelperManager.getHelper(context, ItineraryHelper::class.java)
            val onMainThread = ThreadLogger.isOnMainThread()
            LogUtils.logDebugForClass(
                DatabaseManager::class.java,
                "initialized databaseHelper on mainThread=$onMainThread"
            )
        }
        return databaseHelper!!
    }

    fun getDirectoryDao(): DirectoryDao {
        if (directoryDao == null) {
            try {
                directoryDao =
                    DirectoryDao(getDatabaseHelper().getDao(Directory::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(directoryDao)
        return directoryDao!!
    }

    fun getDocumentDao(): DocumentDao {
        if (documentDao == null) {
            try {
                documentDao = DocumentDao(getDatabaseHelper().getDao(Document::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(documentDao)
        return documentDao!!
    }

    fun getFileAssetDao(): FileAssetDao {
        if (fileAssetDao == null) {
            try {
                fileAssetDao =
                    FileAssetDao(getDatabaseHelper().getDao(FileAsset::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(fileAssetDao)
        return fileAssetDao!!
    }

    fun getFlightDao(): FlightDao {
        if (flightDao == null) {
            try {
                flightDao = FlightDao(getDatabaseHelper().getDao(Flight::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(flightDao)
        return flightDao!!
    }

    fun getInspirationDao(): InspirationDao {
        if (inspirationDao == null) {
            try {
                inspirationDao = InspirationDao(getDatabaseHelper().getDao(Inspiration::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(inspirationDao)
        return inspirationDao!!
    }

    fun getItineraryDao(): ItineraryDao {
        if (itineraryDao == null) {
            try {
                itineraryDao =
                    ItineraryDao(getDatabaseHelper().getDao(Itinerary::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(itineraryDao)
        return itineraryDao!!
    }

    fun getJournalDao(): JournalDao {
        if (journalDao == null) {
            try {
                journalDao = JournalDao(getDatabaseHelper().getDao(Journal::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(journalDao)
        return journalDao!!
    }

    fun getLocationDao(): LocationDao {
        if (locationDao == null) {
            try {
                locationDao = LocationDao(getDatabaseHelper().getDao(Location::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(locationDao)
        return locationDao!!
    }

    fun getMenuButtonDao(): MenuButtonDao {
        if (menuButtonDao == null) {
            try {
                menuButtonDao = MenuButtonDao(getDatabaseHelper().getDao(MenuButton::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(menuButtonDao)
        return menuButtonDao!!
    }

    fun getOverlayImageDao(): OverlayImageDbDao {
        if (overlayImageDao == null) {
            try {
                overlayImageDao =
                    OverlayImageDbDao(getDatabaseHelper().getDao(OverlayImageDb::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(overlayImageDao)
        return overlayImageDao!!
    }

    fun getOverlayRowDao(): OverlayRowDao {
        if (overlayRowDao == null) {
            try {
                overlayRowDao =
                    OverlayRowDao(getDatabaseHelper().getDao(OverlayRow::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(overlayRowDao)
        return overlayRowDao!!
    }

    fun getPoiItineraryDao(): PoiItineraryDao {
        if (poiItineraryDao == null) {
            try {
                poiItineraryDao =
                    PoiItineraryDao(getDatabaseHelper().getDao(PoiItinerary::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(poiItineraryDao)
        return poiItineraryDao!!
    }

    fun getPointOfInterestsDao(): PointOfInterestsDao {
        if (pointOfInterestsDao == null) {
            try {
                pointOfInterestsDao =
                    PointOfInterestsDao(getDatabaseHelper().getDao(PointOfInterests::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(pointOfInterestsDao)
        return pointOfInterestsDao!!
    }

    /**
     * Unlike the other getters, this one skips checkDao, so a failed build surfaces as a
     * NullPointerException from the !! below.
     */
    fun getReferenceHistoryDao(): ReferenceHistoryDao {
        if (referenceHistoryDao == null) {
            try {
                referenceHistoryDao =
                    ReferenceHistoryDao(getDatabaseHelper().getDao(ReferenceHistory::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        return referenceHistoryDao!!
    }

    fun getScreenLabelDao(): ScreenLabelDao {
        if (screenLabelDao == null) {
            try {
                screenLabelDao =
                    ScreenLabelDao(getDatabaseHelper().getDao(ScreenLabel::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(screenLabelDao)
        return screenLabelDao!!
    }

    fun getVoucherDao(): VoucherDao {
        if (voucherDao == null) {
            try {
                voucherDao = VoucherDao(getDatabaseHelper().getDao(Voucher::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(voucherDao)
        return voucherDao!!
    }

    fun getWeatherDao(): WeatherDao {
        if (weatherDao == null) {
            try {
                weatherDao = WeatherDao(getDatabaseHelper().getDao(Weather::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(weatherDao)
        return weatherDao!!
    }


    companion object {
        /**
         * Only the application context is stored (see getOrCreate), so the static field holds
         * nothing tied to an activity.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DatabaseManager? = null

        fun getInstance(): DatabaseManager? {
            return instance
        }

        /**
         * Passing null makes the next getOrCreate build a fresh instance with empty DAO caches.
         */
        fun setInstance(value: DatabaseManager?) {
            instance = value
        }

        /**
         * The check and the assignment are not synchronized. Two threads calling this at once can
         * each build an instance, and the last one assigned wins.
         */
        fun getOrCreate(context: Context): DatabaseManager {
            if (getInstance() == null) {
                setInstance(DatabaseManager(context.applicationContext))
                val onMainThread: Boolean = ThreadLogger.isOnMainThread()
                LogUtils.logDebugForClass(
                    Companion::class.java,
                    "Created DB instance on mainThread=$onMainThread"
                )
            }
            // The !! can fail only if another thread sets the instance to null between the
            // assignment and this read.
            return getInstance()!!
        }
    }
}
