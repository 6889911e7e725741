/*
 * Shows one day's journal notes in a list and lets the user add a note with an optional photo,
 * refresh, favourite, share or edit notes, and start a journal sync. onCreateView copies the
 * arguments into the view model, which is shared with the host activity, and stores this day's
 * model at dailyPosition. onViewCreated then builds the adapter and subscribes to that day's list.
 * observeViewModel turns view model events into dialogs, note saves and syncs, and
 * startSyncService decides from connectivity whether to start the sync service or reload locally.
 * The binding and compositeDisposable exist only between onCreateView and onDestroyView.
 */
package galsatia.pgs.com.galsatia.features.journals.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.network.connectivity.NetworkMonitor
import app.inject.services.DownloadServiceStarter
import app.ui.binding.JournalFragmentBinding
import features.journals.adapter.JournalListAdapter
import app.journal.viewmodel.JournalViewModel
import app.features.send.SendValidator
import app.rx2.ErrorLoggingObserver
import app.itinerary.sync.JournalObservables
import app.util.EventObserver
import app.cache.itinerary.PreferencesStore
import app.share.ShareHelper
import app.ui.viewutils.hideKeyboard
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.camera.CameraListenerFragment
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class JournalsFragment : CameraListenerFragment() {

    @Inject lateinit var sessionStore: JournalObservables
    /**
     * Starts SyncJournalService for the current itinerary id from startSyncService.
     */
    @Inject lateinit var serviceStarter: DownloadServiceStarter
    /**
     * Supplies the itinerary image that loadBackgroundImage shows blurred behind the list.
     */
    @Inject lateinit var itineraryHolder: ItineraryHolder
    @Inject lateinit var tracker: PreferencesStore

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! access assumes the
     * view currently exists.
     */
    private var binding: JournalFragmentBinding? = null

    /**
     * Scoped to the activity, so dailyModels, journalItemsByDay and the event LiveData are shared
     * with other fragments of the same activity.
     */
    private val viewModel: JournalViewModel by activityViewModels()

    /**
     * Key into viewModel.dailyModels and journalItemsByDay; stays 0 unless both daily arguments
     * are present in onCreateView.
     */
    private var dailyPosition: Int = 0
    private var adapter: JournalListAdapter? = null
    /**
     * Created in onCreateView and disposed in onDestroyView; it holds the background image
     * subscription.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Keeps the unsent note text so that onViewCreated can put it into the new adapter after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter?.let {
            outState.putString("JOURNAL_ADD_TEXT", it.getNoteText())
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped when no day models are loaded; otherwise the entry at dailyPosition must exist,
        // or the force unwrap throws.
        if (viewModel.dailyModels.size > 0) {
            adapter?.setArrowMode(viewModel.dailyModels[dailyPosition]!!.arrowMode)
        }
    }

    override fun onPause() {
        // Stops the refresh spinner so it is not still spinning when the fragment resumes.
        binding!!.journalFragmentSwipeToRefresh.isRefreshing = false
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.journalFragmentSwipeToRefresh.setOnRefreshListener {
            // Manual pull-to-refresh reloads with both flags true, while the editor result and
            // offline paths pass other flag combinations.
            viewModel.loadDailyJournals(true, true)
            (requireActivity() as BaseActivity).firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_refresh,
                R.string.ga_event_action_refresh_journals_manual,
                { this?.refNumberPrefix }
            )
        }
        binding!!.journalFragmentSwipeToRefresh.setColorSchemeResources(R.color.accent_color)
        binding!!.journalFragmentRecyclerView.setHasFixedSize(true)
        TransparencyTool.setupTransparency(null, binding!!.fragmentContentContainer)
        setupAdapter()
        // Restores the text saved in onSaveInstanceState; the value is null on a fresh start.
        adapter?.setNoteText(savedInstanceState?.getString("JOURNAL_ADD_TEXT"))
        // Runs after setupAdapter so that the first list delivered to the day observer reaches an
        // adapter and is not dropped by the safe call.
        registerLocalObservables()
    }

    override fun setLoading(loading: Boolean) {
        // Camera callback that shows or hides the loading state of the note input.
        adapter?.setNoteLoading(loading)
    }

    override fun onImageSaved(imagePath: String) {
        // A photo taken or picked through the camera helper is attached to the pending note.
        adapter?.setImagePath(imagePath)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Every observer here is bound to viewLifecycleOwner and stops when the view is destroyed.
        viewModel.photoBtnModeLiveData.observe(viewLifecycleOwner, EventObserver { mode ->
            showPhotoOptions(mode)
        })
        viewModel.textLiveData.observe(viewLifecycleOwner, EventObserver { (text, imagePath) ->
            attachNote(text, imagePath)
        })
        viewModel.journalItemUpdates.observe(viewLifecycleOwner, EventObserver { (position, item) ->
            showJournalOptions(position, item)
        })
        viewModel.errorLiveData.observe(viewLifecycleOwner, EventObserver {
            binding!!.journalFragmentSwipeToRefresh.isRefreshing = false
        })
        // Removes the day's item from the list and then starts a sync that is not forced.
        viewModel.selectedDayLiveData.observe(viewLifecycleOwner, EventObserver { day ->
            adapter!!.removeItem(day)
            startSyncService(false)
        })

        // The saved note arrives here and ends the save started in attachNote: the input is
        // cleared, the spinner stops, the note is appended, and a sync that is not forced starts.
        viewModel.journalItemLiveData.observe(viewLifecycleOwner, EventObserver { journal ->
            adapter?.apply {
                setImagePath(null)
                requestClearNote()
                setNoteLoading(false)
                addItem(journal)
            }
            startSyncService(false)
            // The keyboard is hidden only while the fragment still has a view.
            if (view != null) {
                hideKeyboard()
            }
        })
    }

    /**
     * Removes the observers that observeViewModel registered; the two in registerLocalObservables
     * remain until the view lifecycle ends.
     */
    override fun removeObservers() {
        super.removeObservers()
        viewModel.photoBtnModeLiveData.removeObservers(viewLifecycleOwner)
        viewModel.textLiveData.removeObservers(viewLifecycleOwner)
        viewModel.journalItemUpdates.removeObservers(viewLifecycleOwner)
        viewModel.errorLiveData.removeObservers(viewLifecycleOwner)
        viewModel.selectedDayLiveData.removeObservers(viewLifecycleOwner)
        viewModel.journalItemLiveData.removeObservers(viewLifecycleOwner)
    }

    private fun setupAdapter() {
        // When the fragment is not attached, the method logs the day number and returns with
        // adapter still null, so the later safe calls on adapter do nothing.
        if (isAdded.not()) {
            LogUtils.logThrowable(Exception("day#${viewModel.getDayNumber(dailyPosition)}|Fragment not added"))
            return
        }

        // The blurred itinerary image is loaded into the background view only when loadThumbnail
        // returns true.
        if (viewModel.loadThumbnail(binding!!.journalFragmentBackgroundImage, dailyPosition))
            loadBackgroundImage(binding!!.journalFragmentBackgroundImage)
        adapter = JournalListAdapter(viewModel, viewModel.dailyModels[dailyPosition])
        binding!!.journalFragmentRecyclerView.adapter = adapter
    }

    private fun loadBackgroundImage(imageView: ImageView) {
        // The image is fetched on the io scheduler and applied on the main thread;
        // ErrorLoggingObserver handles errors.
        itineraryHolder.getItineraryImage()
            .observeBackground(blur = true, context = requireActivity())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(builder: RequestBuilder<Drawable>) {
                    builder.into(imageView)
                }

                override fun onSubscribe(d: Disposable) {
                    // Adding the subscription lets onDestroyView cancel it before the image view
                    // goes away.
                    compositeDisposable.add(d)
                }
            })
    }

    private fun showPhotoOptions(mode: AddNoteView.PhotoBtnMode) {
        // Remove mode clears the photo. Any other mode opens a chooser where index 0 takes a
        // picture and any other index picks an existing image.
        if (mode == AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE) {
            adapter!!.setImagePath(null)
        } else {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(getString(R.string.take_picture))
            builder.setItems(R.array.add_photo_journal_options) { _, which ->
                if (which == 0) {
                    dispatchTakePicture(requireActivity())
                } else {
                    pickImage()
                }
            }
            builder.show()
        }
    }

    private fun registerLocalObservables() {
        // A refresh event only turns the spinner on; the list observer or a sync turns it off
        // again.
        viewModel.refreshLiveData.observe(viewLifecycleOwner, EventObserver {
            binding!!.journalFragmentSwipeToRefresh.isRefreshing = true
        })
        // This day's list must already exist in journalItemsByDay, or the force unwrap throws.
        // Each emission replaces all items. When isShowEmptyDays is set, a sync starts that is
        // forced when isShowAllDays is true; otherwise the spinner just stops.
        viewModel.journalItemsByDay[dailyPosition]!!.observe(viewLifecycleOwner, Observer { list ->
                adapter?.replaceItems(list)
                if (viewModel.isShowEmptyDays) {
                    startSyncService(viewModel.isShowAllDays)
                } else {
                    binding!!.journalFragmentSwipeToRefresh.isRefreshing = false
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1278 is the request code used when opening the journal editor
        if (requestCode == 1278 && resultCode == Activity.RESULT_OK) {
            // Reloads only after a successful edit, and every result is still passed to super.
            viewModel.loadDailyJournals(true, false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun attachNote(text: String?, photo: String?) {
        // validateAndToast shows its own message and returns false for unacceptable input; the
        // loading state set here is cleared when journalItemLiveData delivers the saved note.
        if (SendValidator.validateAndToast(requireContext(), text, photo)) {
            adapter!!.setNoteLoading(true)
            viewModel.saveJournal(dailyPosition, text, photo)
        }
    }

    private fun shareJournal(
        item: JournalItem) {
        (requireActivity() as BaseActivity).firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_share,
            R.string.ga_event_action_share_journal,
            { this?.refNumberPrefix }
        )
        // A null or empty imageUrl shares only the text; otherwise the URL is parsed into a Uri
        // and shared with the text.
        if (TextUtils.isEmpty(item.imageUrl)) {
            ShareHelper().shareText(requireActivity(), item.noteText)
        } else {
            val uri = Uri.parse(item.imageUrl)
            ShareHelper().shareImage(requireActivity(), item.noteText, uri)
        }
    }

    private fun openJournalEditor(uuid: String) {
        // Uses the same request code that onActivityResult checks, so a successful edit triggers a
        // reload.
        startActivityForResult(
            AddOrEditJournalActivity.createIntent(
                requireContext(),
                dailyPosition,
                viewModel.itineraryId,
                uuid,
                viewModel.imageUrl
            ), 1278)
    }

    private fun showJournalOptions(position: Int, item: JournalItem) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.note_ops_title))
        // Menu indexes map to 0 favourite, 1 share and 2 edit; edit does nothing when the item has
        // no uuid.
        builder.setItems(R.array.edit_journal_options) { _, which ->
            if (which == 0) {
                viewModel.toggleFavourite(position, item)
            } else if (which == 1) {
                shareJournal(item)
            } else if (which == 2) {
                item.uuid?.let { openJournalEditor(it) }
            }
        }
        builder.show()
    }

    /**
     * The host activity must be a JournalActivity, or the cast throws. For example, with forceSync
     * false on a mobile-only connection nothing starts and the spinner is left unchanged; on any
     * other connection the sync always starts; offline, the spinner stops and journals reload with
     * both flags false.
     */
    private fun startSyncService(forceSync: Boolean) {
        (requireActivity() as JournalActivity).prepareForSync()
        if (NetworkMonitor.isConnected()) {
            if (NetworkMonitor.hasOnlyMobileConnection()) {
                if (forceSync) {
                    LogUtils.logInfoWithTag(TAG, "startSyncService: force sync on mobile connection")
                    binding!!.journalFragmentSwipeToRefresh.isRefreshing = true
                    serviceStarter.startItineraryService(SyncJournalService::class.java, viewModel.itineraryId)
                }
            } else {
                LogUtils.logInfoWithTag(TAG, "startSyncService: standard sync")
                binding!!.journalFragmentSwipeToRefresh.isRefreshing = true
                serviceStarter.startItineraryService(SyncJournalService::class.java, viewModel.itineraryId)
            }
        } else {
            binding!!.journalFragmentSwipeToRefresh.isRefreshing = false
            viewModel.loadDailyJournals(false, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = JournalFragmentBinding.inflate(inflater, container, false)
        arguments?.let { bundle ->
            viewModel.isNewestFirst = bundle.getBoolean("ARG_HAS_PARTICIPANTS", true)
            viewModel.isLocalOnly = bundle.getBoolean("ARG_HIDE_DAYS", false)
            // The day model is replaced only when both the position and the model are supplied,
            // and it is stored under that position.
            if (bundle.containsKey("ARG_DAILY_POSITION") && bundle.containsKey("ARG_DAILY_VM")) {
                dailyPosition = bundle.getInt("ARG_DAILY_POSITION")
                val dailyVM = bundle.getSerializable("ARG_DAILY_VM") as DailyViewModel
                viewModel.dailyModels[dailyPosition] = dailyVM
            }
        }
        // Checks the itinerary id in the shared view model, not in these arguments, and throws
        // before compositeDisposable is created.
        if (viewModel.itineraryId == -1L) throw IllegalStateException("itineraryId is required")
        compositeDisposable = CompositeDisposable()
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cancels the pending image load before the binding is released.
        compositeDisposable.dispose()
        binding = null
        super.onDestroyView()
    }

    companion object BundleFactory {
        /**
         * Tag used for the sync log lines in startSyncService.
         */
        val TAG = JournalsFragment::class.java.simpleName

        /**
         * Base bundle that holds only the itinerary id; the other factories build on it.
         */
        fun createArgs(itineraryId: Long): Bundle {
            val args = Bundle()
            args.putLong("ARG_ITINERARY_ID", itineraryId)
            return args
        }

        fun createArgsWithOptions(
            itineraryId: Long,
            isNewestFirst: Boolean,
            isHideDays: Boolean
        ): Bundle {
            // These option values are read back into the view model in onCreateView.
            val args = createArgs(itineraryId)
            args.putBoolean("ARG_HAS_PARTICIPANTS", isNewestFirst)
            args.putBoolean("ARG_HIDE_DAYS", isHideDays)
            return args
        }

        fun createDailyArgs(
            dayNumber: Int,
            dailyViewModel: DailyViewModel,
            isNewestFirst: Boolean,
            isHideDays: Boolean
        ): Bundle {
            // The itinerary id comes from the daily model, and dayNumber is stored as the position
            // used to index dailyModels; the daily model must be Serializable to be put in the
            // bundle.
            val args = createArgs(dailyViewModel.itineraryId)
            args.putSerializable("ARG_DAILY_VM", dailyViewModel)
            args.putInt("ARG_DAILY_POSITION", dayNumber)
            args.putBoolean("ARG_HAS_PARTICIPANTS", isNewestFirst)
            args.putBoolean("ARG_HIDE_DAYS", isHideDays)
            return args
        }
    }
}
