/*
 * Keeps one process-wide DatabaseManager that opens the OrmLite helper on first use and builds
 * each table's DAO wrapper lazily from it, caching the wrapper in a nullable field. Every DAO
 * getter follows the same order: return the cached wrapper, or create it through
 * getDatabaseHelper().getDao(...), log any SQLException, then let checkDao turn a still-null field
 * into IllegalStateException. deleteItinerary uses these getters to remove an itinerary's
 * dependent rows in dependency order before a final sweep by itinerary_id. Callers obtain the
 * instance through getOrCreate, which must run once with a Context before getInstance returns
 * non-null.
 */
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
import app.itinerary.sync.AssetHelper.deleteAssetWithFile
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
 * The constructor is private, so instances come only from getOrCreate or a manager passed to
 * setInstance.
 */
class DatabaseManager private constructor(private val context: Context) {
    /**
     * Set once by getDatabaseHelper and reused by every DAO getter; nothing in this class releases
     * or clears it.
     */
    private var databaseHelper: ItineraryHelper? = null
    /**
     * Each DAO field stays null until its getter first succeeds and keeps that wrapper afterwards;
     * a failed creation leaves it null, so the next access tries again.
     */
    private var _itineraryDao: ItineraryDao? = null
    private var _menuButtonDao: MenuButtonDao? = null
    private var _weatherDao: WeatherDao? = null
    private var _flightDao: FlightDao? = null
    private var _locationDao: LocationDao? = null
    private var _assetDao: AssetDao? = null
    private var _pointOfInterestsDao: PointOfInterestsDao? = null
    private var _poiItineraryDao: PoiItineraryDao? = null
    private var _documentDao: DocumentDao? = null
    private var _dailyDao: DailyDao? = null
    private var _dailyDocumentDao: DailyDocumentDao? = null
    private var _clientDao: ClientDao? = null
    private var _journalDao: JournalDao? = null
    private var _inspirationDao: InspirationDao? = null
    private var _overlayRowDao: OverlayRowDao? = null
    private var _overlayImageDao: OverlayImageDbDao? = null
    private var _referenceHistoryDao: ReferenceHistoryDao? = null
    private var _screenLabelDao: ScreenLabelDao? = null
    private var _directoryDao: DirectoryDao? = null
    private var _buttonDao: ButtonDao? = null
    private var _fileAssetDao: FileAssetDao? = null
    private var _voucherDao: VoucherDao? = null
    private var _dailyActivityDao: DailyActivityDao? = null


    /**
     * Turns a DAO that could not be created into an IllegalStateException with a readable message
     * instead of a bare NullPointerException from the `!!` that follows in each getter.
     */
    private fun checkDao(dao: RuntimeExceptionDao<*, *>?) {
        if (dao == null) throw IllegalStateException("Dao was not initialized")
    }

    /** Deletes the rows whose [columnName] equals [id] from every given table. */
    fun deleteRowsByLong(id: Long, columnName: String, vararg runtimeExceptionDaoList: RuntimeExceptionDao<*, *>) {
        // Tables are cleared in argument order with no transaction here, so an exception on one
        // DAO leaves the earlier tables already cleared and the later ones untouched.
        for (dao in runtimeExceptionDaoList) {
            val builder: DeleteBuilder<*, *> = dao.deleteBuilder()
            builder.where().eq(columnName, id).prepare()
            builder.delete()
        }
    }

    /** Deletes the rows whose [columnName] equals [id] from every given table. */
    fun deleteRowsByInt(id: Int, columnName: String, vararg runtimeExceptionDaoList: RuntimeExceptionDao<*, *>) {
        // Same as deleteRowsByLong but compares against an Int; deleteItinerary uses it with
        // location ids, e.g. deleteRowsByInt(7, "location_id", weatherDao) removes every weather
        // row whose location_id is 7.
        for (dao in runtimeExceptionDaoList) {
            val builder: DeleteBuilder<*, *> = dao.deleteBuilder()
            builder.where().eq(columnName, id).prepare()
            builder.delete()
        }
    }

