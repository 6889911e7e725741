/*
 * Shows the pictures of one itinerary as a grid over the itinerary's background image. onCreate
 * inflates the layout, creates the disposable container, sets up the toolbar and grid, subscribes
 * to the view model, then starts loading. Picture lists from the view model go to the grid
 * adapter. A selected picture opens GalleryActivity and closes this grid. The share menu item
 * shares a screenshot and records an analytics event.
 */
package galsatia.pgs.com.galsatia.features.gallery.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.rx2.ErrorLoggingObserver
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.ui.binding.ActivityGalleryGridBinding
import app.gallery.adapter.GalleryGridAdapter
import app.gallery.adapter.SpacingItemDecoration
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class GalleryGridActivity : BaseActivity() {

    companion object {
        /**
         * The itinerary id travels in the intent extras written by BaseActivity.putItineraryId, so
         * callers only need a Context and the id.
         */
        fun launch(context: Context, itineraryId: Long) {
            val intent = Intent(context, GalleryGridActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityGalleryGridBinding

    //region dependency injection
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<GalleryViewModel>

    /**
     * Created lazily on first read with the injected factory, so viewModelInjectionFactory must be
     * set before anything touches viewModel; the first read is in setupRecyclerView.
     */
    private val viewModel by viewModels<GalleryViewModel> { viewModelInjectionFactory }

    private lateinit var galleryItemAdapter: GalleryGridAdapter
    /**
     * Created in onCreate and disposed in onDestroy; it holds the background image subscription.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    //endregion

    //region activity life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryGridBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // Must exist before loadData runs, because the image observer's onSubscribe adds to it at
        // once.
        compositeDisposable = CompositeDisposable()
        // The grid adapter is lateinit, so it is created before observeViewModel registers the
        // pictures observer that calls it.
        setupRecyclerView()
        observeViewModel()
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Disposing stops a pending image load, so onNext no longer writes into the view after
        // destroy.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                shareScreenshot()
                // Returning true consumes the share tap; every other item falls through to super.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen records another screen view.
        viewModel.trackEvent(R.string.ga_event_category_screen_view, R.string.ga_gallery_activity_name)
    }
    //endregion

    //region private methods

    // Loads the itinerary background image behind the grid
    private fun loadScreenshot() {
        // The image request is built on the io scheduler and delivered on the main thread, where
        // Glide loads it into the view.
        itineraryHolder.getItineraryImage()
                .observeBackground(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(binding.galleryGridBackground)
                    }
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    private fun loadData() {
        loadScreenshot()
        viewModel.setScreen(Screen.GALLERY)
        viewModel.loadData()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // The !! cannot fail here because the previous line has just installed the toolbar as the
        // action bar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.title.observe(this, Observer<String> { this.title = it })
        // Each error arrives once as a pair: the string resource id is shown in a toast, and the
        // throwable is logged.
        viewModel.error.observe(this, EventObserver<Pair<Int, Throwable>> {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        viewModel.pictures.observe(this, Observer<List<GalleryPicture>> { galleryItemAdapter.setPictures(it) })
        viewModel.selectedPicture.observe(this, EventObserver<GalleryPicture> {
            // Opens the single-picture screen for the same itinerary, then finish removes the grid
            // from the back stack.
            GalleryActivity.launch(this, itineraryHolder.getItineraryId(), it)
            finish()
        })
    }

    private fun setupRecyclerView() {
        setupToolbar()
        galleryItemAdapter = GalleryGridAdapter(viewModel)
        binding.galleryGrid.adapter = galleryItemAdapter
        // Spacing between grid cells comes from the vouchers_list_column_padding dimension
        // resource.
        val spacingItemDecoration = SpacingItemDecoration(this, R.dimen.vouchers_list_column_padding)
        binding.galleryGrid.addItemDecoration(spacingItemDecoration)
    }

    private fun shareScreenshot() {
        val toolbarTitle = getString(R.string.gallery)
        ScreenshotHelper.shareActivityScreenshot(this, toolbarTitle)
        // The lambda passes on refNumberPrefix of its nullable argument, or null when that
        // argument is null.
        viewModel.trackEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_gallery_grid) { it?.refNumberPrefix }
    }

    //endregion
}
