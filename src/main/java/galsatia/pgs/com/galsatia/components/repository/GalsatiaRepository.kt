/*
 * Serves the view models' reads and writes for the current trip. Most reads start from the
 * holder's current itinerary. They then use Single.zip to load several parts at once from the DAOs
 * on db, the DAOs on galsatiaDatabase and the per-itinerary map settings, and a combiner builds
 * one screen model from those parts; if any part fails, the whole Single fails. Synchronous DAO
 * work is wrapped in Single.fromCallable, so it runs on the subscriber's thread at subscription
 * and not when the method is called. Remote calls come first, and local writes follow only after
 * they succeed.
 */
package galsatia.pgs.com.galsatia.components.repository

import android.content.SharedPreferences
import app.cache.itinerary.PreferencesStore
import app.optional.Optional
import app.database.DatabaseManager
import app.hotel.model.HotelInfo
import galsatia.pgs.com.galsatia.model.assets.Asset
import app.notification.db.DbDoNotDisturb
import app.storage.files.OfflineMapPaths
import app.ui.viewutils.CarouselRepository
import app.util.AppInfo
import app.util.Clock
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDCancelRequestBody
import galsatia.pgs.com.galsatia.components.network.model.messaging.MessagesResponse
import galsatia.pgs.com.galsatia.components.network.model.messaging.Profile
import galsatia.pgs.com.galsatia.components.network.model.messaging.createProfile
import galsatia.pgs.com.galsatia.components.network.model.messaging.toDbMessage
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.model.Feature
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import app.buttons.FeaturesSection
import app.buttons.createNestedItinerary
import app.injection.summary.Day
import app.map.data.MapPointsData
import app.map.data.PoiWithAsset
import app.map.poi.PoisData
import app.messaging.model.MessagingThread
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.DistanceUnit

/**
 * Central repository behind the view models: reads through the itinerary holder, the ORMLite
 * DAOs and the Room database, and talks to the trip-guide and messaging APIs.
 */