    /** Removes the itinerary together with the rows that belong to it. */
    fun deleteItinerary(itineraryId: Long) {
        // An unknown id returns null here and the whole method does nothing, so calling it twice
        // for the same itinerary is harmless.
        val itinerary = itineraryDao.queryForId(itineraryId)
        if (itinerary != null) {
            // Menu buttons and daily documents are removed per daily before the daily rows
            // themselves go in the final sweep, because once the dailies are gone
            // getAllByItineraryId can no longer supply their ids.
            val dailys = dailyDao.getAllByItineraryId(itineraryId)
            for (`in` in dailys) {
                val id: Long = `in`.id
                menuButtonDao.deleteByDailyId(id)
                dailyDocumentDao.deleteByDailyId(id)
            }

            // Weather rows hang off locations, so they are deleted while findByItinerary can still
            // list the locations; the location rows are removed later by the itinerary_id sweep.
            val locationIds = locationDao.findByItinerary(itineraryId)
            for (`in` in locationIds) {
                val locationId: Int = `in`.id
                deleteRowsByInt(locationId, "location_id", weatherDao)
            }

            // Only a point of interest that isPoiSingleUse reports as single-use is deleted
            // together with its asset; otherwise the point of interest stays and only this
            // itinerary's link row is removed.
            val poiList = poiItineraryDao.findPoiItinerariesByItinerary(itineraryId)
            for (poiItn in poiList) {
                val poi: PointOfInterests = poiItn.getPoi()
                val poiId: Int = poi.id
                // The check runs before this link is deleted on the line below, so it still sees
                // the current itinerary's link.
                if (poiItineraryDao.isPoiSingleUse(poiId)) {
                    pointOfInterestsDao.deleteById(poiId)
                    // Reads the lazy getter once so the lookup and the delete use the same
                    // wrapper.
                    val assetDao = this.assetDao
                    val poiAsset: Asset? = assetDao.findPoiAsset(poiId)
                    if (poiAsset != null) {
                        // deleteAssetWithFile is the extension imported from AssetHelper, called
                        // on the AssetDao receiver.
                        assetDao.deleteAssetWithFile(poiAsset)
                    }
                }
                poiItineraryDao.delete(poiItn)
            }

            // Each button type is removed just before the rows it belongs to: directory, voucher,
            // then activity.
            buttonDao.deleteButtonsByType(itineraryId, "directory")
            directoryDao.deleteByItineraryId(itineraryId)

            buttonDao.deleteButtonsByType(itineraryId, "voucher")
            voucherDao.deleteByItinerary(itineraryId)

            buttonDao.deleteButtonsByType(itineraryId, "activity")
            dailyActivityDao.deleteActivitiesByItinerary(itineraryId)


            // The itinerary row goes only after every lookup above that needed its id to find
            // children.
            itineraryDao.deleteById(itineraryId)


            // Final sweep of nine tables by itinerary_id; menuButtonDao is listed again to catch
            // rows keyed directly by itinerary rather than by a daily, and dailyDao and
            // locationDao rows are removed here after their children.
            deleteRowsByLong(
                itineraryId, "itinerary_id",
                documentDao, locationDao, menuButtonDao,
                dailyDao, clientDao, assetDao, journalDao,
                flightDao, screenLabelDao
            )
        }
    }

