/*
 * Lists the directories of one itinerary over a preview image, with a search action in the
 * toolbar. onCreate sets up the binding, the toolbar and the disposable container. It then
 * registers LiveData observers, builds the adapter around the view model and starts the loads. The
 * preview image comes through an Rx stream whose subscription goes into the container, and
 * onDestroy disposes it. Events from the view model either open another screen or show a toast and
 * log the error.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.navigation.items.openScreen
import app.rx2.ErrorLoggingObserver
import app.ui.binding.ActivityDirectoryListBinding
import app.ui.toolbar.ToolbarStyler
import app.util.EventObserver
import app.util.ViewModelFactory
import directory.adapter.DirectoryListAdapter
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DirectoryListActivity : BaseActivity() {
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DirectoryListViewModel>

    private lateinit var direcoryItemAdapter: DirectoryListAdapter

    private val viewModel: DirectoryListViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var binding: ActivityDirectoryListBinding

    /**
     * Only this exact request and result code pair closes the list. Every other result goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 32415 && resultCode == 415) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDirectoryListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // The container must exist before setupViewModel, because loadPreviewImage adds its
        // subscription to it.
        compositeDisposable = CompositeDisposable()
        // Observers are registered before the adapter is assigned. This works because LiveData
        // only delivers once the activity is at least STARTED, which happens after onCreate
        // returns.
        observeViewModel()
        direcoryItemAdapter = DirectoryListAdapter(viewModel)
        binding.directoryList.adapter = direcoryItemAdapter
        setupViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        return true
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                DirectorySearchActivity.start(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from search or a child screen logs another screen
        // view.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_directory_list_activity_name)
    }

    /**
     * The stream is subscribed on the io scheduler and observed on the main thread, because each
     * emitted RequestBuilder is applied to the background view.
     */
    fun loadPreviewImage() {
        itineraryHolder.getItineraryImage()
            .observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(binding.directoryListBackground)
                }

                // Each subscription is kept in the container so onDestroy can stop image loads
                // that are still running.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    fun setupViewModel() {
        loadPreviewImage()
        viewModel.loadDirectories(itineraryId)
        // Asks the view model for the directories of the current itinerary and the title for
        // Screen.DIRECTORY. The results arrive through the observers set up in observeViewModel.
        viewModel.loadTitle(Screen.DIRECTORY)
    }

    private fun setupToolbar() = setSupportActionBar(binding.includeToolbar.toolbar).also {
        // supportActionBar is read after setSupportActionBar, so it wraps the toolbar from the
        // included layout.
        supportActionBar!!.let {
            ToolbarStyler.setDisplayHomeAsUp(it)
            TransparencyTool.setupTransparency(window, binding.contentContainer)
        }
    }

    fun observeViewModel() {
        viewModel.directories.observe(this) { directories -> direcoryItemAdapter.setDirectories(directories) }
        viewModel.title.observe(this) { setTitle(it) }
        // Each screen value is opened with this activity as its context. For errors, the first
        // value is a string resource shown as a toast and the second is logged.
        viewModel.directoryState.observe(this, EventObserver { it.openScreen(this) })
        viewModel.errors.observe(this, EventObserver { error: Pair<Int, Throwable> ->
            Toast.makeText(this, getString(error.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(error.second) })
    }

    companion object {
        /**
         * Stores the itinerary id in the Intent through BaseActivity.putItineraryId and starts the
         * activity at once. It returns Unit, not the Intent.
         */
        fun launch(context: Context, itineraryId: Long) = Intent(context, DirectoryListActivity::class.java)
            .also { i -> BaseActivity.putItineraryId(i, itineraryId) }
            .run { context.startActivity(this) }
    }
}
