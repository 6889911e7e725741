/*
 * Shows an itinerary's day-by-day summary over a background image, with a share action. onCreate
 * sets up the toolbar and a CompositeDisposable, observes the view model's days, title and events
 * LiveData, and binds a SummaryAdapter. It then asks the view model for days and title and starts
 * the background-image stream, whose subscription is kept in the composite and disposed in
 * onDestroy. A tapped day goes through the adapter to the view model and comes back as an event
 * that opens DailyActivity for that day. Analytics are sent on every resume and every share.
 */
package galsatia.pgs.com.galsatia.features.summary

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_summary.*
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity
import app.injection.summary.DaysState
import app.injection.summary.SummaryAdapter
import app.rx2.ErrorLoggingObserver
import app.util.EventObserver
import app.util.ViewModelFactory
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class SummaryActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SummaryViewModel>

    val viewModel: SummaryViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Assigned in onCreate after registerObservers. That order is still fine, because LiveData
     * delivers to an observer only once the activity is started, which is after onCreate has set
     * the adapter.
     */
    lateinit var daysAdapter: SummaryAdapter

    /**
     * Created in onCreate before loadBackground adds to it, and disposed in onDestroy.
     */
    lateinit var compositeDisposable: CompositeDisposable

    fun registerObservers() {
        // An Error leaves the list as it is and is only logged.
        viewModel.days.observe(this, Observer { state ->
            if (state is DaysState.DaysResult.Success) {
                // The hide flag is passed through with the days so the adapter can leave out the
                // day numbers.
                daysAdapter.showDays(state.days, state.hideDayNumbers)
            } else if (state is DaysState.DaysResult.Error) {
                LogUtils.logThrowable(state.exception)
            }
        })
        viewModel.title.observe(this, Observer { state ->
            if (state is DaysState.LabelState.Success) {
                // Setting the activity title updates the support action bar that setupToolbar
                // installed.
                title = state.label
            } else if (state is DaysState.LabelState.Error) {
                LogUtils.logThrowable(state.exception)
            }
        })
        // Only ShowDayDetails events are handled here; other event types are ignored.
        viewModel.events.observe(this, EventObserver {
            if (it is DaysState.DayDetailsState.ShowDayDetails) {
                openDay(it)
            }
        })
    }

    fun shareScreenshot() {
        // The localized "summary" string is passed as the label for the shared screenshot.
        ScreenshotHelper.shareActivityScreenshot(this, getString(R.string.summary))
        // The label lambda reads the reference prefix of the current itinerary and yields null
        // when there is no itinerary.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_share,
            R.string.ga_event_action_share_summary
        ) { it?.refNumberPrefix }
    }

    /**
     * The layout is inflated before setupToolbar and the adapter binding, which use its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)
        setupToolbar()
        compositeDisposable = CompositeDisposable()
        registerObservers()
        // The adapter gets the view model so that taps on days reach onDayClicked and come back as
        // ShowDayDetails events.
        daysAdapter = SummaryAdapter(viewModel)
        summary_days.adapter = daysAdapter
        loadData()
        loadBackground()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated menu supplies action_share, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the background stream from loading an image into a destroyed view.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Share is consumed here; other items, such as home-as-up, go to the base class.
        if (item.itemId == R.id.action_share) {
            shareScreenshot()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Sends a screen-view event on every resume, so returning from a day or a share counts
        // again.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_summary_activity_name
        )
    }

    fun loadBackground() {
        // The work runs on the IO scheduler and results arrive on the main thread, because into()
        // must touch the ImageView on the UI thread.
        itineraryHolder.getItineraryImage().observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(summary_background)
                }

                override fun onSubscribe(d: Disposable) {
                    // Collecting the subscription lets onDestroy cancel it.
                    compositeDisposable.add(d)
                }
            })
    }

    fun loadData() {
        // Results arrive through the LiveData observers registered earlier, not as return values.
        viewModel.loadDays()
        viewModel.loadTitle(Screen.SUMMARY)
    }

    fun openDay(event: DaysState.DayDetailsState.ShowDayDetails) {
        // The day's id picks the day to open; the null argument is left unset for this entry
        // point.
        DailyActivity.start(this, itineraryId, null, event.day.id, event.hideDayNumber)
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar on the previous line installs the action bar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, container)
    }

    companion object {
        fun start(context: Context, itineraryId: Long) {
            val intent = Intent(context, SummaryActivity::class.java)
            // The itinerary id goes into the intent through the base class helper, for this screen
            // to read once it starts.
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }
}
