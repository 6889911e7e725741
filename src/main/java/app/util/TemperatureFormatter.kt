/*
 * Formats a temperature as a truncated integer followed by a degree sign, for example 21.9 gives
 * "21 °". It also converts Celsius to Fahrenheit with integer division, so 21 gives 69.
 */
package app.util

import java.util.Locale

object TemperatureFormatter {

    fun formatTemperature(temperature: Float): String {
        return String.format(
                Locale.getDefault(),
                "%d %c",
                temperature.toInt(),
                '\u00b0'
        )
    }

    fun celsiusToFahrenheit(celsius: Int): Int {
        return celsius * 9 / 5 + 32
    }
}
