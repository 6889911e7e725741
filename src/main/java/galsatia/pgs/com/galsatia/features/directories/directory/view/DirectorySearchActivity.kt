/*
 * Provides a search screen for directory entries. Typing in the criteria field starts a search in
 * DirectorySearchViewModel after a delay. Results and errors come back through LiveData into
 * SearchResultAdapter and toasts, and a date-range event opens DirectoryDetailsActivity. The
 * background comes from an optional intent extra or from an Rx image stream. That stream's
 * subscription is held in compositeDisposable and disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.widget.Toast
import androidx.activity.viewModels
import app.rx2.ErrorLoggingObserver
import app.ui.binding.ActivityDirectorySearchBinding
import app.ui.viewutils.SimpleTextWatcher
import app.util.EventObserver
import app.util.ViewModelFactory
import app.directories.viewmodel.DirectorySearchViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import directory.adapter.SearchResultAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DirectorySearchActivity : BaseActivity() {
    lateinit var binding: ActivityDirectorySearchBinding

    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DirectorySearchViewModel>

    /**
     * Created lazily, so the injected factory must be set before the first access in onCreate.
     */
    private val viewModel by viewModels<DirectorySearchViewModel> { viewModelInjectionFactory }

    private lateinit var searchResultsAdapter: SearchResultAdapter

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the last scheduled search, so that the next text change can cancel it before a new one
     * is posted.
     */
    private var pendingSearch: Runnable? = null

    // Search runs one second after the last change, once more than three characters are typed
    private val textWatcher = object : SimpleTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 3) {
                // The Editable is read when the runnable fires, not when it is posted, so
                // startSearch re-checks the length of the text as it is then.
                pendingSearch = Runnable { startSearch(s.toString()) }
                pendingSearch?.let {
                    handler.postDelayed(it, 1000)
                }
            } else {
                // Clearing the list needs no cancel here, because onTextChanged has already
                // removed any pending search for this edit.
                searchResultsAdapter.clearResults()
            }
        }

        // Android calls this before afterTextChanged on each edit. For example, typing "abcd" then
        // "e" within a second cancels the "abcd" search and reposts one for "abcde".
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            pendingSearch?.let {
                handler.removeCallbacks(it)
            }
        }
    }

    private fun loadBackground() {
        // A path passed in the intent extra takes priority over the default image stream.
        if (viewModel.itineraryName != null) {
            Glide.with(this).load(viewModel.itineraryName).into(binding.directorySearchBackground)
        } else {
            loadDefaultBackground()
        }

        // Called whichever background branch ran.
        viewModel.loadItinerary()
    }

    private fun setupTransparency() {
        TransparencyTool.betterSetupTransparency(window, binding.contentContainer)
        TransparencyTool.resetTopInsetFor(binding.directorySearchResultList)
    }

    private fun observeViewModel() {
        viewModel.directoryList.observe(this) { directoryList ->
            searchResultsAdapter.replaceResults(directoryList)
        }
        // Each error event carries a string resource id to show and a throwable to log.
        viewModel.errors.observe(this, EventObserver { errorEventArgs ->
            Toast.makeText(this, getString(errorEventArgs.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(errorEventArgs.second)
        })

        viewModel.dateRange.observe(this, EventObserver { dateRange ->
            DirectoryDetailsActivity.start(this, dateRange.first, dateRange.second, true)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDirectorySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupTransparency()
        // Created before loadBackground, because loadDefaultBackground adds its subscription in
        // onSubscribe.
        compositeDisposable = CompositeDisposable()

        binding.directorySearchCriteriaText.addTextChangedListener(textWatcher)
        // The adapter must exist before observeViewModel runs and before text changes arrive,
        // since both call into it.
        searchResultsAdapter = SearchResultAdapter(viewModel)
        binding.directorySearchResultList.adapter = searchResultsAdapter
        observeViewModel()

        // Stored on the view model before loadBackground, which chooses the image source from it.
        intent.getStringExtra("extra_background_path")?.let {
            viewModel.itineraryName = it
        }
        loadBackground()
        binding.directorySearchCriteriaText.requestFocus()
        binding.directorySearchCancelButton.setOnClickListener {
            viewModel.reset()
            finish()
        }
    }

    override fun onDestroy() {
        binding.directorySearchCriteriaText.removeTextChangedListener(textWatcher)
        // Stops onNext from writing into the binding after the activity is gone.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun startSearch(text: String) {
        if (text.length > 3) {
            LogUtils.logInfoForClass(clazz, "SEARCH START! [$text]")
            viewModel.search(text)
        }
    }

    private fun loadDefaultBackground() {
        // Runs the image stream on the io scheduler. Each RequestBuilder it emits is applied to
        // the background on the main thread.
        itineraryHolder.getItineraryImage()
            .observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(binding.directorySearchBackground)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    companion object {
        private val clazz = DirectorySearchActivity::class.java
        /**
         * The extra key matches the one onCreate reads. When backgroundPath is null, the extra is
         * omitted and the default background is used.
         */
        fun start(context: Context, backgroundPath: String? = null) {
            val intent = Intent(context, DirectorySearchActivity::class.java)
            backgroundPath?.let {
                intent.putExtra("extra_background_path", it)
            }
            context.startActivity(intent)
        }
    }
}
