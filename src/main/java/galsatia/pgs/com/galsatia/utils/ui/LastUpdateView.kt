/*
 * Shows how long ago a timestamp was, next to a refresh icon that is swapped for a progress bar
 * while refreshing. setLastUpdate stores the time, renders it and starts a Timer whose task posts
 * newly formatted text to the UI thread every 10 seconds. Detaching cancels the timer, and
 * attaching calls setLastUpdate again with the stored time to restart it. The layout must be
 * inflated before the attributes are applied, because applying them touches the inflated children.
 */
package galsatia.pgs.com.galsatia.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galsatia.apps.redmountain.R

import java.util.Timer
import java.util.TimerTask

import org.joda.time.Duration

class LastUpdateView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        FrameLayout(context, attrs) {

    /**
     * These are assigned in initViews during init; reading them before that throws.
     */
    private lateinit var lastUpdateTextView: TextView
    private lateinit var refreshIcon: ImageView
    private lateinit var refreshProgressBar: ProgressBar

    /**
     * Stays null until setLastUpdate is first called; while it is null, attaching starts no timer.
     */
    private var lastUpdateTime: Long? = null
    private var timer: Timer? = null

    /**
     * Order matters: applyAttributes uses the views that initViews finds.
     */
    init {
        initViews()
        applyAttributes(context, attrs)
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_last_update, this)

        lastUpdateTextView = findViewById(R.id.last_update_text_view)
        refreshIcon = findViewById(R.id.last_update_refresh_icon)
        refreshProgressBar = findViewById(R.id.last_update_progress_bar)
    }

    private fun setRefreshPossibility(isRefreshPossible: Boolean) {
        // Both branches hide the progress bar; only the icon's visibility differs.
        if (isRefreshPossible) {
            refreshIcon.visibility = View.VISIBLE
            refreshProgressBar.visibility = View.GONE
        } else {
            refreshIcon.visibility = View.GONE
            refreshProgressBar.visibility = View.GONE
        }
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet) {
        val attr = context.obtainStyledAttributes(attributeSet, R.styleable.LastUpdateView)
        // Only attributes actually set in the XML are visited, so any that are absent keep the
        // values from the inflated layout.
        for (i in 0 until attr.indexCount) {
            // Indices into the styleable: refresh possibility, text color, text size
            when (val index = attr.getIndex(i)) {
                // These hard-coded indices depend on the attribute order in the styleable, so
                // reordering it changes which setter runs.
                0 ->
                    setRefreshPossibility(attr.getBoolean(index, false))
                1 ->
                    lastUpdateTextView.setTextColor(attr.getColor(index, ContextCompat.getColor(context, R.color.last_update_text_color)))
                // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to
                // avoid scaling it twice.
                2 ->
                    lastUpdateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(index, resources.getDimension(R.dimen.last_update_text_size)))
            }
        }
        // The TypedArray must be recycled after the loop and not used afterwards.
        attr.recycle()
    }

    fun showRefreshing() {
        // The text is disabled while refreshing, and hideRefreshing enables it again.
        lastUpdateTextView.isEnabled = false
        refreshIcon.visibility = View.GONE
        refreshProgressBar.visibility = View.VISIBLE
    }

    fun hideRefreshing() {
        lastUpdateTextView.isEnabled = true
        refreshIcon.visibility = View.VISIBLE
        refreshProgressBar.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This restarts the timer that onDetachedFromWindow cancelled.
        lastUpdateTime?.let { setLastUpdate(it) }
    }

    override fun onDetachedFromWindow() {
        // Without this, the Timer thread would keep posting updates to a detached view.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    fun setLastUpdate(millis: Long) {
        lastUpdateTextView.text = formatLastUpdate(context, millis)
        lastUpdateTime = millis
        // A cancelled Timer cannot be scheduled again, so a new one is always created; purge drops
        // the cancelled tasks.
        timer?.let {
            it.cancel()
            it.purge()
            timer = Timer()
        } ?: run {
            timer = Timer()
        }

        // Refreshes the text every 10 seconds, first run immediately, until the timer is replaced
        // or the view is detached.
        timer!!.schedule(RefreshTask(), 0, 10 * 1000)
    }

    fun formatLastUpdate(context: Context, millis: Long): String {

        // The age is measured against the current wall clock each time this runs.
        val duration = Duration(System.currentTimeMillis() - millis)
        val days = duration.toStandardDays().days
        val hours = duration.toStandardHours().hours
        val minutes = duration.toStandardMinutes().minutes

        // Each unit is a truncated total, so hours includes the hours inside whole days; the days
        // == 0 checks let the larger unit win. For example, 90 min gives hours 1 (the hour
        // format), 59 s gives "just now", and 25 h gives days 1 (the day format).
        return if (days == 0 && hours == 0) {
            if (minutes < 1) {
                context.getString(R.string.weather_last_update_just_now)
            } else if (minutes == 1) {
                context.getString(R.string.weather_last_update_minute_format, minutes)
            } else {
                context.getString(R.string.weather_last_update_minutes_format, minutes)
            }
        } else if (hours > 0 && days == 0) {
            if (hours == 1) {
                context.getString(R.string.weather_last_update_hour_format, hours)
            } else {
                context.getString(R.string.weather_last_update_hours_format, hours)
            }
        } else if (days == 1) {
            context.getString(R.string.weather_last_update_day_format, days)
        } else {
            context.getString(R.string.weather_last_update_days_format, days)
        }
    }

    /**
     * Passing null removes the click listener.
     */
    fun setRefreshIconClickListener(listener: OnClickListener?) {
        refreshIcon.setOnClickListener(listener)
    }


    /**
     * The task runs on the Timer's background thread, so the text update is posted to the view's
     * UI thread.
     */
    inner class RefreshTask : TimerTask() {

        override fun run() {
            // A null lastUpdateTime makes this tick do nothing.
            lastUpdateTime?.let { lastUpdate ->
                this@LastUpdateView.post {
                    lastUpdateTextView.text = formatLastUpdate(context, lastUpdate)
                }
            }
        }
    }
}
