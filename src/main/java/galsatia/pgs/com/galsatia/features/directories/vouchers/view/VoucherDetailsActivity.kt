/*
 * Shows one voucher by observing VoucherDetailsViewModel and putting a text, image or video
 * fragment into the container, depending on what the voucher holds. onCreate inflates the layout,
 * sets up the toolbar, gives the view model the voucher id from the intent, registers the
 * observers and then starts loading. The observers also drive screen state: loading toggles
 * fullscreen, downloading forces landscape or portrait for three seconds, and progress hides the
 * system bars again. start is the entry point that packs the itinerary and voucher ids into the
 * intent.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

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
import app.ui.binding.VoucherDetailsBinding
import app.navigation.items.VoucherItem
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ToolbarStyler
import com.galsatia.apps.redmountain.R
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class VoucherDetailsActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<VoucherDetailsViewModel>

    private lateinit var binding: VoucherDetailsBinding
    private val viewModel: VoucherDetailsViewModel by viewModels { viewModelInjectionFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VoucherDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // A missing extra leaves the id at -1.
        viewModel.voucherId = intent.getLongExtra(EXTRA_VOUCHER_ID, -1)
        observeViewModel()
        loadData()
    }

    private fun loadData() {
        viewModel.loadVoucher()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so the event is sent each time the
        // screen returns to the foreground.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_voucher_details_activity_name)
    }

    private fun observeViewModel() {
        // Each emission sets the title and replaces the detail fragment. Vouchers without video
        // are held in portrait, while video vouchers follow the sensor.
        viewModel.voucherState.observe(this) {
            title = it.title
            showDetails(it)
            requestedOrientation = if (!it.hasVideo) ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        // Error events carry a string resource id for the toast and a throwable for the log.
        viewModel.errors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        viewModel.loadingState.observe(this, EventObserver {
            setFullscreen(it)
        })
        viewModel.downloadingState.observe(this, EventObserver {
            setOrientationTemporarily(it)
        })
        viewModel.progressState.observe(this, EventObserver {
            if (it)
                hideSystemUiDelayed()
        })
    }

    /**
     * Holds the decor view flags from before fullscreen was entered; it stays 0 until the first
     * enable.
     */
    private var savedSystemUiVisibility = 0

    /**
     * Enabling stores the current flags, then hides the navigation bar, the status bar and the
     * action bar; disabling restores the stored flags. Disabling before any enable restores 0,
     * which clears all flags.
     */
    private fun setFullscreen(enable: Boolean) {
        if (enable) {
            window?.decorView?.apply {
                savedSystemUiVisibility = systemUiVisibility
                fitsSystemWindows = true
                systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            supportActionBar?.hide()
        }
        else {
            window?.decorView?.apply {
                fitsSystemWindows = true
                systemUiVisibility = savedSystemUiVisibility
            }
            supportActionBar?.show()
        }
    }

    /**
     * Applies the immersive flags again 10 ms later, on the UI thread.
     */
    private fun hideSystemUiDelayed() {
        window?.decorView?.apply {
            postDelayed(object: Runnable {
                override fun run() {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }, 10)
        }
    }

    /**
     * true locks the screen to landscape and false to portrait. 3000 ms later the orientation
     * returns to full sensor in both cases, which also replaces any portrait lock set by the
     * voucherState observer.
     */
    private fun setOrientationTemporarily(enable: Boolean) {
        requestedOrientation = if (enable) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        Handler(Looper.getMainLooper()).postDelayed({
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }, 3000)
    }

    private fun showDetails(voucher: VoucherItem) {
        // Video takes precedence over image, so a voucher with both gets VoucherVideoFragment;
        // only a voucher with neither flag gets the text fragment.
        val fragment =
                if (!voucher.hasVideo && !voucher.hasImage) {
                    LogUtils.logInfoForClass(VoucherDetailsActivity::class.java, "Text only details screen")
                    VoucherTextFragment.newInstance()
                }
                else if (!voucher.hasVideo && voucher.hasImage) {
                    LogUtils.logInfoForClass(VoucherDetailsActivity::class.java, "Text & Image details screen")
                    VoucherImageFragment.newInstance()
                }
                else {
                    LogUtils.logInfoForClass(VoucherDetailsActivity::class.java, "Video details screen")
                    VoucherVideoFragment.newInstance()
                }

        // replace removes any fragment already in the container, so each voucherState emission
        // swaps the view instead of stacking fragments.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.voucherDetailsContainer, fragment)
            commit()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // setSupportActionBar on the line above makes supportActionBar non-null here.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    companion object Launcher {
        const val EXTRA_VOUCHER_ID = "extra_voucher_id"
        /**
         * Example: start(context, 5, 12) opens this screen with itinerary 5 and voucher 12;
         * onCreate reads the voucher id back.
         */
        fun start(context: Context, itineraryId: Long, voucherId: Long) {
            Intent(context, VoucherDetailsActivity::class.java).apply {
                BaseActivity.putItineraryId(this, itineraryId)
                putExtra(EXTRA_VOUCHER_ID, voucherId)
                context.startActivity(this)
            }
        }
    }


}
