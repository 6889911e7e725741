/*
 * Runs a do-not-disturb screen where the user enters a room number and picks a duration, in hours
 * and minutes, on a 24-hour time picker. Each picker change checks the end time against the view
 * model's cut-off time and updates the countdown view. The send and cancel buttons pass times in
 * epoch seconds to the view model, but only when the device is online. The view model's
 * DoNotDisturbData stream drives updateDndState, which switches between an input state and a
 * status state that has a running countdown. When the countdown finishes, the data is cleared and
 * the input state returns.
 */
package galsatia.pgs.com.galsatia.features.dnd.view

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.room.EmptyResultSetException
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.network.connectivity.NetworkMonitor
import app.rx2.ErrorLoggingObserver
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.viewutils.hideKeyboard
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_do_not_disturb.*
import org.joda.time.DateTime
import org.joda.time.Seconds
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.components.widget.UniversalTimerView
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.dnd.model.DoNotDisturbViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DoNotDisturbActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DoNotDisturbViewModel>

    /**
     * Holds the background-image subscription from loadImage; it is disposed in onDestroy.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private val viewModel: DoNotDisturbViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Treats the picked hour and minute as a duration, so 1:30 sets the timer to 5400 seconds.
     */
    private val timeChangedListener = TimePicker.OnTimeChangedListener { _, h, m ->
        dnd_room_number_edit.clearFocus()
        showValidation(h, m)
        universalTimerView.setTimer(h * 3600 + m * 60)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_not_disturb)

        // Views and listeners are set up before the observers and loads, because updateDndState,
        // which the observers reach, reads and resets those same views.
        initListeners()
        registerObservers()
        initData()
    }

    //region Initialization
    private fun initListeners() {
        setupToolbar()
        dnd_room_number_edit.setOnEditorActionListener { _, _, _ ->
            dnd_room_number_edit.clearFocus()
            // Returning false lets the editor's default action handling still run.
            false
        }
        universalTimerView.setOnClickListener {
            hideKeyboard()
            dnd_room_number_edit.clearFocus()
            // The picker only toggles while there is no request; otherwise the status view stays
            // in place.
            if (viewModel.hasDndData().not()) {
                dnd_time_picker.visibility = if (dnd_time_picker.visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
        universalTimerView.setCallback(object : UniversalTimerView.TimerCallback {
            // When the countdown ends, the stored data is cleared and a null is passed to
            // updateDndState, which shows the input state again.
            override fun onTimerFinished() {
                viewModel.clearDndData()
                updateDndState(null)
            }
        })
        dnd_time_picker.setIs24HourView(true)
        // The default duration is 0:01, that is, one minute.
        dnd_time_picker.hour = 0
        dnd_time_picker.minute = 1
        dnd_time_picker.setOnTimeChangedListener(timeChangedListener)

        // Both buttons are gated by runIfOnline, so when offline they only show a toast.
        dnd_button_send.setOnClickListener { runIfOnline { submitRequest(it) } }
        dnd_button_cancel.setOnClickListener { runIfOnline { onSendClicked(it) } }
    }

    private fun loadImage() {
        // The image is fetched on the io scheduler and delivered on the main thread; each emitted
        // request builder loads into the background image view.
        itineraryHolder.getItineraryImage()
                .observeBackground(true, this)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.imageView_background))
                    }

                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        disposables.add(d)
                    }
                })
    }

    private fun initData() {
        loadImage()
        with(viewModel) {
            loadCutOffTime()
            loadDndStatus()
            loadTitle(Screen.DONOTDISTURB)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        ToolbarStyler.setBackArrow(supportActionBar!!)
        TransparencyTool
            .setupTransparency(window, findViewById<FrameLayout>(R.id.container))
    }

    private fun registerObservers() {
        viewModel.getDndData().observe(this, Observer {
            updateDndState(it)
        })
        viewModel.getTitle().observe(this, Observer {
            title = it
        })
        viewModel.getErrorEvents().observe(this, EventObserver {
            // Errors that wrap EmptyResultSetException are dropped silently; any other error shows
            // its string resource (first) and logs its throwable (second).
            if (it.second !is EmptyResultSetException) {
                Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
                LogUtils.logThrowable(it.second)
            }
        })
    }
    //endregion

    //region Request Submitting
    private fun submitRequest(view: View) {
        // Posting defers the disable until after the current click is handled. The button only
        // becomes enabled again when showValidation accepts a picker change.
        view.post { view.isEnabled = false }
        // Converts the picker value to seconds, so 2:05 gives 7500. The request time is sent in
        // epoch seconds.
        val timeInSeconds = dnd_time_picker.hour * 3600 + dnd_time_picker.minute * 60
        viewModel.requestDoNotDisturb(DateTime().millis / 1000, timeInSeconds, dnd_room_number_edit.text.toString())
    }

    private fun updateDndState(data: DoNotDisturbData?) {
        // A null data gives false here, so waiting is only true for a stored request whose
        // validUntil is -1.
        val waiting = data?.validUntil == -1L // validUntil -1 is the waiting state
        if (data != null) {
            // Times are stored in seconds. For a waiting request the end is requestedAt + time:
            // requestedAt 1000 and time 600 give 1,600,000 ms. A confirmed request uses validUntil
            // × 1000.
            val validUntilMillis = if (waiting) (data.requestedAt + data.time) * 1000 else data.validUntil * 1000
            val validDateTime = DateTime(validUntilMillis)
            // Data that has already expired falls through to the same reset as null data.
            if (validDateTime.isAfterNow) {
                dnd_room_number_container.visibility = View.GONE
                dnd_status_container.visibility = View.VISIBLE
                dnd_header_bottom_label_text.visibility = View.INVISIBLE
                dnd_room_number_text.text = data.roomNumber
                val currentDateTime = DateTime()
                val status = if (waiting) R.string.dnd_status_waiting else R.string.dnd_status_confirmed
                with(dnd_status_text) {
                    // The status text is disabled while waiting and enabled once the request is
                    // confirmed.
                    isEnabled = !waiting
                    text = getString(status)
                }
                // The whole seconds remaining until the end become the countdown start.
                val time = Seconds.secondsBetween(currentDateTime, validDateTime).seconds
                dnd_button_send.visibility = View.INVISIBLE
                dnd_cancel_container.visibility = View.VISIBLE
                dnd_button_cancel.isEnabled = true
                dnd_time_picker.visibility = View.GONE

                dnd_validation_text_container.visibility = View.VISIBLE
                dnd_validation_date.text = currentDateTime.plusSeconds(time).toString(org.joda.time.format.DateTimeFormat.mediumDate())
                // Formats times as hour and zero-padded minute, so 9:05 shows as "9 : 05".
                dnd_validation_time.text = String.format("%d : %02d", currentDateTime.plusSeconds(time).hourOfDay, currentDateTime.plusSeconds(time).minuteOfHour)

                // Start countdown
                universalTimerView.setTimer(time)
                universalTimerView.startTimer()

                // Returning here skips the reset block below.
                return
            }
        }
        universalTimerView.resetDisplay()
        dnd_time_picker.visibility = View.GONE
        dnd_room_number_container.visibility = View.VISIBLE
        dnd_status_container.visibility = View.GONE
        dnd_header_bottom_label_text.visibility = View.VISIBLE
        dnd_validation_text_container.visibility = View.INVISIBLE
        dnd_room_number_edit.text = null
        // The listener is detached while the picker is reset to 0:01, so this programmatic change
        // does not run showValidation or restart the timer.
        with(dnd_time_picker) {
            setOnTimeChangedListener(null)
            hour = 0
            minute = 1
            setOnTimeChangedListener(timeChangedListener)
        }
        // Send stays disabled until a picker change passes showValidation.
        dnd_button_send.apply { visibility = View.VISIBLE; isEnabled = false }
        dnd_cancel_container.visibility = View.INVISIBLE
    }

    private fun showValidation(h: Int, m: Int) {
        val currentTime = DateTime()
        if (dnd_validation_text_container.visibility != View.VISIBLE) dnd_validation_text_container.visibility = View.VISIBLE
        // Compares minutes since midnight. If now is before today's cut-off, the end must not pass
        // it; otherwise the limit is tomorrow's cut-off. With a 10:00 cut-off (600), 09:00 plus
        // 1:30 gives 630 and fails, while 11:00 plus 1:30 gives 750, which is within 2040, and
        // passes.
        val currentTimeTotalMinutes = currentTime.hourOfDay * 60 + currentTime.minuteOfHour
        val pickedTimeTotalMinutes = h * 60 + m
        val cutOffTotalMinutes = viewModel.getCutOffTotalMinutes()
        val cutOffTotalMinutesNextDay = viewModel.getCutOffTotalMinutes() + 24 * 60
        if (currentTimeTotalMinutes < cutOffTotalMinutes && currentTimeTotalMinutes + pickedTimeTotalMinutes > cutOffTotalMinutes ||
            currentTimeTotalMinutes >= cutOffTotalMinutes && currentTimeTotalMinutes + pickedTimeTotalMinutes > cutOffTotalMinutesNextDay) {
            with (dnd_validation_label) {
                text = getString(R.string.dnd_validation_label, viewModel.getCutOffHour(), viewModel.getCutOffMinute())
                visibility = View.VISIBLE
            }
            dnd_validation_time.setTextColor(getColor(R.color.dnd_validation_failed_text_color))
            dnd_button_send.isEnabled = false
        } else {
            // Reads textColorSecondary from the style, falling back to white; the TypedArray must
            // be recycled after use.
            val attributes = intArrayOf(android.R.attr.textColorSecondary)
            val array: TypedArray = theme.obtainStyledAttributes(R.style.TransparentStatusBarNoActionBar, attributes)
            val textColorSecondary: Int = array.getColor(0, Color.WHITE)
            array.recycle()
            dnd_validation_label.visibility = View.INVISIBLE
            dnd_validation_time.setTextColor(textColorSecondary)
            dnd_button_send.isEnabled = true
        }
        // The end time is now plus the duration, so the date shown may roll over to the next day.
        val time = currentTime.plusHours(h).plusMinutes(m)
        dnd_validation_time.text = String.format("%d : %02d", time.hourOfDay, time.minuteOfHour)
        dnd_validation_date.text = currentTime.plusHours(h).plusMinutes(m).toString(org.joda.time.format.DateTimeFormat.mediumDate())
    }
    //endregion

    private fun onSendClicked(view: View) {
        view.isEnabled = false
        viewModel.cancelDoNotDisturb(DateTime().millis / 1000)
    }

    private fun runIfOnline(action: () -> Unit) {
        // A toast is shown instead of running the action when there is no connection.
        if (NetworkMonitor.isConnected().not()) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
        } else {
            action.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // A screen-view analytics event is sent on every resume, not only on the first launch.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_donotdisturb_activity_name)
    }

    override fun onDestroy() {
        // Subscriptions are disposed and the countdown display is reset before the activity is
        // torn down.
        disposables.dispose()
        universalTimerView.resetDisplay()
        super.onDestroy()
    }

    //region Manu methods
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        // Returns the superclass result, which decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Shares a screenshot of this activity with the daily label, logs a share event and
            // returns true to consume the selection.
            ScreenshotHelper.shareActivityScreenshot(this, getString(R.string.daily))
            viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_donotdisturb)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

    companion object {
        fun start(context: Context, token: Long) {
            val intent = Intent(context, DoNotDisturbActivity::class.java)
            // The token is stored as the itinerary id extra through BaseActivity.putItineraryId
            // before the activity is started.
            BaseActivity.putItineraryId(intent, token)
            context.startActivity(intent)
        }
    }
}
