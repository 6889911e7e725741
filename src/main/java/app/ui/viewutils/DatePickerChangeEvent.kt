/*
 * Holds one date picker value, where monthOfYear follows the picker's zero-based month.
 */
package app.ui.viewutils

data class DatePickerChangeEvent(val year: Int = 0, val monthOfYear: Int = 0, val dayOfMonth: Int = 0)
