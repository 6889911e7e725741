/*
 * Lets the user pick a start and end date with two inline date pickers, shows each pick as
 * formatted text, and sends the range to the activity-scoped login view model. Tapping a date text
 * toggles its picker and hides the other one. Any picker change rewrites its text and re-evaluates
 * the submit button. The texts are what gets submitted: getDateRange parses them back with the
 * same formatter and adds a check-in time. A single Calendar serves as scratch for every picker
 * read, and itinerary state from the view model can prefill both dates.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import java.util.Calendar
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import app.ui.viewutils.DatePickerChangeObservable
import app.ui.viewutils.hideKeyboard

class FormDatesFragment : Fragment() {

    /**
     * Scoped to the activity, so the form mode, time zone and itinerary are the same instance the
     * other login screens see.
     */
    private val viewModelDelegate by activityViewModels<LoginViewModel>()
    private val viewModel get() = viewModelDelegate

    /**
     * Scratch calendar shared by every read and update. Each readPickedDate call returns this same
     * object, so its values last only until the next read.
     */
    private lateinit var calendar : Calendar
    private lateinit var dateFormat: DateTimeFormatter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_login_form_dates, container, false)
        calendar = Calendar.getInstance(viewModel.timeZone.toTimeZone())
        // The same formatter prints and parses the date texts, so both must use the one zone and
        // locale-dependent medium style.
        dateFormat = DateTimeFormat.mediumDate().withZone(viewModel.timeZone)

        setupStartPicker(view)
        setupEndPicker(view)

        val submit = view.findViewById<TextView>(R.id.login_form_dates_submit_button)
        if (viewModel.formMode == FormMode.DETAILS) submit.text = getString(R.string.login_next_button)
        // Submit starts enabled only in DETAILS or PASSCODE. In other modes it waits for
        // updateSubmitButton to find a valid range.
        submit.isEnabled = viewModel.formMode == FormMode.DETAILS || viewModel.formMode ==   FormMode.PASSCODE
        submit.setOnClickListener { viewModel.sendForm(getDateRange()); hideKeyboard(); }

        val skip = view.findViewById<TextView>(R.id.skip)
        // Skip appears for no mode or DETAILS. In DETAILS it still sends whatever range the texts
        // hold, which may be null; with no mode it sends null.
        if (viewModel.formMode == null || viewModel.formMode == FormMode.DETAILS) {
            skip.visibility = View.VISIBLE
            skip.setOnClickListener { (viewModel.sendForm(if (viewModel.formMode == FormMode.DETAILS) getDateRange() else null)); hideKeyboard(); }
        } else {
            skip.visibility = View.GONE
        }

        return view
    }

    /**
     * Copies the picker's year, month and day into the shared calendar, keeping its time of day.
     * With offset, the day is one later and the lenient Calendar rolls over, so Jan 31 becomes Feb
     * 1.
     */
    private fun readPickedDate(picker: DatePicker, offset: Boolean = false) = calendar.apply { set(picker.year, picker.month, if(offset) picker.dayOfMonth + 1 else picker.dayOfMonth)}
    /**
     * The observable is seeded with the calendar's current date. On each change, the text is
     * reprinted from the picker and the submit state is rechecked.
     */
    private fun bindDateText(picker: DatePicker, textView: TextView) = DatePickerChangeObservable(picker,
        calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
    ).subscribe{
        textView.setText(dateFormat.print(readPickedDate(picker).timeInMillis));
        updateSubmitButton();
    }

    private fun getDateRange() : Pair<DateTime, DateTime>? {
        val start = requireView().findViewById<TextView>(R.id.login_form_dates_start_text).text.toString()
        val end = requireView().findViewById<TextView>(R.id.login_form_dates_end_text).text.toString()
        val range = Pair(start, end)

        // Either date missing means no range; callers send that null as-is.
        if (range.first.isBlank() || range.second.isBlank()) return null

        return try {
            // Without an itinerary check-in time, noon is used. A "14:00" check-in turns a parsed
            // start text at midnight into 14:00 of that day, and the end gets the same time.
            val checkIn = viewModel.itinerary?.checkInTime ?: "12:00"
            val time = LocalTime.parse(checkIn)
            val startDate = dateFormat.parseDateTime(range.first).withTime(time)
            var endDate = dateFormat.parseDateTime(range.second).withTime(time)
            Pair(startDate, endDate)
        } catch (e: Exception) {
            if (range.first.isBlank() && range.second.isBlank()) return null
            LogUtils.logThrowable(e)
            null
        }
    }

    /**
     * Uses viewLifecycleOwner and requireView, so it must run only after the view exists, which is
     * why onViewCreated calls it.
     */
    private fun observeViewModel() {
        viewModel.emailState.observe(viewLifecycleOwner, Observer {
            Glide.with(this).load(it).into(requireView().findViewById<ImageView>(R.id.galsatiaBackground))
        })

        viewModel.itineraryState.observe(viewLifecycleOwner, Observer { (userData, itinerary) ->
            val startDateText = requireView().findViewById<TextView>(R.id.login_form_dates_start_text)
            val startDatePicker = requireView().findViewById<DatePicker>(R.id.login_form_dates_start_picker)

            // Start is prefilled from userData.createdAt and end from updatedAt, each only when
            // non-null.
            applyDateValue(startDateText, startDatePicker, userData.createdAt, itinerary.mTimeZone)

            val endDateText = requireView().findViewById<TextView>(R.id.login_form_dates_end_text)
            val endDatePicker = requireView().findViewById<DatePicker>(R.id.login_form_dates_end_picker)

            applyDateValue(endDateText, endDatePicker, userData.updatedAt, itinerary.mTimeZone)
        })
    }

    /**
     * A null timestamp leaves the text and picker untouched. Otherwise the text is printed from
     * the millis and the picker is synced through the shared calendar.
     */
    private fun applyDateValue (view: TextView, picker: DatePicker, l: Long?, tz: String?) {
        l?.let {

            val zone = if (tz == null) DateTimeZone.getDefault() else try {
                DateTimeZone.forTimeZone(
                    TimeZone.getTimeZone(
                        tz
                    )
                )
            }catch(e: IllegalArgumentException){
                LogUtils.logThrowable(e)
                DateTimeZone.getDefault()
            }
            view.text = dateFormat.print(
                DateTime(
                    it,
                    zone
                )
            )

            calendar.timeInMillis = it
            updatePicker(picker, calendar)
        }
    }

    /**
     * When the end text is still empty, opening it moves the end picker one day past its current
     * date.
     */
    private fun bindEndToggle ( endDate: TextView, endDatePicker: DatePicker, startDatePicker: DatePicker ) = endDate.setOnClickListener {
        startDatePicker.visibility = View.GONE
        endDatePicker.visibility = if (endDatePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (endDate.text.isBlank()){
            val calendar = readPickedDate(endDatePicker, true)
            updatePicker(endDatePicker, calendar)
        }
    }

    private fun bindStartToggle ( startDate: TextView, startDatePicker: DatePicker, endDate: TextView, endDatePicker: DatePicker) = startDate.setOnClickListener {
        endDatePicker.visibility = View.GONE
        startDatePicker.visibility = if (startDatePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // The first tap on an empty start fills it from the picker's current date. If the end is
        // also empty, the end picker is moved to the next day without filling its text; otherwise
        // the submit state is rechecked.
        if (startDate.text.isBlank()){
            val calendar = readPickedDate(startDatePicker)
            startDate.text = dateFormat.print(calendar.timeInMillis)
            updatePicker(startDatePicker, calendar)
            if(endDate.text.isBlank()){
                val calendar = readPickedDate(startDatePicker, true)
                updatePicker(endDatePicker, calendar)
            } else {
                updateSubmitButton()
            }
        }
    }

    private fun setupEndPicker (view: View) {
        // Set up end date picker
        val endDate = view.findViewById<TextView>(R.id.login_form_dates_end_text)
        val endDatePicker = view.findViewById<DatePicker>(R.id.login_form_dates_end_picker)
        val startDatePicker = view.findViewById<DatePicker>(R.id.login_form_dates_start_picker)

        bindEndToggle(endDate, endDatePicker, startDatePicker)
        bindDateText(view.findViewById(R.id.login_form_dates_end_picker), view.findViewById(R.id.login_form_dates_end_text))
    }

    private fun setupStartPicker (view: View) {
        // Set up start date picker
        val startDate = view.findViewById<TextView>(R.id.login_form_dates_start_text)
        val startDatePicker = view.findViewById<DatePicker>(R.id.login_form_dates_start_picker)

        val endDate = view.findViewById<TextView>(R.id.login_form_dates_end_text)
        val endDatePicker = view.findViewById<DatePicker>(R.id.login_form_dates_end_picker)

        bindStartToggle(startDate, startDatePicker, endDate, endDatePicker)
        bindDateText(view.findViewById(R.id.login_form_dates_start_picker), view.findViewById(R.id.login_form_dates_start_text))
    }

    private fun updatePicker(picker: DatePicker, calendar: Calendar) = picker.updateDate(
        calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

    private fun updateSubmitButton () {
        val submit = requireView().findViewById<TextView>(R.id.login_form_dates_submit_button)
        val startDate = requireView().findViewById<TextView>(R.id.login_form_dates_start_text)
        val endDate = requireView().findViewById<TextView>(R.id.login_form_dates_end_text)

        // Enabled only when both texts are filled and the start day is strictly before the end
        // day; a same-day range stays disabled. The first `.time` is a Date taken before the
        // second read rewrites the shared calendar, so the comparison sees both dates.
        submit.isEnabled = startDate.text.isNotBlank() && endDate.text.isNotBlank() && readPickedDate(requireView().findViewById(R.id.login_form_dates_start_picker)).time.before(readPickedDate(requireView().findViewById(R.id.login_form_dates_end_picker)).time)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        TransparencyTool.setupTransparency(requireActivity()?.window)
        observeViewModel()

        super.onViewCreated(view, savedInstanceState)
    }
}
