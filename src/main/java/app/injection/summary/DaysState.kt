/*
 * Splits summary screen states into three sealed families: the day list with its hide-numbers
 * flag, a label load result, and a request to show one day's details. Observers can match each
 * family exhaustively.
 */
package app.injection.summary

sealed class DaysState {
    sealed class DaysResult: DaysState() {
        data class Success(
            val days: List<Day>,
            val hideDayNumbers: Boolean
        ): DaysResult()

        data class Error(val exception: Throwable): DaysResult()
    }

    sealed class LabelState: DaysState() {
        data class Error(val exception: Throwable) : LabelState()
        data class Success(val label: String): LabelState()
    }

    sealed class DayDetailsState: DaysState() {
        data class ShowDayDetails(val day: Day, val hideDayNumber: Boolean): DayDetailsState()
    }
}
