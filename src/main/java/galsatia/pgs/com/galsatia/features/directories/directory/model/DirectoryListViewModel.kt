/*
 * Backs a directory list screen. loadDirectories fills the list for a parent id, loadTitle fills
 * the screen title, and loadDirectoryDetails turns a tapped item plus its buttons into a
 * navigation target. Each request subscribes on the io scheduler and delivers on the main
 * scheduler. Each keeps its own Disposable, disposed before resubscribing and again in onCleared.
 * All three report failures to the one shared errors LiveData, using the general loading string.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.model

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galsatia.apps.redmountain.R

import io.reactivex.disposables.Disposable

import app.buttons.DirectoryRepository
import app.navigation.items.DirectoryItem
import app.navigation.items.NavigationTarget
import app.navigation.items.navigateToDocumentOrButton
import app.util.Event
import app.util.SchedulerProvider

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class DirectoryListViewModel(
        private val schedulers: SchedulerProvider,
        private val galsatiaRepository: GalsatiaRepository,
        private val directoryRepository: DirectoryRepository
) : ViewModel() {

    private var directoryDisposable: Disposable? = null
    private var titleDisposable: Disposable? = null
    private var detailsDisposable: Disposable? = null

    val directories: LiveData<List<DirectoryItem>> = MutableLiveData()
    val errors: LiveData<Event<Pair<Int, Throwable>>> = MutableLiveData()
    val title: LiveData<String> = MutableLiveData()
    val directoryState: LiveData<Event<NavigationTarget>> = MutableLiveData()

    /**
     * These casts succeed because the public fields above are created as MutableLiveData; they
     * must stay below them in declaration order.
     */
    private val directoriesData = directories as MutableLiveData<List<DirectoryItem>>
    private val errorData = errors as MutableLiveData<Event<Pair<Int, Throwable>>>
    private val titleData = title as MutableLiveData<String>
    private val directoryStateData = directoryState as MutableLiveData<Event<NavigationTarget>>

    override fun onCleared() {
        directoryDisposable?.dispose()
        titleDisposable?.dispose()
        detailsDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Calling again with another parent cancels the previous request, so only the latest parent's
     * list is posted.
     */
    fun loadDirectories(parentId: Long) {
        directoryDisposable?.dispose()
        directoryDisposable = directoryRepository.loadItemsWithFlags(parentId)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe(
                        { directoriesData.value = it },
                        { errorData.value = Event(R.string.error_general_loading to it) }
                )
    }

    fun loadTitle(screen: Screen) {
        titleDisposable?.dispose()
        titleDisposable = galsatiaRepository.getScreenContent(screen)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({
                    // A null screen value leaves the previous title in place instead of clearing
                    // it.
                    it.value?.let { newTitle ->
                        titleData.value = newTitle
                    }
                }, {
                    errorData.value = Event(R.string.error_general_loading to it)
                })
    }

    fun loadDirectoryDetails(directoryItem: DirectoryItem) {
        detailsDisposable?.dispose()
        // The item is paired with its buttons so that navigateToDocumentOrButton can choose a
        // target from both. The result is posted wrapped in an Event.
        detailsDisposable = directoryRepository.fetchButtonWithAssets(directoryItem.id, "directory")
                .map { directoryItem to it }
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe(
                        { directoryStateData.value = Event(it.navigateToDocumentOrButton()) },
                        { errorData.value = Event(R.string.error_general_loading to it) }
                )
    }

    /**
     * Forwards unchanged to the repository; by default the label lambda produces null.
     */
    fun sendAnalyticsEvent(@StringRes title: Int, @StringRes action: Int, label: (Itinerary?) -> String? = { null }, value: Long? = null) {
        directoryRepository.sendNotification(title, action, label, value)
    }
}
