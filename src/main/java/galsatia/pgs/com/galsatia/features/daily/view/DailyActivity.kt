/*
 * Shows the days of an itinerary, either as a pager of days or as a single day fragment. start
 * packs the itinerary id, the optional day choice and the hide-days flag into the intent. onCreate
 * sets up the toolbar and reads those extras, then loads the day view models on the io scheduler
 * and handles them on the main thread, where showDailyViewModels decides between finishing, one
 * fragment or a pager. Subscriptions are collected in disposables and disposed in onDestroy.
 * Analytics events are sent on open, resume, day view and share.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.itinerary.sync.DailyRepository
import app.rx2.ErrorLoggingObserver
import galsatia.pgs.com.galsatia.features.Screen
import app.features.base.BaseFeatureActivity
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import app.daily.adapter.DailyPagerAdapter
import app.util.findDayUpTo
import app.ui.viewutils.setToolbarTitle
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivity : BaseFeatureActivity() {

    companion object {

        /**
         * A null closestDay or dayId is read back in loadDailyViewModels as its default, 0 or -1.
         */
        fun start(context: Context, itineraryId: Long, closestDay: Int?, dayId: Long?, hideDays: Boolean) {
            val intent = Intent(context, DailyActivity::class.java)
            intent.putExtra("EXTRA_CLOSEST_DAY", closestDay)
            intent.putExtra("EXTRA_DAY_ID", dayId)
            intent.putExtra("EXTRA_HIDE_DAYS", hideDays)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var dailyObservables: DailyRepository

    /**
     * Set only when more than one day is shown; it stays null for a single day and before loading
     * completes.
     */
    private var pagerAdapter: DailyPagerAdapter? = null
    private var hideDays = false

    /**
     * Collects the loading subscription so onDestroy can cancel it.
     */
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_daily)
        setupToolbar()
        setToolbarTitle(itineraryHolder, localDatabase.screenLabelDao, Screen.DAILY, disposables)

        // Read before loading starts so both the pager adapter and the single-day fragment receive
        // it.
        hideDays = intent.getBooleanExtra("EXTRA_HIDE_DAYS", false)

        loadDailyViewModels()


        // Sent only on first creation; a recreated activity passes a non-null bundle and skips it.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_sbi,
                R.string.ga_event_action_sbi_opened,
                { this?.refNumberPrefix })
        }

    }

    private fun loadDailyViewModels() {
        //Load itineraries into Models
        val dayId = intent.getLongExtra("EXTRA_DAY_ID", -1)
        val closestDay = intent.getIntExtra("EXTRA_CLOSEST_DAY", 0)

        // Uses the cached itinerary or loads it, then builds every day's view model from it off
        // the main thread; the result is delivered on the main thread for view work.
        itineraryHolder.getCachedOrLoad().toObservable()
            .flatMap { dailyObservables.loadAllViewModels(it).toObservable() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<List<DailyViewModel>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(data: List<DailyViewModel>) {
                    // Without a day id, the closest day decides the starting page.
                    showDailyViewModels(data, if (dayId > -1) dayId else null, closestDay)
                }
            })
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)

        TransparencyTool.setupTransparency(window, findViewById<FrameLayout>(R.id.fragment))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Shares a screenshot and logs a label. If the pager shows item 2, the label is "<prefix>,
        // Day: <dayNumber of data[2]>". With no pager or adapter, as in single-day mode, refNumber
        // is used instead.
        if (item.itemId == R.id.action_share) {
            val activityName = getString(R.string.daily)
            ScreenshotHelper.shareActivityScreenshot(this@DailyActivity, activityName)
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_share,
                R.string.ga_event_action_share_sbi,
                {
                val pager = findViewById<GalleryView>(R.id.galleryView)
                val dailyViewModel = pager?.let { pagerAdapter?.getDailyViewModel(it.currentItem) }

                if (pager != null && dailyViewModel != null) {
                    val dayNumber = dailyViewModel.dayNumber
                    "${this?.refNumberPrefix}, Day: $dayNumber"
                } else {
                    this?.refNumber
                }
            })
            // Returning true consumes the share item.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a load still in flight so onNext cannot reach this destroyed activity.
        disposables.dispose()
    }

    public override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_sbi_activity_name,
            null
        )
    }


    private fun showDailyViewModels(data: List<DailyViewModel>, dayId: Long?, closestDay: Int) {
        when {
            // Nothing to show, so the activity closes instead of showing an empty screen.
            data.isEmpty() -> finish()
            data.size == 1 -> showSingleDay(data[0])
            else -> {
                // A dayId missing from the list falls back to the first day. Without a dayId,
                // findDayUpTo must return a day, or the !! throws.
                val viewModel = if (dayId != null) {
                    data.firstOrNull { it.dailyId == dayId } ?: data[0]
                } else {
                    findDayUpTo(data, closestDay)!!
                }

                pagerAdapter = DailyPagerAdapter(this, data, hideDays)

                val pager = findViewById<GalleryView>(R.id.galleryView)
                pager.setAdapter(pagerAdapter!!)
                // viewModel is taken from data, so indexOf finds its page.
                pager.currentItem = data.indexOf(viewModel)

                firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_sbi,
                    R.string.ga_event_action_sbi_day_viewed,
                    { "${this?.refNumberPrefix}, Day: ${viewModel.dayNumber}" })
            }
        }
    }

    private fun showSingleDay(viewModel: DailyViewModel) {
        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps out any fragment already in the container; commit applies the change
        // asynchronously.
        transaction.replace(R.id.single_daily_container, DailyFragment.newInstance(viewModel, hideDays))
        transaction.commit()

        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_sbi,
            R.string.ga_event_action_sbi_day_viewed,
            { "${this?.refNumberPrefix}, Single day" })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // The page moves one past the returned journal day page. For example,
                    // JOURNAL_DAY_PAGE 2 opens item 3, and a missing extra or null data opens item
                    // 1.
                    1 -> {
                        val pageNumber = data?.getIntExtra("JOURNAL_DAY_PAGE", 0) ?: 0
                        val pager = findViewById<GalleryView>(R.id.galleryView)
                        pager.currentItem = pageNumber + 1
                    }
                }
            }
        }
    }

}
