/*
 * Keeps an itinerary's daily activities, their file assets and their "activity" buttons in the
 * local database matched to server responses, and reads them back as view items. Sync and create
 * paths turn responses into Button and DailyActivity models, then write buttons through the
 * inherited ButtonRepository helpers and activities with linked BACKGROUND_IMAGE and VIDEO assets.
 * The async variants wrap this blocking database work in a Single that runs it only on
 * subscription.
 */
package app.buttons

import app.database.DatabaseManager
import app.navigation.items.DailyActivityItem
import app.storage.files.OfflineMapPaths
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao.FileAssetType.ACTIVITY
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button

class ActivityRepository(
  private val db: DatabaseManager,
  private val fileUtils: OfflineMapPaths,
  private val itineraryHolder: ItineraryHolder,
  firebaseManager: FirebaseManager
) : ButtonRepository(db, firebaseManager) {

  /**
   * Concatenates BACKGROUND_IMAGE assets looked up per activity of the itinerary with all assets
   * attached to those activities' buttons; an itinerary with no activities yields an empty list.
   */
  fun getBackgroundAndActivityAssets(currentItineraryId: Long): List<FileAsset> {
    return db.dailyActivityDao.getActivitiesByItinerary(currentItineraryId)
        .fold(mutableListOf<FileAsset>()) { acc, act ->
          acc += db.dailyActivityDao.findFileAssetsByTypes(act.id, "BACKGROUND_IMAGE")
          acc
        } + getActivityAssets(currentItineraryId)
  }

  /**
   * Two folds flatten activities into their "activity" buttons, then buttons into their files; an
   * activity with no buttons contributes nothing.
   */
  fun getActivityAssets(itineraryId: Long): List<FileAsset> {
    return db.dailyActivityDao.getActivitiesByItinerary(itineraryId)
        .fold(ArrayList<Button>()) { acc, activity ->
          acc += db.buttonDao.findButtonsByParentAndType(activity.id, "activity")
          acc
        }
        .fold(mutableListOf<FileAsset>()) { acc, button ->
          acc += db.fileAssetDao.getFilesByButtonId(button.id)
          acc
        }
  }

  /**
   * Zips one activity with the ACTIVITY-owned files fetched for the same id, so the result emits
   * only after both sources succeed and fails if either fails.
   */
  fun observeActivityItems(itineraryId: Long): Single<DailyActivityItem> =
      db.dailyActivityDao.getActivitySingle(itineraryId)
          .zipWith(
              db.fileAssetDao.getFilesByOwnerTypeSingle(itineraryId, ACTIVITY),
              ActivityItemCombiner
          )

  /**
   * Sets the media flags from asset types alone: a single VIDEO asset gives hasImage false and
   * hasVideo true, and an empty list leaves both false.
   */
  object ActivityItemCombiner :
      BiFunction<DailyActivity, List<FileAsset>, DailyActivityItem> {
    override fun apply(activity: DailyActivity, assets: List<FileAsset>): DailyActivityItem {
      return activity.toItem().apply {
        hasImage = assets.any { it.type == "BACKGROUND_IMAGE" }
        hasVideo = assets.any { it.type == "VIDEO" }
      }
    }
  }

  fun getAllActivityAssets(itineraryId: Long): List<FileAsset> {
    return getActivityFileAssets(itineraryId) + getActivityAssets(itineraryId)
  }

  /**
   * Pairs every menu entry with the response buttons whose id equals its segueId: an unmatched
   * entry adds no Button, and several matches add several. The menu entry supplies label, segue
   * and icon, and the matched button supplies lastUpdate and attachment URLs.
   */
  fun mapResponsesToButtons(list: List<DailyActivitiesResponse>): List<Button> {
    val allButtons = mutableListOf<Button>()
    list.forEachIndexed { _, activity ->
      activity.menu.orEmpty().forEach { menuButton ->
        activity.buttons.orEmpty().filter { it.id == menuButton.segueId }.forEach { response: ButtonResponse ->
          allButtons += Button(
              menuButton.segueId!!,
              menuButton.label.orEmpty(),
              menuButton.segue.orEmpty(),
              fileUtils.getPoiIconPath(menuButton.iconId),
              response.lastUpdate,
              response.attachment?.fileUrl,
              response.attachment?.webpageUrl,
              ownerId = activity.id,
              type = "activity"
          )
        }
      }
    }

    return allButtons
  }

  /**
   * Keys the map by a running count of non-empty days, not by day offset: if day 0 has no
   * activities and day 1 has two, key 0 holds those two items, whose day field is 1. A days value
   * of zero or less gives an empty map.
   */
  private fun getActivityItemsByDay(
    itineraryId: Long,
    startInMillis: Long,
    days: Int
  ): HashMap<Int, List<DailyActivityItem>> {
    val result = hashMapOf<Int, List<DailyActivityItem>>()
    var dayCounter = 0
    var acc = mutableListOf<DailyActivityItem>()

    for (day in 0 until days) {
      acc.clear()
      // Whole days after the start, so day 2 queries startInMillis + 172,800,000.
      val dayTime = startInMillis + day * 1000L * 60 * 60 * 24
      acc.addAll(
          db.dailyActivityDao.getActivitiesOnDay(itineraryId, dayTime).map { activity ->
            activity.toItem().apply {
              // Only activities with a background image get hasImage and a path, and a missing
              // asset row gives an empty imagePath.
              activity.backgroundImage?.let {
                hasImage = true
                imagePath = db.fileAssetDao.findFileByOwnerAndType(
                    activity.id,
                    ACTIVITY,
                    "BACKGROUND_IMAGE"
                )?.localPath ?: ""
              }
              hasVideo = activity.video != null
              this.day = day
            }
          }
      )

      if (!acc.isEmpty()) {
        // The list is reused for every day, so storing a copy keeps the clear at the top of the
        // loop from emptying earlier entries.
        result[dayCounter++] = acc.toList()
      }
    }

    return result
  }

  fun observeActivitiesByDays(
    itineraryId: Long,
    startInMillis: Long
  ): Single<HashMap<Int, List<DailyActivityItem>>> =
      itineraryHolder.fetchItinerary().map { itinerary ->
        val days = itinerary.dailyActivitiesDays
        getActivityItemsByDay(
            itineraryId,
            startInMillis,
            days
        )
      }

  fun getFileAsset(activityId: Long): FileAsset? {
    return db.dailyActivityDao.findVideoFileAsset(activityId)
  }

  // Brings the stored buttons and activities in line with the responses
  fun syncActivities(list: List<DailyActivitiesResponse>, itineraryId: Long) {
    // An empty response list leaves buttons and activities untouched, so nothing is deleted.
    if (list.isNotEmpty()) {
      val buttons = mapResponsesToButtons(list)
      val allActivityButtons: List<Button> = db.buttonDao.findButtonsByItineraryAndType(itineraryId, "activity")
      removeDeletedButtons(allActivityButtons, buttons)
      buttons.forEach { syncButton(it) }
      val dailyActivities =
          toDailyActivities(list, itineraryId)
      // Activities absent from the responses are cascade-deleted before the rest are saved, so
      // afterwards only ids present in the list remain for this itinerary.
      db.dailyActivityDao.getActivitiesByItinerary(itineraryId)
          .let { existing -> deleteActivitiesNotIn(existing, dailyActivities) }
      dailyActivities.forEach { saveActivity(it) }
    }
  }

  /**
   * Keeps response order by storing each list index as position, and turns a null title,
   * description or weekday list into an empty value.
   */
  fun toDailyActivities(
    list: List<DailyActivitiesResponse>,
    itineraryId: Long
  ): List<DailyActivity> {
    return list.mapIndexed { index, activity ->
      DailyActivity(
          activity.id,
          activity.title.orEmpty(),
          activity.description.orEmpty(),
          activity.lastUpdate,
          weekdaysRestriction = DailyActivity.Weekday.fromDayNames(
              activity.weekdaysRestriction.orEmpty()
          ),
          itineraryId = itineraryId,
          backgroundImage = activity.backgroundImage,
          video = activity.video,
          position = index
      )
    }
  }

  private fun deleteActivitiesNotIn(
    existing: List<DailyActivity>,
    updated: List<DailyActivity>
  ) {
    // Matches by id only: with existing ids 1, 2 and 3 and updated ids 2 and 3, only activity 1 is
    // deleted.
    existing
        .filter { first -> updated.none { second -> first.id == second.id } }
        .forEach { db.dailyActivityDao.deleteActivityCascade(it.id) }
  }

  private fun saveActivity(activity: DailyActivity) {
    // An unchanged lastUpdate skips the row update and only retries assets whose localPath is
    // still empty, while a changed lastUpdate replaces the row and any media whose path changed.
    if (db.dailyActivityDao.idExists(activity.id)) {
      val dbActivity = db.dailyActivityDao.queryForId(activity.id)
      if (activity.lastUpdate != dbActivity.lastUpdate) {
        updateActivity(dbActivity, activity)
      } else {
        db.fileAssetDao.getFilesByOwnerType(activity.id, ACTIVITY)
            .filter { it.localPath.isEmpty() }
            .forEach {
              updateAssetPath(activity.backgroundImage, activity.video, it)
            }
      }
    } else {
      createActivity(activity)
    }
  }

  private fun createActivity(activity: DailyActivity): DailyActivity {
    // The activity row is written first, and then one asset is created and linked for each
    // non-null media path.
    db.dailyActivityDao.create(activity)
    activity.backgroundImage?.run { createAsset(activity.id, this, "BACKGROUND_IMAGE") }
    activity.video?.run { createAsset(activity.id, this, "VIDEO") }
    return activity
  }

  private fun createAsset(
    activityId: Long,
    filePath: String,
    type: String
  ) {
    val asset = FileAsset(type = type, url = filePath)
    db.fileAssetDao.create(asset)
    db.dailyActivityDao.linkActivityToFileAsset(activityId, asset.id)
  }

  private fun updateActivity(
    original: DailyActivity,
    updated: DailyActivity
  ) {
    // Compares each media type separately: a changed path deletes that type's assets and creates
    // one for the new path, or none if it is now null, leaving the other type alone.
    if (original.video != updated.video) {
      deleteAssetsOfType(updated.id, "VIDEO")
      updated.video?.run { createAsset(updated.id, this, "VIDEO") }
    }

    if (original.backgroundImage != updated.backgroundImage) {
      deleteAssetsOfType(updated.id, "BACKGROUND_IMAGE")
      updated.backgroundImage?.run { createAsset(updated.id, this, "BACKGROUND_IMAGE") }
    }

    db.dailyActivityDao.update(updated)
  }

  private fun getActivityFileAssets(itineraryId: Long): MutableList<FileAsset> = db.dailyActivityDao.getActivitiesByItinerary(itineraryId)
      .fold(mutableListOf()) { acc, activity ->
        acc += db.fileAssetDao.getFilesByOwnerType(activity.id, ACTIVITY)
        acc
      }

  private fun deleteAssetsOfType(
    activityId: Long,
    type: String
  ) {
    db.dailyActivityDao.deleteActivityFileAssetsByType(activityId, type)
  }

  fun syncActivitiesAsync(
    list: List<DailyActivitiesResponse>,
    itineraryId: Long
  ): Single<Unit> {
    // fromCallable defers the sync until subscription and routes any thrown exception to onError.
    return Single.fromCallable { syncActivities(list, itineraryId) }
  }

  // Creates the activities and saves their buttons without comparing with stored data
  fun createActivities(list: List<DailyActivitiesResponse>, itineraryId: Long) {
    // Unlike syncActivities, this path compares and deletes nothing: activities are created first,
    // then each mapped button goes through saveButton.
    if (list.isNotEmpty()) {
      val dailyActivities =
          toDailyActivities(list, itineraryId)
      dailyActivities.forEach { createActivity(it) }
      val buttons = mapResponsesToButtons(list)
      buttons.forEach { saveButton(it) }
    }
  }

  fun createActivitiesAsync(
    list: List<DailyActivitiesResponse>,
    itineraryId: Long
  ): Single<Unit> {
    return Single.fromCallable { createActivities(list, itineraryId) }
  }
}
