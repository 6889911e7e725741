/*
 * Shows one day of an itinerary: onCreateView reads the DailyViewModel and the hide-days flag from
 * the arguments set by newInstance, and onViewCreated sets up touch handling and the description
 * bottom sheet, then binds the header, image and bottom menu. Each menu button gets an action that
 * opens accommodation, flights, a document, the journal, the map or the weather through the
 * hosting DailyActivity. Database and itinerary loads run on the io scheduler and report on the
 * main thread, and their subscriptions go into one CompositeDisposable that onDestroy disposes.
 * onCreate registers a download-progress receiver, which rebinds the menu, and an EventBus
 * subscription, which shows download errors.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_daily.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.components.GalleryView
import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonData
import app.menu.buttons.ButtonState
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import app.menu.buttons.addDownloadsForMenu
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import app.inject.prefs.DownloadTaskManager
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import app.maps.di.MapLauncher
import app.ui.adapter.BottomMenuAdapter
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.assets.Asset
import app.optional.Optional
import app.rx2.ErrorLoggingObserver
import app.rx2.ErrorLoggingSingleObserver
import app.storage.files.OfflineMapPaths
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import app.ui.dialog.DialogHelper
import app.ui.viewutils.setTextWithClickableUrl

/**
 * Must be hosted by a DailyActivity, because most methods cast requireActivity() to that type.
 */
class DailyFragment : dagger.android.support.DaggerFragment(), Cloneable {

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    @Inject
    lateinit var internalFileUtils: OfflineMapPaths

    @Inject
    lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Set only in onCreateView from the arguments. bindHeader logs and stops while it is null, and
     * localReceiver reads it with !!, so it must be set before any download event arrives.
     */
    var dailyViewModel: DailyViewModel? = null
        private set

    /**
     * When true, the header hides the date and day number and shows only the headline.
     */
    private var hideDays: Boolean = false

    private var itinerary: Itinerary? = null


    /**
     * Every asynchronous load adds its subscription here, and onDestroy disposes them all
     * together. After that, RxJava's CompositeDisposable disposes any subscription added later
     * straight away.
     */
    private val disposables = CompositeDisposable()

    /**
     * This is the adapter's backing list. updateMenuItems changes it in place so that menuAdapter
     * keeps the same list reference.
     */
    private val menuItems :MutableList<BottomMenuItem> = ArrayList()

    private val menuAdapter :BottomMenuAdapter = BottomMenuAdapter(menuItems)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottom_menu.setupAdapter(menuAdapter)
        TransparencyTool.setupTransparency(view = dailyCoordinator)

        // Both listeners ask the parents not to intercept and then return false. A drag that
        // starts on the list stays with the list, which still handles the event itself.
        dailyRecycler.addOnItemTouchListener(RecyclerInterceptListener())
        dailyRecycler.setOnTouchListener(RecyclerTouchListener.instance)

        dailyDescriptionView.setOnTouchListener(BottomSheetTouchListener.instance)

