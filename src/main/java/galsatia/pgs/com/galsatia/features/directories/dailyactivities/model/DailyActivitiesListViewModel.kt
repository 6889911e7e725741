/*
 * Loads a trip's activities grouped by day, the screen title and the navigation target for a
 * tapped activity, and publishes each through its own LiveData. Each load method disposes its
 * previous subscription before starting a new one, so only the latest request can write its
 * result. Work runs on the IO scheduler and results are set on the main scheduler. Every failure
 * goes to the shared errors LiveData as an Event holding a general loading message resource and
 * the Throwable.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.model

import androidx.lifecycle.LiveData
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import app.buttons.ActivityRepository
import app.buttons.model.ButtonItem
import app.navigation.items.DailyActivityItem
import app.navigation.items.NavigationTarget
import app.navigation.items.navigateToDocumentOrButton
import app.optional.Optional
import app.util.Event
import app.util.SchedulerProvider
import kotlin.Pair
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

class DailyActivitiesListViewModel(val schedulers: SchedulerProvider,
                                   val dailyActivitiesRepository: ActivityRepository,
                                   val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private var loadDisposable: Disposable? = null
    private var titleDisposable: Disposable? = null
    private var activityDisposable: Disposable? = null

    /**
     * Disposing all three subscriptions stops any late callback from writing LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        loadDisposable?.dispose()
        titleDisposable?.dispose()
        activityDisposable?.dispose()

        super.onCleared()
    }

    private val activitiesByDay: MutableLiveData<HashMap<Int, List<DailyActivityItem>>> = MutableLiveData()

    private val title: MutableLiveData<String> = MutableLiveData()

    private val errors: MutableLiveData<Event<Pair<Int, Throwable>>> = MutableLiveData()

    private val details: MutableLiveData<Event<NavigationTarget>> = MutableLiveData()

    private val viewMode: MutableLiveData<Event<Int>> = MutableLiveData()

    fun getViewMode(): LiveData<Event<Int>> {
        return viewMode
    }

    fun getActivities(): LiveData<HashMap<Int, List<DailyActivityItem>>> {
        return activitiesByDay
    }

    fun getErrors(): LiveData<Event<Pair<Int, Throwable>>> {
        return errors
    }

    /**
     * Reads only the current snapshot, so it returns null both before the first load finishes and
     * when the day key is absent.
     */
    fun getActivitiesForDay(day: Int): List<DailyActivityItem>? {
        return this.getActivities().value?.get(day)
    }

    fun getDetails(): LiveData<Event<NavigationTarget>> {
        return details
    }

    fun getTitle(): LiveData<String> {
        return title
    }

    fun loadActivities(tripId: Long) {
        // Cancels an earlier in-flight load so its result cannot arrive after, and overwrite, a
        // newer trip's data.
        this.loadDisposable?.dispose()

        // The current time is read once per call and passed with the trip id to the activities
        // query.
        val date: Long = DateTime().millis

        val zipper: AssetNameZipper = AssetNameZipper()
        // zip emits only after both Singles succeed; if either fails, the error branch runs and
        // activitiesByDay keeps its old value.
        this.loadDisposable = Single.zip(
                dailyActivitiesRepository
                        .observeActivitiesByDays(tripId, date),
                galsatiaRepository.getTripAsset(tripId),
                zipper
        )
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({
                    activitiesByDay.value = it;
                }, {
                    errors.value = Event(R.string.error_general_loading to it)
                });
    }

    fun loadTitle(tag: Screen) {
        this.titleDisposable?.dispose()

        this.titleDisposable = this.galsatiaRepository.getScreenTitle(tag)
                .subscribeOn(this.schedulers.ioScheduler)
                .observeOn(this.schedulers.mainScheduler)
                .subscribe({
                    // An empty Optional leaves the previous title in place instead of clearing it.
                    val value: String? = it.value
                    if (value != null) {
                        title.value = value
                    }
                }, {
                    errors.value = Event(R.string.error_general_loading to it)
                })
    }

    fun showDetails(dailyActivityItem: DailyActivityItem) {
        activityDisposable?.dispose()
        // The pairer carries the tapped item into the stream, so the mapped result holds both the
        // item and its fetched buttons.
        var pairer = ActivityPairer(dailyActivityItem)
        activityDisposable = this.dailyActivitiesRepository.
                fetchButtonWithAssets(dailyActivityItem.id, "activity")
                .map(pairer)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({details.value = Event(it.navigateToDocumentOrButton())},
                        {
                            errors.value = Event(R.string.error_general_loading to it)})
    }

    fun sendAnalyticsEvent(id: Int, eventType: Int, label: (it: Itinerary) -> String? = { null }, parentId: Long? = null) {
            this.dailyActivitiesRepository.sendNotification(id, eventType, label, parentId)
    }

    fun showTimeline() {
        // postValue lets this be called from any thread, but the value is applied later on the
        // main thread, not at once.
        viewMode.postValue(Event(2))
    }

    fun showList() {
        viewMode.postValue(Event(1))
    }

    /**
     * Adapts the item to an RxJava Function so it can be passed straight to map.
     */
    class ActivityPairer(val dailyActivityItem: DailyActivityItem) : Function<List<ButtonItem>, Pair<DailyActivityItem, List<ButtonItem>>> {
        override fun apply(it: List<ButtonItem>): Pair<DailyActivityItem, List<ButtonItem>> {
            return this.dailyActivityItem to it
        }
    }

    /**
     * Used as the zip combiner: it changes the activity items in place and returns the same map it
     * was given.
     */
    class AssetNameZipper : BiFunction<java.util.HashMap<Int, List<DailyActivityItem>>, Optional<Asset>, java.util.HashMap<Int, List<DailyActivityItem>>> {

        override fun apply(t: java.util.HashMap<Int, List<DailyActivityItem>>, u: Optional<Asset>): java.util.HashMap<Int, List<DailyActivityItem>> {
            for (entry in t.entries) {
                // The effect comes from mutating each item; the list built by map is not kept.
                entry.value.map {
                    // Items without an image take the trip asset's path, or an empty one
                    if (!it.hasImage) {
                        val asset :Asset? = u.value
                        val localPath = asset?.getLocalPath() ?: ""
                        it.imagePath = localPath
                        // Marking the item as having an image means a later pass over the same
                        // objects leaves its path alone, e.g. an item first given "" keeps "" even
                        // once an asset exists.
                        it.hasImage = true
                    }
                    it
                }
            }
            return t
        }
    }

}
