/*
 * Shows one directory in a view pager and changes window chrome and screen orientation in response
 * to DirectoryDetailsViewModel events. onCreate copies the directory id and from-search flag from
 * the intent into the view model, sets up the pager adapter, registers observers and then asks the
 * view model to load. The directoryItem observer sets the title, the pager items and the
 * orientation. The errors observer shows a toast and may finish with a result code. Other events
 * toggle fullscreen, lock orientation briefly or hide the system bars.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.ui.binding.ActivityDirectoryDetailsBinding
import directory.adapter.DirectoryPagerAdapter
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ToolbarStyler
import com.galsatia.apps.redmountain.R
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DirectoryDetailsActivity : BaseActivity() {

    private lateinit var binding: ActivityDirectoryDetailsBinding

    @Inject
    internal lateinit var viewModelInjectionFactory: ViewModelFactory<DirectoryDetailsViewModel>

    private lateinit var adapter: DirectoryPagerAdapter

    /**
     * Holds the decor view flags captured on entering fullscreen, so they can be restored on
     * leaving it.
     */
    private var savedSystemUiVisibility = 0

    private val viewModel: DirectoryDetailsViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Calls should alternate true and false: each true call overwrites savedSystemUiVisibility, so
     * two true calls in a row would store the immersive flags as the value to restore.
     */
    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            window?.decorView?.let { decorView ->
                savedSystemUiVisibility = decorView.systemUiVisibility
                decorView.fitsSystemWindows = true
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
            supportActionBar?.hide()
        } else {
            window?.decorView?.let { decorView ->
                decorView.fitsSystemWindows = true
                decorView.systemUiVisibility = savedSystemUiVisibility
            }
            supportActionBar?.show()
        }
    }

    fun setOrientationLocked(rotate: Boolean) {
        // Forces landscape or portrait at once, then after 3000 ms switches to FULL_SENSOR so the
        // sensor can rotate the screen again; the lock is therefore temporary.
        requestedOrientation = if (rotate) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        Handler(Looper.getMainLooper()).postDelayed({
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }, 3000)
    }

    override fun onBackPressed() {
        // While not expanded, the view model first gets a chance to move to a parent directory,
        // and a true result consumes the back press; otherwise the expanded flag is reset and the
        // activity closes normally.
        if (!viewModel.isExpanded) {
            if (viewModel.openParentDirectory()) {
                return
            }
        }
        viewModel.isExpanded = false
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDirectoryDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // A missing id yields -1. isExpanded is overwritten only when the extra is present, so
        // otherwise the view model keeps its current value.
        viewModel.directoryId = intent.getLongExtra("extra_directory_id", -1)
        if (intent.hasExtra("extra_directory_from_search")) {
            viewModel.isExpanded = intent.getBooleanExtra("extra_directory_from_search", false)
        }

        // The adapter must be assigned before registerObservers, because the directoryItem
        // observer calls adapter.setItems.
        adapter = DirectoryPagerAdapter(supportFragmentManager)
        binding.directoryDetailsViewPager.adapter = adapter
        registerObservers()
        fetchDirectory()
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_directory_details_activity_name)
    }

    fun hideSystemUiDelayed() {
        // Applies the immersive flags 10 ms later through the decor view's message queue; unlike
        // setFullscreen, it neither saves the previous flags nor hides the action bar.
        window?.decorView?.let { it.postDelayed(HideSystemUiRunnable(it), 10) }
    }

    fun fetchDirectory() {
        viewModel.loadItinerary()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // setSupportActionBar has just installed the toolbar, so supportActionBar is expected to
        // be non-null here.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun registerObservers() {
        viewModel.directoryItem.observe(this) { directory ->
            title = directory.title
            adapter.setItems(listOf(directory))
            // Directories with video may rotate freely; all others are held in user portrait.
            requestedOrientation = when {
                directory.hasVideo -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                else -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }

        }
        viewModel.errors.observe(this, EventObserver { (messageId, error) ->
            Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show()
            // With a throwable, the error is only logged and the screen stays open. Without one,
            // result code 415 is set and the activity finishes, returning that code to the caller
            // that used request code 32415.
            if (error != null) {
                LogUtils.logThrowable(error)
            } else {
                setResult(415)
                finish()
            }
        })
        viewModel.loading.observe(this, EventObserver { setFullscreen(it) })
        viewModel.progressVisible.observe(this, EventObserver { setOrientationLocked(it) })
        viewModel.downloadState.observe(this, EventObserver { if (it) hideSystemUiDelayed() })
    }

    private class HideSystemUiRunnable(private val decorView: View) : Runnable {
        override fun run() {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    companion object {

        /**
         * Puts the itinerary id, directory id and search flag into the intent that onCreate reads.
         * The cast throws ClassCastException unless context is an AppCompatActivity, so only an
         * activity context works here.
         */
        fun start(context: Context, itineraryId: Long, directoryId: Long, fromSearch: Boolean = false) {
            val intent = Intent(context, DirectoryDetailsActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            intent.putExtra("extra_directory_from_search", fromSearch)
            intent.putExtra("extra_directory_id", directoryId)
            (context as AppCompatActivity).startActivityForResult(intent, 32415)
        }

    }

}
