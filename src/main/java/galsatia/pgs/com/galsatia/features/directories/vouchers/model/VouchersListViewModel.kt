/*
 * Backs the voucher list screen. It loads the screen title, the vouchers of an itinerary, and the
 * navigation target for a tapped voucher. Each of these runs as its own Rx subscription on the IO
 * scheduler, publishes on the main scheduler and turns failures into a general loading error
 * event. Calling a load again disposes that load's previous subscription, and onCleared disposes
 * all three.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.model

import androidx.lifecycle.LiveData
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import app.util.Event
import app.util.SchedulerProvider
import app.buttons.VoucherRepository
import app.navigation.items.NavigationTarget
import app.navigation.items.VoucherItem
import app.navigation.items.navigateToDocumentOrButton
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class VouchersListViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val vouchersRepository: VoucherRepository,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private val _vouchers = MutableLiveData<List<VoucherItem>>()
    val vouchers: LiveData<List<VoucherItem>>
        get() = _vouchers
    private val _title = MutableLiveData<String>()
    val title: LiveData<String>
        get() = _title
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = _errors
    private val _voucherDetails = MutableLiveData<Event<NavigationTarget>>()
    val voucherDetails: LiveData<Event<NavigationTarget>>
        get() = _voucherDetails

    private var vouchersDisposable: Disposable? = null
    private var screenDisposable: Disposable? = null
    private var voucherDisposable: Disposable? = null

    override fun onCleared() {
        vouchersDisposable?.dispose()
        screenDisposable?.dispose()
        voucherDisposable?.dispose()
        super.onCleared()
    }

    fun loadTitle(screen: Screen) {
        screenDisposable?.dispose()
        screenDisposable = galsatiaRepository.getScreenContent(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                // An empty result leaves the current title unchanged.
                it.value?.let {
                    _title.value = it
                }
            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    fun loadVouchers(itineraryId: Long) {
        vouchersDisposable?.dispose()
        // zip combines the voucher list with the itinerary background. The combiner changes the
        // voucher objects in place instead of copying them.
        vouchersDisposable = Singles.zip(
            vouchersRepository.observeItems(itineraryId),
            galsatiaRepository.getBackgroundImage(itineraryId)
        )
        { list, optional ->
                list.map { voucher ->
                    // Vouchers without their own image fall back to the itinerary background
                    if (!voucher.hasImage) {
                        // For example, a voucher with hasImage false gets the background's
                        // localPath. With no background it gets an empty path, yet hasImage is
                        // still set to true.
                        voucher.imagePath = optional.value?.localPath ?: ""
                        voucher.hasImage = true
                    }
                    return@map voucher
                }
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                _vouchers.value = it
            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    fun loadVoucherDetails(voucherItem: VoucherItem) {
        voucherDisposable?.dispose()
        // Pairs the tapped voucher with its buttons so that navigateToDocumentOrButton can choose
        // the target from both.
        voucherDisposable = vouchersRepository.fetchButtonWithAssets(voucherItem.id, "voucher")
            .map { voucherItem to it }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                _voucherDetails.value = Event(it.navigateToDocumentOrButton())
            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    /**
     * Forwards every argument to the repository unchanged. The label defaults to a function that
     * returns null.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: ((Itinerary) -> String?) = {null}, value: Long? = null) {
            vouchersRepository.sendNotification(category, action, label, value)
    }

}