class GalsatiaRepository(
    private val db: DatabaseManager,
    val galsatiaDatabase: GalsatiaDatabase,
    private val itineraryHolder: ItineraryHolder,
    private val preferencesStore: PreferencesStore,
    private val firebaseManager: FirebaseManager,
    private val settingsPrefManager: SettingsPrefManager,
    private val sharedPreferences: SharedPreferences,
    val preferencesManager: DefaultSharedPreferencesManager,
    private val offlineMapPaths: OfflineMapPaths,
    val messagingApi: MessagingApi,
    val galsatiaApiRequest: GalsatiaApiRequest,
    val deviceIdentifiersProvider: AppInfo,
    val timeProvider: Clock,
    private val referenceHistoryService: ReferenceHistoryService,
    private val carouselRepository: CarouselRepository
) {

    /**
     * Each read of the property calls getCachedOrLoad again; currentItinerary() is the same call
     * in function form.
     */
    val currentItinerary: Single<Itinerary>
        get() = itineraryHolder.getCachedOrLoad()

    fun currentItinerary(): Single<Itinerary> = itineraryHolder.getCachedOrLoad()

    /**
     * The label lookup runs inside map, on the subscribing thread, once the itinerary has been
     * emitted; getScreenTitle returns this same content.
     */
    fun getScreenContent(screen: Screen): Single<Optional<String>> =
        currentItinerary.map { db.screenLabelDao.getLabelForScreen(it.id, screen) }

    fun getScreenTitle(screen: Screen): Single<Optional<String>> = getScreenContent(screen)

    fun getBackgroundImage(itineraryId: Long): Single<Optional<Asset>> =
        db.assetDao.findAssetOptional(itineraryId, "ITINERARY_BACKGROUND_IMAGE")

    /**
     * Uses the same lookup as getBackgroundImage, so the trip asset and the background are the
     * same ITINERARY_BACKGROUND_IMAGE asset.
     */
    fun getTripAsset(itineraryId: Long): Single<Optional<Asset>> = getBackgroundImage(itineraryId)

    fun getCarouselItineraries(itinerary: Itinerary) = carouselRepository.loadCarouselItineraries(itinerary)

    /**
     * The parent is wrapped inside map because a Single may not emit null; when there is no parent
     * the result is Optional(null).
     */
    fun getParentItinerary(): Single<Optional<Itinerary?>> =
        currentItinerary.map { Optional(carouselRepository.findParentItinerary(it.id)) }

    fun getUnreadMessageCount(): Flowable<Int> = galsatiaDatabase.messageDao.countAllMessages()

    /**
     * The menu buttons of the itinerary, and whether messaging is enabled: the traveller has given
     * personal details (stored user data).
     */
    fun getButtons(itineraryId: Long): Single<Pair<List<MenuButton>, Boolean>> =
        db.menuButtonDao.findByItineraryId(itineraryId)
            .zipWith(galsatiaDatabase.userDataDao.getOptionalByItinerary(itineraryId)) { buttons, userData ->
                buttons to (userData.value != null)
            }

    fun setCurrentRefNumber(refNumber: String) = firebaseManager.saveReferenceCode(refNumber)

    /**
     * Passes force = true and no old token or bundle id, unlike sendFirebaseToken, which passes
     * both and leaves force at its default.
     */
    fun subscribeNotifications(refNumber: String): Observable<Unit> =
        firebaseManager.refreshRegistration(refNumber, null, null, force = true)

    /**
     * Makes the itinerary the current one and emits its id. The parent location a nested
     * itinerary hangs from is already stored with the nesting, so only the id is needed here.
     */
    fun selectItinerary(itineraryId: Long, locationId: Long? = null, isNested: Boolean = false): Single<Long> =
        itineraryHolder.changeItinerary(itineraryId).map { it.id }

    /**
     * Same as selectItinerary, with every argument given explicitly.
     */
    fun fetchItinerary(itineraryId: Long, locationId: Long?, isNested: Boolean) =
        selectItinerary(itineraryId, locationId, isNested)

    fun sendFirebaseToken(refNumber: String, oldToken: String?, bundleId: String?): Observable<Unit> =
        firebaseManager.refreshRegistration(refNumber, oldToken, bundleId)

    fun refreshSession() {
        itineraryHolder.refresh()
    }

    /**
     * blockingGet holds the calling thread until the preference is read and rethrows any read
     * error; the satellite check below behaves the same way.
     */
    fun isShowBuildingsEnabled(): Boolean = settingsPrefManager.isShowLabelsOnMapsEnabled().blockingGet()

    fun isSatelliteMapEnabled(): Boolean = settingsPrefManager.isSatelliteOnMapsEnabled().blockingGet()

    /**
     * The default is read from the holder at each call, so a caller that omits the id gets
     * whichever itinerary is current at that moment.
     */
    fun getPoiSelection(itineraryId: Long = itineraryHolder.getItineraryId()): Single<Optional<List<Int>?>> =
        settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId)

    /** Turns the map labels and satellite options back off. */
    fun clearSettings() {
        // andThen starts the satellite write only after the labels write completes, and
        // blockingAwait waits for both and throws if either one fails.
        settingsPrefManager.setShowLabelsOnMapsState(false)
            .andThen(settingsPrefManager.setSatelliteOnMapsState(false))
            .blockingAwait()
    }

    /**
     * The satellite and labels flags; where satellite tiles are not available the satellite flag
     * is false.
     */
    fun observeMapSettings(isSatelliteAvailable: Boolean): Observable<Pair<Boolean, Boolean>> =
        if (isSatelliteAvailable) {
            // zip subscribes to both preference reads and emits once, after both succeed, as a
            // single-item Observable.
            Single.zip(
                settingsPrefManager.isSatelliteOnMapsEnabled(),
                settingsPrefManager.isShowLabelsOnMapsEnabled(),
                BooleanPairZipper<Boolean, Boolean, Pair<Boolean, Boolean>>()
            ).toObservable()
        } else {
            // Without satellite tiles only the labels flag is read, and FlagPairer(false) supplies
            // the fixed satellite value.
            settingsPrefManager.isShowLabelsOnMapsEnabled().map(FlagPairer(false)).toObservable()
        }

    fun setSatelliteOnMaps(enabled: Boolean): Completable = settingsPrefManager.setSatelliteOnMapsState(enabled)

    /**
     * Writes the same labels flag that isShowBuildingsEnabled reads and clearSettings resets.
     */
    fun setShowHillshade(enabled: Boolean): Completable = settingsPrefManager.setShowLabelsOnMapsState(enabled)

    fun setEnabledPois(itineraryId: Long, poiIconIds: List<Int>): Completable =
        settingsPrefManager.saveSelectedPoiIconIdsForItinerary(itineraryId, poiIconIds)

    fun setDistanceUnit(itineraryId: Long, distanceUnit: DistanceUnit): Completable =
        settingsPrefManager.savePoiListDistanceUnit(itineraryId, distanceUnit)

    /**
     * Generics are erased, so the cast checks nothing at runtime, and a wrapped null passes
     * through unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    fun setLocation(itineraryId: Long, latLng: Optional<LatLng?>): Completable =
        settingsPrefManager.saveLocationToSortBy(itineraryId, latLng as Optional<LatLng>)

    /**
     * Stores the location id that getItineraryDetails reads back through getSelectedLocationId.
     */
    fun setRadius(itineraryId: Long, locationId: Int): Completable =
        settingsPrefManager.saveSelectedLocationId(itineraryId, locationId)

    /**
     * toInt truncates toward zero for any Number type, so 7L gives 7 and 7.9 also gives 7.
     */
    fun getAsset(assetId: Number): Single<Asset> = db.assetDao.getAssetSingle(assetId.toInt())

    /**
     * Runs at subscription: one POI-itinerary query, then one asset query per POI. The icon path
     * is looked up by the icon id's decimal string, so iconId 12 looks up "12".
     */
    private fun getPoisWithAssets(itineraryId: Long): Single<List<PoiWithAsset>> = Single.fromCallable {
        db.poiItineraryDao.findPoiItinerariesByItinerary(itineraryId).map {
            PoiWithAsset(it.poi, db.assetDao.findPoiAsset(it.poi.id), offlineMapPaths.getIconPath(it.poi.iconId.toString()))
        }
    }

    /**
     * Runs synchronously on the caller's thread; callers wrap it in fromCallable.
     */
    private fun getFeatures(itineraryId: Long): List<Feature> =
        galsatiaDatabase.featureDao.getFeatures(itineraryId)
            .map { Feature(it.name, offlineMapPaths.getIconPath(it.iconId.toString()), it.isFeatured) }

    /** The days of the itinerary in their order, each with its picture and headline. */
    private fun getDays(itineraryId: Long): List<Day> =
        db.dailyDao.getAllByItineraryId(itineraryId).sortedWith(DailyComparator()).map { daily ->
            val photo = daily.dailyPhoto?.also { db.assetDao.refresh(it) }
            // The photo is refreshed from the asset table before its localPath is read; a day with
            // no photo, or with a photo that has no path, gets an empty image path.
            Day(daily.id, photo?.localPath.orEmpty(), daily.headline, daily.day, daily.day)
        }

    /**
     * The locations shown on the map of the itinerary, each with the itinerary nested in it, the
     * POIs with their assets and icons, the saved icon selection and the location to sort by.
     */
    fun getLocationDetails(itineraryId: Long, singleLocationId: Int?): Single<MapPointsData> =
        Single.zip(
            Single.fromCallable {
                // Runs at subscription. For each shown location it looks up the itinerary nested
                // in it, and it loads that itinerary's days and features only when one exists.
                db.locationDao.findShownInMapsByItinerary(itineraryId).map { location ->
                    val nested = galsatiaDatabase.nestedItineraryDao.findNestedForLocation(location.id.toLong())
                    // Builds one gallery picture per day of the nested itinerary, from the day's
                    // label and image path. Without a nesting, images and features stay null and
                    // become empty lists below.
                    val images = nested?.let { getDays(it.nestedItineraryId).map { day -> GalleryPicture(day.label, day.imagePath) } }
                    val features = nested?.let { getFeatures(it.nestedItineraryId) }
                    MapDetailItem.LocationItem(
                        location.id.toLong(),
                        location.name,
                        location,
                        createNestedItinerary(nested, images.orEmpty(), features.orEmpty())
                    )
                }
            },
            getPoisWithAssets(itineraryId),
            settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId),
            settingsPrefManager.getLocationToSortBy(itineraryId),
            MapPointsCombiner<List<MapDetailItem.LocationItem>, List<PoiWithAsset>, Optional<List<Int>?>, Optional<LatLng?>, MapPointsData>()
        )

    /**
     * The POIs with their assets, the locations, today's location, the saved icon selection,
     * the selected location and the distance unit of the POI list.
     */
    fun getItineraryDetails(itineraryId: Long): Single<PoisData> =
        Single.zip(
            getPoisWithAssets(itineraryId),
            db.locationDao.getShownInMapsAsync(itineraryId),
            db.itineraryDao.getById(itineraryId).flatMap { db.dailyDao.findByItineraryAsync(it) }.map(DailyPointIdMapper),
            settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId),
            settingsPrefManager.getSelectedLocationId(itineraryId),
            settingsPrefManager.getPoiListDistanceUnit(itineraryId),
            FilterArgsCombiner
        )

    /** The days of the current itinerary, with whether day numbers are hidden. */
    fun getSummaryDays(): Single<Pair<List<Day>, Boolean>> =
        currentItinerary.flatMap { itinerary ->
            Single.fromCallable { getDays(itinerary.id) }.map(ItineraryFilterMapper(itinerary))
        }

    /** The features of the itinerary, one section per group. */
    fun getFeaturesByCategory(categoryId: Long): Single<List<FeaturesSection>> = Single.fromCallable {
        // Kotlin's groupBy keeps groups in order of first appearance and features in list order,
        // so groups A, B, A give section A with two features, then section B.
        galsatiaDatabase.featureDao.getFeatures(categoryId)
            .groupBy { it.groupName }
            .map { (group, features) ->
                FeaturesSection(group, features.map { Feature(it.name, offlineMapPaths.getIconPath(it.iconId.toString()), it.isFeatured) })
            }
    }

    /** One thread per itinerary with messages, titled with the itinerary's name. */
    fun getMessagingThreads(): Flowable<List<MessagingThread>> =
        galsatiaDatabase.messageDao.getAllMessages()
            .flatMap { threads ->
                db.itineraryDao.getLabelsByIds(threads.map { it.itineraryId }).map(ThreadNamesPairer(threads))
            }
            .map(ThreadNameMapper)

    /**
     * With an itinerary id the label is taken from that itinerary, otherwise from the current one.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: (Itinerary) -> String? = { null }, itineraryId: Long? = null) {
        if (itineraryId != null) {
            // When an id is given, the label function sees that itinerary; if queryForId finds
            // none, the function is skipped and null is sent.
            firebaseManager.sendAnalyticsEvent(category, action, db.itineraryDao.queryForId(itineraryId)?.let(label))
        } else {
            // Otherwise the manager gets a function that applies label to its receiver and yields
            // null for a null receiver.
            firebaseManager.sendAnalyticsEvent(category, action, { this?.let(label) })
        }
    }

    /**
     * Loads the logo asset, first location, operator info and features together. HotelInfoCombiner
     * builds the header from them and the itinerary, and a failure in any part fails the header.
     */
    fun getItineraryHeader(): Single<HotelInfo> = currentItinerary.flatMap { itinerary ->
        Single.zip(
            db.assetDao.findAssetOptional(itinerary.id, "ITINERARY_LOGO_IMAGE"),
            db.locationDao.getOptionalFirstByItinerary(itinerary.id),
            galsatiaDatabase.operatorInfoDao.findByItineraryAsync(itinerary.id),
            Single.fromCallable {
                galsatiaDatabase.featureDao.getFeatures(itinerary.id)
                    .map { Feature(it.name, offlineMapPaths.getIconPath(it.iconId.toString()), it.isFeatured) }
            },
            HotelInfoCombiner(itinerary)
        )
    }

    /**
     * Emits the stored do-not-disturb request of the current itinerary while it is still valid at
     * nowSeconds; none stored or expired ends in an error.
     */
    fun getDoNotDisturb(nowSeconds: Long): Single<DoNotDisturbData> = currentItinerary.flatMap { itinerary ->
        galsatiaDatabase.itineraryLinkDao.observeByItinerary(itinerary.id)
            .firstElement()
            .filter { it.validUntil > nowSeconds }
            .map { DoNotDisturbData(it.requestedAt, it.time, it.bookingName, it.roomNumber, it.deviceToken, it.validUntil, it.itineraryId) }
            .toSingle()
    }

    /**
     * Nested itineraries keep the traveller's details on their parent, so the profile is built from
     * the parent's user data.
     */
    fun getProfile(token: String, itinerary: Itinerary): Profile {
        // For example, nested itinerary 12 under parent 3 reads the user data of 3 but still
        // passes itinerary 12 to createProfile; with no parent, the itinerary's own data is used.
        val owner = carouselRepository.findParentItinerary(itinerary.id) ?: itinerary
        return createProfile(galsatiaDatabase.userDataDao.getUserData(owner.id), token, itinerary)
    }

    /**
     * Stores the messages of a successful response and records the sync time; an unsuccessful
     * response fails with its HTTP message and code.
     */
    fun sendMessagesResponse(response: Response<MessagesResponse>, itineraryId: Long): Completable {
        // A success status without a body is also an error, so a 204 with no body fails with code
        // 204.
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            return Completable.error(GalsatiaApiException(response.message(), response.code()))
        }
        // Each message is tagged with the itinerary id before insertion; ignoreElement drops the
        // DAO's result and keeps only success or failure.
        return galsatiaDatabase.messageDao
            .addNewMessages(itineraryId, body.messages.map { it.toDbMessage(itineraryId) })
            .ignoreElement()
            .andThen(Completable.fromCallable {
                // Because this is inside fromCallable, now() is read only after the insert
                // completes, and no timestamp is saved when the insert fails.
                preferencesManager.saveMessagesSyncTimestamp(itineraryId, timeProvider.now())
            })
    }

    fun saveDoNotDisturbSettings(data: DoNotDisturbData): Single<DoNotDisturbData> = Single.fromCallable {
        with(data) {
            // The insert runs at subscription, and the same data object is emitted so callers can
            // continue the chain with it.
            galsatiaDatabase.itineraryLinkDao.insertLink(
                DbDoNotDisturb(requestedAt, time, bookingName, roomNumber, deviceToken, validUntil, itineraryId)
            )
        }
        data
    }

    /**
     * Hands this repository and the request values to DndItineraryMapper, which is applied to the
     * current itinerary.
     */
    fun getDoNotDisturbForRoom(requestedAt: Long, time: Int, roomNumber: String): Single<DoNotDisturbData> =
        currentItinerary.flatMap(DndItineraryMapper(this, requestedAt, time, roomNumber))

    /**
     * Missing user data sends an empty name, and a missing gtm sends an empty string. The local
     * link is removed only after the API cancel completes, so a failed request leaves it in place.
     */
    fun cancelDoNotDisturb(requestedAt: Long): Completable =
        currentItinerary.flatMapCompletable { itinerary ->
            galsatiaDatabase.userDataDao.getOptionalByItinerary(itinerary.id).flatMapCompletable { userData ->
                galsatiaApiRequest.cancelDoNotDisturb(
                    itinerary.refNumber,
                    DNDCancelRequestBody(userData.value?.name ?: "", itinerary.gtm ?: "", requestedAt)
                ).andThen(Completable.fromCallable { galsatiaDatabase.itineraryLinkDao.removeLink(itinerary.id) })
            }
        }
}
