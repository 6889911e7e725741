/*
 * Works out which day of a plan today falls on, and picks the day entry to show for a given day
 * number.
 */
package app.util

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.utils.TimeMath
import java.util.TimeZone

/**
 * Returns 0 before the plan starts, 1 on the start day or once past daysCount, else day + 1; e.g.
 * start on day 100, today day 102, daysCount 5 gives day 2 and returns 3. Today uses the default
 * timezone, the start uses timeZone.
 */
fun getDayNumber(planStartTime: Long, planEndTime: Long, timeZone: String): Int {
    val daysCount = TimeMath.daysBetween(planStartTime, planEndTime)
    if (daysCount == 0) return 1
    val dateTimeStartOfDay =
        DateTime(planStartTime, DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone))).withTimeAtStartOfDay()
    val now = DateTime().withTimeAtStartOfDay()
    val localDay = now.dayOfYear().get()
    val fromYear = now.year
    val toYear = dateTimeStartOfDay.year
    val startDay = dateTimeStartOfDay.dayOfYear().get()

    val day: Int = when {
        fromYear != toYear -> when {
            // Different years with the current year not later than the start year means the plan
            // has not started yet.
            fromYear <= toYear -> 0
            else -> {
                var firstDate = DateTime(
                    planStartTime,
                    DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone))
                ).withTimeAtStartOfDay()
                // add the length of every year between the start year and the current one
                var daysSum = 0
                // Start on day 364 of a 365-day year with today on day 2 of the next year gives 2
                // + 365 − 364 = 3.
                for (y in toYear..fromYear - 1) {
                    daysSum += firstDate.dayOfYear().maximumValue
                    firstDate = firstDate.plusYears(1)
                }
                localDay + daysSum - startDay
            }
        }
        else -> localDay - startDay
    }

    return when {
        day < 0 -> 0
        day == 0 -> 1
        day > daysCount -> 1
        else -> day + 1
    }
}

/**
 * Keeps the lowest-position entry for each dayNumber, then returns the last of them whose
 * dayNumber is at most dayToFind, in first-seen order; otherwise it returns daysList[0], which
 * throws on an empty list.
 */
fun findDayUpTo(daysList: List<DailyViewModel>, dayToFind: Int): DailyViewModel? {
    val validDaysList = daysList.filter { it.dayNumber != null }

    val dayStepsWithDayNumbers =
        validDaysList.groupBy { it.dayNumber }.values

    val dailyViews = ArrayList<DailyViewModel>()

    dayStepsWithDayNumbers.map { listOfDaySteps ->
        listOfDaySteps.sortedBy { it.position }.take(1)
    }.forEach { dailyViews.addAll(it) }

    return dailyViews.findLast { dailyViewModel -> dailyViewModel.dayNumber!! <= dayToFind }
        ?: daysList[0]
}
