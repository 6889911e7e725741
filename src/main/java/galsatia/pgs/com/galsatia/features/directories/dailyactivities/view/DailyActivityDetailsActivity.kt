/*
 * Hosts the detail screen for one daily activity. start packs the itinerary id and activity id
 * into the Intent. onCreate hands the activity id to the view model, attaches observers and then
 * asks it to load. Each details emission sets the title, swaps in a text, image or video fragment
 * and picks an orientation policy. The other streams show errors, toggle immersive mode while
 * loading, briefly lock landscape during downloads and hide the system bars when video shows.
 * savedSystemUiVisibility is shared between entering and leaving immersive mode.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.navigation.items.DailyActivityItem
import app.ui.binding.ActivityDetailsBinding
import app.ui.toolbar.ToolbarStyler
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivityDetailsActivity : BaseActivity() {

    companion object LAUNCHER {
        private const val EXTRA_ACTIVITY_ID = "extra_activity_id"

        fun start(context: Context, itineraryId: Long, activityId: Long) {
            val intent = Intent(context, DailyActivityDetailsActivity::class.java).apply {
                BaseActivity.putItineraryId(this, itineraryId)
                putExtra(EXTRA_ACTIVITY_ID, activityId)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityDetailsBinding

    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<DailyActivityDetailsViewModel>
    private val viewModel by viewModels<DailyActivityDetailsViewModel> { viewModelInjectionFactory }

    private var savedSystemUiVisibility: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // Sends -1 to the view model when the Intent carries no activity id.
        viewModel.setActivityId(intent.getLongExtra(EXTRA_ACTIVITY_ID, -1))
        observeViewModel()
        loadActivity()
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_daily_activity_details_activity_name
        )
    }

    private fun observeViewModel() {
        // Runs on every details emission, so the title and the hosted fragment are replaced each
        // time. Content without video is held in user portrait, and video content gets full sensor
        // rotation back.
        viewModel.getActivityDetails().observe(this) { activity: DailyActivityItem ->
            title = activity.title
            showFragmentForDetails(activity)
            if (!activity.hasVideo) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            } else {
                resetOrientation()
            }
        }

        // The first element of the pair is used as a string resource for the toast, and the second
        // is the throwable that gets logged.
        viewModel.getErrors().observe(this, EventObserver { errorTuple ->
            Toast.makeText(this, getString(errorTuple.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(errorTuple.second)
        })

        viewModel.getDataLoading().observe(this, EventObserver { dataLoading: Boolean ->
            setImmersiveMode(dataLoading)
        })

        viewModel.getDownloadVisibility().observe(this, EventObserver { isCurrentlyDownloading: Boolean ->
            setLandscapeLock(isCurrentlyDownloading)
        })

        viewModel.getVideoVisibility().observe(this, EventObserver { isVideoVisible: Boolean ->
            if (isVideoVisible) {
              hideSystemUiDelayed()
            }
        })
    }

    private fun setImmersiveMode(dataLoading: Boolean) {
        if (dataLoading) {
            window?.decorView?.apply {
                // The current flags are captured before they are overwritten, and the false branch
                // restores them. For the restored flags to be the pre-loading ones, a false must
                // follow each true.
                savedSystemUiVisibility = systemUiVisibility
                fitsSystemWindows = true
                systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            supportActionBar?.hide()
        } else {
            window?.decorView?.apply {
                fitsSystemWindows = true
                systemUiVisibility = savedSystemUiVisibility
            }
            supportActionBar?.show()
        }
    }

    private fun setLandscapeLock(lockLandscape: Boolean) {
        requestedOrientation = if (lockLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
        // After 3000 ms the orientation returns to full sensor whatever was locked, so the
        // landscape or portrait lock only lasts about three seconds per event.
        Handler(Looper.getMainLooper()).postDelayed({ resetOrientation() }, 3000)
    }

    private fun resetOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    private fun hideSystemUiDelayed(){
        window?.decorView?.apply {
            // The immersive flags are applied 10 ms later through the decor view's message queue,
            // not right away.
            postDelayed({ systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) }, 10)
        }
    }

    private fun loadActivity() {
        viewModel.loadItinerary()
    }

    private fun showFragmentForDetails(item: DailyActivityItem) {
        // Video takes precedence: no video and no image gives the text fragment, an image without
        // video gives the image fragment, and any item with video gets the video fragment, with or
        // without an image.
        val fragment: DailyActivitiesFragment<*> = when {
            !item.hasVideo && !item.hasImage -> {
                LogUtils.logInfoForClass(DailyActivityDetailsActivity::class.java, "Text only details screen")
                DailyActivityTextFragment.newInstance()
            }
            !item.hasVideo && item.hasImage -> {
                LogUtils.logInfoForClass(DailyActivityDetailsActivity::class.java, "Text & Image details screen")
                DailyActivityImageFragment.newInstance()
            }
            else -> {
                LogUtils.logInfoForClass(DailyActivityDetailsActivity::class.java, "Video details screen")
                DailyActivityVideoFragment.newInstance()
            }
        }

        // replace removes whatever fragment the container held before, so repeated emissions leave
        // only one details fragment in it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activityDetailsContainer, fragment)
            .commit()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // The non-null assertion depends on setSupportActionBar on the line above having installed
        // the toolbar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }
}
