package galsatia.pgs.com.galsatia.features.gallery.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.gallery.adapter.GalleryAdapter
import app.ui.binding.ActivityGalleryBinding
import app.ui.toolbar.ToolbarStyler
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import javax.inject.Inject

/**
 * Full-screen pager over the gallery pictures; opens at the picture given to launch, else at the
 * first one. The grid button switches to GalleryGridActivity.
 */
class GalleryActivity : BaseActivity() {

    companion object {
        private const val EXTRA_PICTURE = "extra_picture"

        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, GalleryActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }

        fun launch(context: Context, itineraryId: Long, picture: GalleryPicture) {
            val intent = Intent(context, GalleryActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_PICTURE, picture)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityGalleryBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<GalleryViewModel>

    private val viewModel by viewModels<GalleryViewModel> { viewModelInjectionFactory }

    private val galleryAdapter = GalleryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.includeToolbar.toolbar)
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
        binding.galleryView.setAdapter(galleryAdapter)
        binding.galleryGridButton?.setOnClickListener {
            GalleryGridActivity.launch(this, itineraryId)
            finish()
        }
        observeViewModel(savedInstanceState == null)
        viewModel.setScreen(Screen.GALLERY)
        viewModel.loadData()
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackEvent(R.string.ga_event_category_screen_view, R.string.ga_gallery_activity_name)
    }

    private fun observeViewModel(openSelected: Boolean) {
        viewModel.title.observe(this, Observer<String> { this.title = it })
        viewModel.error.observe(this, EventObserver<Pair<Int, Throwable>> {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        var selected = if (openSelected) intent.getParcelableExtra<GalleryPicture>(EXTRA_PICTURE) else null
        viewModel.pictures.observe(this, Observer<List<GalleryPicture>> { pictures ->
            galleryAdapter.setPictures(pictures)
            // Opens once at the picture picked in the grid; later updates keep the current page.
            selected?.let { picture ->
                binding.galleryView.currentItem = pictures.indexOf(picture).coerceAtLeast(0)
                selected = null
            }
        })
    }
}