        // when the sheet collapses, scroll its content back to the very top
        BottomSheetBehavior.from(dailyDescriptionView)
                .setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dailyDescriptionScroll?.scrollTo(0, 0)
                        }
                    }
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // no-op
                    }
                })

        // Runs last because it writes into the views that were set up above.
        bindHeader()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    fun bindHeader() {
        // Copied into a local value so it can be smart-cast after the null check.
        val vm = dailyViewModel
        if (vm == null) {
            val err = Exception("wtf, no daily")
            LogUtils.logThrowable(err)
            return
        }

        if (hideDays) {
            // INVISIBLE rather than GONE, so the date keeps its space in the layout.
            journalItemDateText.visibility = View.INVISIBLE
            headlineText.text = vm.headline
        } else {
            journalItemDateText.text = vm.dateText
            journalItemDateText.visibility = View.VISIBLE

            val dayNumber = vm.dayNumber
            // Example: for day 3 with headline "Rome", the text becomes the day_format string for
            // 3 followed by " - Rome". With a null or empty headline, only the day text is shown.
            val dayText = resources.getString(R.string.day_format, dayNumber)
            var headline = dayText
            if (!vm.headline.isNullOrEmpty()) {
                headline += " - ${vm.headline}"
            }
            headlineText.text = headline
        }

        // Both branches end in two newlines, so the text keeps the same bottom spacing whether or
        // not there is short information.
        if (!vm.shortInformation.isNullOrEmpty()) {
            shortInfoText.setTextWithClickableUrl("${vm.shortInformation}\n\n")
        } else {
            shortInfoText.text = "\n\n"
        }

        // Loads the daily image from its local file when there is one. Otherwise it falls back to
        // the itinerary image stream below.
        val asset = dailyViewModel?.dailyImage
        if (asset != null && asset.localPath != null) {
            // DiskCacheStrategy.ALL caches both the source file and the decoded result on disk.
            val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

            Glide.with(this)
                    .load(asset.localPath)
                    .apply(options)
                    .into(dailyImage)

        } else {
            val activity = requireActivity() as DailyActivity

            // Every emitted request builder loads into dailyImage. The subscription goes into
            // disposables so it ends with the fragment.
            activity.itineraryHolder.getItineraryImage().observeBackground(false, activity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                        override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                            fileDrawableRequestBuilder.into(dailyImage)
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }
                    })
        }
        // The menu is rebuilt on every bind from vm.menu.
        updateMenuItems(vm)
    }

    /**
     * Passes a null web page, so openDocuments takes the PDF branch. The document's label is used
     * as the screen label.
     */
    private inner class PdfAssetObserver(private val document: DailyDocument,
                                         private val model: DailyViewModel) : ErrorLoggingSingleObserver<Asset>() {
        override fun onSuccess(asset: Asset) {
            openDocuments(model, null, asset, document.label, R.string.ga_event_action_sbi_details_opened)
        }

        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

    }

    /**
     * Looks the document up by id and does nothing if there is no match. With a PDF asset, it
     * loads the full asset row off the main thread before opening it. Otherwise it passes
     * webpageUrl, and if that is blank the user gets the error toast.
     */
    private fun findAndOpenDocument(vm: DailyViewModel, documentId: Long) {
        val document = vm.documents.find { it.id == documentId }

        if (document != null) {
            if (document.pdfAsset != null) {
                val activity = requireActivity() as DailyActivity
                activity.localDatabase.assetDao
                        .getAssetSingle(document.pdfAsset!!.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PdfAssetObserver(document, vm))
            } else {
                openDocuments(vm, document.webpageUrl, null, document.label, R.string.ga_event_action_sbi_details_opened)
            }
        }
    }

    /**
     * Because of subscribeOn(io) in openAccommodation, this label query runs on an io thread.
     */
    private inner class AccommodationMapper(private val activity: DailyActivity)
        : Function<Itinerary, Optional<String>> {

        override fun apply(itinerary: Itinerary): Optional<String> {
            return activity.localDatabase.screenLabelDao.getLabelForScreen(itinerary.id, Screen.ACCOMMODATION)
        }
    }

    /**
     * Looks up the accommodation screen label for the itinerary and then opens the fallback web
     * page or PDF. When the destructured value is null, an empty label is used. Returns the result
     * of disposables.add, which is false once the set has been disposed.
     */
    private fun openAccommodation(vm: DailyViewModel,
                                  fallbackWebpageUrl: String?,
                                  fallbackPdf: Asset?): Boolean {

        val activity = requireActivity() as DailyActivity
        val disposable = activity.itineraryHolder.getCachedOrLoad()
                .map(AccommodationMapper(activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Optional<String>> { (value) ->
                    openDocuments(vm, fallbackWebpageUrl, fallbackPdf, value ?: "",
                            R.string.ga_event_action_sbi_accommodation_opened)
                }, ErrorLogger.instance)

        return disposables.add(disposable)
    }

    private fun openMap(vm: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        val task = activity.itineraryHolder.getDownloadTask()
        // vm.location may be null, in which case a null location id is passed.
        MapLauncher.openMap(activity, task, vm.itineraryId, vm.location?.id)
    }

    private fun openFlights(vm: DailyViewModel) {
        val activity = requireActivity() as DailyActivity

        activity.localDatabase.flightDao
                .observeFlightsByDaily(vm.dailyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingSingleObserver<List<Flight>>() {
                    override fun onSuccess(flights: List<Flight>) {
                        // Example: one flight on a phone goes straight to its details. Zero
                        // flights, two or more flights, or any tablet shows the list for the day.
                        if (flights.size == 1 && !resources.getBoolean(R.bool.isTablet)) {
                            FlightDetailsActivity.startWithFlight(requireContext(), vm.itineraryId, flights.first())
                        } else {
                            FlightsActivity.start(requireContext(), vm.itineraryId, vm.dailyId)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Tries a non-blank web page first, then the PDF asset, and otherwise shows an error toast.
     * For example, "  " with a null PDF shows the toast.
     */
    private fun openDocuments(dailyVM: DailyViewModel,
                              webPage: String?,
                              pdfAsset: Asset?,
                              screenLabel: String,
                              analyticsActionRes: Int) {
        val activity = requireActivity() as DailyActivity

        when {
            !webPage.isNullOrBlank() -> activity.openWebpage(webPage, screenLabel)
            pdfAsset != null -> activity.openPdf(pdfAsset, screenLabel)
            else -> Toast.makeText(activity, getString(R.string.error_document_open), Toast.LENGTH_SHORT).show()
        }

        // Sent after whichever branch ran, including the error toast, with a label ending in ",
        // Day" and the day number.
        activity.firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_sbi,
                analyticsActionRes,
                {
                    "${this?.refNumberPrefix}, Day ${dailyVM.dayNumber}"
                })
    }

    private fun openWeather(vm: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        // No schedulers are set here, so threading depends on what fetchItinerary returns. The
        // observer checks whether the weather data is too old before opening details.
        activity.itineraryHolder.fetchItinerary()
                .subscribe(ItineraryWeatherObserver(activity, vm))
    }

    /**
     * Does nothing without a forecast. If the daily image has a non-empty local path, that image
     * is used as the background. Otherwise the plain screen opens. Both calls need a location with
     * an id.
     */
    fun openWeatherDetails(dailyVM: DailyViewModel) {
        val activity = requireActivity() as DailyActivity
        if (dailyVM.weatherForecast != null) {
            if (dailyVM.dailyImage != null && !TextUtils.isEmpty(dailyVM.dailyImage!!.localPath)) {
                WeatherItemActivity.launchWithBackground(activity, dailyVM.location!!.id!!, dailyVM.location.name,
                        dailyVM.itineraryId, dailyVM.dailyImage!!.localPath)
                return
            }
            WeatherItemActivity.launch(activity, dailyVM.location!!.id!!, dailyVM.location.name, dailyVM.itineraryId)
        }
    }

    private inner class ItineraryWeatherObserver internal constructor(private val activity: DailyActivity,
                                                                      private val model: DailyViewModel) : ErrorLoggingSingleObserver<Itinerary>() {

        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        override fun onSuccess(itinerary: Itinerary) {
            // weather data older than five days counts as outdated
            if (itinerary.weatherUpdateDate + 5L * 24L * 60L * 60L * 1000L <= System.currentTimeMillis()) {
                DialogHelper.getOrCreate().showAlertDialog(getString(R.string.weather_outdated_title),
                        getString(R.string.weather_outdated_message), getString(R.string.ok), null, activity)
            } else {
                openWeatherDetails(model)
            }
        }
    }

    private fun updateMenuItems(vm: DailyViewModel) {
        // Clears and refills the same list instead of replacing it, because menuAdapter holds this
        // list.
        menuItems.clear()

        val newItems = vm.menu.map { it.toViewModel(vm) }
        menuItems.addAll(newItems)

        bindMenu()
    }

    /**
     * Chooses the type, the starting state and the click action by matching segue against each
     * ButtonType's segue. Accommodation, flights and documents start Disabled, while the others
     * use ButtonData's default state. Unknown segues become OTHER with the shared no-op action.
     * The icon path comes from iconId turned into a string.
     */
    private fun MenuButton.toViewModel(dailyVM: DailyViewModel): BottomMenuItem {
        val (type, state, action) = when (segue) {
            ButtonType.ACCOMMODATION.segue -> ButtonData(ButtonType.ACCOMMODATION, ButtonState.Disabled, {
                // A day with a nested itinerary opens the map instead of the accommodation
                // document.
                if (dailyVM.nestedItineraryId != null) {
                    openMap(dailyVM)
                } else {
                    openAccommodation(dailyVM, dailyVM.locationWebpageUrl, dailyVM.locationPdf)
                }
            })
            ButtonType.FLIGHTS.segue -> ButtonData(ButtonType.FLIGHTS, ButtonState.Disabled, {openFlights(dailyVM)})
            ButtonType.DAILY_DOCUMENTS.segue -> ButtonData(ButtonType.DAILY_DOCUMENTS, ButtonState.Disabled, {
                // Nothing happens when segueId is null.
                segueId?.let { findAndOpenDocument(dailyVM, it) }
            })
            ButtonType.POSTS.segue -> ButtonData(ButtonType.POSTS, action = {
                dailyVM.dayNumber?.let { (requireActivity() as DailyActivity).openJournal(it) }
            })
            ButtonType.MAP.segue -> ButtonData(ButtonType.MAP, action = {openMap(dailyVM)})
            ButtonType.WEATHER.segue -> ButtonData(ButtonType.WEATHER, action = {openWeather(dailyVM)})
            else -> ButtonData(ButtonType.OTHER, action = NoOpAction.instance)
        }
        return BottomMenuItem.BottomMenuButton(type, label, internalFileUtils.getIconPath(iconId.toString()),
                state, action)
    }

    private fun bindMenu() {
        val activity = requireActivity() as DailyActivity
        // Called after every menu rebuild and again on each itinerary event from localReceiver.
        addDownloadsForMenu(activity.itineraryHolder, downloadTaskManager, MenuType.DAILY, menuAdapter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadError(errorEvent: DownloadErrorEvent) {
        @StringRes val errorText: Int
        errorText = when (errorEvent.errorType) {
            DownloadErrorEvent.ErrorType.NETWORK -> R.string.error_network
            DownloadErrorEvent.ErrorType.OUT_OF_MEMORY -> R.string.error_out_of_memory_message
            else -> R.string.error_general_loading
        }
        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show()
    }

    //region bottom drawer
    override fun onResume() {
        super.onResume()
        // re-check whether the bottom menu needs its arrow for the current gallery width
        bottom_menu?.showArrowIfScrollable(requireActivity().findViewById<GalleryView>(R.id.galleryView).width, true)
    }

    override fun onPause() {
        // Resets the list and collapses the sheet so the day reopens at the top. Collapsing also
        // fires the callback from onViewCreated, which scrolls the description back to the top,
        // but only if the sheet was not already collapsed.
        dailyRecycler?.scrollToPosition(0)
        bottom_menu?.hideArrow()
        BottomSheetBehavior.from(dailyDescriptionView)
                .state = BottomSheetBehavior.STATE_COLLAPSED
        super.onPause()
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        localBroadcastManager.registerReceiver(localReceiver, DownloadTaskManager.getFilter())
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                      container: ViewGroup?,
                      savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_daily, container, false)

        // Without arguments, dailyViewModel stays null and hideDays stays false.
        val args = arguments ?: return v
        dailyViewModel = args.getSerializable(ARG_DAILY) as DailyViewModel
        hideDays = args.getBoolean(ARG_HIDE_DAYS)

        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends every pending load started by this fragment, so no callback touches it after
        // destruction.
        disposables.dispose()
        localBroadcastManager.unregisterReceiver(localReceiver)
        EventBus.getDefault().unregister(this)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreate registers it.
     * Its itineraryId getter reads dailyViewModel on every call.
     */
    private val localReceiver = object : DownloadTaskManager.ProgressReceiver() {
            override val itineraryId: Long get() = dailyViewModel!!.itineraryId
            override fun onItineraryEvent() { bindMenu() }
    }

    companion object {

        private const val ARG_DAILY = "ARG_DAILY"
        private const val ARG_HIDE_DAYS = "ARG_HIDE_DAYS"

        /**
         * Packs the view model and the flag into the arguments bundle that onCreateView reads.
         */
        fun newInstance(dailyViewModel: DailyViewModel, hideDays: Boolean): DailyFragment {
            val fragment = DailyFragment()
            val args = Bundle()
            args.putSerializable(ARG_DAILY, dailyViewModel)
            args.putBoolean(ARG_HIDE_DAYS, hideDays)
            fragment.arguments = args
            return fragment
        }
    }
}