    /**
     * On first access this builds the wrapper; if getDao throws SQLException it is only logged,
     * and checkDao then throws IllegalStateException to the caller.
     */
    val assetDao: AssetDao get() {
        if (_assetDao == null) {
            try {
                _assetDao =
                    AssetDao(getDatabaseHelper().getDao(Asset::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_assetDao)
        return _assetDao!!
    }


    /**
     * deleteItinerary relies on this DAO to remove directory, voucher and activity buttons by
     * type.
     */
    val buttonDao: ButtonDao get() {
        if (_buttonDao == null) {
            try {
                _buttonDao = ButtonDao(getDatabaseHelper().getDao(Button::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_buttonDao)
        return _buttonDao!!
    }


    /**
     * Client rows are removed only through the itinerary_id sweep in deleteItinerary.
     */
    val clientDao: ClientDao get() {
        if (_clientDao == null) {
            try {
                _clientDao = ClientDao(getDatabaseHelper().getDao(Client::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_clientDao)
        return _clientDao!!
    }

    /**
     * deleteItinerary reads this first to find the dailies whose menu buttons and documents must
     * go before the dailies themselves.
     */
    val dailyDao: DailyDao get() {
        if (_dailyDao == null) {
            try {
                _dailyDao = DailyDao(getDatabaseHelper().getDao(Daily::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_dailyDao)
        return _dailyDao!!
    }

    /**
     * Activities are removed through deleteActivitiesByItinerary, after the activity buttons.
     */
    val dailyActivityDao: DailyActivityDao get() {
        if (_dailyActivityDao == null) {
            try {
                _dailyActivityDao = DailyActivityDao(getDatabaseHelper().getDao(DailyActivity::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_dailyActivityDao)
        return _dailyActivityDao!!
    }

    /**
     * Its rows are removed per daily id in deleteItinerary, not by itinerary_id.
     */
    val dailyDocumentDao: DailyDocumentDao get() {
        if (_dailyDocumentDao == null) {
            try {
                _dailyDocumentDao =
                    DailyDocumentDao(getDatabaseHelper().getDao(DailyDocument::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_dailyDocumentDao)
        return _dailyDocumentDao!!
    }

    /**
     * Every DAO getter calls this, so the first DAO access opens the helper through
     * OpenHelperManager.getHelper with the stored application context.
     */
    fun getDatabaseHelper(): ItineraryHelper {
        if (databaseHelper == null) {
            databaseHelper =
                OpenHelperManager.getHelper(context, ItineraryHelper::class.java)
            // The thread flag is logged because the first call may happen on the main thread,
            // where opening the database blocks the UI.
            val onMainThread = ThreadLogger.isOnMainThread()
            LogUtils.logDebugForClass(
                DatabaseManager::class.java,
                "initialized databaseHelper on mainThread=$onMainThread"
            )
        }
        return databaseHelper!!
    }

    /**
     * Directory rows go by itinerary id after the directory buttons.
     */
    val directoryDao: DirectoryDao get() {
        if (_directoryDao == null) {
            try {
                _directoryDao =
                    DirectoryDao(getDatabaseHelper().getDao(Directory::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_directoryDao)
        return _directoryDao!!
    }

    /**
     * Document rows are removed only in the itinerary_id sweep.
     */
    val documentDao: DocumentDao get() {
        if (_documentDao == null) {
            try {
                _documentDao = DocumentDao(getDatabaseHelper().getDao(Document::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_documentDao)
        return _documentDao!!
    }

    /**
     * Not used by deleteItinerary, so file asset rows are left in place when an itinerary is
     * deleted.
     */
    val fileAssetDao: FileAssetDao get() {
        if (_fileAssetDao == null) {
            try {
                _fileAssetDao =
                    FileAssetDao(getDatabaseHelper().getDao(FileAsset::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_fileAssetDao)
        return _fileAssetDao!!
    }

    /**
     * Flight rows are removed only in the itinerary_id sweep.
     */
    val flightDao: FlightDao get() {
        if (_flightDao == null) {
            try {
                _flightDao = FlightDao(getDatabaseHelper().getDao(Flight::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_flightDao)
        return _flightDao!!
    }

    /**
     * Not touched by deleteItinerary; inspiration rows survive itinerary deletion.
     */
    val inspirationDao: InspirationDao get() {
        if (_inspirationDao == null) {
            try {
                _inspirationDao = InspirationDao(getDatabaseHelper().getDao(Inspiration::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_inspirationDao)
        return _inspirationDao!!
    }

    /**
     * deleteItinerary uses this both to check that the itinerary exists and to delete its row.
     */
    val itineraryDao: ItineraryDao get() {
        if (_itineraryDao == null) {
            try {
                _itineraryDao =
                    ItineraryDao(getDatabaseHelper().getDao(Itinerary::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_itineraryDao)
        return _itineraryDao!!
    }

    /**
     * Journal rows are removed only in the itinerary_id sweep.
     */
    val journalDao: JournalDao get() {
        if (_journalDao == null) {
            try {
                _journalDao = JournalDao(getDatabaseHelper().getDao(Journal::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_journalDao)
        return _journalDao!!
    }

    /**
     * findByItinerary supplies the location ids for the weather cleanup before the sweep removes
     * the locations.
     */
    val locationDao: LocationDao get() {
        if (_locationDao == null) {
            try {
                _locationDao = LocationDao(getDatabaseHelper().getDao(Location::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_locationDao)
        return _locationDao!!
    }

    /**
     * deleteItinerary uses this twice: by daily id in the per-daily loop and by itinerary_id in
     * the sweep.
     */
    val menuButtonDao: MenuButtonDao get() {
        if (_menuButtonDao == null) {
            try {
                _menuButtonDao = MenuButtonDao(getDatabaseHelper().getDao(MenuButton::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_menuButtonDao)
        return _menuButtonDao!!
    }

    /**
     * Not used by deleteItinerary, like the other inspiration-related DAOs.
     */
    val overlayImageDao: OverlayImageDbDao get() {
        if (_overlayImageDao == null) {
            try {
                _overlayImageDao =
                    OverlayImageDbDao(getDatabaseHelper().getDao(OverlayImageDb::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_overlayImageDao)
        return _overlayImageDao!!
    }

    /**
     * Also left out of deleteItinerary.
     */
    val overlayRowDao: OverlayRowDao get() {
        if (_overlayRowDao == null) {
            try {
                _overlayRowDao =
                    OverlayRowDao(getDatabaseHelper().getDao(OverlayRow::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_overlayRowDao)
        return _overlayRowDao!!
    }

    /**
     * Supplies the point-of-interest links and the single-use check that decides whether a point
     * of interest is deleted.
     */
    val poiItineraryDao: PoiItineraryDao get() {
        if (_poiItineraryDao == null) {
            try {
                _poiItineraryDao =
                    PoiItineraryDao(getDatabaseHelper().getDao(PoiItinerary::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_poiItineraryDao)
        return _poiItineraryDao!!
    }

    /**
     * Points of interest are deleted only when no other itinerary link remains, as decided in
     * deleteItinerary.
     */
    val pointOfInterestsDao: PointOfInterestsDao get() {
        if (_pointOfInterestsDao == null) {
            try {
                _pointOfInterestsDao =
                    PointOfInterestsDao(getDatabaseHelper().getDao(PointOfInterests::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_pointOfInterestsDao)
        return _pointOfInterestsDao!!
    }

    /**
     * Unlike the other getters this one has no checkDao call, so if creation failed the `!!` below
     * throws NullPointerException instead of IllegalStateException.
     */
    val referenceHistoryDao: ReferenceHistoryDao get() {
        if (_referenceHistoryDao == null) {
            try {
                _referenceHistoryDao =
                    ReferenceHistoryDao(getDatabaseHelper().getDao(ReferenceHistory::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        return _referenceHistoryDao!!
    }

    /**
     * Screen labels are removed only in the itinerary_id sweep.
     */
    val screenLabelDao: ScreenLabelDao get() {
        if (_screenLabelDao == null) {
            try {
                _screenLabelDao =
                    ScreenLabelDao(getDatabaseHelper().getDao(ScreenLabel::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_screenLabelDao)
        return _screenLabelDao!!
    }

    /**
     * Vouchers go by itinerary after the voucher buttons.
     */
    val voucherDao: VoucherDao get() {
        if (_voucherDao == null) {
            try {
                _voucherDao = VoucherDao(getDatabaseHelper().getDao(Voucher::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_voucherDao)
        return _voucherDao!!
    }

    /**
     * Weather rows are deleted per location id through deleteRowsByInt, not by itinerary.
     */
    val weatherDao: WeatherDao get() {
        if (_weatherDao == null) {
            try {
                _weatherDao = WeatherDao(getDatabaseHelper().getDao(Weather::class.java)  )
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }
        }
        checkDao(_weatherDao)
        return _weatherDao!!
    }


    /**
     * The static reference holds only an application context, supplied by getOrCreate, which is
     * why the lint warning is suppressed.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: DatabaseManager? = null

        fun getInstance(): DatabaseManager? {
            return instance
        }

        /**
         * Passing null makes the next getOrCreate build a fresh manager with empty DAO caches.
         */
        fun setInstance(value: DatabaseManager?) {
            instance = value
        }

        /**
         * Creates the manager only when none is stored; later calls ignore their context and
         * return the existing instance.
         */
        fun getOrCreate(context: Context): DatabaseManager {
            if (getInstance() == null) {
                // applicationContext is stored so the long-lived singleton does not retain an
                // Activity passed in by a caller.
                setInstance(DatabaseManager(context.applicationContext))
                val onMainThread: Boolean = ThreadLogger.isOnMainThread()
                LogUtils.logDebugForClass(
                    Companion::class.java,
                    "Created DB instance on mainThread=$onMainThread"
                )
            }
            return getInstance()!!
        }
    }
}
