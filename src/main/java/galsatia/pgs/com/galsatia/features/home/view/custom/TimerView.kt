/*
 * A layout that shows a countdown before departure and a day-number label during the trip. Two
 * java.util.Timer instances drive it, each ticking once a second on its own background thread.
 * scheduleCountdown or startCountdown cancels any running timers, then either starts CountdownTask
 * or goes straight to DaysLeftTask. When the countdown reaches zero, CountdownTask hands over to
 * the days timer itself. Tasks compute on their timer threads and post view changes to the UI
 * thread, and timerLocked stops the same finishing block from being posted twice.
 */
package galsatia.pgs.com.galsatia.features.home.view.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.getDayNumber
import com.galsatia.apps.redmountain.R
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Seconds
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.TimeMath

class TimerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * that timer shows countdown until depart
     */
    internal var firstTimer: Timer? = null

    /**
     * that timer shows the current day label until return date
     */
    internal var secondTimer: Timer? = null

    /**
     * Set before a finishing block is posted and cleared at its end, so ticks that arrive in
     * between skip posting it again.
     */
    internal var timerLocked = false

    init {
        init()
    }

    /**
     * Runs from the init block, so the layout is inflated into this view before any findViewById
     * call below.
     */
    fun init() {
        View.inflate(context, R.layout.view_main_timer, this)
        initTypefaces()
    }

    fun initTypefaces() {
        val labels = arrayOf(
                findViewById<TextView>(R.id.tv_days),
                findViewById<TextView>(R.id.tv_hours),
                findViewById<TextView>(R.id.tv_minutes),
                findViewById<TextView>(R.id.tv_seconds),

                findViewById<TextView>(R.id.sep1),
                findViewById<TextView>(R.id.sep2),
                findViewById<TextView>(R.id.sep3))

        setTypefaces(*labels)
    }

    private fun setTypefaces(vararg views: TextView) {
        val typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Thin.ttf")

        views.forEach { label -> label.typeface = typeface }
    }

    /**
     * Uses the device's default time zone. dates holds departure, then return, in epoch millis.
     * label reaches DaysLeftTask and is shown only once the trip has ended.
     */
    fun scheduleCountdown(dates: Pair<Long, Long>, label: String?) {
        val timeZone = TimeZone.getDefault()
        val offset = timeZone.rawOffset

        val departureMillis = shiftToOffset(dates.first, offset)
        val returnMillis = shiftToOffset(dates.second, offset)

        val startMillis = DateTime.now().withZone(DateTimeZone.getDefault()).millis

        // Both timers are stopped first so that a repeated call never leaves an earlier task
        // ticking. A cancelled Timer cannot schedule again, so a new Timer is created below.
        firstTimer?.cancel()

        firstTimer = null

        secondTimer?.cancel()

        secondTimer = null

        if (startMillis < departureMillis) {
            findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.GONE

            firstTimer = Timer()

            // A delay of 0 and a period of 1000 ms: the first tick runs at once, then one runs
            // every second.
            firstTimer?.schedule(CountdownTask(
                    departureMillis,
                    returnMillis,
                    TimeZone.getDefault().id
            ), 0, 1000)
        } else {
            findViewById<LinearLayout>(R.id.ll_timer).visibility = LinearLayout.GONE

            scheduleDaysTimer(
                    departureMillis,
                    returnMillis,
                    TimeZone.getDefault().id,
                    label
            )
        }
    }

    /**
     * Follows the same flow as scheduleCountdown, but in the itinerary's own zone and without a
     * label. departureDate and returnDate must be non-null, or !! throws.
     */
    fun startCountdown(itinerary: Itinerary) {
        val timeZone = TimeZone.getTimeZone(itinerary.mTimeZone)
        val offset = timeZone.rawOffset

        val departureMillis = shiftToOffset(TimeMath.convertToMillis(itinerary.departureDate!!), offset)
        val returnMillis = shiftToOffset(TimeMath.convertToMillis(itinerary.returnDate!!), offset)

        val startMillis = DateTime.now().withZone(DateTimeZone.getDefault()).millis

        firstTimer?.cancel()

        firstTimer = null

        secondTimer?.cancel()

        secondTimer = null

        if (startMillis < departureMillis) {
            findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.GONE

            firstTimer = Timer()

            firstTimer?.schedule(CountdownTask(
                    departureMillis,
                    returnMillis,
                    itinerary.mTimeZone
            ), 0, 1000)
        } else {
            findViewById<LinearLayout>(R.id.ll_timer).visibility = LinearLayout.GONE

            scheduleDaysTimer(
                    departureMillis,
                    returnMillis,
                    itinerary.mTimeZone
            )
        }
    }

    /**
     * Replaces any running days timer. label defaults to null, which keeps the label hidden when
     * the trip has ended.
     */
    fun scheduleDaysTimer(departureMillis: Long, returnMillis: Long, timeZone: String, label: String? = null) {
        secondTimer?.cancel()

        secondTimer = null

        secondTimer = Timer()

        secondTimer?.schedule(DaysLeftTask(
                departureMillis, returnMillis, timeZone, label
        ), 0, 1000)
    }

    /**
     * Wraps the instant in a fixed-offset zone of serverTimeOffset milliseconds and returns its
     * millis.
     */
    fun shiftToOffset(dateMillis: Long, serverTimeOffset: Int): Long {
        val time = DateTime(dateMillis).withZone(DateTimeZone.forOffsetMillis(serverTimeOffset))

        return time.millis
    }

    inner class CountdownTask(
            val targetMillis: Long,
            val endMillis: Long,
            val timeZoneId: String) : TimerTask() {

        override fun run() {
            // Runs on the timer thread. The period is whole seconds from now until targetMillis.
            val period = Seconds.secondsBetween(
                    DateTime(System.currentTimeMillis()),
                    DateTime(targetMillis)
            )

            if (period.seconds > 0) {
                // Each unit subtracts the next larger total. For example, 90061 s gives 1 day,
                // 25-24=1 hour, 1501-1500=1 minute and 90061-90060=1 second.
                val days = period.toStandardDays().days
                val hours = (period.toStandardHours().hours) - (days * 24)
                val minutes = period.toStandardMinutes().minutes - (period.toStandardHours().hours * 60)
                val seconds = period.seconds - (period.toStandardMinutes().minutes * 60)

                val hourText = TimeMath.formatTimeText(hours.toLong())
                val minuteText = TimeMath.formatTimeText(minutes.toLong())
                val secondText = TimeMath.formatTimeText(seconds.toLong())

                // Views may only be touched on the UI thread, so the updates are posted to this
                // view.
                this@TimerView.post {
                    findViewById<TextView>(R.id.tv_days).text = days.toString()
                    findViewById<TextView>(R.id.tv_hours).text = hourText
                    findViewById<TextView>(R.id.tv_minutes).text = minuteText
                    findViewById<TextView>(R.id.tv_seconds).text = secondText

                    findViewById<LinearLayout>(R.id.ll_timer).visibility = LinearLayout.VISIBLE
                    findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.GONE
                }
            } else {
                // With zero or fewer seconds left, the handover runs once, guarded by timerLocked.
                if (isTimerLocked()) return

                timerLocked = true

                this@TimerView.post {
                    // The days timer starts only if the return date has not passed; in either case
                    // the numeric row is swapped for the label.
                    if (System.currentTimeMillis() <= endMillis) {
                        scheduleDaysTimer(
                                targetMillis, endMillis, timeZoneId
                        )
                    }

                    findViewById<LinearLayout>(R.id.ll_timer).visibility = LinearLayout.GONE
                    findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.VISIBLE

                    // This cancels the countdown's own timer from inside the posted block, after
                    // the handover.
                    firstTimer?.cancel()

                    firstTimer?.purge()

                    timerLocked = false
                }
            }
        }
    }

    inner class DaysLeftTask(
            val startMillis: Long, val endMillis: Long, val timeZoneId: String, val label: String?
    ) : TimerTask() {

        override fun run() {
            // Both counts come from TimeMath.daysBetween: the first spans the whole trip, and the
            // second spans what is left from now.
            val totalDays = TimeMath.daysBetween(startMillis, endMillis)
            val leftDays = TimeMath.daysBetween(System.currentTimeMillis(), endMillis)

            // A negative leftDays means the end has passed, so the ended label is shown. A
            // leftDays above totalDays just skips this tick.
            if (leftDays < 0 || totalDays < leftDays) {
                if (leftDays < 0) {
                    showLabel(label)
                }

                return
            }

            val day = getDayNumber(startMillis, endMillis, timeZoneId)

            // A day number of zero or less calls showLabel with no text, which hides both views
            // and stops this timer. Otherwise the label reads the R.string.day text, a space and
            // the number; day 3 gives that text followed by " 3".
            if (day <= 0) {
                showLabel()
            } else {
                this@TimerView.post {
                    findViewById<TextView>(R.id.timer_label).text = resources.getString(R.string.day) + " " + day
                    findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.VISIBLE
                }
            }
        }
    }

    fun isTimerLocked() = timerLocked

    /**
     * Called from timer threads. The posted block hides the countdown row, shows label (or hides
     * the label when it is null), then stops the days timer so that no more ticks post updates.
     */
    fun showLabel(label: String? = null) {
        if (isTimerLocked()) return

        timerLocked = true

        this@TimerView.post {
            findViewById<LinearLayout>(R.id.ll_timer).visibility = LinearLayout.GONE

            if (null != label) {
                findViewById<TextView>(R.id.timer_label).text = label
                findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.VISIBLE
            } else {
                findViewById<TextView>(R.id.timer_label).visibility = LinearLayout.GONE
            }

            secondTimer?.cancel()
            secondTimer?.purge()

            timerLocked = false
        }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible.
     */
    fun isLabelVisible() = findViewById<LinearLayout>(R.id.ll_timer).isShown || findViewById<TextView>(R.id.timer_label).isShown

    /**
     * Stops and drops both timers, whose inner tasks hold this view, once the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        firstTimer?.cancel()

        firstTimer?.purge()

        firstTimer = null

        secondTimer?.cancel()

        secondTimer?.purge()

        secondTimer = null
    }
}
