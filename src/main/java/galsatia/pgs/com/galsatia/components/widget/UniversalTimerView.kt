/*
 * Shows a countdown to an end time as hours and minutes, with day and second fields that two XML
 * attributes can show or hide. setTimer stores the end time and fills the texts, then startTimer
 * schedules a java.util.Timer whose CountdownTask subtracts 60 from a seconds count on each tick.
 * Ticks run on the timer's own thread and post every view change back through the view's message
 * queue. When fewer than 60 seconds remain, the task cancels the timer and either restarts it with
 * a shorter period or clears the display and notifies the TimerCallback.
 */
package galsatia.pgs.com.galsatia.components.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galsatia.apps.redmountain.R
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.Seconds
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.Timer
import java.util.TimerTask

class UniversalTimerView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0,
                                                   defStyleRes: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr, defStyleRes) {


    /**
     * End of the countdown. It is null until setTimer, and resetDisplay sets it to the current
     * time so later checks read it as expired.
     */
    private var validUntil: DateTime? = null
    /**
     * Holds at most one Timer; startTimer and the task cancel the old one before replacing or
     * stopping it.
     */
    private var timer: Timer? = null
    private var callback: TimerCallback? = null
    private var showDays: Boolean = false
    private var showSeconds: Boolean = false

    init {
        // Reads the styleable's attributes by index 0 and 1, so their order in the styleable
        // decides which flag each sets; both default to false.
        context.theme.obtainStyledAttributes(attrs, R.styleable.UniversalTimerView, 0, 0)?.apply {
            try {
                showDays = getBoolean(0, false)
                showSeconds = getBoolean(1, false)

            } finally {
                recycle()
            }
        }
        // Must run after the flags are read, because initViews uses them to hide the day and
        // seconds fields.
        initViews()
    }

    private fun setTypefaces(vararg textViews: TextView) {
        (Typeface.createFromAsset(context.assets, "fonts/Roboto-Thin.ttf")).apply {
            textViews.forEach {
                it.typeface = this
            }
        }
    }

    fun resetDisplay() {
        validUntil = DateTime()
        findViewById<TextView>(R.id.days_text).text = "-"
        findViewById<TextView>(R.id.hours_text).text = "-"
        findViewById<TextView>(R.id.minutes_text).text = "-"
        findViewById<TextView>(R.id.seconds_text).text = "-"
        // Stops further ticks; a later startTimer creates a fresh Timer.
        timer?.cancel()
        timer?.purge()
    }

    fun initViews() {
        View.inflate(context, R.layout.view_universal_timer, this)
        setTypefaces(
                findViewById(R.id.days_text),
                findViewById(R.id.days_separator),
                findViewById(R.id.hours_text),
                findViewById(R.id.hours_separator),
                findViewById(R.id.minutes_text),
                findViewById(R.id.minutes_separator),
                findViewById(R.id.seconds_text))

        findViewById<LinearLayout>(R.id.days_container).visibility = if (showDays) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.days_separator).visibility = if (showDays) View.VISIBLE else View.GONE
        // The separator after the minutes belongs to the seconds field, so it follows showSeconds.
        findViewById<TextView>(R.id.minutes_separator).visibility = if (showSeconds) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.seconds_container).visibility = if (showSeconds) View.VISIBLE else View.GONE

        // During construction validUntil is still null, so the fields start as dashes.
        if (validUntil == null || validUntil?.isAfterNow == false) {
            findViewById<TextView>(R.id.days_text).text = "-"
            findViewById<TextView>(R.id.hours_text).text = "-"
            findViewById<TextView>(R.id.minutes_text).text = "-"
            findViewById<TextView>(R.id.seconds_text).text = "-"
        }
    }

    fun startTimer() {
        val now = DateTime()

        validUntil?.run {
            LogUtils.logInfoForClass(TAG, "valid until $this")
            if (isAfterNow) {
                var syncDelay = 0
                Minutes.minutesBetween(now, this).minutes.let { minutes ->
                    Seconds.secondsBetween(now, this).seconds.let { seconds ->
                        when {
                            // With at least a full minute left, ticks come every 60 s; for
                            // example, 150 s left gives minutes 2, period 60000 and a task
                            // starting at 150.
                            minutes > 0 -> {
                                LogUtils.logInfoForClass(TAG, "Have some minutes [$minutes]")
                                syncDelay = 60000
                            }
                            // Under a minute, one period covers the rest: 30 s left gives 30000
                            // ms.
                            seconds > 0 -> {
                                LogUtils.logInfoForClass(TAG, "Only seconds [$seconds]")
                                syncDelay = seconds * 1000
                            }
                            else -> syncDelay = (millis - now.millis).toInt()
                        }

                        // Nothing is scheduled for a zero or negative delay, so an end time
                        // already reached leaves the timer as it was.
                        if (syncDelay > 0) {
                            val timerTask = CountdownTask(remaining = seconds)
                            timer?.run {
                                LogUtils.logInfoForClass(TAG, "Timer CANCEL old timer")
                                cancel()
                                purge()
                            }
                            LogUtils.logInfoForClass(TAG, "Timer START [period: $syncDelay, minutes: $minutes, seconds: $seconds]")
                            timer = Timer().apply {
                                // The first run comes after one full period, not at once.
                                schedule(timerTask, syncDelay.toLong(), syncDelay.toLong())
                            }
                        }
                    }
                }
            }
        }
    }

    fun updateTimeText() {
        validUntil?.run {
            if (isAfterNow) {
                val now = DateTime()
                // Remaining time: the end time minus the current hour and minute
                val remaining = minusHours(now.hourOfDay).minusMinutes(now.minuteOfHour)
                // For an end of 14:45 and a current time of 13:20, the subtraction gives 01:25,
                // shown as "1" and "25"; the day and seconds texts are not touched here.
                findViewById<TextView>(R.id.hours_text).text = remaining.hourOfDay.toString()
                findViewById<TextView>(R.id.minutes_text).text = String.format("%02d", remaining.minuteOfHour)
            } else {
                findViewById<TextView>(R.id.hours_text).text = "0"
                findViewById<TextView>(R.id.minutes_text).text = "00"
            }
        }
    }

    // Counts the remaining seconds down by one minute on each tick
    inner class CountdownTask(private var remaining: Int = 0, private val step: Int = -1) : TimerTask() {

        override fun run() {
            LogUtils.logInfoForClass(TAG, "CounterTask - current: $remaining, next: ${remaining + (step * 60)}")
            // Continuing 150 s: the first tick leaves 90 and only refreshes; the second leaves 30
            // and restarts with a 30 s period; that tick gives -30, which stops the countdown.
            remaining += step * 60
            if (remaining < 60) {
                // run() is on the Timer thread, so view changes and the restart are posted to the
                // UI thread.
                post {
                    LogUtils.logInfoForClass(TAG, "Less than a minute [$remaining]")
                    timer?.run {
                        cancel()
                        purge()
                    }
                    if (remaining > 0) {
                        LogUtils.logInfoForClass(TAG, "Timer RESTART")
                        startTimer()
                    } else {
                        LogUtils.logInfoForClass(TAG, "Timer STOP")
                        resetDisplay()
                        callback?.onTimerFinished()
                    }
                    // After a stop, validUntil is no longer after now, so this shows "0" and "00".
                    updateTimeText()
                }
            } else {
                post {
                    LogUtils.logInfoForClass(TAG, "Timer REFRESH UI")
                    updateTimeText()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        // With timer null, a block already posted skips its cancel.
        timer = null
        super.onDetachedFromWindow()
    }

    fun setCallback(callback: TimerCallback) {
        this.callback = callback
    }

    fun setTimer(minutes: Int) {
        // The end time is counted from the moment this is called, in seconds.
        validUntil = DateTime().plusSeconds(minutes)
        validUntil?.run {
            LogUtils.logInfoForClass(TAG, "SET TIMER: $minutes = ${hourOfDay} : ${minuteOfHour}")
            // These show the end time itself; updateTimeText then replaces them with the time left
            // while the end is still in the future.
            findViewById<TextView>(R.id.hours_text).text = hourOfDay.toString()
            findViewById<TextView>(R.id.minutes_text).text = String.format("%02d", minuteOfHour)
        }
        // No ticks are scheduled here; startTimer must be called to begin counting down.
        updateTimeText()
    }

    interface TimerCallback {
        fun onTimerFinished()
    }

    companion object {
        /**
         * The class object is passed to LogUtils as the log tag.
         */
        private val TAG: Class<UniversalTimerView> = UniversalTimerView::class.java
    }
}
